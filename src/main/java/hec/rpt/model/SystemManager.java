/*
 * Keeps an ordered list of System objects, creates, adds, deletes and reorders them, and announces
 * each such change through its own PropertyChangeSupport. When it receives new-state or
 * delete-state events from a StateManager, it passes the state to each system, and newSystem also
 * copies every year and script state from the project's StateManager. writeData and readData save
 * and rebuild the list as a block between SystemManagerBegin and SystemManagerEnd, indented
 * through the shared TabManager. isModified combines the manager's own flag with those of its
 * systems. The default system made in the constructor is skipped by getThumbnailMarkers and
 * exportToDss.
 */
package hec.rpt.model;

import hec.heclib.util.HecTime;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ProgressMonitor;

import rma.util.RMAConst;
import rma.util.RMAIO;

public class SystemManager extends PulseManager implements PropertyChangeListener
{

    public static final String SYSTEM_MANAGER_BEGIN = "SystemManagerBegin";
    public static final String SYSTEM_MANAGER_END = "SystemManagerEnd";
    public static final String DEFAULT_SYSTEM_NAME = "<Default>";
    public static final String NEW_SYSTEM_EVENT = "NewSystem";
    public static final String SYSTEM_DELETED_EVENT = "DeletedSystem";
    public static final String SYSTEMS_REORDERED_EVENT = "SystemsReordered";
    public static final String NEW_FLOW_EVENT = "NewFlow";
    public static final String NEXT_SYSTEM_INDEX = "NextSystemIndex";
    private static final String DELIM = "=";
    /**
     * Listeners registered through the add methods below receive NEW_SYSTEM_EVENT,
     * SYSTEM_DELETED_EVENT, SYSTEMS_REORDERED_EVENT and NEW_FLOW_EVENT from this object.
     */
    PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * The list order is the order used by writeData, exportToDss and getThumbnailMarkers;
     * reorderSystemList replaces this list object, so a list obtained earlier from getSystemList
     * no longer reflects the manager afterwards.
     */
    List<System> _systemList = new ArrayList<System>();
    /**
     * Counter for system indexes, advanced by newSystem, addSystem and readData; it is saved as
     * NextSystemIndex so indexes keep counting up after a reload.
     */
    int _nextSystemIndex = 0;

    public SystemManager()
    {
        setName("SystemManager");
        //Create a default system.
        newSystem(DEFAULT_SYSTEM_NAME, "", "Flow");

        // newSystem marks the manager modified, so the manager's flag and each system's flag are
        // reset here to keep a newly built manager from reporting unsaved changes through
        // isModified.
        setModified(false);
        for (int i = 0; i < _systemList.size(); i++)
        {
            System system = _systemList.get(i);
            if (system != null)
            {
                system.setModified(false);
            }
        }
    }
    
    //Builds a list of thumbnail markers from all of the systems.
     public List getThumbnailMarkers()
     {
         // A new list is built on each call, so adding to or removing from it does not change any
         // system's own marker list.
         List list = new ArrayList();
         for (int i = 0; i < _systemList.size(); i++)
         {
             System system = _systemList.get(i);
             //Don't add the default system markers.
             if (DEFAULT_SYSTEM_NAME.equals(system.getName()))
             {
                 continue;
             }
             List systemMList = system.getThumbnailMarkers();
             if (systemMList != null && !systemMList.isEmpty())
             {
                 list.addAll(systemMList);
             }
         }
         return list;
     }

    @Override
    public boolean isModified()
    {
        // A change made inside a system is reported here through that system's own flag, even
        // though the system never sets the manager's flag.
        if (super.isModified())
        {
            return true;
        }
        for (int i = 0; i < _systemList.size(); i++)
        {
            System system = _systemList.get(i);
            if (system != null && system.isModified())
            {
                return true;
            }
        }
        return false;
    }
    
    public void exportToDss(File dssFile, HecTime startTime, HecTime endTime, ProgressMonitor pm)
    {
            // The maximum counts every list position, the default system included, so progress
            // advances by one per position even for the skipped default system.
            if(pm != null)
            {
                pm.setMaximum(_systemList.size());
                pm.setMinimum(0);
                //Want to see it when it gets started.
                pm.setMillisToDecideToPopup(0);
                //Want to see it when it gets started.
                pm.setMillisToPopup(0);
            }
        
        try
        {
            for (int i = 0; i < _systemList.size(); i++)
            {
                // Cancellation is checked before each system, so a system that has already started
                // exporting finishes before the loop stops.
                if(pm != null && pm.isCanceled())
                    return;
                if(pm != null)
                {
                    pm.setProgress(i);
                }
                
                System system = _systemList.get(i);
                //Avoid writting out the default system.
                if (DEFAULT_SYSTEM_NAME.equals(system.getName()))
                {
                    continue;
                }
                if(pm != null)
                    pm.setNote("Exporting System: " + system.getName());
                system.exportToDss(dssFile, startTime, endTime, pm);
            }
        }
        finally
    {
        if(pm != null)
        {
            // This runs on cancel, on an exception and on normal completion; setting progress to
            // the maximum makes the ProgressMonitor close.
            pm.setProgress(pm.getMaximum());
        }
    }
    }

