/*
 * Keeps a map of from-name to to-name remappings and saves it to, or loads it from, a text block.
 * The modified flag is set by addMapping and cleared after a write or a completed read. writeData
 * indents with the shared TabManager, so the increases and decreases must stay paired for later
 * writers to line up. readData replaces the whole map with what it parses, and getMapping looks
 * names up in that map.
 */
package hec.rpt.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAIO;

/**
 * Responsible for reading, writing and keeping track of name remappings
 */
public class NameRemappingManager {

    private static final String MANAGER_END = "NameRemappingManagerEnd";
    public static final String MANAGER_BEGIN = "NameRemappingManagerBegin";
    public static final String MAP_ENTRY_BEGIN = "MapEntryBegin";
    public static final String MAP_ENTRY_END = "MapEntryEnd";
    public static final String DELIM = "=";

    boolean _modified = false;
    Map<String, String> _nameRemapping = new HashMap<>();

    /**
     * Write data.
     *
     * @param bw the bw
     * @return true, if successful
     */
    public boolean writeData(BufferedWriter bw) {
        // One entry from A to B is written as NameRemappingManagerBegin, a nested MapEntryBegin,
        // From=A, To=B, MapEntryEnd, then NameRemappingManagerEnd, each line indented one level
        // deeper than its enclosing marker.
        String tabs = TabManager.getIndent();
        RMAIO.fout(bw, tabs + MANAGER_BEGIN);
        try {
            Set<Map.Entry<String, String>> entrySet = _nameRemapping.entrySet();
            tabs = TabManager.increaseIndent();
            for(Map.Entry<String, String> e : entrySet){
                RMAIO.fout(bw, tabs + MAP_ENTRY_BEGIN);
                tabs = TabManager.increaseIndent();
                String from = e.getKey();
                String to = e.getValue();
                RMAIO.fout(bw, tabs + "From" + DELIM + from);
                RMAIO.fout(bw, tabs + "To" + DELIM + to);
                tabs = TabManager.decreaseIndent();
                RMAIO.fout(bw, tabs + MAP_ENTRY_END);
            }
        } finally {
            // The flag is cleared even if writing the entries throws.
            _modified = false;
        }
        // This undoes the increase made before the loop, so the end marker lines up with the begin
        // marker.
        tabs = TabManager.decreaseIndent();
        RMAIO.fout(bw, tabs + MANAGER_END);
        return true;
    }

    /**
     * Read data.
     *
     * @param br the br
     * @return true, if successful
     */
    public boolean readData(BufferedReader br) {
        // Clearing first means loaded entries replace the map rather than merge into it.
        _nameRemapping.clear();
        try {
            String line = null;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                // Reading stops at the end marker, leaving the rest of the reader unconsumed.
                if (MANAGER_END.equalsIgnoreCase(line)) {
                    return true;
                }
                // Lines other than an entry start, including a begin marker, fall through and are
                // skipped.
                String type = RMAIO.getType(line, DELIM).trim();
                if (MAP_ENTRY_BEGIN.equalsIgnoreCase(type)) {
                    String toTS = null;
                    String fromTS = null;
                    // Key lines are read up to MapEntryEnd; unknown keys are ignored, and a
                    // repeated From or To keeps its last value.
                    while ((line = br.readLine()) != null) {
                        line = line.trim();
                        if (MAP_ENTRY_END.equalsIgnoreCase(line)) {
                            break;
                        }
                        type = RMAIO.getType(line, DELIM);
                        String param = RMAIO.getParam(line, DELIM);
                        if ("To".equalsIgnoreCase(type)) {
                            toTS = param;
                        } else if ("From".equalsIgnoreCase(type)) {
                            fromTS = param;
                        }
                    }
                    // An entry lacking either side is dropped, and a repeated From name overwrites
                    // the earlier mapping.
                    if (toTS != null && fromTS != null) {
                        _nameRemapping.put(fromTS, toTS);
                    }
                }
            }
        } catch (IOException ex) {
            Logger.getLogger(ThumbnailPlotMarkerManager.class.getName()).log(Level.SEVERE, "Error reading data in Thumbnail PlotMarker Manager", ex);
            return false;
        }
        // Returns true even when input ends without the end marker.
        _modified = false;
        return true;
    }

    public String getMapping(String fromTS){
        // A null name maps to nothing, and the map is never queried with null.
        if(fromTS == null){
            return null;
        }
        return _nameRemapping.get(fromTS);
    }

    public void addMapping(String fromTS, String toTS){
        // A null on either side is ignored without marking the manager modified.
        if(fromTS == null || toTS == null){
            return;
        }
        _nameRemapping.put(fromTS, toTS);
        _modified = true;
    }

    public boolean isModified() {
        return _modified;
    }
}
