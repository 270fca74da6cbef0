package hec.rpt.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rma.util.RMAIO;

/**
 * Holds two separate state lists, one for states defined by year and one for states defined by
 * script. _stateDefinedBy picks which list counts as current for name lookups, getStates() and
 * deletion. Listeners receive NewState, DeleteState and StateTypeEvent through this object's own
 * PropertyChangeSupport.
 */
public class StateManager extends PulseManager
{

    public static final String STATE_MANAGER_BEGIN = "StateManagerBegin";
    public static final String STATE_MANAGER_END = "StateManagerEnd";
    public static final String STATE_DEFINED_BY_YEAR = "DEFINED_BY_YEAR"; //String used to classify the state by year.
    public static final String STATE_DEFINED_BY_SCRIPT = "DEFINED_BY_SCRIPT"; //String used to classify the state by script. 
    public static final String NEW_STATE_EVENT = "NewState";
    public static final String DELETE_STATE_EVENT = "DeleteState";
    public static final String SCRIPT = "Script";
    public static final String DEFINED_BY = "DefinedBy"; //is the state defined by year or script. 
    public static final String MIN_WATER_YEAR = "MinWaterYear";
    public static final String MAX_WATER_YEAR = "MaxWaterYear";
    public static final String DELIM = "=";
    public static final String NEXT_STATE_INDEX = "NextStateIndex";
    public static final String STATE_TYPE_EVENT = "StateTypeEvent";
    PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    List<State> _yearStateList = new ArrayList<>();//list of states that are defined by year. 
    List<State> _scriptStateList = new ArrayList<>();// list of states that are defined by a script. 
    String _script;//script used to define the states. 
    //String used to identify how the states of this object are defined: by min and max water year or a script. Defaulted to STATE_DEFINED_BY_YEAR.
    String _stateDefinedBy = STATE_DEFINED_BY_YEAR;
    /**
     * Integer.MIN_VALUE means the year was never set. In year mode the getters return it
     * unchanged.
     */
    int _minWaterYear = Integer.MIN_VALUE;//Marks the minimum water year for pulse.
    int _maxWaterYear = Integer.MIN_VALUE;//Marks the maximum water year for pulse.
    private String _minXX;
    private int _nextStateIndex = 0;

    public StateManager()
    {
    }

    /**
     *
     * @return Returns the maximum water year.
     */
    public int getMaxWaterYear()
    {
        // 1900 is the starting floor in script mode, so years at or below 1900 never raise it, and
        // with no script years the result is 1900. Script years {1950, 2001} and {1980} give 2001.
        int maxYear = 1900;
        //If the member _stateDefinedBy is set to DEFINED_BY_YEAR.
        if (STATE_DEFINED_BY_YEAR.equalsIgnoreCase(_stateDefinedBy))
        {
            maxYear = _maxWaterYear;
        }
        else//Here the states are defined by scripts. 
        {
            for (int i = 0; i < _scriptStateList.size(); i++)
            {
                State st = _scriptStateList.get(i);
                int[] wyears = st.getScriptWaterYears();
                //Find the max year from a particular state. 
                for (int j = 0; wyears != null && j < wyears.length; j++)
                {
                    if (wyears[j] > maxYear)
                    {
                        maxYear = wyears[j];
                    }
                }
            }

        }
        return maxYear;
    }

    /**
     *
     * @return Returns the minimum water year. If the states are defined by
     * script and no script water year is below it, the method returns 10000.
     */
    public int getMinWaterYear()
    {
        // In script mode, 10000 is the starting ceiling, so with no script years the result is
        // 10000. Script years {1950, 2001} and {1980} give 1950.
        int minYear = 10000;
        //If the member _stateDefinedBy is set to DEFINED_BY_YEAR.
        if (STATE_DEFINED_BY_YEAR.equalsIgnoreCase(_stateDefinedBy))
        {
            minYear = _minWaterYear;
        }
        else //Here the states are defined by scripts. 
        {
            for (int i = 0; i < _scriptStateList.size(); i++)
            {
                State st = _scriptStateList.get(i);
                int[] wyears = st.getScriptWaterYears();
                for (int j = 0; wyears != null && j < wyears.length; j++)
                {
                    if (wyears[j] < minYear)
                    {
                        minYear = wyears[j];
                    }
                }
            }

        }
        return minYear;
    }

    /**
     *
     * @param _maxWaterYear Maximum water year to set.
     */
    public void setMaxWaterYear(int _maxWaterYear)
    {
        this._maxWaterYear = _maxWaterYear;
    }