    public List<System> getSystemList()
    {
        // This returns the live list, so callers that change it change the manager without firing
        // an event or setting the modified flag.
        return _systemList;
    }

    public void reorderSystemList(List<System> newSystemList)
    {
        List<System> tempList = _systemList;
        // The copy is kept as the event's old value, because tempList is emptied as systems are
        // moved out of it.
        List<System> tempList2 = new ArrayList<System>(tempList);
        _systemList = new ArrayList<System>();
        for (int i = 0; i < newSystemList.size(); i++)
        {
            System newSystem = newSystemList.get(i);
            // Example: with the current list [A, B, C] and the new list [C, X, A], X is not found
            // and is skipped, C and A are moved across, and the leftover B is appended, giving [C,
            // A, B].
            int oldSystemIndex = tempList.indexOf(newSystem);
            if (oldSystemIndex >= 0)
            {
                _systemList.add(tempList.remove(oldSystemIndex));
            }
        }
        _systemList.addAll(tempList);
        // PropertyChangeSupport sends nothing when the old and new values are equal, and two
        // ArrayLists with the same elements in the same order are equal, so an unchanged order
        // fires no event although the manager is still marked modified.
        _changeSupport
            .firePropertyChange(SYSTEMS_REORDERED_EVENT, tempList2, _systemList);
        setModified(true);
    }

    /**
     * Returns the System with the input name. Returns 'null' if no system can
     * be found.
     *
     * @param name
     * @return
     */
    public System getSystem(String name)
    {
        if (name == null)
        {
            return null;
        }
        System system;

        for (int i = 0; i < _systemList.size(); i++)
        {
            system = _systemList.get(i);
            // The match ignores case and the first system in list order wins; since newSystem
            // allows duplicate names, a later system with the same name cannot be found by this
            // method.
            if (system != null
                && name.equalsIgnoreCase(system.getName()))
            {
                return system;
            }
        }
        return null;
    }

    public boolean writeData(BufferedWriter writer) throws IOException
    {
        System st;
        String indent = TabManager.getIndent();
        RMAIO.fout(writer, indent + SYSTEM_MANAGER_BEGIN);
        indent = TabManager.increaseIndent();
        // This writes the same indentation as indent, since both come from TabManager after the
        // increase.
        RMAIO.fout(writer, TabManager.getIndent() + NEXT_SYSTEM_INDEX + "=" + _nextSystemIndex);

        try
        {
            for (int i = 0; i < _systemList.size(); i++)
            {
                st = _systemList.get(i);
                if (st != null)
                {
                    st.writeData(writer);
                }
            }
            indent = TabManager.decreaseIndent();
            RMAIO.fout(writer, indent + SYSTEM_MANAGER_END);
            return true;
        }
        finally
        {
            // The flag is cleared whether or not the write completes.
            setModified(false);
        }
    }

