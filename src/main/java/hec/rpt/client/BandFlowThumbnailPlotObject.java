/*
 * Builds the thumbnail plot's band flow curves for one state reference. It fetches a single water
 * year of upper or lower band flow from the state reference, splits the series into runs of valid
 * values, and stores each run as one curve in _xarray and _yarray. The fill areas come from the
 * same state reference. Water year and band flow property changes rebuild the arrays, clear the
 * cached bounds and notify observers with "reset data".
 */
package hec.rpt.client;

import hec.geometry.WorldRegion;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.model.BandFlow;
import hec.rpt.model.Project;
import hec.rpt.model.StateReference;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAConst;

public class BandFlowThumbnailPlotObject extends BandFlowPlotObject {
	/**
	 * create a new band flow plot object
	 *
	 * @param systemName the owning system
	 * @param stateReference the state reference holding the band flows
	 * @param bandType the band flow type UPPER_BAND_FLOW or LOWER_BAND_FLOW
	 * 
	 */
	public BandFlowThumbnailPlotObject(hec.rpt.model.System systemName, StateReference stateReference, int bandType) {
		super(systemName, stateReference, bandType);		
	}

	/**
     * get all the band fill areas for this object.
     * 
     * @return all the band fill areas for this object
     */
    @Override
    public java.util.List<WorldRegion> getBandFillAreas() {
        return mFillAreas;
    }


	
	@Override
	protected void createDataArrays(){		
	    	// Empty arrays are set first, so an early return below leaves no curves from the
	    	// previous build.
	    	_xarray = new double[0][0];
	    	_yarray = new double[0][0];
	    
	    	List<List<Double>> xarrays = new ArrayList<List<Double>>(); 
	    	List<List<Double>> yarrays = new ArrayList<List<Double>>(); 
	    	
	    	BandFlow bf = (mBandFlowType == UPPER_BAND_FLOW) ? 
					   mStateReference.getUpperBandFlow() : 
					   mStateReference.getLowerBandFlow();
					   
	    	// start on the wateryear start.	    
	    	HecTime waterYearStart =  Project.getCurrentProject().getWaterYearStart();
			// The year passed on is 1901 when the project's water year starts on January 1 and
			// 1902 otherwise; it is used as both start and end, so one water year is fetched.
			int waterYear = 1902;
		    if (waterYearStart.day() == 1 && waterYearStart.month() == 1)
		    {
		    	waterYear = 1901;
		    }

	    	TimeSeriesContainer tsc = mStateReference.getBandFlowTimeSeries(bf, mBandFlowType, waterYear, waterYear, true);
	    	if (tsc == null || tsc.times == null)
	    	{
	    		return;
	    	}
	    	
			List<Double> times = null;
			List<Double> values = null;
			
	    	// One pass of the for loop may consume a whole run of valid values inside the while
	    	// loop. For values 5, 7, missing, 9 at times t0..t3, this yields the curves x =
	    	// {t0-1440, t0, t1}, y = {5, 5, 7} and x = {t3-1440, t3}, y = {9, 9}.
	    	for(int i = 0; i < tsc.times.length; i++)	    		
	    	{
	    		int idx = 0;
	    		
	    		// accumulate good data
	    		while(i < tsc.values.length && RMAConst.isValidValue(tsc.values[i]))	    		
	    		{
	    			if (idx == 0) 
	    			{
	    				times = new ArrayList<Double>();
	    				values = new ArrayList<Double>();
	    				
	    				// segment starts one day (1440 minutes) before the first valid value
	    				double d = tsc.times[i] - 1440;
	    				times.add(d);
	    				values.add(tsc.values[i]);
	    			}
	    			
	    			 double d = tsc.times[i];
	    			 times.add(d);
	    			 values.add(tsc.values[i]);
	    			 i++;
	    			 idx++;
	    		}
	    		if (times != null && !times.isEmpty())
	    		{
	    			// Steps back one so the for loop's increment lands on the invalid value that
	    			// ended the run, rather than skipping past it.
	    			i--;
	    			
	    			xarrays.add(times);
	    			yarrays.add(values);
	    			
	    			times = null;
	    			values = null;
	    		}
	    	}
	    	

	    	// Copies the boxed lists into primitive arrays, one row per run, with x and y rows of
	    	// equal length.
	    	_xarray = new double[xarrays.size()][0];
	    	_yarray = new double[yarrays.size()][0];
	    	
	    	for(int i = 0; i < _xarray.length; i++){
	    		_xarray[i] = new double[xarrays.get(i).size()];
	    		_yarray[i] = new double[_xarray[i].length];
	    		for(int j = 0; j < _xarray[i].length; j++){
	    			_xarray[i][j] = (double) (xarrays.get(i).get(j));
	    			_yarray[i][j] = (double) (yarrays.get(i).get(j));    			
	    		}
	    	}	    	
	    	
	    	// Fill areas are replaced only when a time series was found; after the early return
	    	// the previous list stays.
	    	mFillAreas = (mBandFlowType == UPPER_BAND_FLOW) ? 
	                                    mStateReference.getUpperBandAreas() : 
	                                        mStateReference.getLowerBandAreas();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		
        if(evt.getPropertyName().equals("NewWaterYearEnd") ||
           evt.getPropertyName().equals("NewWaterYearStart") || 
           evt.getPropertyName().equals("NewWaterYear") ||
           evt.getPropertyName().equals("UPPER_BAND_FLOW_CHANGED") ||
           evt.getPropertyName().equals("LOWER_BAND_FLOW_CHANGED") 
           )
        {
            _bounds = null;
            createDataArrays();
            setChanged();
            notifyObservers("reset data"); 
        }
    }
}
