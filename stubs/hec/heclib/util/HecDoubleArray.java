/* Stand-in for the outside class hec.heclib.util.HecDoubleArray (library not available): only the members this program calls. */
package hec.heclib.util;

/** An array of doubles. */
public class HecDoubleArray
{
	private double[] _values;

	public void set(double[] values)
	{
		_values = values;
	}

	public double[] getDoubleArray()
	{
		return _values;
	}
}
