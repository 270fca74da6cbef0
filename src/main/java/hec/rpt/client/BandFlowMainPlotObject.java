/*
 * Builds the main plot's band segments from the state reference's upper band flow time series for
 * type 1 or its lower one otherwise. Each run of consecutive valid values becomes one segment, and
 * the matching upper or lower band fill areas are selected.
 */
package hec.rpt.client;

import hec.io.TimeSeriesContainer;
import hec.rpt.model.StateReference;

import java.util.ArrayList;
import java.util.List;

import rma.util.RMAConst;

public class BandFlowMainPlotObject extends BandFlowPlotObject
{
	
	public BandFlowMainPlotObject(hec.rpt.model.System parent, StateReference ref, int bandFlowType)
	{
		super(parent, ref, bandFlowType);
		
	}

	@Override
	protected void createDataArrays()
	{
		_xarray = new double[0][0];
		_yarray = new double[0][0];
		List<List<Double>> xarrays = new ArrayList<List<Double>>();
		List<List<Double>> yarrays = new ArrayList<List<Double>>();

		TimeSeriesContainer tsc = mBandFlowType == 1 ?  mStateReference.getUpperBandFlowTimeSeries() : mStateReference.getLowerBandFlowTimeSeries();	
		
		// With no series or no times, the arrays keep zero segments and no line is drawn.
		if (tsc == null || tsc.times == null) 
		{
			return;
		}
		List<Double> times = null;
		List<Double> values = null;
		for (int i = 0; i < tsc.times.length; i++) 
		{
			int idx = 0;
			// For example, values 5, 6, invalid, 7 at times t1 to t4 give the segments
			// (t1-1440,5),(t1,5),(t2,6) and (t4-1440,7),(t4,7).
			while (i < tsc.values.length && RMAConst.isValidValue(tsc.values[i])) 
			{
				if (idx == 0) 
				{
					times = new ArrayList<Double>();
					values = new ArrayList<Double>();
					//Each run of valid values starts one day (1440 minutes) before its first time
					double d = tsc.times[i]-1440;
					times.add(d);
					values.add(tsc.values[i]);
					
				}
				double d = tsc.times[i];
				times.add(d);
				values.add(tsc.values[i]);
				i++;
				idx++;
			}
			if (times != null && !times.isEmpty()) {
				// Steps back so that the loop's increment lands on the value that ended the run.
				i--;
				xarrays.add(times);
				yarrays.add(values);
				times = null;
				values = null;
			}
		}

		_xarray = new double[xarrays.size()][0];
		_yarray = new double[yarrays.size()][0];
		for (int i = 0; i < _xarray.length; i++) {
			_xarray[i] = new double[xarrays.get(i).size()];
			_yarray[i] = new double[_xarray[i].length];
			for (int j = 0; j < _xarray[i].length; j++) {
				_xarray[i][j] = xarrays.get(i).get(j);
				_yarray[i][j] = yarrays.get(i).get(j);
			}
		}
		this.mFillAreas = mBandFlowType == 1 ? mStateReference.getUpperBandAreas()
				: mStateReference.getLowerBandAreas();

	}

	
	
}
