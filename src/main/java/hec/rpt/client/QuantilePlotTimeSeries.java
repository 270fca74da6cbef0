/*
 * Wraps one time series for a quantile plot and re-dates its values onto a chosen water year. The
 * constructor registers with the project through a WeakPropertyChangeListener wrapping this
 * series. A change of water year start or end, or a call to setWaterYear, runs updateData. That
 * method rotates the inherited _timeSeries arrays in place so they begin at the water year start,
 * then rewrites each time's year so the sequence runs forward from _waterYear. It then resets the
 * plot data and notifies observers with "reset data".
 */
package hec.rpt.client;

import hec.data.Parameter;
import hec.gfx2d.G2dLineProperties;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.model.Project;
import hec.rpt.model.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

/**
 * <p>Description: Extends PulsinatorTimeSeries, provides a time series
 * for plotting into quantile plots.</p>
 *
 */
public class QuantilePlotTimeSeries extends PulsinatorTimeSeries  implements PropertyChangeListener {
    Project     _project = null;
	int         _waterYear;
	G2dLineProperties _lineProperties = null;
    public QuantilePlotTimeSeries(Project proj, int waterYear, TimeSeriesContainer tsc) {
    	super(tsc);
		
		WeakPropertyChangeListener listener = new WeakPropertyChangeListener(this);

		_project = proj;
		_waterYear = waterYear;
		_project.addPropertyChanageListener(listener);
    }

	public G2dLineProperties getStateLineProperties() {
		return null;
	}
	
	public void setStateLineProperties(G2dLineProperties props) {
		_lineProperties = props;
	}

	public void propertyChange(PropertyChangeEvent e) {	
		// Property names are compared ignoring case; any other project change is ignored.
		if ("NewWaterYearStart".equalsIgnoreCase(e.getPropertyName()) || "NewWaterYearEnd".equalsIgnoreCase(e.getPropertyName()) || "NewWaterYear".equalsIgnoreCase(e.getPropertyName()))   {  
			updateData();
		}
	}  /*  ****************************************************************************   */
	
	public int getWaterYear() {
		return _waterYear;
	}
    
	public void setWaterYear(int waterYear) {
		_waterYear = waterYear;
		updateData();
	}
	/**
	 * Scratch time shared by every updateData call to rewrite each point's year.
	 */
	HecTime FILTER_TIME = new HecTime();
	private void updateData() {
		HecTime startTime = _project.getWaterYearStart();
		HecTime endTime = _project.getWaterYearEnd();
		startTime = PulsinatorConstants.setYear(startTime, _waterYear - 1);
		endTime = PulsinatorConstants.setYear(endTime, _waterYear);
		if ((endTime.value() - startTime.value()) > 525600) {
			endTime = PulsinatorConstants.setYear(endTime, _waterYear - 1);
		}
		int year = _waterYear;
		int lastValue = -1;
		int[]    tempTime = new int[_timeSeries.times.length];
		double[] tempValues = new double[_timeSeries.values.length];
		System.arraycopy(_timeSeries.times, 0, tempTime, 0, _timeSeries.times.length);
		System.arraycopy(_timeSeries.values, 0, tempValues, 0, _timeSeries.values.length);
		
		
		// First search one day past the water year start; if no time matches,
		// step the start ahead a year at a time until one is found.
		int waterYearStartMinutes = startTime.value();
		// Arrays.binarySearch needs the times sorted ascending. The first probe is exactly one day
		// (1440 minutes) past the start; each later probe moves the start one year on and looks
		// for the start time itself.
		int index = Arrays.binarySearch(tempTime, waterYearStartMinutes + 1440);
		while (index < 0) {
			startTime = PulsinatorConstants.setYear(startTime, startTime.year() + 1);
			index = Arrays.binarySearch(tempTime, startTime.value());
		}
		// Rotate the data so it begins at the found index
		System.arraycopy(tempTime, index, _timeSeries.times, 0, tempTime.length - index);
		System.arraycopy(tempValues, index, _timeSeries.values, 0, tempValues.length - index);
		System.arraycopy(tempTime, 0, _timeSeries.times, tempTime.length - index, index);
		System.arraycopy(tempValues, 0, _timeSeries.values, tempValues.length - index, index);
		
		year = _waterYear;
		int previousTime = -1;
		// Each time first gets its year set to year; if that puts it before the previous time, the
		// data have wrapped past the year's end, so year is incremented and the point is re-dated
		// into the next year.
		for (int z=0; z < _timeSeries.times.length; z++) {
			FILTER_TIME.set(_timeSeries.times[z]);
			FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, year);
			_timeSeries.times[z] = FILTER_TIME.value();
			if (_timeSeries.times[z] < previousTime) {
				year++;
				FILTER_TIME.set(_timeSeries.times[z]);
				FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, year);
				_timeSeries.times[z] = FILTER_TIME.value();
			} else { previousTime = _timeSeries.times[z]; }
		}
		
		setData(_timeSeries);
		yunits = null;
		setChanged();
		notifyObservers("reset data");
	}
    
	//Set abstract method for getting Y-label
    public String getYAxisName(){
		return "YAXIS";
	}
	
	//Set abstract method for getting Unit System from project
	public int getUnitSystem(){
		// Reads the unit system from the current project on each call, not from _project.
		return Project.getCurrentProject().getUnitSytem();
	}
    
    //Function to return Parameter ID for Y-axis
    public int getYParameterId(){
        return Parameter.PARAMID_FLOW;
    }

	public boolean equals(Object obj) {
		if (!(obj instanceof MultiYearTimeSeries)) {
			return false;
		}
		return super.equals(obj) && ((MultiYearTimeSeries)obj)._waterYear == _waterYear;
	}
	
	/**
	 * Appends the water year, so a base name X with water year 2005 gives "X 2005".
	 */
	public String getName() {
		return super.getName() + " " + _waterYear;
	}
}
