/*
 * Holds one plot marker (an index, a plot type, state and system ids, and an AxisMarkers object)
 * and reads and writes it as an indented block of "key=value" lines between BeginMarker and
 * EndMarker. The caller reads the BeginMarker line and then calls readData, which takes lines up
 * to EndMarker and hands the reader to AxisMarkers when it meets a MarkerBegin line. writeData
 * works with TabManager's shared indent: it raises the indent for its fields and the nested axis
 * markers, then lowers it again before the closing line.
 */
package hec.rpt.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAIO;

public class MainPlotMarker {

    public static final String BEGIN_MARKER = "BeginMarker";
    private static final String DELIM = "=";
    private static final String INDEX = "Index";
    private static final String END_MARKER = "EndMarker";

    private int _index;
    private MainPlotMarkerManager.PlotMarkerType _plotType;
    /**
     * The ids and the state type start at -1 and keep that value when the file has no line for
     * them.
     */
    private long _stateId = -1;
    private int _stateType = -1;
    private long _systemId = -1;
    /**
     * A default AxisMarkers gives writeData something to write for a marker that was never read;
     * readData replaces it when it meets a MarkerBegin line.
     */
    AxisMarkers _axisMarker = new AxisMarkers();

    public int getIndex() {
        return _index;
    }

    public void setIndex(int _index) {
        this._index = _index;
    }

    public MainPlotMarkerManager.PlotMarkerType getPlotType() {
        return _plotType;
    }

    public void setPlotType(MainPlotMarkerManager.PlotMarkerType plotType) {
        this._plotType = plotType;
    }

    public long getStateId() {
        return _stateId;
    }

    public void setStateId(long _stateId) {
        this._stateId = _stateId;
    }

    public int getStateType() {
        return _stateType;
    }

    public void setStateType(int _stateType) {
        this._stateType = _stateType;
    }

    public long getSystemId() {
        return _systemId;
    }

    public void setSystemId(long _systemId) {
        this._systemId = _systemId;
    }

    public AxisMarkers getAxisMarker() {
        return _axisMarker;
    }

    public void setAxisMarker(AxisMarkers axisMarker) {
        this._axisMarker = axisMarker;
    }

    /**
     * Returns true whether it stops at EndMarker, at the end of the stream, or after logging an
     * IOException. Lines whose key it does not know are skipped.
     */
    public boolean readData(BufferedReader reader) {
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (END_MARKER.equalsIgnoreCase(line)) {
                    return true;
                }
                String type = RMAIO.getType(line, DELIM).trim();
                String param = RMAIO.getParam(line, DELIM);
                if (INDEX.equalsIgnoreCase(type)) {
                    this.setIndex(RMAIO.parseInt(param));
                } else if ("PlotType".equalsIgnoreCase(type)) {
                    // The value is compared, ignoring case, with each type's save name (for
                    // example "OneState", not the label "One State"); if nothing matches, the plot
                    // type keeps its previous value, which is null for a new marker.
                    for (MainPlotMarkerManager.PlotMarkerType tpmt : MainPlotMarkerManager.PlotMarkerType.values()) {
                        if (tpmt.getName().equalsIgnoreCase(param)) {
                            this._plotType = tpmt;
                        }
                    }
                } else if ("StateId".equalsIgnoreCase(type)) {
                    this._stateId = RMAIO.parseInt(param);
                } else if ("StateType".equalsIgnoreCase(type)) {
                    this._stateType = RMAIO.parseInt(param);
                } else if ("SystemId".equalsIgnoreCase(type)) {
                    this._systemId = RMAIO.parseInt(param);
                } else if ("MarkerBegin".equalsIgnoreCase(type)) {
                    // A fresh AxisMarkers takes the same reader, so the lines it reads are not
                    // seen by this loop, which resumes after them.
                    _axisMarker = new AxisMarkers();
                    _axisMarker.readData(reader);
                }
            }
        } catch (IOException e) {
            Logger.getLogger(ThumbnailPlotMarker.class.getName()).
                    log(Level.SEVERE, "Error reading Thumbnail Plot Maker: " + line, e);
        }
        return true;
    }

    /**
     * Writes the keys that readData accepts: BeginMarker at the current indent, the fields one
     * level deeper, then the axis markers, and EndMarker after the indent is restored.
     */
    public void writeData(BufferedWriter writer) throws IOException {
        String tab = TabManager.getIndent();
        RMAIO.fout(writer, tab + BEGIN_MARKER);
        tab = TabManager.increaseIndent();
        RMAIO.fout(writer, tab + INDEX + DELIM + this.getIndex());
        RMAIO.fout(writer, tab + "SystemId" + DELIM + this.getSystemId());
        RMAIO.fout(writer, tab + "PlotType" + DELIM + this.getPlotType().getName());
        RMAIO.fout(writer, tab + "StateId" + DELIM + this.getStateId());
        RMAIO.fout(writer, tab + "StateType" + DELIM + this.getStateType());

        // Written while the indent is still raised, so the axis marker block nests inside this
        // marker's block.
        _axisMarker.writeData(writer);
        tab = TabManager.decreaseIndent();
        RMAIO.fout(writer, tab + END_MARKER);
    }
}
