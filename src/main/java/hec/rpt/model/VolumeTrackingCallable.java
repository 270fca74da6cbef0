package hec.rpt.model;

import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.client.Callback;
import hec.rpt.client.PulsinatorConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rma.util.RMAConst;

/**
 * Computes, for each state reference in the system, the volume of recommended flow and of imported
 * flow over a period, then stores the volume and the percent of recommended to imported.
 */
public class VolumeTrackingCallable implements Callable<Object> {
    
	/**
	 * System here is the model type, so the JDK class is written in full as java.lang.System
	 * below.
	 */
	System _sys;
	HecTime _startTime;
	HecTime _endTime;
	TimeSeriesContainer _importTsc;
	Callback _callback;
	
	//base year for non leap water years and the two candidate base years for leap water years
	static final int BASE_YEAR = 1901;
	static final int BASE_YEAR_L1 = 1903;
	static final int BASE_YEAR_L2 = 1904;
	/**
	 * Set in call: 1904 when the water year starts before day 60, so its February 29 falls in the
	 * start year; otherwise 1903, so February 29 falls in the following year.
	 */
	int BASE_LEAP_YEAR ;

	public VolumeTrackingCallable(System sys, HecTime start, HecTime end, TimeSeriesContainer importTsc) {
		_sys = sys;
		_startTime = start;
		_endTime = end;
		_importTsc = importTsc;
	}
	
