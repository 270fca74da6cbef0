package hec.rpt.model;

import com.google.common.collect.Range;

import hec.geometry.WorldPt;
import hec.geometry.WorldRegion;
import hec.gfx2d.G2dLineProperties;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.client.BaseFlowPlotObject;
import hec.rpt.client.PulseFlowPlotObject;
import hec.rpt.client.PulsinatorConstants;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import rma.lang.RmaMath;
import rma.util.Compare;
import rma.util.DoubleVector;
import rma.util.RMAConst;
import rma.util.RMAIO;
import rma.util.RMASort;

/**
 * State reference is a State plus Flows plus a Base flow plot configuration
 */
public class StateReference extends PulsinatorObject implements IMarkerDataContainer, Observer,
                                                                PropertyChangeListener
{

	/**
	 * Property name for Property change events fired when the Lower Band flow
	 * is changed.
	 */
	public static final String LOWER_BAND_FLOW_CHANGED="LOWER_BAND_FLOW_CHANGED";
	/**
	 * Property name for Property change events fired when the Upper Band flow
	 * is changed.
	 */	public static final String UPPER_BAND_FLOW_CHANGED="UPPER_BAND_FLOW_CHANGED";

    /**
     * Text used in DSS pathname F parts: exportToDssByYears labels pulse flows PULSE and flood
     * flows FLOOD, the base flow exports use LOW, and exportBaseFlowToDssByYears deletes existing
     * records found under LOW and LOWFLOW before writing.
     */
    public static final String LOWFLOW = "Low Flows";
    public static final String FLOODFLOW = "Flood Flows";
    public static final String PULSEFLOW = "Pulse Flows";
    public static final String FLOOD = "Components - Floods";
    public static final String PULSE = "Components - Pulses";
    public static final String LOW = "Components - Lows";

    /** Property name for Event fired when when a flow is added to this object. */
    public static final String FLOW_ADDED = "FlowAdded";
    /** Property name for event fired when a flow is deleted from this object. */
    public static final String FLOW_DELETED = "FlowDeleted";

    /** Line written at the start of this object's data. */
    public static final String STATE_REF_BEGIN = "StateRefBegin";
    /** Line written at the end of this object's data. */
    public static final String STATE_REF_END = "StateRefEnd";
    /** Property name for event fired when the base flow is changed in this oject. */
    public static final String BASE_FLOW_CHANGED = "BaseflowChanged";

    /**
     * Keys of the key=value lines that writeData writes and readData matches without regard to
     * case; a saved line looks like StateIndex=3, with DELIM between key and value.
     */
    public static final String DELIM = "=";
    public static final String STATE_NAME = "StateName";
    public static final String STATE_INDEX = "StateIndex";
    public static final String TIME_SERIES_VOLUME = "TimeSeriesVolume";
    public static final String STATE_VOLTRK = "VolumeTracking";
    public static final String STATE_UPPER_VOLTRK = "UpperVolumeTracking";
    public static final String STATE_LOWER_VOLTRK = "LowerVolumeTracking";
    public static final String STATE_DEFINED_BY = "StateDefinedBy";
    public static final String BASEFLOW = "BaseFlow";
    public static final String BASEFLOW_LINE_TYPE = "BaseFlowLineType";
    public static final String BASEFLOW_DESC = "BaseflowDescription";
    
    /**
     * Creates a new instance of <code>StateReference</code>.
     */
    public StateReference()
    {
    }

	/**
	 * Owning system.
	 */
	transient hec.rpt.model.System _parent = null;

	/**
	 * Base flow of this state reference.
	 */	
	Baseflow _baseFlow = new Baseflow();

	/**
	 * Flows of this state reference.
	 */	
	List<Flow> _flowList = new ArrayList();
	
	/**
	 * A reference to internally managed state.
	 */
	transient State _state = null;
	
	/**
	 * State identifier
	 */		
	String _stateName = "";
	
	/**
	 * State index in State manager of a State Reference
	 */		
	int _stateIndex = Integer.MIN_VALUE;
	
	/**
	 * Multi-year trace plot target percentile (volume tracking).
	 */			
	double _volumeTracking;
	
	/**
	 * Lower and upper bound target percentiles, set and read through the bound volume percent
	 * accessors and saved as LowerVolumeTracking and UpperVolumeTracking.
	 */
	double _lowerBVolumeTracking;
	double _upperBVolumeTracking;
	
	/**
	 * Saved and restored under TimeSeriesVolume.
	 */
	double _timeSeriesVolume;
	
 	/**
 	 * Empty until known; getState and setState set it to DEFINED_BY_YEAR or DEFINED_BY_SCRIPT from
 	 * the state type (setState(null) makes it null), and when non-empty getState uses it together
 	 * with the name to find the state.
 	 */
 	String _stateDefinedBy = "";
 	
 	/**
 	 * Axis markers of this state reference, filled from MarkerBegin blocks by readData and copied
 	 * element by element by copy().
 	 */
 	List<AxisMarkers> _stateMarkerList=new ArrayList<AxisMarkers>();
 	
 	/**
 	 * Markers for the multi-year trace plot
 	 */
 	MultiYearTraceMarkerContainer _multiYearTraceMarkers;
 	
 	/**
 	 * Markers for the quantile plot
 	 */
 	QuantilePlotMarkerContainer _quantilePlotMarkers;
 	
 	/**
 	 * Upper and lower band curves; each is observed by this object, so a change in either reaches
 	 * update(), which fires UPPER_BAND_FLOW_CHANGED or LOWER_BAND_FLOW_CHANGED. Replacing one
 	 * should go through its setter so the observer registration moves with it.
 	 */
 	BandFlow _lowerBandFlow = new BandFlow();	
	BandFlow _upperBandFlow = new BandFlow();
	/**
	 * Default year given to parseBaseFlow and generateAllFlowComponentCurve, so the base water
	 * year starts in 1901; find() looks times up in 1901 and then 1902 for the same reason.
	 */
	public static final int BASE_YEAR = 1901;

//  --------------------- Constructors ------------------------

	/**
	 * Creates a new instance of <code>StateReference</code>. It also creates the
     * multi-year trace and quantile plot marker containers and observes the
     * band flows. The _stateName and _stateIndex are not initialized here.
     * @param parent <code>hec.rpt.model.System</code>
	 */
	public StateReference(System parent)
	{
		// Stored before the marker containers are built because both receive the owning system.
		_parent = parent;
		
		// Add a quantilie plot marker container. This is necessary so that
		// the quantile plot and multi years marker plots each get their
		// markers managed separately.
		_multiYearTraceMarkers = new MultiYearTraceMarkerContainer(_parent, this);
		_quantilePlotMarkers = new QuantilePlotMarkerContainer(_parent, this);
		
		// Makes update() run on band flow notifications; the no-argument constructor skips this
		// and leaves the marker containers null.
		_lowerBandFlow.addObserver(this);
		_upperBandFlow.addObserver(this);
	}

	/**
	 * Sets the owning system and passes it to the marker containers.
	 * @param sys <em>hec.rpt.model.System</em>
	 */
	public void setSystem(System sys)
	{
		// The marker containers hold their own system reference, so they are given the new system
		// as well.
		_parent = sys;
		_multiYearTraceMarkers.setSystem(sys);
		_quantilePlotMarkers.setSystem(sys);
	}
//---------------------- instance methods------------------------

    /**
     * Generates a <code>TimeSeriesContainer</code> of the lower band flow.
     * @return <code>TimeSeriesContainer</code>
     */
	public synchronized  TimeSeriesContainer getLowerBandFlowTimeSeries() {
        // Both band series span the water years the project's state manager reports.
        int maxWaterYear = Project.getCurrentProject().getStateManager().getMaxWaterYear();
        int minWaterYear = Project.getCurrentProject().getStateManager().getMinWaterYear();
	    // Index 0 is the lower band: on active days the series keeps the smaller of the pulse
	    // value and the band value. With alwaysActive false the work is done by
	    // newgetScriptBandFlowTimeSeries.
	    return getBandFlowTimeSeries(_lowerBandFlow, 0, minWaterYear, maxWaterYear, false);
	}
    /**
     * Generates a <code>TimeSeriesContainer</code> of the upper band flow.
     * @return <code>TimeSeriesContainer</code>
     */
	public synchronized TimeSeriesContainer getUpperBandFlowTimeSeries() {
        int maxWaterYear = Project.getCurrentProject().getStateManager().getMaxWaterYear();
        int minWaterYear = Project.getCurrentProject().getStateManager().getMinWaterYear();
	    // Index 1 is the upper band: on active days the series keeps the larger of the pulse value
	    // and the band value.
	    return getBandFlowTimeSeries(_upperBandFlow, 1, minWaterYear, maxWaterYear, false);
	}
	
	/**
	 * Returns the regions built by the last band series call for the upper band; each call
	 * replaces the list object rather than clearing it, so a list taken earlier keeps the older
	 * regions.
	 */
	public synchronized  List<WorldRegion> getUpperBandAreas() {
	    return mUpperBandArea;
	}
	
    public synchronized  List<WorldRegion> getLowerBandAreas() {
        return mLowerBandArea;
    }
	/**
	 * Polygon outlines, in minutes and flow, of the active stretches of the last computed upper
	 * and lower band series.
	 */
	List<WorldRegion> mUpperBandArea = new ArrayList<WorldRegion>();
	List<WorldRegion> mLowerBandArea = new ArrayList<WorldRegion>();

	/**
	 * Builds the band flow time series over the given water years, blanking values
	 * outside the active state and flow windows, and collects the band areas.
	 * @param minWaterYear
	 * @param maxWaterYear
	 * @return
	 */
	public synchronized TimeSeriesContainer newgetScriptBandFlowTimeSeries(BandFlow bf, 
            int upperLower, int minWaterYear, int maxWaterYear, boolean alwaysActive) {
	    // The band's container is reused as the result: its times, values and count are replaced
	    // by the daily series at the end, and its other fields carry over.
	    TimeSeriesContainer bandFlowTimeSeries = bf.asTimeSeriesContainer();
	   
	    HecTime time1 = new HecTime();
	    double[] bandFlowValue = null;
        if (bandFlowTimeSeries.times.length > 0) {
            // Spreads the band values into an array indexed by day of year minus one, sized to the
            // number of band values; a value on 15 January lands in slot 14, and a later value for
            // the same day replaces the earlier one.
            bandFlowValue = new double[bandFlowTimeSeries.times.length];
            for (int i = 0; i < bandFlowTimeSeries.times.length;i++) {
                time1.set(bandFlowTimeSeries.times[i]);
                if((time1.dayOfYear() -1) < bandFlowTimeSeries.times.length) {
                    bandFlowValue[time1.dayOfYear() -1] = bandFlowTimeSeries.values[i];
                } else {
                    bandFlowValue[time1.dayOfYear() -1] = 0;
                }
            }
                
        }
	    //creates a new list from [ [Time1, Time2],..[..]]
	    List<int[]> flowWindowTimes = new ArrayList();
	    State st = getState();
	    // Gathers [start, end] minute pairs for every flow window in each year from one before
	    // minWaterYear to one after maxWaterYear, so windows crossing the range edges are seen.
	    // The start is 0000 of the first day and the end 2400 of the last.
	    for(int year = minWaterYear - 1; year <= maxWaterYear + 1; year++) {
    	    List<Flow> flowList = getFlowList();
    	    for (int j = 0; j < flowList.size(); j++) {
    	        Flow f = flowList.get(j);
    	        if (f.getStartTime() == null || f.getEndTime() == null) continue;
   	            HecTime startTime = new HecTime(f.getStartTime() + year, "0000");
 	            if(!startTime.isDefined()) continue;
   	            HecTime endTime = new HecTime(f.getEndTime() + year, "2400");
   	            if(!endTime.isDefined()) continue;
   	            // A window whose end date falls before its start, such as 01NOV to 31JAN, ends in
   	            // the following year.
   	            if( endTime.lessThan(startTime)) endTime = new HecTime(f.getEndTime() + (year + 1), "2400");
	            // Only windows whose first minute lies in the active state are kept.
	            if (st.isActive(startTime.value()))  flowWindowTimes.add(new int[]{startTime.value(), endTime.value()});
    	    }
	    }
	    
	    // Sorted by start time; the day loop below scans these windows with a pointer that only
	    // moves forward, which relies on this order.
	    RMASort.quickSort(flowWindowTimes, true, new MethodCompare());
  

	    // The series start takes the water year start month and day; the year 1901 here only makes
	    // the text parse and is replaced below.
	    HecTime startTime = new HecTime(Project.getCurrentProject().getWaterYearStartString() + "1901", "2400");
	    HecTime endTime = Project.getCurrentProject().getWaterYearEnd();
	    
	    HecTime tempTime = new HecTime(startTime);

	    int startOfTimeSeries = minWaterYear;
	    // A water year that does not end on 31 December spans two calendar years, so the series
	    // starts in the year before minWaterYear; with a 01OCT start and minWaterYear 2000 the
	    // first day is in October 1999.
	    if(( endTime.day() != 31) || (endTime.month() != 12)) {
	        startOfTimeSeries --;
	    }
	    tempTime.setYearMonthDay(startOfTimeSeries,
	                             startTime.month(),
	                             startTime.day(),
	                             1440);
	    startTime = tempTime;
	    
	    tempTime = new HecTime(endTime);
	    tempTime.setYearMonthDay(maxWaterYear,
	                             endTime.month(),
	                             endTime.day(),
	                             1440);
	    endTime = tempTime;
	    
	    
	    // Times are in minutes, so the day count is the difference over 1440 plus one for the end
	    // day; 1 October 1999 to 30 September 2000 gives 365 + 1 = 366 values.
	    int numValues = (int)(endTime.value() - startTime.value())/1440 +1;
	    int[] times = new int[numValues];
	    double[] values = new double[numValues];
        int startOfTracePolygonArea = -1;
        
        // A new list is made only for the band being built, so regions of the other band are kept.
        if(upperLower == 1) {
            mUpperBandArea = new ArrayList<WorldRegion>();
        }
        else {
            mLowerBandArea = new ArrayList<WorldRegion>();
        }
        
        // iActive is the index where the current run of active days began, or -1 when no run is
        // open.
        int iActive = -1, iTime, iBase;
        double value;
        List<WorldRegion> mBandArea = upperLower == 1 ? mUpperBandArea : mLowerBandArea;
     
	    PulseFlowPlotObject pulseFlowObject = null;
	    // Uses a registered PulseFlowPlotObject for the pulse values; if several are registered
	    // the last one in listener order wins.
	    PropertyChangeListener[] listeners = _changeSupport.getPropertyChangeListeners();
	    for(PropertyChangeListener listener:listeners) {
	        if(listener instanceof PulseFlowPlotObject){
	            pulseFlowObject = (PulseFlowPlotObject)listener; // just grab it
	        }
	    }
	    if(pulseFlowObject != null) {
            double pulseIdx = pulseFlowObject.getFirstTimeStamp();
            if(pulseIdx != Double.NaN) {
                int k=0;
                // Fills every day from the plot object; k stays 0 until the day reaches the plot's
                // first time stamp and then advances by one per day.
                for(int i = 0, idx=startTime.value(); i < numValues; i++, idx+=1440) {
                    values[i] = pulseFlowObject.getValue(k, idx);
                    if(idx >= pulseIdx) k++;
                }
            }
        } else {
            // Without a registered plot object a temporary one is built over a new
            // BaseFlowPlotObject with the default flow type and read the same way.
            pulseFlowObject = new PulseFlowPlotObject(Project.getCurrentProject(), this, new BaseFlowPlotObject(),
                                                      TypeDefinitionManager.DEFAULT_FLOW_TYPE);
            double pulseIdx = pulseFlowObject.getFirstTimeStamp();
            if(pulseIdx != Double.NaN) {
                int k=0;
                for(int i = 0, idx=startTime.value(); i < numValues; i++, idx+=1440) {
                    values[i] = pulseFlowObject.getValue(k, idx);
                    if(idx >= pulseIdx) k++;
                }
            }
        }
	    
	    WorldRegion wr = null;
	    Vector<WorldPt> worldPts = null;
	    int z1 = 0;
        // Walks the series one day (1440 minutes) at a time; a day is active when the state is
        // active at that minute, when alwaysActive is set, or when it lies inside a collected flow
        // window, both ends inclusive.
        for(int i = 0, idx=startTime.value(); i < numValues; i++, idx+=1440) {
            tempTime.set(idx);

            times[i] = idx;
            
            boolean stateActive =  st.isActive(idx) || alwaysActive;
            boolean active = stateActive;

            
            int size = flowWindowTimes.size();
            if(!active){
                // The scan resumes at z1, the window that last matched or last started after an
                // earlier day, and stops at the first window starting after this day; since days
                // rise and windows are sorted, earlier windows are not checked again.
                for(int z = z1;z < size; z++) {
                    int[] flowTimes = flowWindowTimes.get(z);
                    if((flowTimes[0] <= times[i]) && (times[i] <= flowTimes[1])) {
                        active = true;
                        z1 = z;
                        break;
                    } else if (flowTimes[0] > times[i]) {
                        z1 = z;
                        break;
                    }
                }
            }
            
            if(active) {
                // A run of active days is only processed when the first inactive day after it
                // arrives, or after the loop for a run that reaches the last day.
                if(iActive < 0) {
                    iActive = i;
                }
            } else {
                if(iActive > -1) {
                    // Clips each day of the finished run: the upper band raises values below the
                    // band to it and the lower band lowers values above it. The polygon's forward
                    // edge takes the value before clipping, so each region lies between the pulse
                    // curve and the band-clipped curve.
                    for(int j = iActive; j < i; j++) {
                        if(startOfTracePolygonArea == -1) startOfTracePolygonArea = j;

                        iTime = startTime.value() + 1440 * j;
                        value = 0;
                        tempTime.set(iTime);                    
                        value = values[j];
                        
                        // The band index skips 29 February: 1 March 2000 has day of year 61,
                        // giving 60, then 59 after the leap step, the same slot as 1 March in a
                        // common year.
                        iBase = tempTime.dayOfYear()-1;
                        if (HecTime.isLeap(tempTime.year()) && tempTime.month() > 2) iBase--; // skip Feb 29 in leap years, as BandFlow does
                        if(bandFlowValue != null) {
                            if(iBase < bandFlowValue.length) {
                                if(upperLower == 1) {
                                    if(bandFlowValue[iBase] > value) values[j] = bandFlowValue[iBase]; 
                                } else {
                                    if(bandFlowValue[iBase] < value) values[j] = bandFlowValue[iBase]; 
                                }
                            } else {
                                // Days past the end of the band array use its last value.
                                if(upperLower == 1) {
                                    if(bandFlowValue.length > 0)
                                        if(bandFlowValue[bandFlowValue.length-1] > value) values[j] = bandFlowValue[bandFlowValue.length-1]; 
                                } else {
                                    if(bandFlowValue.length > 0)
                                        if(bandFlowValue[bandFlowValue.length-1] < value) values[j] = bandFlowValue[bandFlowValue.length-1];
                                }
                            }
                        }
                       
                        // The outline starts one day before the run's first day so the region has
                        // an anchor point.
                        if(worldPts == null) {
                            worldPts = new Vector<WorldPt>();
                            worldPts.add(new WorldPt(times[j]-1440, value));
                        }
                        worldPts.add(new WorldPt(times[j], value));
                    }
                    iActive = -1;
                }
            }
            
            if(!active) {
                // Blank value out when outside of active window
                values[i] = -Float.MAX_VALUE;
                // On the first inactive day after a run, the return edge is added by walking back
                // from the previous day to the run's first day through the clipped values, then
                // the ring is closed and stored.
                if(worldPts != null) {
                    for(int z = i-1; (startOfTracePolygonArea != -1 && (z >= startOfTracePolygonArea)); z--) {
                        try {
                            worldPts.add(new WorldPt(times[z], values[z]));
                        } catch (NullPointerException e) {
                            java.lang.System.out.println("Z = " + z);
                        }
                    }
                    wr = new WorldRegion();
                    if (worldPts != null && worldPts.size() > 1) {
                        WorldPt wp1 = new WorldPt();
                        wp1.e = worldPts.get(worldPts.size() -1).e - 1440; // insert a new point on front to anchor it
                        wp1.n = worldPts.get(worldPts.size() -1).n;
                        worldPts.add(wp1);  // add this to line the beginning
                        worldPts.add(worldPts.get(0));
                    }
                    wr.pts = worldPts;
                    worldPts = null;
                    mBandArea.add(wr);
                    // Resetting this lets the next run start its own region.
                    startOfTracePolygonArea = -1;
                }
            }
        }

            // A run still open at the last day is clipped and traced the same way; it is closed
            // below without the extra anchor point.
            if(iActive > -1) {
                for(int j = iActive; j < numValues; j++) {
                    if(startOfTracePolygonArea == -1) startOfTracePolygonArea = j;

                    iTime = startTime.value() + 1440 * j;
                    value = 0;
                    tempTime.set(iTime);                    
                    value = values[j];
                    
                    iBase = tempTime.dayOfYear()-1;
                    if (HecTime.isLeap(tempTime.year()) && tempTime.month() > 2) iBase--; // skip Feb 29 in leap years, as BandFlow does
                    if(bandFlowValue != null) {
                        if(iBase < bandFlowValue.length) {
                            if(upperLower == 1) {
                                if(bandFlowValue[iBase] > value) values[j] = bandFlowValue[iBase]; 
                            } else {
                                if(bandFlowValue[iBase] < value) values[j] = bandFlowValue[iBase]; 
                            }
                        } else {
                            if(upperLower == 1) {
                                if(bandFlowValue.length > 0)
                                    if(bandFlowValue[bandFlowValue.length-1] > value) values[j] = bandFlowValue[bandFlowValue.length-1]; 
                            } else {
                                if(bandFlowValue.length > 0)
                                    if(bandFlowValue[bandFlowValue.length-1] < value) values[j] = bandFlowValue[bandFlowValue.length-1];
                            }
                        }
                    }
                   
                    if(worldPts == null) {
                        worldPts = new Vector<WorldPt>();
                        worldPts.add(new WorldPt(times[j]-1440, value));
                    }
                    worldPts.add(new WorldPt(times[j], value));
                }
                iActive = -1;
            }

        // Closes the region of a run that reached the end, adding the return edge from the last
        // day back to the run start.
        if(startOfTracePolygonArea >= 0) {
            for(int z = numValues-1; (z >= startOfTracePolygonArea); z--) {
                try {
                    worldPts.add(new WorldPt(times[z], values[z]));
                } catch (NullPointerException e) {
                    java.lang.System.out.println("Z = " + z);
                }
            }
            wr = new WorldRegion();
            if(worldPts != null && worldPts.size() > 1) {
                worldPts.add(worldPts.get(0));
            }
            wr.pts = worldPts;
            worldPts = null;
            mBandArea.add(wr);
        }  
	    bandFlowTimeSeries.times = times;
	    bandFlowTimeSeries.values = values;
	    bandFlowTimeSeries.numberValues = times.length;
	        
	    return bandFlowTimeSeries;
	}
	
    /**
     * Static, so one lock is shared by every StateReference: only one getBandFlowTimeSeries call
     * builds a series at a time, on top of each method's own synchronization on its instance.
     * Calling newgetScriptBandFlowTimeSeries directly does not take this lock.
     */
    static final ReentrantLock monitor = new ReentrantLock();

    /**
     * Builds the band flow time series. Unless <code>alwaysActive</code> is set,
     * this is delegated to newgetScriptBandFlowTimeSeries.
     * @param minWaterYear
     * @param maxWaterYear
     * @return
     */
    public synchronized TimeSeriesContainer getBandFlowTimeSeries(BandFlow bf, 
            int upperLower, int minWaterYear, int maxWaterYear, boolean alwaysActive) {
        // Released in the finally block, so an exception while building still frees the lock.
        monitor.lock();
        try {

            // Resolves and caches _state before either path below needs it.
            getState();
            if (!alwaysActive) {
                return newgetScriptBandFlowTimeSeries( bf, upperLower, minWaterYear, maxWaterYear,
                        alwaysActive);
            }
            // From here on alwaysActive is set, so every day whose month and day appear in the
            // band series counts as active.
            TimeSeriesContainer bandFlowTimeSeries = bf.asTimeSeriesContainer();
            bf.asTimeSeriesContainer();
            TimeSeriesContainer bandFlowLeapTimeSeries = bf.asTimeSeriesContainer(true);
            bf.asTimeSeriesContainer(true);
            TimeSeriesContainer noClippedBandFlow = bf.asTimeSeriesContainer();
            bf.asTimeSeriesContainer(true);
            //creates a new list from [ [Time1, Time2],..[..]]
            List<int[]> flowWindowTimes = new ArrayList();
            for (int year = minWaterYear - 1; year <= maxWaterYear + 1; year++) {
                List<Flow> flowList = getFlowList();
                for (int j = 0; j < flowList.size(); j++) {
                    Flow f = flowList.get(j);
                    if ((f.getStartTime() == null) || (f.getStartTime().isEmpty()) 
                            || (f.getEndTime() == null)  || f.getEndTime().isEmpty()) continue;
                    HecTime startTime = new HecTime(f.getStartTime() + year, "0000");
                    if (!startTime.isDefined()) continue;
                    HecTime endTime = new HecTime(f.getEndTime() + year, "2400");
                    if (!endTime.isDefined()) continue;
                    if (endTime.lessThan(startTime)) {
                        endTime = new HecTime(f.getEndTime() + (year + 1), "2400");
                    }
                    flowWindowTimes.add(new int[]{startTime.value(), endTime.value()});
                }
            }

            // The leap reference year: with a water year starting after February, the water year
            // beginning in 1903 holds 29 February 1904, so 1903 is used; otherwise 1904 itself.
            int lpyear = 1904;
            double baseflow[][] = parseBaseFlow(1901);
            double[][] leapYearBaseFlow;
            double[][] baseFlowToLy;

            // Reaching the project through _parent requires the owning system to be set.
            Project project = _parent.getPulseManager().getProject();
            if (project != null) {
                HecTime time = project.getWaterYearStart();
                if (time.month() > 2) {
                    lpyear--;
                }
            }
            leapYearBaseFlow = parseBaseFlow(lpyear);
            baseFlowToLy = parseBaseFlow(lpyear - 1);
            // All three base flow curves are filled to one value a day, stepped or linear as the
            // base flow says.
            baseflow = interpolateMissingTimes(baseflow, false);
            leapYearBaseFlow = interpolateMissingTimes(leapYearBaseFlow, false);
            baseFlowToLy = interpolateMissingTimes(baseFlowToLy, false);

            // Keys are month times 100 plus day, so 15 March is 315 and 1 October is 1001; a later
            // row with the same key replaces the earlier one.
            Map<Integer, Double> baseFlowDayToValueMap = new HashMap<Integer, Double>();
            for (int i = 0; i < baseflow[0].length; i++) {
                FILTER_TIME.set((int) baseflow[0][i]);
                int moDay = FILTER_TIME.day() + FILTER_TIME.month() * 100;
                baseFlowDayToValueMap.put(moDay, baseflow[1][i]);
            }

            Map<Integer, Double> baseFlowLeapDayToValueMap = new HashMap<Integer, Double>();
            for (int i = 0; i < leapYearBaseFlow[0].length; i++) {
                FILTER_TIME.set((int) leapYearBaseFlow[0][i]);
                int moDay = FILTER_TIME.day() + FILTER_TIME.month() * 100;
                baseFlowLeapDayToValueMap.put(moDay, leapYearBaseFlow[1][i]);
            }

            // Traces of the base flow plus all flows, built with active years ignored, for the
            // base year, the leap reference year and the year before it.
            TimeSeriesContainer trace = generateAllFlowComponentCurve(true, baseflow, -1,
                    BASE_YEAR, true);
            TimeSeriesContainer traceLy = generateAllFlowComponentCurve(true, leapYearBaseFlow, -1, lpyear, true);
            TimeSeriesContainer traceToLy = generateAllFlowComponentCurve(true, baseFlowToLy, -1, lpyear - 1, true);
            // Empty arrays are used when no base trace is built.
            int[] traceTimes = (trace != null) ? trace.times : new int[0];
            int[] traceTimesLy = (trace != null) ? traceLy.times : new int[0];
            int[] traceTimesToLy = (trace != null) ? traceToLy.times : new int[0];
            double[] traceValues = (trace != null) ? trace.values : new double[0];
            double[] traceValuesLy = (trace != null) ? traceLy.values : new double[0];
            double[] traceValuesToLy = (trace != null) ? traceToLy.values : new double[0];

            int[] traceTimesOverflow = null, traceTimesOverflowToLy = null, traceTimesLyOverflow = null;
            double[] traceValuesOverflow = null;
            double[] traceValuesOverflowToLy = null, traceValuesLy2 = null;

            Map<Integer, Double> traceValueDayIndex = new HashMap<Integer, Double>();
            Map<Integer, Integer> traceTimeDayIndex = new HashMap<Integer, Integer>();
            Map<Integer, Double> traceValueDayIndex2 = new HashMap<Integer, Double>();
            Map<Integer, Integer> traceTimeDayIndex2 = new HashMap<Integer, Integer>();

            Map<Integer, Double> traceValueDayIndexLY1 = new HashMap<Integer, Double>();
            Map<Integer, Integer> traceTimeDayIndexLY1 = new HashMap<Integer, Integer>();
            Map<Integer, Double> traceValueDayIndexLY2 = new HashMap<Integer, Double>();
            Map<Integer, Integer> traceTimeDayIndexLY2 = new HashMap<Integer, Integer>();

            int moDay, dayOfTraceStart = 0, lpdayOfTraceStart = 0;
            int i;
            // Indexes the base trace by month and day and remembers the month and day of its first
            // point.
            for (i = 0; i < traceTimes.length; i++) {
                FILTER_TIME.set(traceTimes[i]);
                moDay = FILTER_TIME.day() + FILTER_TIME.month() * 100;
                if (i == 0) {
                    dayOfTraceStart = moDay;
                }
                traceValueDayIndex.put(moDay, traceValues[i]);
                traceTimeDayIndex.put(moDay, traceTimes[i]);
            }
            if (traceTimesOverflow != null) {
                for (i = 0; i < traceTimesOverflow.length; i++) {
                    FILTER_TIME.set(traceTimesOverflow[i]);
                    moDay = FILTER_TIME.day() + FILTER_TIME.month() * 100;
                    traceValueDayIndex2.put(moDay, traceValuesOverflow[i]);
                    traceTimeDayIndex2.put(moDay, traceTimesOverflow[i]);
                }
            }
            // The same index for the leap-year trace.
            for (i = 0; i < traceTimesLy.length; i++) {
                FILTER_TIME.set(traceTimesLy[i]);
                moDay = FILTER_TIME.day() + FILTER_TIME.month() * 100;
                if (i == 0) {
                    lpdayOfTraceStart = moDay;
                }

                traceValueDayIndexLY1.put(moDay, traceValuesLy[i]);
                traceTimeDayIndexLY1.put(moDay, traceTimesLy[i]);
            }
            if (traceTimesLyOverflow != null) {
                for (i = 0; i < traceTimesLyOverflow.length; i++) {
                    FILTER_TIME.set(traceTimesLyOverflow[i]);
                    moDay = FILTER_TIME.day() + FILTER_TIME.month() * 100;
                    if (i == 0) {
                        lpdayOfTraceStart = moDay;
                    }

                    traceValueDayIndexLY2.put(moDay, traceValuesLy2[i]);
                    traceTimeDayIndexLY2.put(moDay, traceTimesLyOverflow[i]);
                }
            }
            if (traceTimesOverflowToLy != null) {
                for (i = 0; i < traceTimesOverflowToLy.length; i++) {
                    FILTER_TIME.set(traceTimesOverflowToLy[i]);
                    moDay = FILTER_TIME.day() + FILTER_TIME.month() * 100;
                    if (i == 0) {
                        lpdayOfTraceStart = moDay;
                    }

                    traceValueDayIndexLY2.put(moDay, traceValuesOverflowToLy[i]);
                    traceTimeDayIndexLY2.put(moDay, traceTimesOverflowToLy[i]);
                }
            }
            // A copy taken before clipping, so the region outline below follows the unclipped
            // trace while traceValues is clipped to the band.
            double[] origValues = new double[traceValues.length];
            for (i = 0; i < traceValues.length; i++) {
                origValues[i] = traceValues[i];
            }
            int j;
            // For each trace day the band value on the same month and day is found by a linear
            // scan, so the cost grows with trace length times band length; the upper band raises
            // the trace to the band value and the lower band lowers it.
            for (i = 0; i < traceTimes.length; i++) {
                FILTER_TIME.set(traceTimes[i]);
                moDay = FILTER_TIME.day() + FILTER_TIME.month() * 100;

                // move the day out of the overlap section
                if (dayOfTraceStart == moDay) {
                    // Every trace day with the same month and day as the first one, the first day
                    // included, is matched against the following day's band value, since the water
                    // year can begin and end on that date.
                    FILTER_TIME.addDays(1);
                    moDay = FILTER_TIME.day() + FILTER_TIME.month() * 100;
                }
                HecTime bandTime = new HecTime();
                for (j = 0; j < bandFlowTimeSeries.times.length; j++) {
                    bandTime.set(bandFlowTimeSeries.times[j]);
                    int bandMoDay = bandTime.day() + bandTime.month() * 100;

                    if (bandMoDay != moDay) {
                        continue;
                    }

                    // Here when days match
                    if (upperLower == 1) {
                        if (bandFlowTimeSeries.values[j] > traceValues[i]) {
                            traceValues[i] = bandFlowTimeSeries.values[j];
                        }
                    }
                    if (upperLower == 0) {
                        if (bandFlowTimeSeries.values[j] < traceValues[i]) {
                            traceValues[i] = bandFlowTimeSeries.values[j];
                        }
                    }
                    break; // bail once matched
                }
            }

            HecTime startTime = new HecTime(Project.getCurrentProject().getWaterYearStartString() + "1901", "2400");
            HecTime endTime = Project.getCurrentProject().getWaterYearEnd();
            HecTime tempTime = new HecTime(startTime);

            // Same start-of-series rule as in newgetScriptBandFlowTimeSeries: a water year not
            // ending on 31 December starts the series in the year before minWaterYear.
            int startOfTimeSeries = minWaterYear;
            if ((endTime.day() != 31) || (endTime.month() != 12)) {
                startOfTimeSeries--;
            }
            tempTime.setYearMonthDay(startOfTimeSeries,
                    startTime.month(),
                    startTime.day(),
                    1440);
            startTime = tempTime;

            tempTime = new HecTime(endTime);
            tempTime.setYearMonthDay(maxWaterYear,
                    endTime.month(),
                    endTime.day(),
                    1440);
            endTime = tempTime;
            // Here the series length follows the base trace rather than the span between startTime
            // and endTime.
            int numValues = traceTimes.length;
            int[] times = new int[traceTimes.length];
            double[] values = new double[numValues];
            int startOfTracePolygonArea = -1;

            getState();
            // Maps month and day to the index of the band value for that day in the stored band
            // series.
            Map<Integer, Integer> DAY_TO_TIME_MAP = new HashMap<Integer, Integer>();
            for (i = 0; i < bandFlowTimeSeries.times.length; i++) {
                tempTime.set(bandFlowTimeSeries.times[i]);
                moDay = tempTime.day() + tempTime.month() * 100;

                DAY_TO_TIME_MAP.put(moDay, i);
            }

            Map<Integer, Integer> LEAP_DAY_TO_TIME_MAP = new HashMap<Integer, Integer>();
            for (i = 0; i < bandFlowLeapTimeSeries.times.length; i++) {
                tempTime.set(bandFlowLeapTimeSeries.times[i]);
                moDay = tempTime.day() + tempTime.month() * 100;

                LEAP_DAY_TO_TIME_MAP.put(moDay, i);
            }
            if (upperLower == 1) {
                mUpperBandArea = new ArrayList<WorldRegion>();
            } else {
                mLowerBandArea = new ArrayList<WorldRegion>();
            }

            // The region list was just replaced for this band only, so regions of the other band
            // stay in place.
            List<WorldRegion> mBandArea = upperLower == 1 ? mUpperBandArea : mLowerBandArea;
            Vector<WorldPt> worldPts = null;
            WorldRegion wr = null;

            int idx;
            Double dvalue = null;
            Integer dayIdx = null;
            // Only days whose month and day appear in the band series add to the region outline,
            // using the unclipped trace; the series returned is the clipped trace itself.
            for (i = 0, idx = startTime.value(); i < numValues; i++, idx += 1440) {
                tempTime.set(idx);
                moDay = tempTime.day() + tempTime.month() * 100;

                times[i] = idx;

                dayIdx = DAY_TO_TIME_MAP.get(moDay);
                boolean stateActive = alwaysActive;
                boolean active = stateActive;
                boolean flowWindowDoesNotStartInAtiveState = false;
                flowWindowTimes.size();

                double value;
                double value1;
                if (dayIdx != null && active) {
                    if (startOfTracePolygonArea == -1) {
                        startOfTracePolygonArea = i;
                    }
                    if (flowWindowDoesNotStartInAtiveState && !active) {
                        if (dayIdx < noClippedBandFlow.values.length) {
                            values[i] = noClippedBandFlow.values[dayIdx];
                        } else {
                            values[i] = noClippedBandFlow.values[noClippedBandFlow.values.length - 1];
                        }
                    } else if (flowWindowDoesNotStartInAtiveState) {
                        values[i] = bandFlowTimeSeries.values[dayIdx];
                    } else {
                        value1 = bandFlowTimeSeries.values[dayIdx];
                        values[i] = value1;
                    }
                    dvalue = null;
                    moDay = tempTime.day() + tempTime.month() * 100;
                    if (inLeapYear(tempTime.year())) {
                        dvalue = traceValueDayIndexLY1.get(moDay);
                    } else {
                        dvalue = traceValueDayIndex.get(moDay);
                    }
                    value = dvalue != null ? dvalue : -Float.MAX_VALUE;
                    if (active && !stateActive) {
                        Double baseFlowValue = baseFlowDayToValueMap.get(moDay);
                        baseFlowValue = traceValueDayIndexLY2.get(moDay);
                        value = baseFlowValue != null ? baseFlowValue : value;
                    }
                    value = traceValues[i];
                    if (worldPts == null) {
                        worldPts = new Vector<WorldPt>();
                        worldPts.add(new WorldPt(traceTimes[i] - 1440, origValues[i]));
                    }
                    worldPts.add(new WorldPt(traceTimes[i], origValues[i]));
                } else {

                    // Blank value out when outside of active window
                    values[i] = -Float.MAX_VALUE;
                }
            }

            // Closes one region spanning every traced day: the return edge runs from the last
            // trace point back to the first traced day through the clipped values.
            if (startOfTracePolygonArea >= 0) {
                for (int z = numValues - 1; (z >= startOfTracePolygonArea); z--) {
                    try {
                        worldPts.add(new WorldPt(traceTimes[z], traceValues[z]));
                    } catch (NullPointerException e) {
                        java.lang.System.out.println("Z = " + z);
                    }
                }
                wr = new WorldRegion();

                if (worldPts != null && worldPts.size() > 1) {
                    worldPts.add(worldPts.get(0));
                }
                wr.pts = worldPts;
                worldPts = null;

                mBandArea.add(wr);
            }
            // The result carries the clipped base trace, so its times follow the trace rather than
            // startTime.
            bandFlowTimeSeries.times = traceTimes;
            bandFlowTimeSeries.values = traceValues;
            bandFlowTimeSeries.numberValues = traceTimes.length;

            return bandFlowTimeSeries;

        } finally {
			monitor.unlock();
		}
	}

    /**
     * True when at least one flow window covers the given date and time.
     */
    public boolean isInPulseWindow(String date, String time) {
        return !getActivePulseWindows(date, time).isEmpty();
    }

    /**
     * Places each flow's window around the test time: the start is first put in the test year and
     * moved back a year if it would fall after the test time, and an end before the start moves
     * forward a year. For 01NOV to 31JAN tested on 15 January 2001, 1 November 2001 is later, so
     * the window runs from 1 November 2000 to 31 January 2001 and matches; both ends are inclusive
     * at 2400.
     */
    public List<Flow> getActivePulseWindows(String date, String time) {
        boolean active = false;
        List<Flow> activeFlowWindows = new ArrayList<Flow>();


        HecTime testTime = new HecTime(date, time);
        for (int i = 0; i < _flowList.size(); i++) {
            int YEAR = testTime.year();
            Flow f = _flowList.get(i);

            if ((f.getStartTime() == null) || f.getStartTime().isEmpty() || 
                    f.getEndTime()==null || f.getEndTime().isEmpty()) continue;

            HecTime startTime = new HecTime(f.getStartTime() + YEAR, "2400");
            if(!startTime.isDefined()) continue;
            if (startTime.greaterThan(testTime)) {
                YEAR--;
                startTime = new HecTime(f.getStartTime() + YEAR, "2400");
            }
            HecTime endTime = new HecTime(f.getEndTime() + YEAR, "2400");
            if(!endTime.isDefined()) continue;
            if( endTime.lessThan(startTime)) {
                YEAR++;
                endTime = new HecTime(f.getEndTime() + YEAR, "2400");
            }

            if( startTime.lessThanEqualTo(testTime) && endTime.greaterThanEqualTo(testTime) ) {
                activeFlowWindows.add(f);
            }
        }
        return activeFlowWindows;
    }
    
   
    /**
     * Requires the owning system, which reaches the project through its pulse manager.
     */
    public hec.rpt.model.Project getProject() {
        return _parent.getPulseManager().getProject();
    }
	
	/**
	 * Getter for MultiYearTraceMarkerContainer
	 * @return
	 */
	public MultiYearTraceMarkerContainer getMultiYearTraceMarkers() {
		return _multiYearTraceMarkers;
	}
	
	/**
	 * Replaces the container as given; setSystem is not called on it.
	 */
	public void setMultiYearTraceMarkers(MultiYearTraceMarkerContainer container) {
		_multiYearTraceMarkers = container;
	}
	
	/**
	 * Getter for QuantilePlotMarkerContainer
	 * @return
	 */	
	public QuantilePlotMarkerContainer getQuantilePlotMarkers() {
		return _quantilePlotMarkers;
	}
	
	public void setQuantilePlotMarkers(QuantilePlotMarkerContainer container) {
		_quantilePlotMarkers = container;
	}
	
   /**
     * Gets the markers of this state reference; if any.
     * @return <code>List</code> the list of <code>Marker</code>s
     */
    public java.util.List<hec.rpt.model.AxisMarkers> getMarkerList()
    {
        return _stateMarkerList;
    }
    
    /**
     * @param list <em>java.util.List</em>
     */
    public void setMarkerList(List<AxisMarkers> list)
    {
       _stateMarkerList = list;
    }
    
    /**
     * @return <em>hec.rpt.model.System</em>
     */
    public System getSystem()
    {
        return _parent;
    }
    
	/**
	 * Setter for time series volume
	 * @param timeSeriesVolume <color>double</color>
	 */
    public void setTimeSeriesVolume(double timeSeriesVolume)
	{
		_timeSeriesVolume = timeSeriesVolume;
	}
    /**
     * Getter for time series volume
     * @return <color>double</color>
     */
    public double getTimeSeriesVolume(double timeSeriesVolume)
	{
		return _timeSeriesVolume;
	} 
    /**
     * Setter for trace volume target percentile
     * @param vTrk <color>double</color>
     */
	public void setTraceVolumePercent(double vTrk){
		_volumeTracking = vTrk;
	}
	
	public void setLowerBoundVolumePercent(double lbvTrk){
		_lowerBVolumeTracking = lbvTrk;
	}
	
	public void setUpperBoundVolumePercent(double lbvTrk){
		_upperBVolumeTracking = lbvTrk;
	}
	
	public double getUpperBoundVolumePercent(){
		return _upperBVolumeTracking;
	}
	
	public double getLowerBoundVolumePercent(){
		return _lowerBVolumeTracking;
	}
	
	
	/**
	 * Getter for trace volume target percentile
	 * @return returns _volumeTracking <color>double</color>
	 */
	public double getTraceVolumePercent(){
		return _volumeTracking;
	}
	
	/**
	 * Exports the pulse and flood flows of this state reference to dss.
	 * @param dssFile File
	 * @param dssPath DSSPathname
	 * @param allStateBaseFlow double[][]
	 * @param porStart HecTime
	 * @param porEnd HecTime
	 * @return TimeSeriesContainer[] return an array of the pulse[0] and flood[1] values
	 */
	public TimeSeriesContainer[] exportToDss(File dssFile, DSSPathname dssPath, double[][] allStateBaseFlow, HecTime porStart, HecTime porEnd)
	{
		// Returns null when the state cannot be resolved; otherwise index 0 holds the pulse series
		// and index 1 the flood series.
		State st = getState();
		if (st ==null) return null;
        return exportToDssByYears(dssFile, dssPath, allStateBaseFlow, porStart, porEnd);
	}
	
	/**
     * Writes values to Dss. The flows are combined to their peak value
     * and only the values within the period of record are written.
     * @param dssFile
     * @param dssPath
     * @param allStateBaseFlow
     */
    private TimeSeriesContainer writeFlowsToDSS(File dssFile, DSSPathname dssPath,
        final double[][] allStateBaseFlow, List flows, String fPart, HecTime porStart, HecTime porEnd) {
        getProject().getWaterYearStart();
        getProject().getWaterYearEnd();
        
        State st = getState();
        if (st == null)  return null;
        StateManager sm = (StateManager) st.getPulseManager();
        // Copied before sorting so the array returned by the state is not reordered; binarySearch
        // below needs the sorted copy.
        int[] activeTimes = st.getTimes();
        int[] tempActiveTimes = new int[activeTimes.length];
        java.lang.System.arraycopy(activeTimes, 0, tempActiveTimes, 0, activeTimes.length);
        activeTimes = tempActiveTimes;
        tempActiveTimes = null;
        Arrays.sort(activeTimes);
        // Year-defined states use their years, script-defined states their script years.
        int[] years = sm.getStateDefinedBy().equals("DEFINED_BY_YEAR") ? _state.getYears() : _state.getScriptYears();
                int flolowCntr=0;
        int numFlows = flows.size();
        // One working copy of the base flow per flow, a copy of each with the base flow removed,
        // and the combined maximum.
        double[][][] interemPulseValues = new double[numFlows][2][allStateBaseFlow[0].length];
        double[][][] interemPulseNoBaseValues = new double[numFlows][2][allStateBaseFlow[0].length];
        double[][] maxFlows = new double[2][allStateBaseFlow[0].length];
        for (int i = 0; i < flows.size(); i++) {
            Flow f = (Flow) flows.get(i);
            // Each flow starts from the full base flow, then has its pulses inserted for every
            // state year.
            java.lang.System.arraycopy(allStateBaseFlow[0], 0, interemPulseValues[flolowCntr][0], 0, allStateBaseFlow[0].length);
            java.lang.System.arraycopy(allStateBaseFlow[1], 0, interemPulseValues[flolowCntr][1], 0, allStateBaseFlow[1].length);
            
            for (int z = 0; z < years.length; z++) {
                // A state year is treated as the water year ending in it, so the flow is inserted
                // with the base year one earlier: state year 2001 inserts into the water year
                // starting in 2000.
                int waterYear = years[z] - 1;
                // For script-defined states whose flow dates parse in 1901, the year is skipped
                // unless the state is active at 2400 on the flow's start day, and also skipped
                // when the state is active at 0000 that day but not one day later.
                if (!sm.getStateDefinedBy().equals("DEFINED_BY_YEAR")){

                    HecTime fStartTime = new HecTime(f.getStartTime() + "1901", "0000");
                    HecTime fEndTime = new HecTime(f.getEndTime() + "1901", "2400");

                    HecTime fStartTime2400 = new HecTime();
                    if ( fStartTime.isDefined() && fEndTime.isDefined()) {
                        int tempYear = years[z];
                        fStartTime = new HecTime(f.getStartTime() + years[z], "0000");
                        fStartTime2400 = new HecTime(f.getStartTime() + years[z], "2400");
                        int index = -1;
                        if ((Arrays.binarySearch(activeTimes, fStartTime2400.value()) < 0) ||
                            
                         ((index = Arrays.binarySearch(activeTimes, fStartTime.value())) >= 0
                                 &&
                         (index = Arrays.binarySearch(activeTimes, fStartTime.value()+1440)) < 0)) continue;
                    }
                    // Inserted shapes are joined to the base flow by linear daily fill.
                    insertFlowValues(interemPulseValues[flolowCntr], f, waterYear, true);
                    interemPulseValues[flolowCntr] = interpolateMissingTimes(interemPulseValues[flolowCntr], true);

                    
                }else {
                    insertFlowValues(interemPulseValues[flolowCntr], f, waterYear, true);
                    interemPulseValues[flolowCntr] = interpolateMissingTimes(interemPulseValues[flolowCntr], true);

                }
                
            }
            // Values equal to the base flow at the same index are zeroed so only flow
            // contributions remain for the maximum; the comparison uses the index in
            // allStateBaseFlow.
            for(int z = 0; z < allStateBaseFlow[1].length; z++) {
                interemPulseNoBaseValues[flolowCntr][0][z] = interemPulseValues[flolowCntr][0][z];
                if(interemPulseValues[flolowCntr][1][z] == allStateBaseFlow[1][z]) {
                    interemPulseNoBaseValues[flolowCntr][1][z] = 0;
                } else{
                    interemPulseNoBaseValues[flolowCntr][1][z] = interemPulseValues[flolowCntr][1][z];
                }
            }
            flolowCntr++;
        }
        
        
        double max = 0;
        int ctr = 0;
        // With no flows the output keeps the base flow times with zero values.
        if(numFlows > 0) {
            java.lang.System.arraycopy(interemPulseNoBaseValues[0][0], 0, maxFlows[0], 0, maxFlows.length);
        } else {
            java.lang.System.arraycopy(allStateBaseFlow[0], 0, maxFlows[0], 0, maxFlows[0].length);
            Arrays.fill(maxFlows[1], 0);
        }
        
        // For each index keeps the largest flow-only value over all flows, never below 0 since max
        // starts at 0, with the first flow's time.
        for(int i = 0; (interemPulseNoBaseValues.length > 0) && (i < interemPulseNoBaseValues[0][1].length); i++) {
            max = 0;
            for(int z = 0; z < numFlows; z++) {
                    max = Math.max( max, interemPulseNoBaseValues[z][1][i]);
            }
            maxFlows[0][i] = interemPulseNoBaseValues[0][0][i]; 
            maxFlows[1][i] = max;
        }        
        
        Project p = getProject();
        String typeName = _parent.getTypeName();
        TypeDefinition typeDefinition = p.getTypeDefinitionManager().find(new TypeDefinitionNameQuery(typeName),
            TypeDefinitionManager.DEFAULT_FLOW_TYPE);
        // Unit system 1 selects the English units of the type definition; any other value selects
        // metric.
        String unitsString = (p.getUnitSytem() == 1) ?
             typeDefinition.getEnglishUnits() : typeDefinition.getMetricUnits();

        TimeSeriesContainer tsc = new TimeSeriesContainer();
        HecTimeSeries timeSeries = new HecTimeSeries();

        tsc.parameter = typeName;
        // PER-AVER marks the values as period averages in DSS.
        tsc.type = "PER-AVER";
        // The pathname keeps the given parts except B, which becomes the state name (or empty when
        // no state resolves), C the type name and F the PULSE or FLOOD label.
        DSSPathname dssPath2 = new DSSPathname(dssPath.toString());
        dssPath2.setBPart(toString());
        dssPath2.setFPart(fPart);
        dssPath2.setCPart(typeName);
        tsc.fileName = dssFile.getPath();
        tsc.fullName = dssPath2.pathname();
        tsc.units = unitsString;

        timeSeries.setDSSFileName(dssFile.getPath());
        timeSeries.setPathname(dssPath2.pathname());

        // Limits the output to the period of record: the start is the later of porStart and the
        // first time. A bound that is not an exact time in the series falls back to the first or
        // last index, so a porStart before the data starts at index 0.
        int startValue = Math.max(porStart.value(), (int)maxFlows[0][0]);
        int startIndex = Arrays.binarySearch(maxFlows[0], startValue);
        int endIndex = Arrays.binarySearch(maxFlows[0], porEnd.value());
        startIndex = startIndex>=0?startIndex:0;
        endIndex= endIndex>=0?endIndex:maxFlows[0].length-1;
        double[] values = new double[endIndex-startIndex+1];
        long[] times = new long[endIndex-startIndex+1];
        for(int i = startIndex, ptr=0; i <= endIndex; i++, ptr++) {
            times[ptr] = (int)maxFlows[0][i];
            values[ptr] = maxFlows[1][i];
        }
        
        tsc.set(values, times);
                
        // One record per call; the container written is also returned.
        timeSeries.write(tsc);
        timeSeries.close();
        
        return tsc;
    }
    
	/***
	 * Writes the pulse flows and the flood flows to dss.
	 * @param dssFile
	 * @param dssPath
	 * @param allStateBaseFlow
	 * @param porStart
	 * @param porEnd
	 * @return the pulse[0] and flood[1] containers
	 */
	private TimeSeriesContainer[] exportToDssByYears(File dssFile, DSSPathname dssPath, double[][] allStateBaseFlow,
	    final HecTime porStart, final HecTime porEnd)
    {

	    // Flow type 0 counts as a pulse; every other type goes to the flood list.
	    List floodFlows = new ArrayList();
	    List pulseFlows = new ArrayList();

	    for (int i = 0; i < _flowList.size(); i++) {
	        Flow f = (Flow) _flowList.get(i);
	        if (f.getFlowType() == 0) {
	            pulseFlows.add(f);
	        } else {
	            floodFlows.add(f);
	        }
	    }
        TimeSeriesContainer[]containers = new TimeSeriesContainer[2];
        containers[0]= writeFlowsToDSS(dssFile, dssPath, allStateBaseFlow, pulseFlows, PULSE, porStart, porEnd);
        containers[1]= writeFlowsToDSS(dssFile, dssPath, allStateBaseFlow, floodFlows, FLOOD, porStart, porEnd);
        return containers;
    }

    /**
     * Static scratch time shared by every instance and by many methods here, several of which
     * reassign it to other HecTime objects; its value carries no meaning between calls.
     */
    static HecTime FILTER_TIME = new HecTime();
    /**
     * Looks a date up in the base year 1901 and, if absent, in 1902, since a base water year spans
     * two calendar years; returns the binarySearch result, negative when found in neither. dates
     * must be sorted ascending.
     */
    private int find(double[] dates, double date) {
        int index = -1;

        FILTER_TIME.set((int) date);

        FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, 1901);
        index = Arrays.binarySearch(dates, FILTER_TIME.value());

        if (index >= 0) {
            return index;
        }
        // if the base year is not found, try the year after
        FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, 1902);
        return Arrays.binarySearch(dates, FILTER_TIME.value());
    }
    /**
     * With useBaseYear the date is moved into 1901, then 1902, as in the double version; otherwise
     * it is searched as given. dates must be sorted ascending.
     */
    private int find(int[] dates, int date, boolean useBaseYear) {
        if(useBaseYear) {
        int index = -1;

        FILTER_TIME.set(date);

    		FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, 1901);
            index = Arrays.binarySearch(dates, FILTER_TIME.value());

        if (index >= 0) {
            return index;
        }
        	// if the base year is not found, try the year after
        	FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, 1902);
            return Arrays.binarySearch(dates, FILTER_TIME.value());
		}else{
             return Arrays.binarySearch(dates, date);
		}
    }
    /**
	 * Writes the values of <em>tsc</em> at the given active times, one record
	 * for each run of consecutive days.
	 * @param timeSeries HecTimeSeries
	 * @param tsc TimeSeriesContainer
	 * @param times int[] the active times
	 * @param useBaseYear when <code>true</code> ignore the values year component
	 */
	private void writeTimesNew (HecTimeSeries timeSeries, TimeSeriesContainer tsc, int[]times, boolean useBaseYear, 
	    HecTime porStart, HecTime porEnd){
	  // Writes runs of consecutive days as separate records: each active time whose base-year
	  // match exists in tsc adds the real active time with the matched value, and when a time is
	  // not exactly one day after the preceding entry of times the points gathered so far are
	  // written first. Active times 1 to 3 October and 10 to 11 October give two writes.
	  TimeSeriesContainer tempTC = (TimeSeriesContainer) tsc.clone();
		DoubleVector baseXData = new DoubleVector();
		DoubleVector baseYData = new DoubleVector();
		
        int timeslength = times != null ? times.length : 0;
		// Nothing is written when there are no active times.
		if(timeslength == 0) return;
		double value;
		int currentTime, previousTime = 0;
		for(int i = 0; i < timeslength; i++) {
			int index = find(tsc.times, times[i], useBaseYear);
			if(index >= 0){
				 currentTime = times[i];
				if (i>0) previousTime = times[i-1];
                if( i > 0 && currentTime - previousTime != 1440) {
                	tempTC.times = new int[baseXData.size()];
                	tempTC.values = new double[baseXData.size()];
                	java.lang.System.arraycopy(baseYData.toArray(), 0, tempTC.values, 0, tempTC.times.length);
    				for(int zz = 0; zz < tempTC.times.length; zz++) {
    					tempTC.times[zz] =(int)baseXData.get(zz);
    				}
    				if(tempTC.times.length>0){
    					timeSeries= new HecTimeSeries();
    	                TimeSeriesContainer writeTc = new TimeSeriesContainer();
    	                writeTc.setFullName(tempTC.getFullName());
    	                writeTc.fileName=tempTC.fileName;
    	                writeTc.set(tempTC.getValues(), tempTC.getMinutesLong());
    	                writeTc.units=tempTC.units;
    	                writeTc.type=tempTC.type;
    					timeSeries.write(writeTc);
    					timeSeries.close();
    					baseXData.clear();
    					baseYData.clear();
    				}
                }
				baseXData.add(currentTime);
				value = tsc.values[index];
				baseYData.add(value);	
			}
		}
		
		// Writes the last run, which the loop leaves pending.
		if(baseXData.size()>0){
		    double[] values = new double[baseXData.size()];
		    long[] minutes = new long[baseXData.size()];
		    java.lang.System.arraycopy(baseYData.toArray(), 0, values, 0, values.length);

			for(int zz = 0; zz < minutes.length; zz++) {
				minutes[zz] =(long) baseXData.get(zz);
			}
			
			tempTC.set(values,minutes);
			timeSeries= new HecTimeSeries();
			timeSeries.write(tempTC);
			timeSeries.close();
		}
	}
	
	/**
	 * Exports the base flow at the active times of the state, under the state name
	 * and under "All States".
	 * @param dssFile File,  the dss file to write to
	 * @param dssPath DSSPathname,  dss pathname that includes the parameter desired
	 * @param porStart HecTime date to start writing flow 
	 * @param porEnd HecTime date to end writing flow
	 * @return always <code>null</code>
	 */
	public TimeSeriesContainer[] exportBaseFlowToDssByTimes(File dssFile, DSSPathname dssPath, HecTime porStart, HecTime porEnd){
		HecDSSUtilities dssUtilities = new HecDSSUtilities();
		dssUtilities.setDSSFileName(dssFile.getPath());
		Project p = getProject();
		String typeName = _parent.getTypeName();
		TypeDefinition typeDefinition = p.getTypeDefinitionManager().find(new TypeDefinitionNameQuery(typeName),
            TypeDefinitionManager.DEFAULT_FLOW_TYPE);
		String unitsString = (p.getUnitSytem() == 1) ?
            typeDefinition.getEnglishUnits() : typeDefinition.getMetricUnits();
        // A clone, so the caller's pathname keeps its B and F parts.
        DSSPathname dssPath2 = (DSSPathname)dssPath.clone();
        dssPath2.setBPart(_stateName);

        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fileName = dssFile.getPath();
        tsc.fullName = dssPath2.pathname();		
        tsc.parameter = dssPath.getCPart();	
        tsc.type = "PER-AVER";
        tsc.units = unitsString;

        // Base flow for the default base year; writeTimesNew maps each active time into that year
        // to find its value.
        double[][] baseflow = parseBaseFlow();
        // Reads _state directly, so the state must already have been resolved by getState or set
        // by setState.
        int[] times = _state.getTimes();
        int timeslength = times != null ? times.length : 0;
        if(timeslength == 0) return  null;
        
        
		if(baseflow.length > 0){
			baseflow = interpolateMissingTimes(baseflow, false);

	        dssPath2.setFPart(LOW);
	        tsc.values = baseflow[1];
	        tsc.times = new int[baseflow[0].length];
	        for(int i = 0; i < tsc.times.length; i++) tsc.times[i] = (int)baseflow[0][i];
	        dssPath2.setBPart(_stateName);
	        tsc.fullName = dssPath2.pathname();
	        tsc.type = "PER-AVER";

			HecTimeSeries timeSeries = new HecTimeSeries();

			// Writes the base flow under the state's B part and then again under All States.
			writeTimesNew(timeSeries, tsc, times, /*useBaseYear*/true, porStart, porEnd);
			timeSeries.close();
			
			// Also write the time series under the "All States" B part.
			dssPath2.setBPart("All States");
			tsc.fullName = dssPath2.pathname();

			timeSeries = new HecTimeSeries();
			writeTimesNew(timeSeries, tsc, times, /*useBaseYear*/true, porStart, porEnd);
			timeSeries.close();
		}
		return null;
		
	}
	
	/**
	 * Exports the base flow as one time series per state year, under the state name
	 * and under "All States". Existing low flow records of the state are deleted first.
	 * @param dssFile File,  the dss file to write to
	 * @param dssPath DSSPathname,  dss pathname that includes the parameter desired
	 * @param porStart HecTime date to start writing flow 
	 * @param porEnd HecTime date to end writing flow
	 */
	public void exportBaseFlowToDssByYears(File dssFile, DSSPathname dssPath, HecTime porStart, HecTime porEnd){		
		// Reads _state directly, so the state must already be resolved.
		int[]years = _state.getYears();
		HecDSSUtilities dssUtilities = new HecDSSUtilities();
		dssUtilities.setDSSFileName(dssFile.getPath());
		DSSPathname dssPath2 = (DSSPathname)dssPath.clone();
		dssPath2.setBPart(_stateName);

        TimeSeriesContainer tsc = new TimeSeriesContainer();
        tsc.fileName = dssFile.getPath();
        tsc.fullName = dssPath2.pathname();		
        tsc.parameter = "FLOW";
        tsc.type = "PER-AVER";

		Vector recordsToDelete = new Vector();

		// Existing low flow records for this system and state are searched with both the LOW and
		// LOWFLOW labels and deleted before the new ones are written; the same vector collects
		// both searches.
		dssUtilities.searchDSSPaths(_parent.getName(), _stateName.toUpperCase(), "FLOW", "", "1DAY", LOW, recordsToDelete);
		dssUtilities.delete(recordsToDelete);
		dssUtilities.searchDSSPaths(_parent.getName(), _stateName.toUpperCase(), "FLOW", "", "1DAY", LOWFLOW, recordsToDelete);
		dssUtilities.delete(recordsToDelete);
		
		Project p = getProject();
		String typeName = _parent.getTypeName();
		TypeDefinition typeDefinition = p.getTypeDefinitionManager().find(new TypeDefinitionNameQuery(typeName),
            TypeDefinitionManager.DEFAULT_FLOW_TYPE);
		String unitsString = (p.getUnitSytem() == 1) ?
			typeDefinition.getEnglishUnits() : typeDefinition.getMetricUnits();
		double[][] baseflow;
		int year;
		// When the water year start text begins with 01JAN, a state year is itself the base year;
		// otherwise the water year ending in the state year starts a year earlier, so state year
		// 2001 with an October start parses the base flow into October 2000 to September 2001.
		String date = Project.getCurrentProject().getWaterYearStart().date(4).substring(0, 5);
		boolean startOnJan = (date != null && date.toUpperCase().startsWith("01JAN"));
		for (int z = 0; z < years.length; z++) {
		    year = years[z]-(startOnJan ? 0 : 1);
            
            baseflow = parseBaseFlow(year);
            
            // Each state year is written as one record covering its whole water year, under the
            // state name and again under All States.
            if(baseflow.length > 0){
                baseflow = interpolateMissingTimes(baseflow, false);

                dssPath2.setFPart(LOW);
                dssPath2.setBPart(_stateName);
                dssPath2.setCPart(typeName);
                tsc.type = "PER-AVER";

                int startIndex = 0;
                int endIndex = baseflow[0].length-1;
                startIndex = startIndex>=0?startIndex:0;
                endIndex= endIndex>=0?endIndex:baseflow[0].length-1;
                double[] values = new double[endIndex-startIndex+1];
                long[] times = new long[endIndex-startIndex+1];
                for(int i = startIndex, ptr=0; i <= endIndex; i++, ptr++) {
                    times[ptr] = (int)baseflow[0][i];
                    values[ptr] = baseflow[1][i];
                }
                tsc.set(values, times);
                
                dssPath2.setBPart(_stateName);
                tsc.fullName = dssPath2.pathname();
                tsc.units = unitsString;
                
                HecTimeSeries timeSeries = new HecTimeSeries();
                timeSeries.write(tsc);
                timeSeries.close();

                // Also write the time series under the "All States" B part.
                dssPath2.setBPart("All States");
                tsc.fullName = dssPath2.pathname();

                timeSeries = new HecTimeSeries();
                timeSeries.write(tsc);
                timeSeries.close();
            }
		}
		
	}
	/**
	 * Tells whether the given year is a leap year.
	 * @param year
	 */
	private boolean inLeapYear(int year) {
		// Gregorian rule: divisible by 4, except century years not divisible by 400; 1900 is not a
		// leap year, 2000 is.
		if( (year % 4 == 0) ) {
			if(year % 100 == 0) {
				if(year % 400 == 0) {
					return true;
				}
				return false;
			}
			return true;
		}
		return false;
	}
	/***
	 * Moves the times of the container to the given year.
	 * @param tsc
	 * @param year
	 */
	private void updateTimeSeriesToYear(TimeSeriesContainer tsc, int year){
		// Moves each time into year, stepping to the next year whenever a time would fall before
		// the previous one, which keeps a water year that crosses 31 December in order. When 28
		// February lands in a leap year the arrays grow by one and a 29 February point copying
		// that day's value is inserted after it.
		int lastValue = -1;
		int tempTime = -1;
		int[] times;
		double[] values;
		for (int i = 0; i < tsc.times.length; i++) {
			FILTER_TIME.set(tsc.times[i]);
			FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, year);
			tempTime = FILTER_TIME.value();
			if (tempTime < lastValue) {
				year++;
				FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, FILTER_TIME.year()+1);
			}
			tsc.times[i] = FILTER_TIME.value();
			lastValue = tsc.times[i];
			if (FILTER_TIME.month() == 2 && FILTER_TIME.day() == 28 && inLeapYear(year)){
				times = tsc.times;
				values = tsc.values;
				tsc.times = new int[tsc.times.length + 1];
				tsc.values = new double[tsc.values.length + 1];
	            java.lang.System.arraycopy(times, 0, tsc.times, 0, times.length);
	            java.lang.System.arraycopy(values, 0, tsc.values, 0, values.length);
				if (i + 1 < times.length) {
                    java.lang.System.arraycopy(tsc.times, i+1, tsc.times, i+2, tsc.times.length - (i+2));
                    java.lang.System.arraycopy(tsc.values, i+1, tsc.values, i+2, tsc.values.length - (i+2));
					tsc.times[i+1] = times[i] + 1440;
					tsc.values[i+1] = tsc.values[i];
				}
				
			}
		}
	}

	
    /**
     * Returns the curve of the base flow combined with all flows.
     * @return
     */
    public TimeSeriesContainer generateAllFlowComponentCurve() {
        // Base flow plus every flow, in the default base year, with active years respected.
        return generateAllFlowComponentCurve(true, -1);
    }
    
	/**
	 * Base flow parsed for the default year and filled to daily values before combining.
	 */
	public TimeSeriesContainer generateAllFlowComponentCurve(boolean includeBaseFlow, int flowType){
		double [][] data = parseBaseFlow();
		data = interpolateMissingTimes(data, false);
		return generateAllFlowComponentCurve(includeBaseFlow, data, flowType, BASE_YEAR);
	}
	
	/**
	 * Same, with the base flow parsed into the water year starting in baseYear.
	 */
	public TimeSeriesContainer generateAllFlowComponentCurve(boolean includeBaseFlow, int flowType, int baseYear){
		double [][] data = parseBaseFlow(baseYear);
		data = interpolateMissingTimes(data, false);
		return generateAllFlowComponentCurve(includeBaseFlow, data, flowType, baseYear);
	}
	
    /**
     * Same as the no-argument form, except flows are inserted regardless of the state's active
     * years when ignoreActiveYears is set.
     */
    public TimeSeriesContainer generateAllFlowComponentCurve(boolean ignoreActiveYears) {
        double[][] data = parseBaseFlow();
        data = interpolateMissingTimes(data, false);
        return generateAllFlowComponentCurve(true, data, -1, BASE_YEAR, ignoreActiveYears);
    }
	
	public TimeSeriesContainer generateAllFlowComponentCurve(boolean includeBaseFlow, double[][] baseFlow, int flowType, int baseYear) {
	    return generateAllFlowComponentCurve(includeBaseFlow, baseFlow, flowType, baseYear, false);
	}
	
	/**
	 * Inserts each flow of the given type into a copy of the base flow and combines
	 * them to the largest value at each time; where no flow applies the base flow is used.
	 * @param includeBaseFlow
	 * @param baseFlow
	 * @param flowType -1 for all flow types
	 * @param baseYear
	 * @return
	 */
	public TimeSeriesContainer generateAllFlowComponentCurve(final boolean includeBaseFlow, final double[][] baseFlow, final int flowType, 
        final int baseYear, boolean ignoreActiveYears) {

        final double[] copyBaseFlow = null;
        final double[][] data;
        // Each flow gets its own copy of the base flow; flows of a type other than flowType keep
        // that copy unchanged, so they add nothing to the maximum below.
        int numFlows = _flowList != null ? _flowList.size() : 0;
        
        if (numFlows > 0) {
            double[][][] interemFlows = new double[numFlows][2][baseFlow[0].length];
            int i, j;
            for ( i = 0; i < _flowList.size(); i++) {
                java.lang.System.arraycopy(baseFlow[0], 0, interemFlows[i][0], 0, baseFlow[0].length);
                java.lang.System.arraycopy(baseFlow[1], 0, interemFlows[i][1], 0, baseFlow[1].length);
                
                Flow f = (Flow) _flowList.get(i);
                if (flowType == -1 || flowType == f.getFlowType()) {
                    insertFlowValues(interemFlows[i], f, baseYear, ignoreActiveYears);
                }

                // Linear daily fill joins the inserted shape to the base flow on each side.
                interemFlows[i] = interpolateMissingTimes(interemFlows[i], true);
            }

            int maxLength = 0;
            for (i = 0; i < numFlows; i++) {
                maxLength = Math.max(maxLength, interemFlows[i][0].length);
            }

            for (i = 0; i < maxLength; i++) {
                for ( j = 0; j < _flowList.size(); j++) {
                    if (i >= interemFlows[j][0].length) continue;
                    
                    // Values equal to the base flow are zeroed so only flow contributions remain;
                    // a flow series longer than the base flow compares with i % length, so with
                    // 365 base points index 366 is compared with base index 1. A flow value equal
                    // to the base changes nothing, since the base is restored below.
                    if(interemFlows[j][1][i] == baseFlow[1][i%baseFlow[1].length]) {
                        interemFlows[j][1][i] = 0;
                    }
                }
            }
            
            // Keeps the largest contribution at each index; the time is taken from the last flow
            // long enough to reach it.
            data = new double[2][maxLength];
            for (i = 0; i < maxLength; i++) {
                for ( j = 0; j < numFlows; j++) {
                    if (i >= interemFlows[j][0].length) continue;
                    data[0][i] = interemFlows[j][0][i];
                    data[1][i] = Math.max(data[1][i], interemFlows[j][1][i]);
                }
            }
            
            // Indexes where every flow contributed zero fall back to the base flow, wrapping by
            // index as above. Base 100 everywhere and one pulse peaking at 300 gives 300 inside
            // the pulse and 100 elsewhere.
            for (i = 0; i < maxLength; i++) {
                for ( j = 0; j < _flowList.size(); j++) {
                    if(data[1][i] == 0) {
                        data[1][i] = baseFlow[1][i%baseFlow[1].length];
                    }
                }
            }
        } else {
            // With no flows the base flow arrays are used as they are, so the returned values
            // array is the caller's baseFlow[1].
            data = baseFlow;
        }
        
        TimeSeriesContainer tsc = new TimeSeriesContainer();
        // An empty container, not null, when there is no data.
        if (data == null || data.length == 0) {
            tsc.values = new double[0];
            tsc.times = new int[0];
            
            return tsc;    
        }
        
        tsc.times = new int[data[0].length];
        for (int i = 0; i < data[0].length; i++)
            tsc.times[i] = (int) data[0][i];

        // values shares the combined array rather than copying it.
        tsc.values = data[1];
        tsc.numberValues = tsc.values.length;
        tsc.parameter = "FLOW";
        tsc.type = "PER-AVER";
        return tsc;
    }

	/**
	 * Fills gaps longer than one day with daily points: a gap of n days gets n−1 new points one
	 * day apart. Values are linear between the ends when alwaysLinear is set or the base flow is
	 * linear, otherwise they repeat the earlier value. Days 0 and 4 with values 10 and 30 gain
	 * days 1 to 3 with 15, 20, 25, or 10, 10, 10 when stepped. The two rows of data are replaced
	 * in place and the same outer array is returned.
	 */
	public double[][] interpolateMissingTimes(final double[][] data, boolean alwaysLinear) {
		// Null or empty input is returned unchanged.
		if( (data == null) || (data.length == 0) ) {
			return data;
		}
		
		double[]tempXArray = data[0];
		double[]tempYArray = data[1];
		final int cnt = 0;
		final Baseflow baseflow = getBaseFlow();
		int tempTime=-1;
		int idx = 0;
        final int NUM_MIN_PER_DAY = 1440;
		for(int i = 0; i < tempXArray.length - 1; i++) {
			final double tval1 = tempXArray[i];
			final double tval2 = tempXArray[i+1];
			final double val1 = tempYArray[i];
			final double val2 = tempYArray[i+1];
            if( (tval2 - tval1) > NUM_MIN_PER_DAY) {
				idx = i;
				double[] tempTimes = tempXArray;
				double[] tempValues = tempYArray;
				// A gap that is not a whole number of days is truncated to whole days by the int
				// cast.
				final int numInsertValues = (int)((tval2 - tval1) / NUM_MIN_PER_DAY);
				tempXArray = new double[tempXArray.length + numInsertValues - 1];
				tempYArray = new double[tempYArray.length + numInsertValues - 1];
				java.lang.System.arraycopy(tempTimes, 0, tempXArray, 0, tempTimes.length);
				// Shifts the tail right by numInsertValues−1 within the new array;
				// System.arraycopy handles the overlapping ranges as if through a temporary copy.
				java.lang.System.arraycopy(tempXArray, idx + 1, tempXArray, idx + numInsertValues, (tempTimes.length - (idx + 1)));
				java.lang.System.arraycopy(tempValues, 0, tempYArray, 0, tempValues.length);
				java.lang.System.arraycopy(tempYArray, idx + 1, tempYArray, idx + numInsertValues, (tempValues.length - (idx + 1)));
				int cnt1 = 1;
				for(int z = idx + 1; z < idx + numInsertValues; z++) {
					tempXArray[z] = tempXArray[idx] + cnt1 * NUM_MIN_PER_DAY;
					if(alwaysLinear || baseflow.isLinear()){						
						tempYArray[z] = tempYArray[idx] + cnt1 * ((val2 - val1) / numInsertValues);
					}else{
						tempYArray[z] = val1;
					}
					cnt1++;
				}
				// Skips past the inserted points so the loop resumes at the old right end of the
				// gap.
				i = idx + numInsertValues - 1;
			}
			
		}
		
		data[0] = tempXArray;
		data[1] = tempYArray;
		
		return data;
	}
	
	public double[][] parseBaseFlow() {
	    return parseBaseFlow(BASE_YEAR);
	}
	
	/**
	 * Collects the valid base flow values moved into the water year starting in
	 * <code>baseYear</code>, sorts them in time order and extends them to the
	 * water year start and end.
	 * @param baseYear
	 * @return
	 */
	public double[][] parseBaseFlow(int baseYear) {
		// Counts the rows with a valid flow and a defined time first, to size the arrays.
		final Baseflow baseflow = getBaseFlow();

		int bSize = 0;
		for (int i = 0; i < baseflow.size(); i++) {
			final long time = baseflow.getTimeAt(i);
			final double d = baseflow.getFlowAt(i);
			FILTER_TIME.set( (int)time);
			if (!RMAConst.isValidValue(d) || !FILTER_TIME.isDefined()) {
				continue;
			}
			bSize++;
		}

		double[]tempXArray = new double[bSize];
		double[] tempYArray = new double[bSize];
		int tempYear = baseYear;
		int cnt = 0;
		Project project = null;		
		int lastValue = -1;
		int waterYearStartTime = 0;
		int waterYearEndTime = 0;
		
		// Without an owning system, project or water year start text, both water year bounds stay
		// 0.
		if( (_parent != null) && (project = _parent.getPulseManager().getProject()) != null) {

			String waterYearStartString = project.getWaterYearStartString();
			if( waterYearStartString != null && !waterYearStartString.isEmpty() ) {
				HecTime startHTime = new HecTime(waterYearStartString + tempYear, "0000");
				// 0000 of the next day is the same instant as 2400 on the start day.
				startHTime.add(1440); // advance one day
				lastValue = startHTime.value();
				waterYearStartTime = lastValue;
				String waterYearEndString = project.getWaterYearEndString();
				String yearStr = Integer.toString(tempYear + 1);
				HecTime endHTime = new HecTime(waterYearEndString + yearStr, "0000");
				endHTime.add(1440); // advance one day
				waterYearEndTime = endHTime.value();
                // When supporting max dates of 12/31, end time SHOULD NOT BE NEXT YEAR
				if((waterYearEndTime - waterYearStartTime) > 527040) {
					// 527040 is 366 × 1440, the minutes in a leap year; a longer span means the
					// water year ends in the year it starts, as with a 01JAN start and 31DEC end,
					// so the end is placed at 2400 in the start year.
					endHTime = new HecTime(waterYearEndString+Integer.toString(tempYear), "2400");
					waterYearEndTime = endHTime.value();
				}
			}
		}
	
		int cnt1;
		// Moves each valid row, one day later than stored, into the water year. The rows must come
		// in water-year order: a row going back in time is taken as crossing into the next
		// calendar year, and a row beyond the water year end is stepped back a year. With an
		// October start, 15 November goes in 1901 and a following 10 January in 1902.
		for (cnt1 = 0, cnt = 0; cnt1 < baseflow.size(); cnt1++) {
            HecTime FILTER_TIME = new HecTime();
            FILTER_TIME.setTimeIncrement(1);
            int time = (int)baseflow.getTimeAt(cnt1);
			final double d = baseflow.getFlowAt(cnt1);
            FILTER_TIME.set(time);
            FILTER_TIME.add(1440);
 			if (!RMAConst.isValidValue(d) || !FILTER_TIME.isDefined()) {
				continue;
			}
			FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, tempYear);
			if (FILTER_TIME.value() < lastValue) {
                tempYear++;
                FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, tempYear);
                if (FILTER_TIME.value() > waterYearEndTime){
                    tempYear--;
                    FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, tempYear);
                }
            } else {
                if (FILTER_TIME.value() > waterYearEndTime){
                    tempYear--;
                    FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, tempYear);
                }
            }
            // In a leap year a row landing on 1 March is moved back a day onto 29 February.
            if (HecTime.isLeap(tempYear) && (FILTER_TIME.month()) == 3 && FILTER_TIME.day() == 1) {
                FILTER_TIME.increment(1, -1440);
            }
			
			tempYArray[cnt] = d;
			tempXArray[cnt] = FILTER_TIME.value();
			lastValue = (int) tempXArray[cnt];
			cnt++;
		}
				
		// sort in time order, no time gap validation
		RMASort.quickSort(tempXArray, tempYArray, true);

		// With no valid rows the curve is zero from water year start to end.
		if( tempXArray.length == 0) {
			tempXArray = new double[2];
			tempYArray = new double[2];
			tempXArray[0] = waterYearStartTime;
			tempXArray[1] = waterYearEndTime;
			Arrays.fill(tempYArray, 0);
		}else{
					// if baseflow period does not go all year, extend to all days
			int idx = 0; 
			// A curve starting after the water year start gets a first point at the start carrying
			// the last value, so the year wraps around from its end.
			if(tempXArray[idx] != waterYearStartTime) {
				tempXArray = PulsinatorConstants.insertValue(tempXArray, idx, waterYearStartTime);
				double yVAlue = tempYArray[tempYArray.length-1];
                tempYArray = PulsinatorConstants.insertValue(tempYArray, idx, yVAlue);
				idx++;
			}
			
			idx = tempXArray.length-1; 
			// A curve ending before the water year end gets a final point at the end, holding the
			// last value when stepped and 0 when linear.
			if(tempXArray[idx] != waterYearEndTime) {
				tempXArray = PulsinatorConstants.insertValue(tempXArray, idx+1, waterYearEndTime);
				double yVAlue = (baseflow.isStepped()) ? tempYArray[idx] : 0;// use last value for stepped or zero for non-stepped.
		        tempYArray = PulsinatorConstants.insertValue(tempYArray, idx+1, yVAlue);
			}
		}
		double[][] data = new double[2][0];
		if( (tempXArray != null) && (tempXArray.length >= 2) ) {
			if( (tempXArray[1] - tempXArray[0]) == 1440.) {

			}
		}
		data[0] = tempXArray;
		data[1] = tempYArray;
		return data;
	}
	
	/**
	 * Expands one axis of a curve into step-line form; outArray needs 2·numValues − 1 entries. On
	 * axis 0 every value but the last is written twice and on the other axis every value but the
	 * first, so times x0,x0,x1,x1,x2 pair with values y0,y1,y1,y2,y2.
	 */
	private void generateStepLine(double[]dataArray, double[] outArray, int axis, int numValues) {
		int rows = 0;
		int npts2 = numValues * 2 - 2;
		double data;
		for(int i = 0; i < numValues; i++) {
			data = dataArray[i];
			outArray[rows++] = data;
			if(axis == 0) {
				if(i < numValues - 1) {
					outArray[rows++] = data;
				}else{
					int i1 = 0;
				}
			}else{
				if(i > 0 ) {
					outArray[rows++] = data;
				}
			}
		}
	}
	/**
     * <code>data</code> must be ordered by time. 
	 * @param data
	 * @param flow
	 * @param ignoreActiveYears
	 */
	public void insertFlowValues(double[][] data, Flow flow, int baseYear, boolean ignoreActiveYears) {
	    // The base curve's last time, taken before any insertion, is the lowest point the trimming
	    // at the end may cut back to. data[0] must be sorted ascending because points are found
	    // with binarySearch.
	    double lastDay = data[0][data[0].length-1];
	    
		if (flow == null) return;

		Project project = null;		
		// Needs the owning system and its project; otherwise data is left as given.
		if((_parent != null)&&((project = _parent.getPulseManager().getProject()) != null)) {
            double[] yarray = (data.length < 2)? null : data[1];
			double[]xarray = (data.length < 2)? null : data[0];
			if( (yarray == null) || (xarray == null) ) {
				yarray = new double[0];
				xarray = new double[0];
			}
			
			
			/*
			 *  Here the idea is to get the starting index add the flow flow duration
			 *  to get the ending index and use both to find the index of the 
			 *  the peak start and end
			 */			
			
			String flowStartTime = flow.getStartTime();
			String flowEndTime = flow.getEndTime();
            if((flowStartTime == null || flowStartTime.isEmpty())|| 
                    (flowEndTime == null || flowEndTime.isEmpty())) return;

             Baseflow baseflow = getBaseFlow();
			int sdate=0, edate=0, psdate=0, pedate=0, sdateidx=0,
			    edateidx=0, psdateidx=0, pedateidx=0;
			Pulseflow pf = flow.getPulseFlow();
			if(pf == null) return;


			// Water year bounds moved into baseYear and baseYear + 1, with the end pulled back
			// into baseYear when the span exceeds a leap year (366 × 1440 minutes), as in
			// parseBaseFlow.
			int waterYearStart = project.getWaterYearStart().value();
			int waterYearEnd = project.getWaterYearEnd().value();
            FILTER_TIME.set(waterYearStart);
            FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, baseYear);
            waterYearStart = FILTER_TIME.value();
            HecTime WATER_START = new HecTime();
            WATER_START.set(waterYearStart);
            
            FILTER_TIME.set(waterYearEnd);
            FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, baseYear+1);
            waterYearEnd = FILTER_TIME.value();
            HecTime WATER_END = new HecTime();
            WATER_END.set(waterYearEnd);
            if((waterYearEnd - waterYearStart) > 527040) {
                FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, baseYear);
                waterYearEnd = FILTER_TIME.value();
            }

            int flowWindowStart = -1;
            int flowWindowEnd = -1;
            State st = getState();
            // For script-defined states (type 1), unless active years are ignored, the flow is
            // skipped when neither its start day nor the day after is an active time in baseYear,
            // nor in baseYear + 1; binarySearch requires the state's times in ascending order.
            if (st.getStateType() == 1 && !ignoreActiveYears) {
                int[] activeTimes = st.getTimes();
                HecTime hStartTime;
                String startTime = flow.getStartTime();
                if (startTime != null && !startTime.isEmpty()) {
                    hStartTime = new HecTime(flow.getStartTime() + baseYear, "0000");
                } else {
                    hStartTime = new HecTime();
                }

                // skip the flow when its start is not active in this year or the next
                if (Arrays.binarySearch(activeTimes, hStartTime.value()) < 0) {
                    if (Arrays.binarySearch(activeTimes, hStartTime.value() + 1440) < 0) {
                        hStartTime = PulsinatorConstants.setYear(hStartTime, baseYear + 1);
                        if (Arrays.binarySearch(activeTimes, hStartTime.value()) < 0) {
                            if (Arrays.binarySearch(activeTimes, hStartTime.value() + 1440) < 0) {
                                return;
                            }
                        }
                    }
                }
            }
            HecTime hStartTime;

            if(flow.getStartTime() != null && !flow.getStartTime().isEmpty() &&                
                flow.getEndTime() != null && !flow.getEndTime().isEmpty()) {
                // Places the flow window in the water year: a start before the water year start
                // moves both the start and baseYear to the next year, and an end before the start
                // ends in the year after. With an October water year in 1901, a 01FEB to 30APR
                // window becomes February to April 1902.
                hStartTime = new HecTime(flow.getStartTime() + baseYear, "0000");
                FILTER_TIME = hStartTime;
                if (FILTER_TIME.value() < waterYearStart) {
                    baseYear++;
                    FILTER_TIME = new HecTime(flow.getStartTime() + Integer.toString(baseYear), "0000");
                }
                flowWindowStart = FILTER_TIME.value();
                FILTER_TIME = new HecTime(flow.getEndTime() + baseYear);
                flowWindowEnd = FILTER_TIME.value();
                if (flowWindowEnd < flowWindowStart) {
                    flowWindowEnd = new HecTime(flow.getEndTime() + Integer.toString(baseYear + 1)).value();
                }
            }

            boolean bExtended = false;
            HecTime flowWindowStartHTime = new HecTime(flowWindowStart, 11); 
            String flowStrDate;
			// Places each pulse date in the water year or the flow window: starting from the
			// window's start year, the year is advanced at most five times until the date lies in
			// either range, both open at the start and closed at the end.
			for (int i = 0; i < pf.size(); i++) {
                flowStrDate = pf.getTimeAt(i);
                int flowWindowStartYear = flowWindowStartHTime.year();
                FILTER_TIME = new HecTime(flowStrDate + flowWindowStartYear, "0000");
                int iterCount = 0;
                int maxCount = 5;
                
                Range<Integer> wateryearRange = Range.openClosed(waterYearStart, waterYearEnd);
                Range<Integer> flowWindowRange = Range.openClosed(flowWindowStart, flowWindowEnd);

                // move the date forward a year at a time until it lies in the water year or flow window
                while (!wateryearRange.contains(FILTER_TIME.value())
                        && !flowWindowRange.contains(FILTER_TIME.value())
                        && iterCount < maxCount) {
                    flowWindowStartYear++;
                    FILTER_TIME = new HecTime(flowStrDate + flowWindowStartYear, "0000");
                  iterCount++;  
                }

				sdate = FILTER_TIME.value();
                // Then pulls the start back into the water year or forward past its start, and
                // forward a year if it is before the window start, undoing that step when it would
                // land past the window end.
                HecTime wtEnd = new HecTime();
                wtEnd.set(waterYearEnd);
                HecTime sd = new HecTime();
                sd.set(sdate);
                // IF in same year
                if((sd.year() == wtEnd.year()) && sdate > waterYearEnd) {
                    sd = PulsinatorConstants.setYear(sd, sd.year()-1); //move it back a year
                    sdate = sd.value();
                }
                
                if (sdate < waterYearStart) {
                    sd = PulsinatorConstants.setYear(sd, sd.year()+1);
                    sdate = sd.value();
                }
                // Since we moved the start to the next year, make sure
                // that the end window is also moved if the duration crosses more than 1 wateryear
                boolean belowFlowWindowStart = false;
                if(sdate < flowWindowStart) {
                    sd = PulsinatorConstants.setYear(sd, sd.year()+1);
                    sdate = sd.value();
                    belowFlowWindowStart = true;
                }
                if(sdate > flowWindowEnd && belowFlowWindowStart) {
                    sd = PulsinatorConstants.setYear(sd, sd.year()-1);
                    sdate = sd.value();
                }
                
                // A pulse with an invalid duration or peak duration is left out.
                int tduration = pf.getDurationAt(i);
                int tdop = pf.getDurationOfPeakAt(i);
                
                 // Skip when the duration or the duration of peak is not valid
                if((!RMAConst.isValidValue(tduration)) || 
                   (!RMAConst.isValidValue(tdop)))  continue;

                // Builds the pulse shape: the total span is duration + 1 days, and the ramp before
                // the peak is half of what remains after the peak days, rounded up to midnight.
                // Duration 4 and peak 2 give 7200 minutes, a ramp of 2160 rounded to 2880, the
                // peak from day 2 to day 3 and the end at day 5 after sdate.
                final int duration = (pf.getDurationAt(i)+1) * 1440;
                edate = duration + sdate;
                int dop = pf.getDurationOfPeakAt(i) * 1440; 
                int post = (duration - dop) / 2;
                psdate = post + sdate;
                FILTER_TIME.set(psdate);
                if(FILTER_TIME.minutesSinceMidnight() > 0) {
                    psdate+=(1440-FILTER_TIME.minutesSinceMidnight());
                }
                pedate = psdate + dop - 1440;

				sd.set(sdate);	
				// When the start or window end is not a time in the series, the series is extended
				// with base flow from the year holding the window end (or the year before, if that
				// parse starts after the window end), taking only points after the current last
				// time and not after the window end; the start is then inserted if still absent.
				sdateidx = Arrays.binarySearch(xarray, sdate);
				int fldateidx = Arrays.binarySearch(xarray, flowWindowEnd);
                if((fldateidx < 0) || (sdateidx < 0)) {
                    sdateidx =  -1 * sdateidx - 1;
                    if( (sdateidx >= xarray.length) || (fldateidx < 0)) {
                        // Insert a time
                        HecTime hecflWinEnd = new HecTime();
                        hecflWinEnd.set(flowWindowEnd);
                        int theYear = hecflWinEnd.year(); 
                        double[][] exData = null;
                        exData = parseBaseFlow(theYear);
                        //check data,  wraps
                        if(exData[0][0] > flowWindowEnd){
                            exData = parseBaseFlow(theYear-1);
                        }
                        HecTime time1 = new HecTime();
                        time1.set((int)exData[0][0]);
                        exData=interpolateMissingTimes(exData, false);
                        HecTime time2 = new HecTime();
                        time2.set(flowWindowEnd);
                        for (int ii = 0; ii < exData[0].length; ii++) {
                            if ((exData[0][ii] <= flowWindowEnd) &&
                                exData[0][ii] > xarray[xarray.length - 1]) {
                                xarray = PulsinatorConstants.insertValue(xarray, xarray.length, exData[0][ii]);
                                yarray = PulsinatorConstants.insertValue(yarray, yarray.length, exData[1][ii]);
                            }
                        }
                        sdateidx = Arrays.binarySearch(xarray, sdate);
                        if (sdateidx < 0) {
                            sdateidx = -1 * sdateidx - 1;
                            xarray = PulsinatorConstants.insertValue(xarray, sdateidx, sdate);
                            // Negative infinity marks an inserted point whose value is filled in
                            // from its neighbours below.
                            yarray = PulsinatorConstants.insertValue(yarray, sdateidx, Double.NEGATIVE_INFINITY);
                        }
                    }
                }
				double value = 0;
                // An inserted start point takes the value interpolated between its neighbours; at
                // either edge it takes the neighbour's value when the base flow is stepped and 0
                // otherwise.
                if (yarray[sdateidx] == Double.NEGATIVE_INFINITY) {
                    if (sdateidx - 1 < 0 && sdateidx + 1 >= yarray.length) {
                        value = 0;
                    } else if (sdateidx - 1 < 0) {
                        if (baseflow != null && baseflow.isStepped()) {
                            value = yarray[sdateidx+1];
                        } else {
                            value = 0;
                        }
                    } else if (sdateidx + 1 >= yarray.length) {
                        if (baseflow != null && baseflow.isStepped()) {
                            value = yarray[sdateidx-1];
                        } else {
                            value = 0;
                        }
                    }else{
                        value = RmaMath.linearInterpolate(xarray[sdateidx-1], yarray[sdateidx-1], xarray[sdateidx+1], yarray[sdateidx+1], sdate);
                    }
                    yarray[sdateidx] = value;
                }

                HecTime time1 = new HecTime();
                time1.set(edate);
				// The end point is found or inserted the same way.
				edateidx = Arrays.binarySearch(xarray, edate);
				if (edateidx < 0) {
					edateidx = -1*edateidx-1;
					xarray = PulsinatorConstants.insertValue(xarray, edateidx, edate);
					yarray = PulsinatorConstants.insertValue(yarray, edateidx, Double.NEGATIVE_INFINITY); //use -INF to indicate its not stepped to be overwritten later
				}

                // Now remove any thing in between sdate insertion and edate insertion
                int numValuesToRemove = (edateidx - sdateidx - 1);
                // Clears the old points strictly between start and end: with start at index 10 and
                // end at 15, indexes 11 to 14 go and the end moves to 11.
                xarray = PulsinatorConstants.removeElements(xarray, sdateidx + 1, numValuesToRemove);
                yarray = PulsinatorConstants.removeElements(yarray, sdateidx + 1, numValuesToRemove);
                //adjust the end index by the chunk we just removed.
                edateidx -= numValuesToRemove;
                
                // Resolves a newly inserted end point the same way as the start.
                if (yarray[edateidx] == Double.NEGATIVE_INFINITY) {
                    if (edateidx - 1 < 0 && edateidx + 1 >= yarray.length) {
                        value = 0;
                    } else if (edateidx - 1 < 0) {
                        if (baseflow != null && baseflow.isStepped()) {
                            value = yarray[edateidx + 1];
                        } else {
                            value = 0;
                        }

                    } else if (edateidx + 1 >= yarray.length) {
                        if (baseflow != null && baseflow.isStepped()) {
                            value = yarray[edateidx - 1];
                        } else {
                            value = 0;
                        }
                    } else {
                        value = RmaMath.linearInterpolate(xarray[edateidx - 1], yarray[edateidx - 1], xarray[edateidx + 1], yarray[edateidx + 1], edate);
                    }
                    yarray[edateidx] = value;
                }

				// check if the peak values have been set
				if(sdate == psdate) {
					// With no ramp before the peak the start point itself takes the peak value;
					// otherwise a peak-start point is inserted right after the start.
					yarray[sdateidx] = pf.getPeakAt(i);
				}else{
					// since sdate and psdate != lead psdate with peak;
					edateidx++;	
					xarray = PulsinatorConstants.insertValue(xarray, sdateidx + 1, psdate);
					yarray = PulsinatorConstants.insertValue(yarray, sdateidx + 1, pf.getPeakAt(i));
				}
				
				// A peak lasting more than one day also gets a peak-end point, unless it coincides
				// with the end; the daily linear fill afterwards turns these corner points into
				// straight ramps.
				if(pedate > psdate) {
					if(edate == pedate) {
						yarray[edateidx] = pf.getPeakAt(i);					
					}else{
						xarray = PulsinatorConstants.insertValue(xarray, sdateidx + 2, pedate);
						yarray = PulsinatorConstants.insertValue(yarray, sdateidx + 2, pf.getPeakAt(i));
					}
				}
			}
			data[0] = xarray;
			data[1] = yarray;
            data = interpolateMissingTimes(data, true);

            // When the last time is outside the active state, remove the values
            // past the flow window end (but not before the last base flow day)
            if( !getState().isActive( (int)data[0][data[0].length-1])) {
                // When the last time is outside the active state, points after the window end plus
                // one day are dropped, but never before the base curve's last time.
                int i = data[0].length - 1;
                flowWindowEnd+= 1440;
                if(flowWindowEnd < lastDay) flowWindowEnd = (int) lastDay;
                for (; data[0][i] > flowWindowEnd; i--);
                int numValuesToRemove = (data[0].length - 1) - i;
                if(numValuesToRemove > 0) {
                    data[0] = PulsinatorConstants.removeElements(data[0], i+1, numValuesToRemove);
                    data[1] = PulsinatorConstants.removeElements(data[1], i+1, numValuesToRemove);
                }
            }
		}
	}
	
	/**
	 * Flows, markers, band flows and marker containers are copied; _state is shared, every
	 * listener is added to the copy as well, and _stateIndex keeps its initial value in the copy.
	 */
	public StateReference copy()
	{
		StateReference duplicate = new StateReference(_parent);
		duplicate._parent = _parent;
		duplicate._state = _state;
		duplicate._stateName = _stateName;
		duplicate._stateDefinedBy = _stateDefinedBy;
		
		duplicate._volumeTracking = _volumeTracking;
		duplicate._upperBVolumeTracking = _upperBVolumeTracking;
		duplicate._lowerBVolumeTracking = _lowerBVolumeTracking;
		
		duplicate._timeSeriesVolume = _timeSeriesVolume;
		
		PropertyChangeListener[] listeners = _changeSupport.getPropertyChangeListeners();
		
		for(int i =0; listeners != null && i < listeners.length; i++){
			duplicate._changeSupport.addPropertyChangeListener(listeners[i]);
		}
		duplicate._baseFlow = _baseFlow.copy();
		Flow flow;
		for (int i = 0; i < _flowList.size(); i++) {
			flow = (Flow) _flowList.get(i);
			duplicate._flowList.add(flow.copy());
		}
		AxisMarkers markers;
		for(int i = 0; i < _stateMarkerList.size(); i++) {
			markers = (AxisMarkers)_stateMarkerList.get(i);
			duplicate._stateMarkerList.add(markers.copy());
		}

		 duplicate._multiYearTraceMarkers = (MultiYearTraceMarkerContainer)_multiYearTraceMarkers.copyMarker();
		 duplicate._multiYearTraceMarkers.setSystem(duplicate._parent);
		 duplicate._quantilePlotMarkers = (QuantilePlotMarkerContainer)_quantilePlotMarkers.copyMarker();
		 duplicate._quantilePlotMarkers.setSystem(duplicate._parent);

		 duplicate._upperBandFlow = this._upperBandFlow.copy();
		 duplicate._lowerBandFlow = this._lowerBandFlow.copy();
		 // The copied band flows report to the duplicate, not to this object.
		 duplicate._upperBandFlow.addObserver(duplicate);
		 duplicate._lowerBandFlow.addObserver(duplicate);

		return duplicate;
	}
	
	/**
	 * Returns the first flow whose name equals flowName, or null for a null name or no match.
	 */
	public Flow getFlow(String flowName)
	{
		if(flowName == null) return null;
		Flow f;
		for(int i = 0; i < _flowList.size(); i++) {
			f = (Flow)_flowList.get(i);
			if(flowName.equals(f.getName())) return f;
		}
		return null;
	}
	
	/**
	 * For each entry whose name matches f's name, removes f itself from the list, stops listening
	 * to it, marks this object modified and fires FLOW_DELETED with the matched entry, then both
	 * band change events so band plots are rebuilt.
	 */
	public void deleteFlow(Flow f)
	{
		if(f == null) return;
		Flow df;
		for(int i = 0; i< _flowList.size(); i++) {
			df = (Flow)_flowList.get(i);
			if((df == null)|| (!df.getName().equals(f.getName()))) continue;
			_flowList.remove(f);
			f.removePropertyChanageListener(this);
			setModified(true);
			_changeSupport.firePropertyChange(FLOW_DELETED, df, null);
			_changeSupport.firePropertyChange(UPPER_BAND_FLOW_CHANGED, null, _upperBandFlow);
			_changeSupport.firePropertyChange(LOWER_BAND_FLOW_CHANGED, null, _lowerBandFlow); 
		}
	}
	
	/**
	 * Null is ignored; the same flow can be added more than once. This object listens to the flow
	 * so its changes reach propertyChange.
	 */
	public void addFlow(Flow f)
    {
        if (f != null) {
            _flowList.add(f);
            f.addPropertyChanageListener(this);
            setModified(true);
            _changeSupport.firePropertyChange(FLOW_ADDED, null, f);
        }
    }
	
	public List<Flow> getFlowList()
    {
        return _flowList;
    }
	
	public Baseflow getBaseFlow()
    {
        return _baseFlow;
    }
	
	/**
	 * Null is replaced by an empty base flow; the band change events follow because the band
	 * series are built on the base flow.
	 */
	public void setBaseFlow(Baseflow flow)
    {
        if (flow == null) {
            flow = new Baseflow();
        }
       
        _baseFlow = flow;
        setModified(true);
        _changeSupport.firePropertyChange(BASE_FLOW_CHANGED, null, _baseFlow);
        _changeSupport.firePropertyChange(UPPER_BAND_FLOW_CHANGED, null, _upperBandFlow);
        _changeSupport.firePropertyChange(LOWER_BAND_FLOW_CHANGED, null, _lowerBandFlow); 
    }
	
	/**
	 * Return the index of this State Reference in the StateManager.
	 * @return int - index in the StateManager's State list.
	 */
	public int getStateIndex(){ return _stateIndex; }
	
	/**
	 * Returns the cached state if set. Otherwise looks it up in the project's state manager by
	 * type and name, or name alone when the type is unknown, then by index; a hit fills in
	 * whichever of name, index and type were not used. Null when any link from owning system to
	 * state manager is missing.
	 */
	public State getState()
	{
		if(_state != null) return _state;
		if(_stateName == null && _stateIndex == Integer.MIN_VALUE) return null;
		
		if(this._parent == null) return null;
		PulseManager pm = _parent.getPulseManager();
		if(pm == null) return null;
		Project prj = pm.getProject();
		if(prj == null) return null;
		StateManager sm = prj.getStateManager();
		if(sm==null) return null;
		
		// Look the state up by name, falling back to the index
		if(_stateDefinedBy == null || _stateDefinedBy.length()==0) _state = sm.getState(_stateName);
		else _state = sm.getState(_stateDefinedBy, _stateName);
		if(_state == null) {
			_state = sm.getState(_stateIndex);
			if(_state != null) {
				_stateName = _state.getName();
				_stateDefinedBy = _state.getStateType()==0?"DEFINED_BY_YEAR":"DEFINED_BY_SCRIPT";
			}
		} else {
			_stateIndex = _state.getIndex();
			_stateDefinedBy = _state.getStateType()==0?"DEFINED_BY_YEAR":"DEFINED_BY_SCRIPT";
		}
		return _state;
	}

	/**
	 * Hooked to updates from Band Flow objects. These are observables that will actually
	 * proxy events from listenables.
	 * @param o Observable instance of BandFlow
	 * @param obj unused observer context object.
	 */
	public void update(Observable o, Object obj) {
		// setChanged marks this Observable as changed before the band event is fired; other
		// Observables go to the superclass.
		if (o instanceof BandFlow) {
			setChanged();
			if (o == _upperBandFlow) {
				_changeSupport.firePropertyChange(UPPER_BAND_FLOW_CHANGED, null, _upperBandFlow);
			} else if (o == _lowerBandFlow) {
				_changeSupport.firePropertyChange(LOWER_BAND_FLOW_CHANGED, null, _lowerBandFlow);
			}
		} else {
			super.update(o, obj);
		}
	}
	/**
	 * Clears the cache so the next getState looks the state up again by type, name or index.
	 */
	public void resetStateReference(){ _state = null;}
	
	/**
	 * A null state clears the name and type and sets the index back to Integer.MIN_VALUE.
	 */
	public void setState(State s) {
		_state = s;
		_stateName = s!= null ? s.getName():null;
		_stateIndex = s!=null ? s.getIndex() : Integer.MIN_VALUE;
		_stateDefinedBy = s != null ? (s.getStateType() == 0 ? "DEFINED_BY_YEAR":"DEFINED_BY_SCRIPT") : null;
	}
	
	public String getStateName() { return _stateName; }


	/**
	 * Writes the fields as indented key=value lines between StateRefBegin and StateRefEnd, then
	 * the base flow rows, each flow's own block, and the upper and lower band blocks one indent
	 * deeper; marks the object unmodified afterwards. readData reads the same keys back.
	 */
	public void writeData(BufferedWriter writer) throws IOException {

	    String tab = TabManager.getIndent();
	    RMAIO.fout(writer, tab + STATE_REF_BEGIN);
	    tab = TabManager.increaseIndent();
	    RMAIO.fout(writer, tab + STATE_INDEX + DELIM + _stateIndex);
	    RMAIO.fout(writer, tab + STATE_NAME + DELIM + _stateName);
	    RMAIO.fout(writer, tab + STATE_VOLTRK + DELIM + _volumeTracking);
	    RMAIO.fout(writer, tab + STATE_UPPER_VOLTRK + DELIM + _upperBVolumeTracking);
	    RMAIO.fout(writer, tab + STATE_LOWER_VOLTRK + DELIM + _lowerBVolumeTracking);
	    RMAIO.fout(writer, tab + TIME_SERIES_VOLUME + DELIM + _timeSeriesVolume);
	    RMAIO.fout(writer, tab + STATE_DEFINED_BY + DELIM + _stateDefinedBy);
	    RMAIO.writeMultiLineString(writer, tab + BASEFLOW_DESC + DELIM, _baseFlow.getDescription());
	    String value; 
	    value = _baseFlow.isLinear() ? "linear" : "stepped";
	    RMAIO.fout(writer, tab + BASEFLOW_LINE_TYPE + DELIM + value);

	    for (int i = 0; i < _baseFlow.size(); i++) {
	        RMAIO.fout(writer, tab + BASEFLOW + DELIM + _baseFlow.rowToString(i));
	    }

	    Flow f;
	    for (int i = 0; i < _flowList.size(); i++) {
	        f = (Flow) _flowList.get(i);
	        f.writeData(writer);
	    }
	    RMAIO.fout(writer, tab + "UpperBoundBegin");
	    TabManager.increaseIndent();
	    _upperBandFlow.writeData(writer);
	    TabManager.decreaseIndent();
	    RMAIO.fout(writer, tab + "UpperBoundEnd");
	    RMAIO.fout(writer, tab + "LowerBoundBegin");
	    TabManager.increaseIndent();
	    _lowerBandFlow.writeData(writer);
	    TabManager.decreaseIndent();
	    RMAIO.fout(writer, tab + "LowerBoundEnd");
	    tab = TabManager.decreaseIndent();
	    RMAIO.fout(writer, tab + STATE_REF_END);
	    setModified(false);
	}
	  
	/**
	 * Reads key=value lines until StateRefEnd or the end of the stream, returning true either way.
	 * Base flow rows are appended to the current base flow and description lines joined with line
	 * breaks; the description and unmodified flag are set in finally, even when reading fails.
	 */
	public boolean readData(BufferedReader reader) throws IOException {

	    String line = null;
	    String type;
	    String param;
	    String description = "";
	    StringBuffer bfDescription = new StringBuffer();
	    AxisMarkers marker;
	    int markerContainerIdx = 0;
	    ThumbnailMarkerContainer container;

	    // MarkerContainerBegin blocks are handed out in order: the first to the multi-year trace
	    // markers, the second to the quantile plot markers; a third or later block is not read by
	    // any container.
	    List markerContainers = new ArrayList();
	    markerContainers.add(_multiYearTraceMarkers);
	    markerContainers.add(_quantilePlotMarkers);
	    try {
	        while ((line = reader.readLine()) != null) {
	            line = line.trim();
	            if(STATE_REF_END.equalsIgnoreCase(line))
	                return true;
	            type = RMAIO.getType(line, DELIM);
	            param = RMAIO.getParam(line, DELIM);
	            if(STATE_NAME.equalsIgnoreCase(type)) {
	                _stateName = param.trim();
	                continue;
	            }
	            if(STATE_INDEX.equalsIgnoreCase(type)) {
	                _stateIndex = RMAIO.parseInt(param, Integer.MIN_VALUE);
	                continue;
	            }
	            if(STATE_VOLTRK.equalsIgnoreCase(type)) {
	                _volumeTracking = RMAIO.parseDouble(param, 0);
	                continue;
	            }
	            if(STATE_UPPER_VOLTRK.equalsIgnoreCase(type)) {
	                _upperBVolumeTracking = RMAIO.parseDouble(param, 0);
	                continue;
	            }
	            if(STATE_LOWER_VOLTRK.equalsIgnoreCase(type)) {
	                _lowerBVolumeTracking = RMAIO.parseDouble(param, 0);
	                continue;
	            }
	            if(TIME_SERIES_VOLUME.equalsIgnoreCase(type)) {
	                _timeSeriesVolume = RMAIO.parseDouble(param, 0);
	                continue;
	            }
	            if(STATE_DEFINED_BY.equalsIgnoreCase(type)) {
	                _stateDefinedBy = param.trim();
	                continue;
	            }
	            if(BASEFLOW_LINE_TYPE.equalsIgnoreCase(type)) {
                    if(param != null && "stepped".equalsIgnoreCase(param.trim())) {
                        _baseFlow.setStepped();
                    } else {
                        _baseFlow.setLinear();
                    }
	                continue;
	            }
	            if(BASEFLOW.equalsIgnoreCase(type)) {
	                _baseFlow.parseRowToString(param);
	                continue;
	            }
	            if(BASEFLOW_DESC.equalsIgnoreCase(type)) {
	                if(bfDescription.length() > 0) { 
	                    bfDescription.append("\n");
	                }
	                bfDescription.append(param);
	                continue;
	            }
	            if("Flow Begin".equalsIgnoreCase(type)) {
	                Flow f=new Flow();
	                f.readData(reader);
	                // Read flows are listened to just as added ones are.
	                f.addPropertyChanageListener(this);
	                _flowList.add(f);
	                continue;
	            }
               if("MarkerBegin".equalsIgnoreCase(type)) {
                   marker=new AxisMarkers();
                   marker.readData(reader);
                   _stateMarkerList.add(marker);
                   continue;
               }
               if("MarkerContainerBegin".equalsIgnoreCase(type)) {
                   if (markerContainerIdx < markerContainers.size()) {
                       container = (ThumbnailMarkerContainer) markerContainers.get(markerContainerIdx);
                       container.readData(reader);
                       markerContainerIdx++;
                   }
                   continue;
               }
	            if("UpperBoundBegin".equalsIgnoreCase(type)) {
	                // Band values are cleared before reading so a block replaces rather than
	                // extends them.
	                _upperBandFlow.clearValues();
	                _upperBandFlow.readData(reader);
	                continue;
	            }
	            if("LowerBoundBegin".equalsIgnoreCase(type)) {
	                _lowerBandFlow.clearValues();
	                _lowerBandFlow.readData(reader);
	            }
	        }
	        return true;
	    } finally {
	        _baseFlow.setDescription(bfDescription.toString());
	        setModified(false);
	    }
	}
	/**
	 * Sets the specific Band Flow object that will be associated with this
	 * StateReference.
	 * @param bandFlow BandFlow instance, new Upper BandFlow object.
	 */
	public void setUpperBandFlow( BandFlow bandFlow) {
		// Null is ignored. The observer registration moves from the old band flow to the new one
		// before the change event fires.
		if ( bandFlow == null) {
			return;
		}
		_upperBandFlow.deleteObserver( this);
		_upperBandFlow = bandFlow;
		_upperBandFlow.addObserver( this);
		_changeSupport.firePropertyChange(UPPER_BAND_FLOW_CHANGED, null, _upperBandFlow);
	}
	/**
	 * Gets the specific Band Flow object that will be associated with this
	 * StateReference.
	 * @return BandFlow - upper BandFlow object.
	 */
	public BandFlow getUpperBandFlow() { return _upperBandFlow; }
	/**
	 * Sets the specific Band Flow object that will be associated with this
	 * StateReference.
	 * @param bandFlow BandFlow instance, new lower BandFlow object.
	 */
	public void setLowerBandFlow( BandFlow bandFlow) {
		// Null is ignored; the observer registration moves to the new lower band flow as for the
		// upper one.
		if ( bandFlow == null) {
			return;
		}
		_lowerBandFlow.deleteObserver( this);
		_lowerBandFlow = bandFlow;
		_lowerBandFlow.addObserver( this);
		_changeSupport.firePropertyChange(LOWER_BAND_FLOW_CHANGED, null, _lowerBandFlow);
	}
	/**
	 * Gets the specific Band Flow object that will be associated with this
	 * StateReference.
	 * @return BandFlow - lower BandFlow object.
	 */
	public BandFlow getLowerBandFlow() { return _lowerBandFlow; }

	/**
	 * The state's name, or an empty string when no state resolves; the DSS export uses it as the B
	 * part.
	 */
	public String toString()
	{
		State st = getState();
		if(st == null) return "";
		
		return st.getName();
	}

	/**
	 * Registering a PulseFlowPlotObject removes every current listener and adds them back after
	 * it, so it comes first in listener order; other listeners are simply appended.
	 */
	public void addPropertyChanageListener(PropertyChangeListener listener)
	{
		// pulse flow plot objects are put first in the listener order
		if(listener instanceof PulseFlowPlotObject) {
			PropertyChangeListener[] listeners = _changeSupport.getPropertyChangeListeners();
			for(PropertyChangeListener aListener:listeners) {
				_changeSupport.removePropertyChangeListener(aListener);
			}
			_changeSupport.addPropertyChangeListener(listener);
			for(PropertyChangeListener aListener:listeners) {
				_changeSupport.addPropertyChangeListener(aListener);
			}
		}else{
			_changeSupport.addPropertyChangeListener(listener);
		}
	}
	
	public void addPropertyChanageListener(String propertyName, PropertyChangeListener listener)
	{
		_changeSupport.addPropertyChangeListener(propertyName, listener);		
	}

	public void removePropertyChanageListener(String propertyName, PropertyChangeListener listener)
	{
		_changeSupport.removePropertyChangeListener(propertyName, listener);
	}
    
    public void removePropertyChanageListener(PropertyChangeListener listener)
    {
        _changeSupport.removePropertyChangeListener(listener);
    }

	/**
	 * Modified when this object or any of its flows is.
	 */
	public boolean isModified()
	{
		if(super.isModified()) return true;
		Flow f;
		for(int i = 0; i < _flowList.size(); i++) {
			f = (Flow) _flowList.get(i);
			if(f.isModified()) return true;
		}
		return false;
	}

	/**
	 * Reads _state directly, so the state must already be resolved.
	 */
	public G2dLineProperties getLineProperties() {
		return _state.getLineProperties();
	}
	
	/**
	 * When pulse flows are added, deleted or changed, inform the band flow
	 * listeners that the bands changed.
	 */
    public void propertyChange(PropertyChangeEvent evt) {
        // Flow additions, deletions and new pulses change the band series, so both band change
        // events are fired.
        if (evt.getPropertyName().equals("New Pulse Flow")
            ||FLOW_DELETED.equalsIgnoreCase(evt.getPropertyName())
            || FLOW_ADDED.equalsIgnoreCase(evt.getPropertyName())) {
            _changeSupport.firePropertyChange(UPPER_BAND_FLOW_CHANGED, null, _upperBandFlow);
            _changeSupport.firePropertyChange(LOWER_BAND_FLOW_CHANGED, null, _lowerBandFlow);
        }
    }

    /**
     * Null without an owning system; otherwise the project's type definition for the system's type
     * name, with the default flow type as fallback.
     */
    public TypeDefinition getTypeDefinition() {
        if (_parent == null) {
            return null;
        }
        String typeName = _parent.getTypeName();
        return getProject().getTypeDefinitionManager().
            find(new TypeDefinitionNameQuery(typeName), TypeDefinitionManager.DEFAULT_FLOW_TYPE);
    }
    
    /**
     * Orders [start, end] pairs by start only; ties compare equal and the ascending flag is not
     * read.
     */
    private class MethodCompare extends Compare{
        public MethodCompare(){};
        public int compare(Object objA, Object objB, boolean ascending) {
            int[] iA = (int[]) objA;
            int[] iB = (int[]) objB;
            if (iA[0] < iB[0]) {
                return -1;
            } else if (iA[0] > iB[0]) {
                return 1;
            }
            return 0;
        }
    }
}//END: StateReference
