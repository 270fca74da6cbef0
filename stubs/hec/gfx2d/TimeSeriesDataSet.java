/* Stand-in for the outside class hec.gfx2d.TimeSeriesDataSet (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.WorldRect;
import hec.io.TimeSeriesContainer;

import java.util.Arrays;

import rma.util.RMAConst;

/**
 * Plot data of one time series: x = times (minutes), y = values of the container.
 */
public class TimeSeriesDataSet extends G2dData
{
	public TimeSeriesContainer _timeSeries;
	/**
	 * Units of the values (the container's), null to let the axis supply them.
	 */
	public String yunits;
	protected int numberValues;
	protected int[] times = new int[0];
	protected double[] ydata = new double[0];
	private boolean _visible = true;

	public TimeSeriesDataSet(TimeSeriesContainer tsc)
	{
		copyData(tsc);
	}

	/**
	 * Replaces the data and tells the observers.
	 */
	public void setData(TimeSeriesContainer tsc)
	{
		copyData(tsc);
		setChanged();
		notifyObservers(getDataResetType());
	}

	private void copyData(TimeSeriesContainer tsc)
	{
		_timeSeries = tsc;
		bounds = null;
		if (tsc == null || tsc.times == null || tsc.values == null)
		{
			numberValues = 0;
			times = new int[0];
			ydata = new double[0];
			return;
		}
		numberValues = Math.min(tsc.times.length, tsc.values.length);
		times = Arrays.copyOf(tsc.times, numberValues);
		ydata = Arrays.copyOf(tsc.values, numberValues);
		yunits = tsc.units;
	}

	public String getName()
	{
		String name = super.getName();
		if (name != null || _timeSeries == null)
		{
			return name;
		}
		if (_timeSeries.location != null && !_timeSeries.location.isEmpty())
		{
			// the parameter tells apart series of one location (e.g. the statistics of a percentile plot)
			boolean param = _timeSeries.parameter != null && !_timeSeries.parameter.isEmpty();
			return param ? _timeSeries.location + " " + _timeSeries.parameter : _timeSeries.location;
		}
		return _timeSeries.fullName;
	}

	public WorldRect getBounds()
	{
		if (bounds == null)
		{
			for (int i = 0; i < numberValues; i++)
			{
				if (RMAConst.isValidValue(times[i]) && RMAConst.isValidValue(ydata[i]))
				{
					bounds = include(bounds, times[i], ydata[i]);
				}
			}
		}
		return bounds;
	}

	public int getCurveCount()
	{
		return 1;
	}

	public double[] getXValues()
	{
		double[] x = new double[numberValues];
		for (int i = 0; i < numberValues; i++)
		{
			x[i] = times[i];
		}
		return x;
	}

	public double[] getYValues(int curve)
	{
		return ydata;
	}

	/**
	 * Hidden data sets are not drawn, copied to popup plots nor listed in the legend.
	 */
	public boolean isVisible()
	{
		return _visible;
	}

	public void setVisible(boolean visible)
	{
		_visible = visible;
	}

	/**
	 * @return true for period data ("PER-AVER", "PER-CUM"), whose values belong to the period
	 *         ending at their time
	 */
	public boolean isEndOfPeriodData()
	{
		return _timeSeries != null && _timeSeries.type != null && _timeSeries.type.toUpperCase().startsWith("PER");
	}
}
