/*
 * Holds one thumbnail marker's settings: four axis bounds, an enabled flag, a duplicate count, an
 * anchor position and the G2dMarkerProperties that draw it. writeData and readData carry these
 * settings through a line-based text block of Key=Value lines framed by MarkerBegin and MarkerEnd,
 * with the marker properties nested between PropertiesBegin and PropertiesEnd. Write indentation
 * comes from the shared TabManager level, so nested blocks line up with their parent. copy and
 * equals let callers duplicate a marker and compare two markers by value.
 */
package hec.rpt.model;

import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.PropertiesSerializer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAIO;

/**
 * Marker graphic for the thumbnail of a report cell
 *
 */
public class AxisMarkers {

    public static final String MARKER_PROP_BEGIN = "MarkerBegin";
    public static final String MARKER_PROP_END = "MarkerEnd";
    public static final String DELIM = "=";
    public static final String YAXIS_MIN = "YAxisMin";
    public static final String YAXIS_MAX = "YAxisMax";
    public static final String XAXIS_MIN = "XAxisMin";
    public static final String XAXIS_MAX = "XAxisMax";
    public static final String ANCHOR_POS = "AnchorPosition";
    public static final String ENABLED = "Enabled";
    public static final String PROP_BEGIN = "PropertiesBegin";
    public static final String PROP_END = "PropertiesEnd";
    public static final String DUPLICATE_CNT = "DuplicateCount";
    /**
     * Starts with line drawing turned on by the constructor. readData replaces it with a fresh
     * object when it meets a PropertiesBegin block, and the setter may set it to null, which
     * writeData, copy and equals all handle.
     */
    G2dMarkerProperties _markerProperties = new G2dMarkerProperties();
    /**
     * All four bounds start at negative infinity and are written and read back as they are, with
     * no check that min is below max.
     */
    double _yAxisMinValue = Double.NEGATIVE_INFINITY;
    double _yAxisMaxValue = Double.NEGATIVE_INFINITY;
    double _xAxisMaxValue = Double.NEGATIVE_INFINITY;
    double _xAxisMinValue = Double.NEGATIVE_INFINITY;
    boolean _enabled = true;
    /**
     * Raised by increaseDuplicateCount and compared in equals, so a copy whose count goes from 0
     * to 1 no longer equals the marker it came from.
     */
    int _duplicateCnt = 0;
    String _anchorPosition = "North";

    public AxisMarkers() {
        _markerProperties.drawLine = true;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        AxisMarkers fObj;
        if (obj instanceof AxisMarkers) {
            fObj = (AxisMarkers) obj;
        } else {
            return false;
        }
        // Bounds are doubles compared with !=, so they must match exactly. The anchor is the only
        // field compared ignoring case, so "North" equals "north".
        if (fObj._yAxisMaxValue != this._yAxisMaxValue || fObj._yAxisMinValue != this._yAxisMinValue
                || fObj._xAxisMaxValue != this._xAxisMaxValue || fObj._xAxisMinValue != this._xAxisMinValue
                || fObj._enabled != this._enabled || fObj._duplicateCnt != this._duplicateCnt
                || !fObj._anchorPosition.equalsIgnoreCase(this._anchorPosition)) {
            return false;
        }
        // Two null property objects count as equal, while one null and one set do not.
        if (this._markerProperties == null && fObj._markerProperties == null) {
            return true;
        } else if (this._markerProperties == null || fObj._markerProperties == null) {
            return false;
        } else if (fObj._markerProperties.equals(this._markerProperties)) {
            return true;
        } else {
            return false;
        }
    }

    public AxisMarkers copy() {
        AxisMarkers dupe = new AxisMarkers();
        dupe._yAxisMinValue = this._yAxisMinValue;
        dupe._yAxisMaxValue = this._yAxisMaxValue;
        dupe._xAxisMinValue = this._xAxisMinValue;
        dupe._xAxisMaxValue = this._xAxisMaxValue;
        dupe._enabled = this._enabled;
        // The copy gets its own cloned properties object rather than sharing this one. The anchor
        // string is shared because Java strings are immutable.
        dupe._markerProperties = this._markerProperties != null ? this._markerProperties.clone() : null;
        dupe._duplicateCnt = this._duplicateCnt;
        dupe._anchorPosition = this._anchorPosition;
        return dupe;
    }

    public void increaseDuplicateCount() {
        this._duplicateCnt++;
    }

    public G2dMarkerProperties getMarkerProperties() {
        return _markerProperties;
    }

    public void setMarkerProperties(G2dMarkerProperties markerProperties) {
        _markerProperties = markerProperties;
    }

    public String getAnchorPosition() {
        return _anchorPosition;
    }

    /**
     * A null argument is ignored and the old position is kept, so this setter never makes the
     * anchor null.
     */
    public void setAnchorPosition(String anchorPosition) {
        if (anchorPosition == null) {
            return;
        }
        _anchorPosition = anchorPosition;
    }

