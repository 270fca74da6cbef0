package hec.rpt.model;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import rma.util.DoubleVector;
import rma.util.LongVector;
import rma.util.RMAIO;

/**
 * The Low flow chart data model
 */
public class Baseflow extends PulsinatorObject {
    
    public static final String STEPPED = "stepped";
    public static final String LINEAR = "linear";
    /**
     * The three lists are parallel: row i is _timeValues[i], _flowValues[i] and _descriptions[i].
     * Every add or clear touches all three so they keep the same length, and size() counts only
     * _timeValues.
     */
    DoubleVector _flowValues;
    LongVector _timeValues;
    List _descriptions;
    String _lineStyle = STEPPED;

    public Baseflow() {
        _flowValues = new DoubleVector();
        _timeValues = new LongVector();
        _descriptions = new ArrayList();
    }

    /**
     * The duplicate shares this object's listeners but gets its own cloned value lists, so row
     * edits on one do not change the other.
     */
    public Baseflow copy() {
        Baseflow duplicate = new Baseflow();
        PropertyChangeListener[] listeners = _changeSupport.getPropertyChangeListeners();
        for (int i=0; listeners != null && i<listeners.length; i++) {
            duplicate._changeSupport.addPropertyChangeListener(listeners[i]);
        }
        duplicate._flowValues = (DoubleVector)_flowValues.clone();
        duplicate._timeValues = (LongVector)_timeValues.clone();
        duplicate._descriptions = (List)((ArrayList)_descriptions).clone();
        duplicate._lineStyle = _lineStyle;
        duplicate.setName(getName());
        duplicate.setDescription(getDescription());
        return duplicate;
    }
    
    public void setStepped() {
        _lineStyle = STEPPED;
    }
    
    public boolean isStepped() {
        // The match ignores case, so a style string in either case counts. Any value other than
        // the two constants makes both isStepped and isLinear false.
        return STEPPED.equalsIgnoreCase(_lineStyle);
    }
    
    public void setLinear() {
        _lineStyle = LINEAR;
    }
    
    public boolean isLinear() {
        return LINEAR.equalsIgnoreCase(_lineStyle);
    }

    /**
     * Number of elements in the base flow
     */
    public int size() {
        return _timeValues.size();
    }

    /**
     * Removes all of the elements.
     */
    public void clearValues() {
        _timeValues.clear();
        _flowValues.clear();
        _descriptions.clear();
    }

    /**
     * Add a row to the Base Flow
     *
     * @param time - time of the row
     * @param flow - low flow
     * @param description - description; null is stored as an empty string
     */
    public void addValue(long time, double flow, String description) {
        _timeValues.add(time);
        _flowValues.add(flow);
        // A null is mapped to "" so that rowToString never writes the text "null" into a saved
        // row.
        _descriptions.add(description != null ? description : "");
    }

    /**
     * Fires a BaseFlowChanged event
     */
    public void fireBaseFlowChanged() {
        _changeSupport.firePropertyChange("BaseFlowChanged", null, null);
    }

    /**
     * Get the low flow time at a certain row
     */
    public long getTimeAt(int index) {
        if (index < 0 || index >= this.size()) {
            // Long.MIN_VALUE marks an out-of-range row; callers must check for it rather than
            // expect an exception.
            return Long.MIN_VALUE;
        }
        return _timeValues.get(index);
    }

    /**
     * Get the flow value at a certain row
     */
    public double getFlowAt(int index) {
        if (index < 0 || index >= this.size()) {
            return Double.NEGATIVE_INFINITY;
        }
        return _flowValues.get(index);
    }

    /**
     * Get the flow description at a certain row
     *
     * @param index - position
     * @return The description at the specified row; null if the index is out of
     * bounds
     */
    public String getDescriptionAt(int index) {
        if (index < 0 || index >= this.size()) {
            return null;
        }
        return (String) _descriptions.get(index);
    }

    /**
     * Set the low flow time at a certain row
     *
     * @param index - index of the time element
     * @param time - new time
     */
    public void setTimeAt(int index, long time) {
        if (index < 0 || index >= this.size()) {
            return;
        }
        _timeValues.setElementAt(time, index);
    }

    /**
     * Set the low flow at a certain row
     *
     * @param index - index of the flow element
     * @param flow - new flow
     */
    public void setFlowAt(int index, double flow) {
        if (index < 0 || index >= this.size()) {
            return;
        }
        _flowValues.setElementAt(flow, index);
    }

    /**
     * Set the low flow description at a certain row
     *
     * @param index - index of the flow element
     * @param description - new description
     */
    public void setDescriptionAt(int index, String description) {
        if (index < 0 || index >= this.size()) {
            return;
        }
        // A null is stored as "", as in addValue.
        _descriptions.set(index, description != null ? description : "");
    }

    /**
     * Create a string with a format of "time:flow:description" based on the
     * values at the specified row
     */
    public String rowToString(int row) {
        // For example, row time 3600, flow 125.0 and description "Spill" give "3600:125.0:Spill".
        // An empty description gives "3600:125.0:".
        if (row < 0 || row >= this.size()) {
            return "";
        }
        StringBuffer strBuf = new StringBuffer();
        strBuf.append(this.getTimeAt(row)).append(':');
        strBuf.append(this.getFlowAt(row)).append(':');
        strBuf.append(this.getDescriptionAt(row));
        return strBuf.toString();
    }

    /**
     * Add a row to the low flow data structure. The format is:
     * "time:flow:description". If no description presents, an empty string ("")
     * will be used
     */
    public void parseRowToString(String row) {
        if (row == null) {
            return;
        }
        // StringTokenizer drops empty fields, so "3600:125.0:" yields two tokens and an empty
        // description. A description that contains ':' is kept whole.
        StringTokenizer strTok = new StringTokenizer(row, ":", false);
        // A row with no flow token is ignored as a whole, so the three lists stay aligned.
        if (strTok.countTokens() < 2) {
            return;
        }
        long time = RMAIO.parseLong(strTok.nextToken());
        double value = RMAIO.parseDouble(strTok.nextToken());
        _timeValues.add(time);
        _flowValues.add(value);
        if (strTok.hasMoreElements()) {
            String desc = strTok.nextToken("").substring(1);
            _descriptions.add(desc);
        } else {
            _descriptions.add("");
        }
    }

    @Override
    public String toString() {
        return "Low Flows";
    }
}
