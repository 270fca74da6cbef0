package hec.rpt.model;

import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;

import rma.util.RMAIO;

/**
 * The main data container for the Reservoir Pulsator
 */
public class Flow extends PulsinatorObject {

    /**
     * The parse ignores case, so "15Mar" and "15MAR" both pass. The day takes two digits and no
     * year is read. MMM month text follows the default locale.
     */
    private static final DateTimeFormatter DDMMM_FORMAT = new DateTimeFormatterBuilder().
            parseCaseInsensitive().
            appendPattern("ddMMM").
            toFormatter();
    /**
     * Pulse flow choice
     */
    public static final int PULSE_FLOW = 0;
    /**
     * Flood flow choice
     */
    public static final int FLOOD_FLOW = 1;
    /**
     * Property indicating a new pulse flow
     */
    public static final String NEW_PULSE_FLOW = "New Pulse Flow";
    /**
     * Opening block to distinguish different blocks in the program save file
     */
    public static final String BEGIN_FLOW = "Flow Begin";
    /**
     * Ending block to distinguish different blocks in the program save file
     */
    public static final String END_FLOW = "Flow End";
    /**
     * Delimiter between value name and value
     */
    public static final String DELIM = "=";
    String _startTime = "";
    String _endTime = "";
    double _minimumFlow;
    double _maximumFlow;
    int _flowType = PULSE_FLOW;
    Pulseflow _pulseFlow = new Pulseflow();

    public Flow() {
    }
    
    @Override
    public void setDescription(String description) {
        String oldDesc = getDescription();
        super.setDescription(description);
        // The event fires only when change support exists.
        if (_changeSupport != null) {
           _changeSupport.firePropertyChange("DescriptionChanged", oldDesc, description); 
        }
    }

    /**
     * Create a copy of this flow object
     */
    public Flow copy() {
        Flow duplicate = new Flow();
        duplicate.setName(this.getName());
        duplicate.setDescription(this.getDescription());
        duplicate._startTime = _startTime;
        duplicate._endTime = _endTime;
        duplicate._minimumFlow = _minimumFlow;
        duplicate._maximumFlow = _maximumFlow;
        duplicate._flowType = _flowType;
        duplicate._pulseFlow = _pulseFlow.copy();
        // Listeners are attached last, so the setDescription call above cannot notify the
        // original's listeners while the copy is being built.
        PropertyChangeListener[] listeners = _changeSupport.getPropertyChangeListeners();
        for (int i=0; listeners != null && i<listeners.length; i++) {
            duplicate._changeSupport.addPropertyChangeListener(listeners[i]);
        }
        return duplicate;
    }

    /**
     * Set the flow type
     *
     * @param flowType - Choices are 0 (PULSE_FLOW) and 1 (FLOOD_FLOW)
     */
    public void setFlowType(int flowType) {
        _flowType = flowType;
        this.setModified(true);
    }

    /**
     * Get the flow type
     *
     * @return Values can be 0 (PULSE_FLOW) and 1 (FLOOD_FLOW)
     */
    public int getFlowType() {
        return _flowType;
    }

    /**
     * Get the pulse flow hydrograph
     *
     * @return - The pulse flow object
     */
    public Pulseflow getPulseFlow() {
        return _pulseFlow;
    }

    /**
     * Set a new pulse flow hydrograph
     *
     * @param pulseFlow - new pulse flow
     */
    public void setPulseFlow(Pulseflow pulseFlow) {
        _pulseFlow = pulseFlow;
        this.setModified(true);
        _changeSupport.firePropertyChange(NEW_PULSE_FLOW, null, _pulseFlow);
    }

    /**
     * Get the minimum flow requested
     */
    public double getMinimumFlow() {
        return _minimumFlow;
    }

    /**
     * Set the minimum flow
     *
     * @param minFlow - minimum flow requested
     */
    public void setMinimumFlow(double minFlow) {
        double oldFlow = _minimumFlow;
        _minimumFlow = minFlow;
        this.setModified(true);
        // The property name is empty, so only listeners registered for all properties receive this
        // event.
        _changeSupport.firePropertyChange("", new Double(oldFlow), new Double(_minimumFlow));
    }

    /**
     * Get the maximum flow requested
     */
    public double getMaximumFlow() {
        return _maximumFlow;
    }

    /**
     * Set the maximum flow
     *
     * @param maxFlow - maximum flow
     */
    public void setMaximumFlow(double maxFlow) {
        // This setter does not mark the flow as modified and does not fire an event, unlike
        // setMinimumFlow.
        _maximumFlow = maxFlow;
    }

    public String getStartTime() {
        return _startTime;
    }

