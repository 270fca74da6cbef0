/* Stand-in for the outside class hec.geometry.Axis (library not available): only the members this program calls. */
package hec.geometry;

/**
 * One axis of a Scale: the full data limits (min, max) and the visible, zoomed range (actMin,
 * actMax). Values of the y axis are in display units.
 */
public class Axis
{
	protected double _min = 0;
	protected double _max = 1;
	protected double _actMin = 0;
	protected double _actMax = 1;
	protected int _numTicLabelLevels = 1;

	public Axis()
	{
	}

	public double getMin()
	{
		return _min;
	}

	public double getMax()
	{
		return _max;
	}

	public double getActMin()
	{
		return _actMin;
	}

	public double getActMax()
	{
		return _actMax;
	}

	/**
	 * Sets the full data limits; the visible range is left as it is.
	 */
	public void setMinMax(double min, double max)
	{
		_min = min;
		_max = max;
	}

	/**
	 * Sets the visible range.
	 */
	public void zoomIn(double min, double max)
	{
		_actMin = min;
		_actMax = max;
	}

	public int getNumTicLabelLevels()
	{
		return _numTicLabelLevels;
	}

	public void setNumTicLabelLevels(int levels)
	{
		_numTicLabelLevels = levels;
	}

	/**
	 * Units text for the given unit system that this axis supplies for "%S" in its label; null
	 * lets the label take the scale's.
	 */
	public String getUnitsString(int unitSystem)
	{
		return null;
	}
}
