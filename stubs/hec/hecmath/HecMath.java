/* Stand-in for the outside class hec.hecmath.HecMath (library not available): only the members this program calls. */
package hec.hecmath;

import hec.io.TimeSeriesContainer;

/** Math on a data set. */
public abstract class HecMath
{
	public abstract void setData(TimeSeriesContainer tsc) throws HecMathException;

	/** @return a copy of the data (a TimeSeriesContainer) */
	public abstract Object getData() throws HecMathException;

	public abstract HecMath transformTimeSeries(String interval, String offset, String function) throws HecMathException;

	/** @return the record pathname of the data */
	public abstract String getPath();
}