    /**
     *
     * @param _minWaterYear min water year to set
     */
    public void setMinWaterYear(int _minWaterYear)
    {
        this._minWaterYear = _minWaterYear;
    }

    /**
     * Set a string to signify how states are defined.
     *
     * @param definedBy
     */
    public void setStateDefinedBy(String definedBy)
    {
        // Null or any value other than the two constants is ignored and fires no event. The
        // matching is case-insensitive, and the value is stored exactly as given.
        if (definedBy != null
            && (definedBy.equalsIgnoreCase(STATE_DEFINED_BY_YEAR)
                || definedBy.equalsIgnoreCase(STATE_DEFINED_BY_SCRIPT)))
        {
            String oldStateDefinedBy = _stateDefinedBy;
            _stateDefinedBy = definedBy;
            // PropertyChangeSupport sends nothing when the old and new values are equal, so
            // re-setting the same mode is silent.
            _changeSupport.firePropertyChange(STATE_TYPE_EVENT, oldStateDefinedBy, _stateDefinedBy);
        }
    }

    /**
     * Returns a string representing how states are defined in this object.
     *
     * @return
     */
    public String getStateDefinedBy()
    {
        return _stateDefinedBy;
    }

    public void setScript(String script)
    {
        _script = script;
    }

    public String getScript()
    {
        return _script;
    }

    public boolean readData()
    {
        throw new UnsupportedOperationException("Method readData() not yet implemented.");
    }

    /**
     * Get the state list based on _stateDefinedBy.
     *
     * @return Returns a List of states.
     */
    public List<State> getStates()
    {
        // Returns the live field, so callers that change it change this manager. Any mode other
        // than STATE_DEFINED_BY_YEAR, in any letter case, selects the script list.
        return STATE_DEFINED_BY_YEAR.equalsIgnoreCase(getStateDefinedBy()) ? _yearStateList : _scriptStateList;
    }

    /**
     * Returns a list of states defined by String 'statesDefinedBy'.
     *
     * @param statesDefinedBy
     * @return
     */
    public List<State> getStates(String statesDefinedBy)
    {
        if (STATE_DEFINED_BY_YEAR.equalsIgnoreCase(statesDefinedBy))
        {
            return _yearStateList;
        }
        if (STATE_DEFINED_BY_SCRIPT.equalsIgnoreCase(statesDefinedBy))
        {
            return _scriptStateList;
        }
        // Null or an unrecognised mode gives null, so callers must check before iterating.
        return null;
    }

    /**
     * Returns a state defined by 'stateDefinedBy' with name 'name'. Returns
     * 'null' if no such state found.
     *
     * @param stateDefinedBy
     * @param name
     * @return Returns a state.
     */
    public State getState(String stateDefinedBy, String name)
    {
        State state = null;
        List<State> stateList = getStates(stateDefinedBy);
        if (stateList == null)
        {
            return null;
        }
        for (State value : stateList)
        {
            state = value;
            // Null entries are skipped, names are compared ignoring case, and the first match
            // wins.
            if (state == null || !state.getName().equalsIgnoreCase(name))//Does not have the same name. 
            {
                continue;
            }
            //Has been found to exist. 
            return state;
        }
        return null;
    }

    /**
     * Creates an instance of a new year state with the name and description.
     * Added to _yearStateList.
     *
     * @param name
     * @param description
     * @return Returns a State.
     */
    public State newYearState(String name, String description, String years)
    {

        State state;

        // getState(name) searches only the list for the current mode, so a same-named state in the
        // other list is not found and a new one is created. A match is reused with its times
        // cleared and its description and years replaced. Its index and type stay, and no event is
        // fired.
        if ((state = getState(name)) != null)//An input state with the same name has been found. 
        {
            state.setTimes(new int[0]);
            state.setDescription(description);
            state.setYears(years);

            return state;
        }
        state = new State();
        state.setName(name);
        state.setDescription(description);
        state.setPulseManager(this);
        state.setIndex(generateNextStateIndex());
        state.setYears(years);
        // Type 0 marks a year state. readData uses the same code to choose the list on load.
        state.setStateType(0);

        // The state is added before the event goes out, so listeners already see it in the list.
        _yearStateList.add(state);//Add the state to the year state list. 

        //Send out an event that a new state is added. 
        _changeSupport.firePropertyChange(NEW_STATE_EVENT, null, state);

        return state;
    }

