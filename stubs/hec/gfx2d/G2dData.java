/* Stand-in for the outside class hec.gfx2d.G2dData (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.WorldRect;

import java.util.Observable;

import rma.util.lookup.Lookup;

/**
 * Observable plot data. Subclasses hold the values; observers (glyphs) are told of changes with
 * "reset data" (new extents) or "update data" (same extents).
 */
public class G2dData extends Observable implements G2dObject
{
	protected WorldRect bounds;
	private String _name;
	private int _yParameterId = -1;
	private double _defaultMax;
	private double _defaultMin;
	private boolean _hasDefaultMax;
	private boolean _hasDefaultMin;

	public G2dData()
	{
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public String toString()
	{
		return getName();
	}

	public WorldRect getBounds()
	{
		return bounds;
	}

	public int getUnitSystem()
	{
		return 0;
	}

	public int getXParameterId()
	{
		return -1;
	}

	public int getYParameterId()
	{
		return _yParameterId;
	}

	public void setYParameterId(int id)
	{
		_yParameterId = id;
	}

	public String getXAxisName()
	{
		return "minutes";
	}

	public String getYAxisName()
	{
		return "YAXIS";
	}

	public int getXAxisType()
	{
		return 1;
	}

	public int getYAxisType()
	{
		return 0;
	}

	public void load()
	{
	}

	public void unload()
	{
	}

	public int getGmtOffset()
	{
		return 0;
	}

	public void setDefaultMaxYValue(double val)
	{
		_defaultMax = val;
		_hasDefaultMax = true;
	}

	public void setDefaultMinYValue(double val)
	{
		_defaultMin = val;
		_hasDefaultMin = true;
	}

	public double getDefaultMaxYValue()
	{
		return _defaultMax;
	}

	public double getDefaultMinYValue()
	{
		return _defaultMin;
	}

	public boolean hasDefaultMaxYValue()
	{
		return _hasDefaultMax;
	}

	public boolean hasDefaultMinYValue()
	{
		return _hasDefaultMin;
	}

	public String getLineStyleName()
	{
		return "";
	}

	public Lookup getLookup()
	{
		return Lookup.EMPTY;
	}

	public int getCurveCount()
	{
		return 0;
	}

	public double[] getXValues()
	{
		return null;
	}

	public double[] getYValues(int curve)
	{
		return null;
	}

	public boolean canSwapXYValues()
	{
		return false;
	}

	public boolean swapXYValues()
	{
		return false;
	}

	public void setSwapXYValues(boolean swap)
	{
	}

	/**
	 * @return the message observers get when the data is replaced
	 */
	public String getDataResetType()
	{
		return "reset data";
	}
}