    public double getYAxisMinValue() {
        return _yAxisMinValue;
    }

    public void setYAxisMinValue(double yAxisMinValue) {
        this._yAxisMinValue = yAxisMinValue;
    }

    public double getYAxisMaxValue() {
        return _yAxisMaxValue;
    }

    public void setYAxisMaxValue(double yAxisMaxValue) {
        this._yAxisMaxValue = yAxisMaxValue;
    }

    public double getXAxisMinValue() {
        return _xAxisMinValue;
    }

    public void setXAxisMinValue(double xAxisMinValue) {
        this._xAxisMinValue = xAxisMinValue;
    }

    public double getXAxisMaxValue() {
        return _xAxisMaxValue;
    }

    public void setXAxisMaxValue(double xAxisMaxValue) {
        this._xAxisMaxValue = xAxisMaxValue;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public void setEnabled(boolean enabled) {
        this._enabled = enabled;
    }

    public void writeData(BufferedWriter out) throws IOException {
        // The begin line uses the caller's indent, the key lines one level deeper, and the end
        // line the caller's level again.
        String indent = TabManager.getIndent();
        fout(out, indent + MARKER_PROP_BEGIN);
        TabManager.increaseIndent();

        indent = TabManager.getIndent();
        fout(out, indent + YAXIS_MIN + DELIM + RMAIO.toString(_yAxisMinValue));
        fout(out, indent + YAXIS_MAX + DELIM + RMAIO.toString(_yAxisMaxValue));
        fout(out, indent + XAXIS_MIN + DELIM + RMAIO.toString(_xAxisMinValue));
        fout(out, indent + XAXIS_MAX + DELIM + RMAIO.toString(_xAxisMaxValue));
        fout(out, indent + ENABLED + DELIM + Boolean.toString(_enabled));
        fout(out, indent + DUPLICATE_CNT + DELIM + RMAIO.toString(_duplicateCnt));
        fout(out, indent + ANCHOR_POS + DELIM + _anchorPosition);
        if (_markerProperties != null) {
            // the marker properties are written through PropertiesSerializer at the current indent
            fout(out, indent + PROP_BEGIN);
            PropertiesSerializer.setIndent(indent);
            _markerProperties.writeProperties(out, null);
            fout(out, indent + PROP_END);
        }

        // Undoes the increase above, so after a normal return the shared TabManager level is back
        // where the caller left it.
        TabManager.decreaseIndent();
        indent = TabManager.getIndent();
        fout(out, indent + MARKER_PROP_END);
    }

    /**
     * Expects the caller to have already consumed the MarkerBegin line, and reads key lines until
     * MarkerEnd or the end of input.
     */
    public void readData(BufferedReader in) throws IOException {
        String line;
        while ((line = in.readLine()) != null) {
            String type = RMAIO.getType(line, DELIM);
            String param = RMAIO.getParam(line, DELIM);

            // Keys match ignoring case and in any order. Unknown keys are skipped, and fields
            // whose keys never appear keep their current values.
            if (type.equalsIgnoreCase(MARKER_PROP_END)) {
                return;
            } else if (type.equalsIgnoreCase(YAXIS_MIN)) {
                _yAxisMinValue = RMAIO.parseDouble(param);
            } else if (type.equalsIgnoreCase(YAXIS_MAX)) {
                _yAxisMaxValue = RMAIO.parseDouble(param);
            } else if (type.equalsIgnoreCase(XAXIS_MAX)) {
                _xAxisMaxValue = RMAIO.parseDouble(param);
            } else if (type.equalsIgnoreCase(XAXIS_MIN)) {
                _xAxisMinValue = RMAIO.parseDouble(param);
            } else if (type.equalsIgnoreCase(ENABLED)) {
                _enabled = Boolean.valueOf(param);
            } else if (type.equalsIgnoreCase(DUPLICATE_CNT)) {
                _duplicateCnt = RMAIO.parseInt(param);
            } else if (type.equalsIgnoreCase(ANCHOR_POS)) {
                _anchorPosition = param;
            } else if (type.equalsIgnoreCase(PROP_BEGIN)) {
                _markerProperties = new G2dMarkerProperties();
                // The nested reader consumes every line up to PROP_END, so those lines never reach
                // this loop.
                _markerProperties.readProperties(in, PROP_END);
            }
        }
    }

    /**
     * A failed write is logged and then thrown, so writeData stops and its caller is told.
     */
    private static void fout(BufferedWriter out, String txt) throws IOException {
        try {
            out.write(txt, 0, txt.length());
            out.newLine();
        } catch (IOException e) {
            Logger.getLogger(AxisMarkers.class.getName()).log(
                    Level.SEVERE, "Error writing axis marker data", e);
            throw e;
        }
    }
}