    /**
     * Creates an instance of a new script state with the name and description.
     * Added to _scriptStateList.
     *
     * @param name
     * @param description
     * @return Returns a State.
     */
    public State newScriptState(String name, String description)
    {

        State state;

        // A match is reused with its times and script years emptied. Its index, type and list
        // stay, and no event is fired.
        if ((state = getState(name)) != null)//An input state with the same name has been found. 
        {
            state.setTimes(new int[0]);
            state.setScriptYears(new HashMap<>());
            state.setDescription(description);
            return state;
        }
        state = new State();
        state.setName(name);
        state.setDescription(description);
        state.setPulseManager(this);
        state.setIndex(generateNextStateIndex());
        // Type 1 marks a script state, matching how readData sorts loaded states.
        state.setStateType(1);

        _scriptStateList.add(state);//Add the state to the script state list. 

        //Send out an event that a new state is added. 
        _changeSupport.firePropertyChange(NEW_STATE_EVENT, null, state);

        return state;
    }

    /**
     * Create a new script state by default. To make the state defined by a year
     * use the method newYearState.
     *
     * @param name
     * @param description
     * @return
     */
    public State newState(String name, String description)
    {
        return newScriptState(name, description);
    }

    /**
     * Delete the state with the name 'state'
     *
     * @param state
     * @return Returns true if completed successfully.
     */
    public boolean deleteState(String state)
    {
        // Only the list for the current mode is searched.
        State st = getState(state);

        if (st == null)
        {
            return false;
        }
        else
        {
            return deleteState(st);
        }
    }

    /**
     * Delete the input state
     *
     * @param state
     * @return Returns true if completed successfully.
     */
    public boolean deleteState(State state)
    {

        // The event goes out before removal, so listeners still find the state in getStates()
        // while handling it. Removal uses the current-mode list and returns false if the state is
        // not there, though the event has already been sent.
        _changeSupport.firePropertyChange(DELETE_STATE_EVENT, null, state);
        boolean b = getStates().remove(state);

        return b;

    }

    /**
     * Returns the state with name input name. If the state does not exist,
     * returns 'null'.
     *
     * @param name
     * @return Returns a state.
     */
    public State getState(String name)
    {
        State state = null;
        List stateList = getStates();
        for (int i = 0; i < stateList.size(); i++)
        {
            state = (State) stateList.get(i);
            if (state != null && state.getName().equalsIgnoreCase(name))//Has the same name. 
            {
                return state;
            }
        }
        return null;
    }

    /**
     * Gets the State with the matching index. Null if no state has the index.
     *
     * @param index
     * @return
     */
    public State getState(int index)
    {
        // Script states are searched before year states, and the first index match wins.
        List stateList = new ArrayList();
        stateList.addAll(_scriptStateList);
        stateList.addAll(_yearStateList);
        State state = null;
        for (int i = 0; i < stateList.size(); i++)
        {
            state = (State) stateList.get(i);
            if (state != null && state.getIndex() == index)//Has the same index. 
            {
                return state;
            }
        }
        return null;
    }

    /**
     * Writes the begin marker, the index counter, script states then year states, the script, the
     * mode, both water years and the end marker. The indent lives in static TabManager, so every
     * increase here is matched by a decrease. setModified(false) is reached only if nothing
     * throws.
     */
    public boolean writeData(BufferedWriter writer) throws IOException
    {
        String indent = TabManager.getIndent();
        RMAIO.fout(writer, indent + STATE_MANAGER_BEGIN);
        indent = TabManager.increaseIndent();
        // The counter is written before any state so readData restores it before it has to assign
        // missing indexes.
        RMAIO.fout(writer, indent + NEXT_STATE_INDEX + DELIM + Integer.toString(_nextStateIndex));

        //Both script and year states are written out.
        List stateList = new ArrayList();
        stateList.addAll(_scriptStateList);
        stateList.addAll(_yearStateList);

        for (int i = 0; i < stateList.size(); i++)
        {
            State st = (State) stateList.get(i);
            if (st != null)
            {
                st.writeData(writer);
            }
        }
        // A null or empty script is not written, and readData then leaves _script as "".
        if (_script != null && _script.length() > 0)
        {
            RMAIO.writeMultiLineString(writer, indent + SCRIPT + DELIM, _script);

        }
        if (_stateDefinedBy != null && _stateDefinedBy.length() > 0)
        {
            RMAIO.fout(writer, indent + DEFINED_BY + DELIM + _stateDefinedBy);
        }
        RMAIO.fout(writer, indent + MIN_WATER_YEAR + DELIM + Integer.toString(_minWaterYear));
        RMAIO.fout(writer, indent + MAX_WATER_YEAR + DELIM + Integer.toString(_maxWaterYear));

        indent = TabManager.decreaseIndent();

        RMAIO.fout(writer, indent + STATE_MANAGER_END);

        setModified(false);
        return true;
    }

