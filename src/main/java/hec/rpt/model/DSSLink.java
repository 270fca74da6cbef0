package hec.rpt.model;

import hec.gfx2d.G2dLineProperties;
import hec.heclib.util.HecTime;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.StringTokenizer;

import rma.util.RMAIO;

/**
 * This is a DSS link object could either be a Time Series set or a Paired data
 * set.
 */
public class DSSLink extends PulsinatorObject {

    /**
     * Name of the color property
     */
    public static final String COLOR_CHANGE = "Color_Change";
    /**
     * Fields are split on this character, so a file name or DSS path that contains ';' would not
     * read back as one field.
     */
    private final static String DELIM = ";";
    G2dLineProperties _lineProperties = null;
    String _dssPath = "";
    String _dssFile = "";
    String _label = "";
    int _startTime = 0;
    int _endTime = 0;
    boolean _selected = true;

    public DSSLink() {

    }

    /**
     * Creates an instance of a DSSLink.
     *
     * @param dssFile String the dss file.
     * @param dssPath String the full dss path.
     */
    public DSSLink(String dssFile, String dssPath) {
        _dssFile = dssFile;
        _dssPath = dssPath;
    }

    /**
     * Set the label of this DSSLink.
     *
     * @param label String Lable for this DSSLink.
     */
    public void setLabel(String label) {
        _label = label;
    }

    /**
     * Get the label of this DSSLink.
     *
     * @return String Lable for this DSSLink.
     */
    public String getLabel() {
        return _label;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DSSLink)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Identity is the DSS file plus the DSS path only. Label, times, selection and line
        // properties do not affect equality. A null argument fails the instanceof test and returns
        // false.
        return _dssPath.equals(((DSSLink) obj)._dssPath) && _dssFile.equals(((DSSLink) obj)._dssFile);
    }

    /**
     * Sets whether this DSSLink is selected
     *
     * @param b boolean
     */
    public void setSelected(boolean b) {
        _selected = b;
    }

    public boolean getSelected() {
        return _selected;
    }

    /**
     * Copy this DSSLink.
     *
     * @return DSSLink
     */
    public DSSLink copy() {
        // Listeners are not carried over to the copy. Line properties are cloned so that
        // plot-style edits on the copy do not reach this link.
        DSSLink duplicate = new DSSLink();
        duplicate._label = _label;
        duplicate._dssPath = _dssPath;
        duplicate._dssFile = _dssFile;
        duplicate._startTime = _startTime;
        duplicate._endTime = _endTime;
        duplicate._selected = _selected;
        if (_lineProperties != null) {
            duplicate._lineProperties = _lineProperties.clone();
        }
        return duplicate;
    }

    
    
    /**
     * Gets the prefered line properties to be used for plotting.
     * @return G2dLineProperties line properties
     */
    public G2dLineProperties getLineProperties() {
        return _lineProperties;
    }

    /**
     * Sets the prefered line properties to be used for plotting
     * @param properties G2dLineProperties
     */
    public void setLineProperties(G2dLineProperties properties) {
        // No event fires when the new value is the same object or an equal one; the == test also
        // covers null to null.
        if (properties == _lineProperties || (_lineProperties != null && _lineProperties.equals(properties))) {
            return;
        }
        G2dLineProperties tempProperties = _lineProperties;
        _lineProperties = properties;
        _changeSupport.firePropertyChange(COLOR_CHANGE, tempProperties, _lineProperties);
    }

    /**
     * Set the start time of interest for this DSS link.
     * @param time int julian
     */
    public void setStartTime(int time) {
        _startTime = time;
    }

    /**
     * Set the end time of interest for this DSS link.
     * @param time int julian
     */
    public void setEndTime(int time) {
        _endTime = time;
    }

    /**
     * Get the start time of interest for this DSS link.
     * @return time int julian
     */
    public int getStartTime() {
        return _startTime;
    }

    /**
     * Get the end time of interest for this DSS link.
     * @return time int julian
     */
    public int getEndTime() {
        return _endTime;
    }

    /**
     * Gets a the dss file for this DSSLink.
     *
     * @return String
     */
    public String getDssFile() {
        return _dssFile;
    }

    /**
     * Sets the DSS file
     *
     * @param file String
     */
    public void setDssFile(String file) {
        _dssFile = file;
    }

    /**
     * Gets a the dss path for this DSSLink.
     *
     * @return String
     */
    public String getDssPath() {
        return _dssPath;
    }

    /**
     * Sets the DSS path
     *
     * @param path String
     */
    public void setDssPath(String path) {
        _dssPath = path;
    }

    /**
     * Turn the DssLink into a readable string.
     *
     * @return String
     */
    @Override
    public String toString() {
        return _dssPath;
    }

    /**
     * Gets the dssfile, path, start and end time (empty if not defined) and
     * the selected flag.
     *
     * String=[DssFile];[DssPath];[Start Time];[End Time];[Selected]
     *
     * @return String
     */
    public String toFileString() {
        HecTime stime = new HecTime();
        stime.set(_startTime);
        HecTime etime = new HecTime();
        etime.set(_endTime);
        // An undefined time is written as an empty field. A defined one is written as date(4), a
        // space, then time(), which is the "date time" pair that parseFileString splits on a
        // space.
        String startTime = stime.isDefined() ? stime.date(4) + " " + stime.time() : "";
        String endTime = etime.isDefined() ? etime.date(4) + " " + etime.time() : "";
        String relativePath;
        
        // When the project has been saved to a file, the DSS file is stored relative to the
        // project's folder. Otherwise the path is stored as given.
        File f = Project.getCurrentProject().getFile();
        if (f != null) {
            relativePath = RMAIO.getRelativePath(f.getParent(), _dssFile);
        } else {
            relativePath = _dssFile;
        }
        String value = relativePath + DELIM + _dssPath + DELIM + startTime + DELIM + endTime + DELIM + _selected;
        return value;
    }

    /**
     * Sets the dssfile, path, start and end time and the selected flag
     *
     * @param str String in the form: [DssFile];[DssPath];[Start Time];[End
     * Time];[Selected]
     */
    public void parseFileString(String str) {
        if (str == null) {
            return;
        }
        // Empty fields are kept, so an undefined time read from an empty field stays undefined.
        // Fields missing from the end leave the current values unchanged.
        String[] fields = str.split(DELIM, -1);
        if (fields.length > 0) {
            _dssFile = fields[0];
        }
        if (fields.length > 1) {
            _dssPath = fields[1];
        }
        if (fields.length > 2) {
            StringTokenizer timeTok = new StringTokenizer(fields[2], " ", false);
            String date = timeTok.hasMoreElements() ? timeTok.nextToken() : "";
            String time = timeTok.hasMoreElements() ? timeTok.nextToken() : "";
            _startTime = new HecTime(date, time).value();
        }
        if (fields.length > 3) {
            StringTokenizer timeTok = new StringTokenizer(fields[3], " ", false);
            String date = timeTok.hasMoreElements() ? timeTok.nextToken() : "";
            String time = timeTok.hasMoreElements() ? timeTok.nextToken() : "";
            _endTime = new HecTime(date, time).value();
        }
        if (fields.length > 4) {
            String token = fields[4];
            // A missing or empty selected field keeps the current flag, which is true for a new
            // link.
            if (token != null && token.length() > 0) {
                _selected = Boolean.parseBoolean(token);
            }
        }
    }

    @Override
    public void addPropertyChanageListener(PropertyChangeListener listener) {
        super.addPropertyChanageListener(listener);
    }
}
