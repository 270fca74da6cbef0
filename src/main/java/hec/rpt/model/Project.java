/*
 * Holds one project's settings (name, unit system, water year, display decimals, save time) and
 * its six managers: states, systems, type definitions, main-plot markers, thumbnail markers and
 * name remapping. The constructor wires listeners so that deleting a system or a type definition
 * removes the plot markers that point at it. Saving writes "Key=value" header lines and then each
 * manager's section. Loading reads the header keys and hands the same reader to a manager whenever
 * its "...Begin" key appears; afterwards it adds missing default type definitions and, if either
 * marker manager came back empty, builds its markers from the markers stored on states and
 * systems. A single static current project is shared process-wide, and water-year changes clear
 * state caches and notify listeners through NEW_WATER_YEAR.
 */
package hec.rpt.model;

import hec.data.Units;
import hec.heclib.util.HecTime;
import hec.rpt.client.PulsinatorProperties;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ProgressMonitor;

import rma.util.RMAIO;

public class Project extends PulsinatorObject implements IMarkerDataContainerSource {

    /**
     * Separates key from value on every saved line, for example "UnitSystem=1"; readData splits
     * lines on the same text.
     */
    private static final String DELIM = "=";
    private static final String NAME = "ProjectName";
    private static final String UNIT_SYSTEM = "UnitSystem";
    private static final String WATER_YEAR_START = "WaterYearStart";
    private static final String WATER_YEAR_END = "WaterYearEnd";
    private static final String SAVED_TIME = "TimeStamp";
    private static final String NUM_PROJECT_DECIMALS = "NumProjectDecimals";

    public final static String NEW_WATER_YEAR_START = "NewWaterYearStart";
    public final static String NEW_WATER_YEAR_END = "NewWaterYearEnd";
    /**
     * Fired by setWaterYear with null old and new values, so listeners have to read the new bounds
     * back from the getters.
     */
    public final static String NEW_WATER_YEAR = "NewWaterYear";

    /**
     * Process-wide current project; it stays null until setCurrentProject is called.
     */
    private static Project CURRENT_PROJECT = null;
    private StateManager _stateManager = new StateManager();
    private SystemManager _systemManager = new SystemManager();

    private TypeDefinitionManager _typeDefinitionManager = new TypeDefinitionManager();
    private MainPlotMarkerManager _mainPlotMarkerManager = new MainPlotMarkerManager();
    private ThumbnailPlotMarkerManager _thumnailPlotMarkerManager = new ThumbnailPlotMarkerManager();
    private NameRemappingManager _nameRemappingManager = new NameRemappingManager();
    /**
     * Water-year bounds are kept as day plus month text ("ddMMM") with no year; the defaults run
     * from 1 October to 30 September.
     */
    String _waterYearStart = "01Oct";
    String _waterYearEnd = "30Sep";
    /**
     * Unit system code; readData also falls back to 1 when the stored value cannot be parsed.
     */
    int _unitSystem = 1;
    /**
     * Milliseconds since the epoch of the last write; 0 means no timestamp yet, and readData
     * replaces it with the current time.
     */
    long _lastSavedTime = 0;
    /**
     * Backing file; while it is null, readData() and writeData() throw IOException and
     * getProjectDssFilePath returns null.
     */
    File _dataFile = null;
    int _viewNumberDecimals = 0;

    /**
     * The state manager gets the system manager as a listener, and both get a back-reference to
     * this project, so state changes reach systems without the project relaying them.
     */
    public Project() {
        // This is a static HecTime setting, applied again each time a project is built.
        HecTime.setAlwaysShowTimeAsBeginningOfDay(true);
        _stateManager.addPropertyChanageListener(_systemManager);
        _stateManager.setProject(this);
        _systemManager.setProject(this);
        _systemManager.addPropertyChanageListener(new SystemDeleteListener());
        _typeDefinitionManager.addPropertyChagneListener(new TypeDefinitionPropertyChangeListener());
    }

    /**
     * Reacts only to "DeletedSystem" events whose old value is a System, and removes every
     * main-plot marker whose system id equals that system's index, so no marker is left pointing
     * at a missing system.
     */
    private class SystemDeleteListener implements PropertyChangeListener {