    public boolean readData(BufferedReader reader) throws IOException
    {
        String line;
        // Both lists are emptied, but _nextStateIndex keeps its value unless the file has a
        // NextStateIndex line.
        _yearStateList.clear();
        _scriptStateList.clear();
        StringBuffer scriptBuffer = new StringBuffer();

        try
        {
            boolean scriptLine;
            String type, param;
            _script = "";

            while ((line = reader.readLine()) != null)
            {
                // This is tested on the untrimmed line, so the leading indent places "Script" past
                // index 0. Any line with "Script" after its first character counts, including
                // "DefinedBy=DEFINED_BY_SCRIPT".
                scriptLine = line.indexOf(SCRIPT) > 0;
                line = line.trim();
                type = RMAIO.getType(line, DELIM);
                param = RMAIO.getParam(line, DELIM, !scriptLine);//Add line breaks if script. 
                // Reading stops at the end marker and leaves later lines for the caller. The
                // finally block still assembles the script.
                if (STATE_MANAGER_END.equalsIgnoreCase(type))
                {
                    return true;
                }
                if (NEXT_STATE_INDEX.equalsIgnoreCase(type))
                {
                    _nextStateIndex = RMAIO.parseInt(param, 0);
                    continue;
                }
                // The whole trimmed line must match. State.readData consumes the lines of its own
                // block.
                if ("State Begin".equalsIgnoreCase(line))
                {
                    State st = new State();
                    st.setPulseManager(this);
                    st.readData(reader);

                    // Integer.MIN_VALUE means the file gave no index, so one is drawn from the
                    // counter read earlier.
                    if (st.getIndex() == Integer.MIN_VALUE)//Index has not been initialized. 
                    {
                        st.setIndex(generateNextStateIndex());
                    }

                    // -1 means the file gave no type, so it is inferred: non-empty times make a
                    // script state (1), otherwise a year state (0).
                    if (st.getStateType() == -1)//Type has not been initialized. 
                    {
                        if ((st.getTimes() != null) && (st.getTimes().length > 0))
                        {
                            st.setStateType(1);

                            _scriptStateList.add(st);

                        }
                        else
                        {
                            st.setStateType(0);

                            _yearStateList.add(st);
                        }
                    }
                    else if (st.getStateType() == 0)
                    {
                        _yearStateList.add(st);
                    }
                    else
                    {
                        _scriptStateList.add(st);
                    }
                    continue;
                }
                if (SCRIPT.equalsIgnoreCase(type))
                {
                    // Script lines are rejoined with "\n", and the first line gets no leading
                    // break.
                    if (scriptBuffer.length() != 0)//If not first line of the script add a new line. 
                    {
                        scriptBuffer.append("\n");
                    }
                    scriptBuffer.append(param);//Add the string to the StringBuffer. 
                    continue;
                }
                if (DEFINED_BY.equalsIgnoreCase(type))
                {
                    _stateDefinedBy = param;
                    continue;
                }
                if (MIN_WATER_YEAR.equalsIgnoreCase(type))
                {
                    _minWaterYear = RMAIO.parseInt(param);
                    continue;
                }
                if (MAX_WATER_YEAR.equalsIgnoreCase(type))
                {
                    _maxWaterYear = RMAIO.parseInt(param);
                    continue;
                }
            }
            return true;
        }
        finally
        {
            // Runs even when reading throws, so any script lines read so far are kept and the
            // modified flag is cleared either way.
            _script = scriptBuffer.toString();
            setModified(false);
        }
    }//end readData

    public int generateNextStateIndex()
    {
        // Post-increment: returns the current value and then advances it, so a new manager hands
        // out 0, 1, 2 and so on.
        return _nextStateIndex++;
    }

    /**
     * Add a PropertyChangeListener to the _changeSupport property change
     * support object.
     *
     * @param listener
     */
    public void addPropertyChanageListener(PropertyChangeListener listener)
    {
        _changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Add a property change listener for a specific property change
     * @param propertyName
     * @param listener 
     */
    public void addPropertyChanageListener(String propertyName, PropertyChangeListener listener)
    {
        _changeSupport.addPropertyChangeListener(propertyName, listener);
    }
    
    /**
     * Remove a property change listener for a specific property change
     * @param propertyName
     * @param listener 
     */
     public void removePropertyChanageListener(String propertyName, PropertyChangeListener listener)
    {
        _changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Remove a PropertyChangeListener from the _changeSupport property change
     * support object.
     *
     * @param listener
     */
    public void removePropertyChanageListener(PropertyChangeListener listener)
    {
        _changeSupport.removePropertyChangeListener(listener);
    }
}
