/*
 * Owns the list of MainPlotMarkers, hands out increasing indexes for new ones, and tracks whether
 * the list changed since the last read or write. It saves itself as a
 * MainPlotMarkerManagerBegin/End block that holds NextMarkerIndex and one nested BeginMarker block
 * per marker, and MainPlotMarker reads and writes each of those blocks. Query containers filter
 * the list returned by getPlotMakers.
 */
package hec.rpt.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAIO;

public class MainPlotMarkerManager {

    private static final String MAIN_PLOT_MARKER_MANAGER_END = "MainPlotMarkerManagerEnd";
    public static final String MAIN_PLOT_MARKER_MANAGER_BEGIN = "MainPlotMarkerManagerBegin";
    private static final String NEXT_MARKER_INDEX = "NextMarkerIndex";
    private static final String DELIM = "=";
    /**
     * Set by createNewMarker, and by deleteMakers when something is removed; cleared by readData
     * and writeData. Edits made directly to a marker do not set it.
     */
    private boolean _modified;



    public enum PlotMarkerType {
        ALL_STATES("AllStates", "All States"),
        ONE_STATE("OneState", "One State");
        
        String name;
        String label;
        PlotMarkerType(String name, String label) {
            this.name = name;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public String getName() {
            return name;
        }
    }
    /**
     * The next index to hand out. It only grows, so indexes freed by deleteMakers are not reused:
     * after markers 1, 2 and 3 are created and 2 is deleted, the next new marker gets 4. It is
     * saved and read back so that this holds across reloads.
     */
    private int _nextMarkerIndex = 1;
    List<MainPlotMarker> _plotMarkers = new ArrayList<>();

    public MainPlotMarker createNewMarker() {
        MainPlotMarker marker = new MainPlotMarker();
        marker.setIndex(_nextMarkerIndex++);
        _plotMarkers.add(marker);
        this._modified = true;
        return marker;
    }

    public boolean isModified() {
        return _modified;
    }

    public List<MainPlotMarker> getPlotMakers() {
        // A read-only view, so adding or removing markers has to go through createNewMarker or
        // deleteMakers, which keep the modified flag.
        return Collections.unmodifiableList(_plotMarkers);
    }

    /**
     * Removes every marker the predicate accepts; the flag is set only if at least one was
     * removed.
     */
    public void deleteMakers(Predicate<MainPlotMarker> p) {
        if (_plotMarkers.removeIf(p)) {
            _modified = true;
        }
    }

    /**
     * Expects the caller to have consumed the Begin line already. Read markers are appended to any
     * already in the list. A NextMarkerIndex value is parsed with 1 passed as the default.
     */
    public boolean readData(BufferedReader reader) throws IOException {
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (MAIN_PLOT_MARKER_MANAGER_END.equalsIgnoreCase(line)) {
                    return true;
                }
                String type = RMAIO.getType(line, DELIM).trim();
                String param = RMAIO.getParam(line, DELIM);
                if (NEXT_MARKER_INDEX.equalsIgnoreCase(type)) {
                    _nextMarkerIndex = RMAIO.parseInt(param, 1);
                } else if (MainPlotMarker.BEGIN_MARKER.equalsIgnoreCase(type)) {
                    // Each BeginMarker line starts a marker, and that marker reads its own lines
                    // up to EndMarker.
                    MainPlotMarker marker = new MainPlotMarker();
                    marker.readData(reader);
                    _plotMarkers.add(marker);
                }
            }
        } catch (IOException e) {
            Logger.getLogger(MainPlotMarkerManager.class.getName()).
                    log(Level.SEVERE, "Error reading data in Main PlotMarker Manager", e);
        }
        // An IOException is logged rather than rethrown, so the flag is cleared and true is
        // returned in that case too.
        _modified = false;
        return true;
    }

    public boolean writeData(BufferedWriter writer) throws IOException {
        String indent = TabManager.getIndent();
        RMAIO.fout(writer, indent + MAIN_PLOT_MARKER_MANAGER_BEGIN);
        // The indent is raised once for the whole block; each marker writes its begin line at this
        // level and raises the indent further for its own fields.
        TabManager.increaseIndent();
        RMAIO.fout(writer, TabManager.getIndent() + NEXT_MARKER_INDEX + DELIM + this._nextMarkerIndex);
        try {
            for (int i = 0; i < this._plotMarkers.size(); i++) {
                MainPlotMarker get = _plotMarkers.get(i);
                if (get != null) {
                    get.writeData(writer);
                }
            }
            indent = TabManager.decreaseIndent();
            RMAIO.fout(writer, indent + MAIN_PLOT_MARKER_MANAGER_END);
        } finally {
            _modified = false;
        }
        return true;
    }
}