	/**
	 * Computes the trace volume percent and time series volume for each state reference
	 */
    @Override
	public Object call() throws Exception {
		Project proj = Project.getCurrentProject();
		HecTime wyStartTmp = proj.getWaterYearStart();
    	int wyStartDay = wyStartTmp.dayOfYear();
    	//if its in the first part of the leap year then use the base leap year that needs to get created, 
    	//if not then its in the second part of the base leap year
	if (wyStartDay < 60)
	{
		BASE_LEAP_YEAR = BASE_YEAR_L2;
	}
	else
	{
		BASE_LEAP_YEAR = BASE_YEAR_L1;
	}
    	
		List<StateReference> stateRefList = _sys.getStates();
		
		Map<StateReference, double[][]> bfMap = new HashMap<StateReference, double[][]>();
		Map<StateReference, Map<Flow, Double>> avPeaksMap = new HashMap<StateReference, Map<Flow, Double>>();
		Map<StateReference, double[][]> bfLeapMap = new HashMap<StateReference, double[][]>();
		Map<StateReference, Map<Flow, Double>> avPeaksLeapMap = new HashMap<StateReference, Map<Flow, Double>>();
		Map<StateReference, Double> qRecom = new HashMap<StateReference, Double>();
		Map<StateReference, Double> qImport = new HashMap<StateReference, Double>();

		for ( StateReference stRef : stateRefList ) {
			double[][] parsedBF = stRef.parseBaseFlow(BASE_YEAR);
			bfMap.put(stRef, stRef.interpolateMissingTimes(parsedBF, false));
			avPeaksMap.put(stRef, new HashMap<Flow, Double>());
			double[][] parsedLeapBF = stRef.parseBaseFlow(BASE_LEAP_YEAR);
			bfLeapMap.put(stRef, stRef.interpolateMissingTimes(parsedLeapBF, false));
			avPeaksLeapMap.put(stRef, new HashMap<Flow, Double>());
			qRecom.put(stRef, 0d);
			qImport.put(stRef, 0d);
		}
		
		//Get the Flow windows for this stateRef.  
		//Create time series with insertFlowValues
		//Remove the base flow and the flows of earlier windows.
		//Find sum of all values for each flow window, average for time span, and put in the avPeaksMap
		//repeat of leap year
		for ( StateReference stRef : stateRefList ) {
			List<Flow> flowList = stRef.getFlowList();
			double[][] baseFlow = bfMap.get(stRef);
			int bfLength = baseFlow[1].length;
			double[][] nextFlow = new double[2][bfLength];
			double[][] maxFlow = new double[2][bfLength];
			java.lang.System.arraycopy(baseFlow[0], 0, maxFlow[0], 0, bfLength);
			java.lang.System.arraycopy(baseFlow[1], 0, maxFlow[1], 0, bfLength);
			// Order matters: each window is measured only above the base flow plus the windows
			// before it, so earlier windows in the list take any overlap.
			for ( Flow f : flowList) {
				java.lang.System.arraycopy(baseFlow[0], 0, nextFlow[0], 0, bfLength);
				java.lang.System.arraycopy(baseFlow[1], 0, nextFlow[1], 0, bfLength);
				stRef.insertFlowValues(nextFlow, f, BASE_YEAR, true);
				nextFlow = stRef.interpolateMissingTimes(nextFlow, true);
				double sumFlows = 0;
				for ( int j=0; j<bfLength; j++) {
					// An unchanged value adds nothing. Where no earlier window ran, the full rise
					// over base flow counts. Otherwise only the part above the accumulated maximum
					// counts, never below zero.
					if ( nextFlow[1][j] == baseFlow[1][j] ) {
						nextFlow[1][j] = 0;
					}
					else if (maxFlow[1][j] == baseFlow[1][j]) {
						//only subtract base flow; no other flow ran
						nextFlow[1][j] = nextFlow[1][j]-maxFlow[1][j];
					}
					else {
						//subtract the maxFlow
						nextFlow[1][j] = Math.max(0, nextFlow[1][j]-maxFlow[1][j]);
					}
					sumFlows += nextFlow[1][j];
					maxFlow[1][j] += nextFlow[1][j];
				}
				HecTime tStart = new HecTime(f.getStartTime()+BASE_YEAR, "0000");
				int flowDayStart = tStart.dayOfYear();
				HecTime tEnd = new HecTime(f.getEndTime()+BASE_YEAR, "0000");
				int flowDayEnd = tEnd.dayOfYear();
				// A window from day 350 to day 10 becomes 350 to 375, averaged over 26 days.
				if ( flowDayEnd < flowDayStart ) {
					//start in one year, end in another year
					flowDayEnd += 365;
				}
				avPeaksMap.get(stRef).put(f, sumFlows/(flowDayEnd-flowDayStart+1));
			}
			
			baseFlow = bfLeapMap.get(stRef);
			bfLength = baseFlow[1].length;
			nextFlow = new double[2][bfLength];
			maxFlow = new double[2][bfLength];
			java.lang.System.arraycopy(baseFlow[0], 0, maxFlow[0], 0, bfLength);
			java.lang.System.arraycopy(baseFlow[1], 0, maxFlow[1], 0, bfLength);
			for ( Flow f : flowList) {
				java.lang.System.arraycopy(baseFlow[0], 0, nextFlow[0], 0, bfLength);
				java.lang.System.arraycopy(baseFlow[1], 0, nextFlow[1], 0, bfLength);
				stRef.insertFlowValues(nextFlow, f, BASE_LEAP_YEAR, true);
				nextFlow = stRef.interpolateMissingTimes(nextFlow, true);
				double sumFlows = 0;
				for ( int j=0; j<bfLength; j++) {
					if ( nextFlow[1][j] == baseFlow[1][j] ) {
						nextFlow[1][j] = 0;
					}
					else if (maxFlow[1][j] == baseFlow[1][j]) {
						//only subtract base flow
						nextFlow[1][j] = nextFlow[1][j]-maxFlow[1][j];
					}
					else {
						nextFlow[1][j] = Math.max(0, nextFlow[1][j]-maxFlow[1][j]);
					}
					sumFlows += nextFlow[1][j];
					maxFlow[1][j] += nextFlow[1][j];
				}
				HecTime tStart = new HecTime(f.getStartTime()+BASE_YEAR_L2, "0000");
				int flowDayStart = tStart.dayOfYear();
				HecTime tEnd = new HecTime(f.getEndTime()+BASE_YEAR_L2, "0000");
				int flowDayEnd = tEnd.dayOfYear();
				if ( flowDayEnd < flowDayStart ) {
					//start in one year, end in another year; the start is dated in a leap year
					flowDayEnd += 366;
				}
				avPeaksLeapMap.get(stRef).put(f, sumFlows/(flowDayEnd-flowDayStart+1));
			}			
		}
		
		// Both ends are moved to end-of-day daily times so that lookups match the daily samples.
		_startTime.showTimeAsBeginningOfDay(false);
		_startTime.adjustToIntervalOffset(1440, 0);
		_endTime.showTimeAsBeginningOfDay(false);
		_endTime.adjustToIntervalOffset(1440, 0);
		double qR = 0;
		double qI = 0;
		java.lang.System.out.println("");
		StringBuilder warning = new StringBuilder();
		HecTime time = new HecTime(_startTime);
		// Steps one day at a time, and the end day is included.
		while (time.lessThanEqualTo(_endTime)) {
			String datStr = time.date(4);
			boolean isLeap = isInLeapWaterYear(time.dayOfYear(), time.year(), wyStartDay );
			HecTime filterTime = new HecTime(time);
			if ( isLeap ) {
				filterTime = PulsinatorConstants.setYear(filterTime, BASE_LEAP_YEAR);
				//check if it falls in the parts of the leap year that have to be
				//moved forward to the next year
				HecTime wyStart = PulsinatorConstants.setYear(wyStartTmp, BASE_LEAP_YEAR);
				//compare against the day after the water year start
				wyStart.addMinutes(1440);
				// Days up to the day after the water year start belong to the later base year.
				// This keeps the base series to one water year spanning two calendar years.
				if(filterTime.lessThan(wyStart)) {
					filterTime = PulsinatorConstants.setYear(filterTime, BASE_LEAP_YEAR+1);
					wyStart.addMinutes(1440);
				}
				for ( StateReference stRef : stateRefList ) {
					if (stRef.getState().isActive(datStr, "2400")) {
						boolean dayDataOK = true;
						List<Flow> activeFlows = stRef.getActivePulseWindows(datStr, "2400");
						double[][] baseFlow = bfLeapMap.get(stRef);
						qR = 0;
						int idxR = Arrays.binarySearch(baseFlow[0], filterTime.value());
						
						if ( idxR < 0 ) {
							dayDataOK = false;
						}
						else {
							qR = qR + baseFlow[1][idxR];
						}
						for (Flow f : activeFlows ) {
							qR = qR + avPeaksLeapMap.get(stRef).get(f);
						}
						// When there is no exact match, the previous sample is used. For times 10,
						// 20 and 30, a search for 25 returns -3, which gives index 1 and the value
						// at 20.
						int idxI = Arrays.binarySearch(_importTsc.times, time.value());
						if ( idxI < 0 ) {
							//use the previous import value
							idxI = -idxI-1;
							idxI = idxI-1;
							if ( idxI < 0 || idxI >= _importTsc.values.length ) {
								dayDataOK = false;
							}
							else {
								qI = _importTsc.values[idxI] ;
							}
						}
						else {
							qI = _importTsc.values[idxI] ;
						}
						// A day with no base flow or no earlier import sample adds to neither
						// total. An invalid import value is left out only of the import total.
						if ( dayDataOK ) {
							qRecom.put(stRef, qRecom.get(stRef)+qR);
							if ( RMAConst.isValidValue(qI) ) {
								qImport.put(stRef, qImport.get(stRef)+qI);
							}
						}
						// Only the first state reference active on a day gets that day's volumes.
						break;
					}
				}
			}
			else {
				filterTime = PulsinatorConstants.setYear(filterTime, BASE_YEAR);
				//check if it falls in the part of the water year that has to be
				//moved forward to the next year
				HecTime wyStart = PulsinatorConstants.setYear(wyStartTmp, BASE_YEAR);
				//compare against the day after the water year start
				wyStart.addMinutes(1440);
				if(filterTime.lessThan(wyStart)) {
					filterTime.addDays(365);
				}
				for ( StateReference stRef : stateRefList ) {
					if (stRef.getState().isActive(datStr, "2400")) {
						boolean dayDataOK = true;
						List<Flow> activeFlows = stRef.getActivePulseWindows(datStr, "2400");
						double[][] baseFlow = bfMap.get(stRef);
						qR = 0;
						int idxR = Arrays.binarySearch(baseFlow[0], filterTime.value());
						if ( idxR < 0 ) {
							dayDataOK = false;
						}
						else {
							qR = qR + baseFlow[1][idxR];
						}
						for (Flow f : activeFlows ) {
							qR = qR + avPeaksMap.get(stRef).get(f);
						}
						int idxI = Arrays.binarySearch(_importTsc.times, time.value());
						if ( idxI < 0 ) {
							//use the previous import value
							idxI = -idxI-1;
							idxI = idxI-1;
							if ( idxI < 0 || idxI >= _importTsc.values.length ) {
								dayDataOK = false;
							}
							else {
								qI = _importTsc.values[idxI] ;
							}
						}
						else {
							qI = _importTsc.values[idxI] ;
						}
						if ( dayDataOK ) {
							qRecom.put(stRef, qRecom.get(stRef)+qR);
							if ( RMAConst.isValidValue(qI) ) {
								qImport.put(stRef, qImport.get(stRef)+qI);
							}
						}
						break;
					}
				}
			}
			time.addDays(1);
		}
		for ( StateReference stRef : stateRefList ) {
			// For example, 50 recommended against 200 imported gives 25. The percent is 0 when the
			// import total is zero or less.
			stRef.setTraceVolumePercent(qImport.get(stRef)>0?(qRecom.get(stRef)*100)/qImport.get(stRef):0.0);
			stRef.setTimeSeriesVolume(qImport.get(stRef));	
		}
		// Called only after every state reference holds its results.
		if (_callback!=null) {
			_callback.finished();
		}
		return null;
	}
	