    /**
     * Get the end time
     */
    public String getEndTime() {
        return _endTime;
    }

    /**
     * Set the start time of the pulse flow operation
     *
     * @param startTime - start time in the form ddMMM
     * @throws DateTimeParseException if the start time is not in the form ddMMM
     */
    public void setStartTime(String startTime) throws DateTimeParseException {
        // This line only validates the format. It throws before any field changes, so a rejected
        // value leaves the old start time and no event.
        DDMMM_FORMAT.parse(startTime);
        String tempTime = _startTime;
        _startTime = startTime;
        this.setModified(true);
        _changeSupport.firePropertyChange("", tempTime, _startTime);
    }

    /**
     * Set the end time of the pulse flow operation
     *
     * @param eTime - end time
     */
    public void setEndTime(String eTime) {
        // The end time is not checked against the ddMMM form.
        String tempTime = _endTime;
        _endTime = eTime;
        this.setModified(true);
        _changeSupport.firePropertyChange("", tempTime, _endTime);
    }

    /**
     * Write the data to the given writer
     *
     * @return true
     */
    public boolean writeData(BufferedWriter writer) throws IOException {
        String indent = TabManager.getIndent();
        RMAIO.fout(writer, indent + BEGIN_FLOW);
        indent = TabManager.increaseIndent();
        RMAIO.fout(writer, indent + "Name" + DELIM + this.getName());
        RMAIO.writeMultiLineString(writer, indent + "Description" + DELIM, this.getDescription());
        // Empty times are not written; readData then leaves them as "".
        if (_startTime != null && !_startTime.isEmpty()) {
            RMAIO.fout(writer, indent + "Start Date" + DELIM + this._startTime);
        }
        if (_endTime != null && !_endTime.isEmpty()) {
            RMAIO.fout(writer, indent + "End Date" + DELIM + this._endTime);
        }
        RMAIO.fout(writer, indent + "Flow Type" + DELIM + this._flowType);
        RMAIO.fout(writer, indent + "MinimumFlow" + DELIM + this._minimumFlow);
        RMAIO.fout(writer, indent + "MaximumFlow" + DELIM +this._maximumFlow);
        for (int i = 0; i < _pulseFlow.size(); i++) {
            String row = this._pulseFlow.rowToString(i);
            RMAIO.fout(writer, indent + "Pulse" + DELIM + row);
        }
        indent = TabManager.decreaseIndent();
        RMAIO.fout(writer, indent + END_FLOW);
        this.setModified(false);
        return true;
    }

    /**
     * Read the data from the given reader up to the end of the flow block
     */
    public boolean readData(BufferedReader reader) throws IOException {
        // Each "Description=" line is added to the buffer, joined with '\n', and applied once in
        // the finally block.
        String line;
        StringBuffer description = new StringBuffer();
        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (END_FLOW.equalsIgnoreCase(line)) {
                    return true;
                }
                String type = RMAIO.getType(line, DELIM);
                String param = RMAIO.getParam(line, DELIM);
                if ("Name".equalsIgnoreCase(type)) {
                    // Apart from the name, fields are set directly, so loading fires no per-field
                    // events and does not set the modified flag.
                    this.setName(param.trim());
                } else if ("Description".equalsIgnoreCase(type)) {
                    if (description.length() > 0) {
                        description.append('\n');
                    }
                    description.append(param.trim());
                } else if ("MinimumFlow".equalsIgnoreCase(type)) {
                    this._minimumFlow = RMAIO.parseDouble(param, 0d);
                } else if ("MaximumFlow".equalsIgnoreCase(type)) {
                    this._maximumFlow = RMAIO.parseDouble(param, 0d);
                } else if ("Start Date".equalsIgnoreCase(type)) {
                    // The date is stored as read, without the ddMMM check that setStartTime makes.
                    this._startTime = param;
                } else if ("End Date".equalsIgnoreCase(type)) {
                    this._endTime = param;
                } else if ("Flow Type".equalsIgnoreCase(type)) {
                    this._flowType = RMAIO.parseInt(param, 0);
                } else if ("Pulse".equalsIgnoreCase(type)) {
                    // Pulse rows are appended to the current pulse flow, so reading into a Flow
                    // that already has rows adds to them.
                    this._pulseFlow.parseRowToString(param.trim());
                }
            }
            // Reaching end of input without "Flow End" is still reported as success.
            return true;
        } finally {
            // The finally block runs even when reading throws, so the description gathered so far
            // is applied, firing "DescriptionChanged", and the flow is marked unmodified.
            setDescription(description.toString());
            this.setModified(false);
        }
    }

    @Override
    public String toString() {
        return this.getName();
    }
}