    public boolean readData(BufferedReader reader) throws IOException
    {
        String line, param, type;
        // Clearing first also drops the default system added by the constructor, so after a read
        // the list holds only the systems found in the stream.
        _systemList.clear();

        try
        {
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                type = RMAIO.getType(line, DELIM).trim();
                param = RMAIO.getParam(line, DELIM);
                // The end marker is matched against the whole trimmed line, and reading stops
                // there, leaving later lines in the reader for the caller; other lines that are
                // not recognised are ignored.
                if (SYSTEM_MANAGER_END.equalsIgnoreCase(line))
                {
                    return true;
                }
                if (NEXT_SYSTEM_INDEX.equalsIgnoreCase(type))
                {
                    // writeData puts this line before any system, so systems read without a valid
                    // index are numbered on from the saved counter; a value that fails to parse
                    // keeps the current counter.
                    _nextSystemIndex = RMAIO.parseInt(param, _nextSystemIndex);
                    continue;
                }
                //For backwards compatability.
                if ("Start System".equalsIgnoreCase(line) ||
                    "State System".equalsIgnoreCase(line))
                {
                    System system = new System();
                    system.setPulseManager(this);
                    // The System reads its own lines from the same reader, so the reader is
                    // positioned after that system's block when this loop resumes.
                    system.readData(reader);
                    if (!RMAConst.isValidValue(system.getIndex()))
                    {
                        system.setIndex(_nextSystemIndex++);
                    }
                    //Also add the property change listener.
                    system.addPropertyChanageListener(BandFlowVolumeManager.instance());
                    // Loaded systems fire no NEW_SYSTEM_EVENT, unlike those added by newSystem or
                    // addSystem.
                    _systemList.add(system);

                }
            }
            return true;
        }
        finally
        {
            setModified(false);
        }
    }

    /**
     * Deletes the system from this object. If no matching system is founs
     * nothing happens.
     *
     * @param system
     */
    public void deleteSystem(System system)
    {
        if (system == null)
        {
            return;
        }

        // remove drops only the first equal element; a system not in the list causes no listener
        // change, no modified flag and no event.
        if (!_systemList.remove(system))
        {
            return;
        }
        system.removePropertyChanageListener(BandFlowVolumeManager.instance());
        setModified(true);
        // The deleted system is sent as the old value and null as the new value, the reverse of
        // the new-system event.
        _changeSupport.firePropertyChange(SYSTEM_DELETED_EVENT, system, null);

    }

    /**
     * Creates an instance of a new system with the name and description. Added
     * to _systemList.
     *
     * @param name
     * @param description
     * @return
     */
    public System newSystem(String name, String description, String typeName)
    {
        System system;

        // No check whether a system with the same name is already in the
        // systemList; duplicates are allowed.
        system = new System();
        // The index is taken before the system is added, so each system made here gets a fresh
        // counter value even when names repeat.
        system.setIndex(_nextSystemIndex++);
        system.setPulseManager(this);
        system.setName(name);
        system.setDescription(description);
        system.setTypeName(typeName != null ? typeName: "Flow");
        _systemList.add(system);
        Project p = getProject();
        if (p != null)
        {
            StateManager m = p.getStateManager();
            if (m != null)
            {
                List states = new ArrayList();
                // Both literal strings match StateManager's constants, so neither call returns
                // null; year states are added to the system before script states.
                List stateType = m.getStates("DEFINED_BY_YEAR");
                states.addAll(stateType);
                stateType = m.getStates("DEFINED_BY_SCRIPT");
                states.addAll(stateType);
                for (int i = 0; i < states.size(); i++)
                {
                    system.addState((State) states.get(i));
                }
            }
        }
        //Also add the property change listener.
        system.addPropertyChanageListener(BandFlowVolumeManager.instance());

        setModified(true);
        //Send out an event that a new system is added. 
        _changeSupport.firePropertyChange(NEW_SYSTEM_EVENT, null, system);

        return system;
    }

    /**
     * Just add the system to the system list
     * @param system 
     */
    public void addSystem(System system)
    {
        if (system == null)
        {
            return;
        }

        // Any index the system already had is replaced with the next counter value; unlike
        // newSystem, this sets no pulse manager and copies no states.
        system.setIndex(_nextSystemIndex++);
        _systemList.add(system);
        system.addPropertyChanageListener(BandFlowVolumeManager.instance());

        setModified(true);
        //Send out an event that a new system is added. 
        _changeSupport.firePropertyChange(NEW_SYSTEM_EVENT, null, system);

    }

    /**
     * Creates a new Flow for the object
     *
     * @param system
     * @param st
     * @param name
     * @param desc
     * @return
     */
    public Flow newFlow(System system, State st, String name, String desc)
    {
        // contains compares with equals, so a system not held by this manager gets no flow and
        // leaves the modified flag unchanged.
        if (!_systemList.contains(system))
        {
            return null;
        }
        Flow fl = system.newFlow(name, desc, st);
        if (fl != null)
        {
            _changeSupport.firePropertyChange(NEW_FLOW_EVENT, null, fl);
        }
        // The manager is marked modified even when system.newFlow returns null, though the event
        // is only sent for a real flow.
        setModified(true);
        return fl;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        Object src = e.getSource();
        // Only events from a StateManager are handled, and their names are compared ignoring case;
        // other events, such as a state-type change, are ignored.
        if (src instanceof StateManager
            && e.getPropertyName().equalsIgnoreCase(StateManager.NEW_STATE_EVENT))
        {
            State newState = (State) e.getNewValue();
            for (int i = 0; i < _systemList.size(); i++)
            {
                System sys = (System) _systemList.get(i);
                sys.addState(newState);

            }
        }
        else if (src instanceof StateManager
            && e.getPropertyName().equalsIgnoreCase(StateManager.DELETE_STATE_EVENT))
        {
            // StateManager.deleteState fires this event with the state as the new value before
            // removing it from its own list, so each system drops the state first.
            State newState = (State) e.getNewValue();
            for (int i = 0; i < _systemList.size(); i++)
            {
                System sys = (System) _systemList.get(i);
                sys.deleteState(newState);

            }
        }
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
        // Only events whose name matches propertyName, for example NEW_SYSTEM_EVENT, reach this
        // listener.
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