        public SystemDeleteListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if ("DeletedSystem".equals(evt.getPropertyName())) {
                Object oldValue = evt.getOldValue();
                if (oldValue == null || (oldValue instanceof System) == false) {
                    return;
                }
                // System here is the model class of this package, which hides java.lang.System;
                // that is why writeData and readData spell out java.lang.System for the clock.
                System system = (System) oldValue;
                final int finalId = system.getIndex();
                // delete all markers from this system
                getMainPlotMarkerManager().deleteMakers(tpm -> tpm.getSystemId() == finalId);

            }
        }

    }

    public void setViewNumberDecimals(int decimals) {
        _viewNumberDecimals = decimals;
    }

    public int getViewNumberDecimals() {
        return _viewNumberDecimals;
    }

    /**
     * Only records the file; callers must call readData to load its contents.
     */
    public Project(File file) {
        this();
        setFile(file);
    }

    /**
     * Returns one container per state (that state's markers across all systems), in state order,
     * followed by the system manager's thumbnail markers; readData uses this list as the set in
     * which a marker must appear to count as shown on every plot.
     */
    @Override
    public List getMarkerDataContainers() {
        List thumbnailMarkerList = new ArrayList();
        List stateList = _stateManager.getStates();
        for (int i = 0; i < stateList.size(); i++) {
            State st = (State) stateList.get(i);
            thumbnailMarkerList.add(st.getOneStateAllSystemMarkers());
        }
        thumbnailMarkerList.addAll(_systemManager.getThumbnailMarkers());
        return thumbnailMarkerList;
    }

    /**
     * The argument must be non-null, or registering the listener throws; each call adds
     * BandFlowVolumeManager as a listener on the new project.
     */
    public static void setCurrentProject(Project p) {
        CURRENT_PROJECT = p;
        CURRENT_PROJECT.addPropertyChanageListener(BandFlowVolumeManager.instance());
    }

    public static Project getCurrentProject() {
        return CURRENT_PROJECT;
    }

    /**
     * The property key is built from the project name; the result is true only when the stored
     * value is "YES" in any case, and a missing key counts as "NO".
     */
    public boolean isVolTrkActive() {
        String[] projKey = {getName()};
        PulsinatorProperties prop = PulsinatorProperties.getPulsinatorProperties();
        String key = PulsinatorProperties.ACTIVE_VOLTRK.format(projKey);
        String activeVolTrk = prop.getProperty(key, "NO");
        if ("YES".equalsIgnoreCase(activeVolTrk)) {
            return true;
        }
        return false;
    }

    public long getLastSavedTime() {
        return _lastSavedTime;
    }

    public int getUnitSytem() {
        return _unitSystem;
    }

    public void setUnitSystem(int unitSystem) {
        // Codes that Units rejects are ignored silently, and the previous unit system is kept.
        if (Units.isValidUnitsSystem(unitSystem) == false) {
            return;
        }
        _unitSystem = unitSystem;
    }

    public File getFile() {
        return _dataFile;
    }

    public final void setFile(File file) {
        _dataFile = file;
    }

    /**
     * Derived from the project name: a project named "Lake" gives "Lake - ECO.dss".
     */
    public String getProjectDssFileName() {
        return this.getName() + " - ECO.dss";
    }

    /**
     * Places the DSS file in the project file's folder with a "/" separator; for example, project
     * file /data/p.txt and name "Lake" give "/data/Lake - ECO.dss".
     */
    public String getProjectDssFilePath() {
        String path;
        if (_dataFile != null) {
            path = _dataFile.getParentFile().getAbsolutePath();
            path = path + "/" + this.getProjectDssFileName();
            return path;
        }
        return null;

    }

    public void exportToDss(File dssFile, HecTime startTime, HecTime endTime, ProgressMonitor pm) {
        _systemManager.exportToDss(dssFile, startTime, endTime, pm);
    }

    /**
     * Both bounds are validated before either field changes, so a bad end leaves the start
     * untouched as well.
     */
    public void setWaterYear(String waterYearStart, String waterYearEnd) throws DateTimeParseException {
        // Case-insensitive "ddMMM", so "01oct" and "01OCT" both pass; the parse result is
        // discarded, because the parse only checks the text.
        DateTimeFormatter f = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("ddMMM").toFormatter();
        //DateTimeParseException can be handled by calling code to show error messages
        try {
            f.parse(waterYearStart);
        } catch (DateTimeParseException e) {
            // Rethrown with a message that names which bound failed, keeping the original error
            // index so callers can show it.
            throw new DateTimeParseException("Inavalid Water Year Start \"" + waterYearStart + "\". Year must be of the format 'ddMMM'",
                    waterYearStart, e.getErrorIndex());
        }
        try {
            f.parse(waterYearEnd);
        } catch (DateTimeParseException e) {
            throw new DateTimeParseException("Inavalid Water Year End \"" + waterYearEnd + "\". Year must be of the format 'ddMMM'",
                    waterYearEnd, e.getErrorIndex());
        }

        HecTime htime = new HecTime();
        // Normalizes the text through HecTime: year 1999 and time 2400 are appended, and the code
        // assumes date(4) ends in the four-digit year, so cutting the last four characters leaves
        // the day and month.
        htime.set(waterYearStart + "1999", "2400");
        String temp = htime.date(4);
        _waterYearStart = temp.substring(0, temp.length() - 4);

        htime = new HecTime();
        htime.set(waterYearEnd + "1999", "2400");
        temp = htime.date(4);
        _waterYearEnd = temp.substring(0, temp.length() - 4);
        // Marked modified before the caches are cleared and listeners are told, so listeners
        // already see the project as changed.
        setModified(true);
        // the length of states are now different so anything that was 
        // adjsuted by the last water year is wrong. Clear the cache.
        List states = _stateManager.getStates("DEFINED_BY_SCRIPT");
        for (int i = 0; states != null && i < states.size(); i++) {
            ((State) states.get(i)).waterYearChange();
        }
        states = _stateManager.getStates("DEFINED_BY_YEAR");
        for (int i = 0; states != null && i < states.size(); i++) {
            ((State) states.get(i))._yearsStartEndCache = null;
        }
        _changeSupport.firePropertyChange(NEW_WATER_YEAR, null, null);
    }

    /**
     * Returns a new HecTime on each call, at 2400 (end of day) on the end date, so callers may
     * change it freely.
     */
    public HecTime getWaterYearEnd() {
        // 1901 is not a leap year, so there is no 29 feb
        HecTime time = new HecTime(_waterYearEnd + "1901", "2400");

        return time;
    }

    public String getWaterYearEndString() {
        return _waterYearEnd;
    }

    public String getWaterYearStartString() {
        return _waterYearStart;
    }

    public HecTime getWaterYearStart() {
        // The start is set at 0000 in the same non-leap year 1901 as the end, so the pair spans
        // whole days.
        HecTime time = new HecTime(_waterYearStart + "1901", "0000");
        return time;
    }

    /**
     * @return the _stateManager
     */
    public StateManager getStateManager() {
        return _stateManager;
    }

    /**
     * @return the _systemManager
     */
    public SystemManager getSystemManager() {
        return _systemManager;
    }

    /**
     * @return the _mainPlotMarkerManager
     */
    public MainPlotMarkerManager getMainPlotMarkerManager() {
        return _mainPlotMarkerManager;
    }

    /**
     * @return the _thumnailPlotMarkerManager
     */
    public ThumbnailPlotMarkerManager getThumbnailPlotMarkerManager() {
        return _thumnailPlotMarkerManager;
    }

    /**
     * @return the _typeDefinitionManager
     */
    public TypeDefinitionManager getTypeDefinitionManager() {
        return _typeDefinitionManager;
    }

    /**
     * @return the _nameRemappingManager
     */
    public NameRemappingManager getNameRemappingManager() {

        return _nameRemappingManager;
    }

    /**
     * try-with-resources closes the writer even when writing fails; an exception skips
     * setModified(false), so the project stays marked modified.
     */
    public boolean writeData() throws java.io.IOException {
        if (_dataFile == null) {
            throw new java.io.IOException("Project does not have a valid file");
        }
        boolean written;
        try (java.io.BufferedWriter writer = new java.io.BufferedWriter(new java.io.FileWriter(_dataFile))) {
            written = writeData(writer);
        }
        setModified(false);
        return written;
    }

    protected boolean writeData(java.io.BufferedWriter writer) throws java.io.IOException {
        String tab = TabManager.getIndent();
        // The timestamp is taken before anything is written, so even a write that fails partway
        // changes getLastSavedTime.
        _lastSavedTime = java.lang.System.currentTimeMillis();
        RMAIO.fout(writer, NAME + DELIM + getName());
        RMAIO.fout(writer, NUM_PROJECT_DECIMALS + DELIM + Integer.toString(_viewNumberDecimals));
        RMAIO.fout(writer, UNIT_SYSTEM + DELIM + _unitSystem);
        RMAIO.fout(writer, SAVED_TIME + DELIM + _lastSavedTime);

        if (_waterYearStart != null) {
            // Water-year lines are indented with the tab text; readData trims each line, so the
            // indent does not affect reading.
            RMAIO.fout(writer, tab + WATER_YEAR_START + DELIM + _waterYearStart);
        }
        if (_waterYearEnd != null) {
            RMAIO.fout(writer, tab + WATER_YEAR_END + DELIM + _waterYearEnd);
        }

        // Each manager writes its own section; readData finds each section by its "...Begin" key
        // rather than by its position.
        _systemManager.writeData(writer);
        _stateManager.writeData(writer);
        _typeDefinitionManager.writeData(writer);
        _mainPlotMarkerManager.writeData(writer);
        _thumnailPlotMarkerManager.writeData(writer);
        _nameRemappingManager.writeData(writer);
        setModified(false);
        return true;
    }

    public boolean readData() throws java.io.IOException {
        if (_dataFile == null) {
            throw new java.io.IOException("Project does not have a valid file");
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(_dataFile))) {
            return readData(reader);
        }
    }

    /**
     * Reads until end of stream and ignores keys it does not know; each manager's readData
     * consumes lines from the same reader, and this loop then resumes after them.
     */
    protected boolean readData(BufferedReader reader) throws java.io.IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            String param = RMAIO.getParam(line, DELIM);
            String type = RMAIO.getType(line, DELIM);
            if (NAME.equalsIgnoreCase(type)) {
                setName(param);
            } else if (NUM_PROJECT_DECIMALS.equalsIgnoreCase(type)) {
                // Unparseable values fall back: decimals to 0, saved time to now, unit system to
                // 1; the unit system is not checked against Units here, unlike in setUnitSystem.
                _viewNumberDecimals = RMAIO.parseInt(param, 0);
            } else if (SAVED_TIME.equalsIgnoreCase(type)) {
                _lastSavedTime = RMAIO.parseLong(param, java.lang.System.currentTimeMillis());
            } else if (UNIT_SYSTEM.equalsIgnoreCase(type)) {
                _unitSystem = RMAIO.parseInt(param, 1);
            } else if (WATER_YEAR_START.equalsIgnoreCase(type)
                    || "WaterYear".equalsIgnoreCase(type)) {
                _waterYearStart = param != null ? param : "01Oct";
            } else if (WATER_YEAR_END.equalsIgnoreCase(type)) {
                _waterYearEnd = param != null ? param : "30Sep";
            } else if ("SystemManagerBegin".equalsIgnoreCase(type)) {
                _systemManager.readData(reader);
            } else if ("StateManagerBegin".equalsIgnoreCase(type)) {
                _stateManager.readData(reader);
            } else if ("TypeDefinitionManagerBegin".equalsIgnoreCase(type)) {
                _typeDefinitionManager.readData(reader);
            } else if ("MainPlotMarkerManagerBegin".equalsIgnoreCase(type)) {
                _mainPlotMarkerManager.readData(reader);
            } else if ("ThumbnailPlotMarkerManagerBegin".equalsIgnoreCase(type)) {
                _thumnailPlotMarkerManager.readData(reader);
            } else if ("NameRemappingManagerBegin".equalsIgnoreCase(type)) {
                _nameRemappingManager.readData(reader);
            }
        }
        if (_lastSavedTime == 0) {
            _lastSavedTime = java.lang.System.currentTimeMillis();
        }

        // Ensures type definitions named "Flow" and "Elevation" exist, matched case-insensitively;
        // the defaults are added only when no definition with that name was read.
        if (_typeDefinitionManager
                .find(td -> td.getName().equalsIgnoreCase("Flow"))
                .isEmpty()) {
            _typeDefinitionManager.addTypeDefinition(TypeDefinitionManager.DEFAULT_FLOW_TYPE);
        }
        if (_typeDefinitionManager
                .find(td -> td.getName().equalsIgnoreCase("Elevation"))
                .isEmpty()) {
            _typeDefinitionManager.addTypeDefinition(TypeDefinitionManager.DEFAULT_ELEVATION_TYPE);
        }

        // When no main-plot markers were read, they are built per system and per state type 0 and
        // 1. A marker found in every state reference of that type becomes one ALL_STATES marker;
        // any other marker becomes a ONE_STATE marker for its state. For example, with two year
        // states that both hold marker M and only the first holding N, this gives one ALL_STATES M
        // and one ONE_STATE N; with a single state, all of its markers count as all-states.
        if (_mainPlotMarkerManager.getPlotMakers().isEmpty()) {
            // initialize the main plot view markers.
            List<System> systemList = _systemManager.getSystemList();
            for (System system : systemList) {
                // check each state type seperately:
                int systemId = system.getIndex();
                int[] stateTypes = {0, 1};
                for (int idx = 0; idx < stateTypes.length; idx++) {
                    //check all plots markers with the same name for each system. 
                    //check each state seperately because marker names can be different
                    Set<AxisMarkersHash> ALL_PLOTS_MARKERS = new HashSet();
                    int stateTypeId = stateTypes[idx];
                    List<StateReference> stateRefs = system.getStates(stateTypeId);
                    // Copied into a list of IMarkerDataContainer because isAllStatesMarker takes
                    // that element type.
                    List<IMarkerDataContainer> statesMarkerDataContainer = new ArrayList<>(stateRefs);
                    for (StateReference stateRef : stateRefs) {
                        int stateId = stateRef.getStateIndex();
                        List<AxisMarkers> markerList = stateRef.getMarkerList();
                        for (AxisMarkers axisMarkers : markerList) {
                            //check all these markers to see if they occur in all states
                            if (isAllStatesMarker(statesMarkerDataContainer, axisMarkers)) {
                                // we have one marker per min/max in a state for each system. We only  want one 
                                //copy of markers that occur in all states.
                                ALL_PLOTS_MARKERS.add(new AxisMarkersHash(axisMarkers));
                            } else {
                                // convert each to a MainPlotMarker
                                MainPlotMarker createNewMarker = _mainPlotMarkerManager.createNewMarker();
                                createNewMarker.setPlotType(MainPlotMarkerManager.PlotMarkerType.ONE_STATE);
                                createNewMarker.setStateId(stateId);
                                createNewMarker.setStateType(stateTypeId);
                                createNewMarker.setSystemId(systemId);
                                createNewMarker.setAxisMarker(axisMarkers);
                            }
                        } // end for markers in this state
                    } // end for states

                    for (AxisMarkersHash axisMarkers : ALL_PLOTS_MARKERS) {
                        MainPlotMarker createNewMarker = _mainPlotMarkerManager.createNewMarker();
                        createNewMarker.setAxisMarker(axisMarkers.getMarkers());
                        createNewMarker.setPlotType(MainPlotMarkerManager.PlotMarkerType.ALL_STATES);
                        // -1 means the marker is not tied to a single state.
                        createNewMarker.setStateId(-1);
                        createNewMarker.setStateType(stateTypeId);
                        createNewMarker.setSystemId(systemId);
                    }
                }
            }
        }
        // When no thumbnail markers were read, the same rule is applied against the global
        // container list: markers found in every container are collected for ALL_PLOTS. The others
        // become per-state all-systems markers, per-system all-states markers, and percentile and
        // multi-year-trace markers for type-0 state references (percentile only for type 1).
        if (_thumnailPlotMarkerManager.getPlotMakers().isEmpty()) {
            List globalListOfContainer = getMarkerDataContainers();
            // A list rather than a set, so the same marker may be added many times here;
            // duplicates are removed before the ALL_PLOTS markers are made.
            List<AxisMarkers> ALL_PLOTS_MARKERS = new ArrayList();
            // Set any markers that have the same AxisMarker in all plots to the plot style, otherwise 
            // we end up with significant duplication.
            List<State> states = _stateManager.getStates();
            for (State state : states) {
                int stateType = state.getStateType();
                int stateId = state.getIndex();
                OneStateForAllSystemMarkerContainer oneStateAllSystemMarkers = state.getOneStateAllSystemMarkers();
                List<AxisMarkers> markerList = oneStateAllSystemMarkers.getMarkerList();
                for (AxisMarkers axisMarkers : markerList) {
                    if (isAllStatesMarker(globalListOfContainer, axisMarkers)) {
                        ALL_PLOTS_MARKERS.add(axisMarkers);
                    } else {
                        //don't change the global markers since they show in all plots. 
                        ThumbnailPlotMarker createNewMarker = _thumnailPlotMarkerManager.createNewMarker();
                        createNewMarker.setAxisMarker(axisMarkers);
                        createNewMarker.setStateId(stateId);
                        createNewMarker.setStateType(stateType);
                        createNewMarker.setPlotType(ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ONE_STATE_ALL_SYSTEMS);
                        // Tagged with the default flow type's index, so deleting that type
                        // definition removes these markers through
                        // TypeDefinitionPropertyChangeListener.
                        createNewMarker.setSystemTypeId(TypeDefinitionManager.DEFAULT_FLOW_TYPE.getIndex());
                    }
                }

            }
            List<System> systemList = _systemManager.getSystemList();
            for (System system : systemList) {
                IMarkerDataContainer allStatesMarkers = system.getAllStatesMarkers();
                List<AxisMarkers> markerList = allStatesMarkers.getMarkerList();
                for (AxisMarkers axisMarkers : markerList) {
                    if (isAllStatesMarker(globalListOfContainer, axisMarkers)) {
                        ALL_PLOTS_MARKERS.add(axisMarkers);
                    } else {
                        ThumbnailPlotMarker createNewMarker = _thumnailPlotMarkerManager.createNewMarker();
                        createNewMarker.setAxisMarker(axisMarkers);
                        createNewMarker.setSystemId(system.getIndex());
                        createNewMarker.setPlotType(ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ALL_STATES_ONE_SYSTEM);
                    }
                }

                List<StateReference> yearStateRef = system.getStates(0);
                for (StateReference stateReference : yearStateRef) {
                    QuantilePlotMarkerContainer quantilePlotMarkers = stateReference.getQuantilePlotMarkers();
                    List<AxisMarkers> markerList1 = quantilePlotMarkers.getMarkerList();
                    for (AxisMarkers axisMarkers : markerList1) {
                        if (isAllStatesMarker(globalListOfContainer, axisMarkers)) {
                            ALL_PLOTS_MARKERS.add(axisMarkers);
                        } else {
                            ThumbnailPlotMarker createNewMarker = _thumnailPlotMarkerManager.createNewMarker();
                            createNewMarker.setAxisMarker(axisMarkers);
                            createNewMarker.setPlotType(ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.PERCENTILE_PLOTS);
                            createNewMarker.setSystemId(system.getIndex());
                            createNewMarker.setStateId(stateReference.getStateIndex());
                            createNewMarker.setStateType(0);
                        }
                    }
                    MultiYearTraceMarkerContainer multiYearTraceMarkers = stateReference.getMultiYearTraceMarkers();
                    markerList1 = multiYearTraceMarkers.getMarkerList();
                    for (AxisMarkers axisMarkers : markerList1) {
                        if (isAllStatesMarker(globalListOfContainer, axisMarkers)) {
                            ALL_PLOTS_MARKERS.add(axisMarkers);
                        } else {
                            ThumbnailPlotMarker createNewMarker = _thumnailPlotMarkerManager.createNewMarker();
                            createNewMarker.setAxisMarker(axisMarkers);
                            createNewMarker.setPlotType(ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.MULTI_YEAR_TRACE);
                            createNewMarker.setSystemId(system.getIndex());
                            createNewMarker.setStateId(stateReference.getStateIndex());
                            createNewMarker.setStateType(0);
                        }
                    }
                }
                List<StateReference> scriptStateReference = system.getStates(1);
                for (StateReference stateReference : scriptStateReference) {
                    QuantilePlotMarkerContainer quantilePlotMarkers = stateReference.getQuantilePlotMarkers();
                    List<AxisMarkers> markerList1 = quantilePlotMarkers.getMarkerList();
                    for (AxisMarkers axisMarkers : markerList1) {
                        if (isAllStatesMarker(globalListOfContainer, axisMarkers)) {
                            ALL_PLOTS_MARKERS.add(axisMarkers);
                        } else {
                            ThumbnailPlotMarker createNewMarker = _thumnailPlotMarkerManager.createNewMarker();
                            createNewMarker.setAxisMarker(axisMarkers);
                            createNewMarker.setPlotType(ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.PERCENTILE_PLOTS);
                            createNewMarker.setSystemId(system.getIndex());
                            createNewMarker.setStateId(stateReference.getStateIndex());
                            createNewMarker.setStateType(1);
                        }
                    }
                }
            }
            // add returns false for a marker already seen, so each distinct marker produces
            // exactly one ALL_PLOTS marker.
            Set<AxisMarkersHash> uniqueAllPlotsMarkers = new HashSet();
            for (AxisMarkers axisMarkers : ALL_PLOTS_MARKERS) {
                if (uniqueAllPlotsMarkers.add(new AxisMarkersHash(axisMarkers)) == false) {
                    continue;
                }
                ThumbnailPlotMarker createNewMarker = _thumnailPlotMarkerManager.createNewMarker();
                createNewMarker.setAxisMarker(axisMarkers);
                createNewMarker.setPlotType(ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ALL_PLOTS);
                createNewMarker.setSystemTypeId(TypeDefinitionManager.DEFAULT_FLOW_TYPE.getIndex());
            }
        }

        setModified(false);
        return true;
    }

    /**
     * True only when every container's list contains the marker by equals, and true for an empty
     * list; for example, with containers {m1, m2} and {m1}, m1 gives true and m2 gives false.
     */
    private boolean isAllStatesMarker(List<IMarkerDataContainer> srList, AxisMarkers marker) {
        for (int i = 0; i < srList.size(); i++) {
            IMarkerDataContainer sr = srList.get(i);
            if (sr.getMarkerList().contains(marker) == false) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isModified() {
        // True when the project itself or any of the listed managers reports a change.
        return super.isModified() || _systemManager.isModified() || _stateManager.isModified()
                || _mainPlotMarkerManager.isModified()
                || _thumnailPlotMarkerManager.isModified() || _nameRemappingManager.isModified();
    }

    @Override
    public void addPropertyChanageListener(PropertyChangeListener listener) {
        // These four methods forward to the inherited change support, which is also what
        // setWaterYear fires through.
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChanageListener(String propertyName, PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChanageListener(String propertyName, PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChanageListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * On "DELETED" events, removes thumbnail markers tagged with the deleted type definition's
     * index.
     */
    private class TypeDefinitionPropertyChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("DELETED")) {
                TypeDefinition oldValue = (TypeDefinition) evt.getOldValue();
                _thumnailPlotMarkerManager.deleteMakers(tpm -> tpm.getSystemTypeId() == oldValue.getIndex());
            }
        }

    }

    /**
     * Wraps an AxisMarkers so it can be used as a HashSet key. The hash combines the axis min/max
     * values and the enabled flag, and equality defers to AxisMarkers.equals, so markers that are
     * equal must also agree on those five fields for the set to merge them.
     */
    private class AxisMarkersHash {

        AxisMarkers am;

        public AxisMarkersHash(AxisMarkers am) {
            this.am = am;
        }

        public AxisMarkers getMarkers() {
            return this.am;
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 97 * hash + java.util.Objects.hashCode(this.am._xAxisMaxValue);
            hash = 97 * hash + java.util.Objects.hashCode(this.am._yAxisMaxValue);
            hash = 97 * hash + java.util.Objects.hashCode(this.am._xAxisMinValue);
            hash = 97 * hash + java.util.Objects.hashCode(this.am._yAxisMinValue);
            hash = 97 * hash + java.util.Objects.hashCode(this.am._enabled);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // An exact class match, so only another wrapper can be equal.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final AxisMarkersHash other = (AxisMarkersHash) obj;
            return java.util.Objects.equals(this.am, other.am);
        }

    }

}
