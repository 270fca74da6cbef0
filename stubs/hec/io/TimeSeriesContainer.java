/* Stand-in for the outside class hec.io.TimeSeriesContainer (library not available): only the members this program calls. */
package hec.io;

import hec.heclib.util.HecTimeArray;

import java.util.Arrays;

/** A time series: times (int minutes, ascending) and values, with its record description. */
public class TimeSeriesContainer implements Cloneable
{
	public int[] times;
	public double[] values;
	public int numberValues;
	public int startTime;
	public int endTime;
	public int interval;
	public String fullName;
	public String fileName;
	public String parameter;
	public String units;
	public String type;
	public String location;
	public String watershed;
	public String version;

	public void set(double[] values, long[] minutes)
	{
		set(values, Arrays.stream(minutes).mapToInt(m -> (int)m).toArray());
	}

	public void set(double[] values, HecTimeArray times)
	{
		set(values, times.getIntArray());
	}

	private void set(double[] values, int[] times)
	{
		this.values = values;
		this.times = times;
		numberValues = times.length;
		startTime = numberValues > 0 ? times[0] : 0;
		endTime = numberValues > 0 ? times[numberValues - 1] : 0;
	}

	public double[] getValues()
	{
		return values;
	}

	public long[] getMinutesLong()
	{
		return times == null ? null : Arrays.stream(times).asLongStream().toArray();
	}

	public String getFullName()
	{
		return fullName;
	}

	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}

	public String getUnits()
	{
		return units;
	}

	public void setUnits(String units)
	{
		this.units = units;
	}

	/** shallow copy */
	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}
}
