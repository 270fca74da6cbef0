/* Stand-in for the outside class hec.heclib.util.HecTimeArray (library not available): only the members this program calls. */
package hec.heclib.util;

/** An array of int minute times. */
public class HecTimeArray
{
	private int[] _times;

	public void set(int[] times)
	{
		_times = times;
	}

	public int[] getIntArray()
	{
		return _times;
	}

	public boolean isDefined()
	{
		return _times != null;
	}

	public int numberElements()
	{
		return _times == null ? 0 : _times.length;
	}
}