	/*
	 * Checks if dayOfYear is in a leap year portion of a water year.
	 */
	private boolean isInLeapPartOfWaterYear(int dayOfYear, int wyStartDay) {
		// True for a day after an early start and before day 60. For a start on day 60 or later,
		// true from day 60 up to the day before the start.
		if ( (wyStartDay < dayOfYear && dayOfYear < 60) || (wyStartDay >= 60 && (dayOfYear < wyStartDay && dayOfYear >= 60) ) ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/*
	 * Checks if dayOfYear is in a leap year and part of the water year starting wyStartDay
	 */
	private boolean isInLeapWaterYear(int dayOfYear, int year, int wyStartDay) {
		// The start day itself goes to the else branch, so it counts with the earlier water year.
		if ( wyStartDay < dayOfYear) {
			//water year starts before day 60, so its leap part falls in this calendar year
			if ( wyStartDay < 60 ) {
				return HecTime.isLeap(year);
			}
			return HecTime.isLeap(year+1);
		}
		else {
			//water year starts before day 60, so its leap part fell in the previous calendar year
			if ( wyStartDay < 60 ) {
				return HecTime.isLeap(year-1);
			}
			return HecTime.isLeap(year);
		}		
	}
	
	public void setCallback(Callback callback) {
		_callback = callback;
	}
}
