/* Stand-in for the outside class hec.gfx2d.G2dData (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.WorldRect;

import java.util.Observable;

/**
 * Observable plot data. Subclasses hold the values; observers (glyphs) are told of changes with
 * "reset data" (new extents) or "update data" (same extents).
 */
public class G2dData extends Observable implements G2dObject
{
	protected WorldRect bounds;
	private String _name;
	private int _yParameterId = -1;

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

	public String getYAxisName()
	{
		return "YAXIS";
	}

	/**
	 * No default y range is ever set in this program.
	 */
	public double getDefaultMaxYValue()
	{
		return 0;
	}

	public double getDefaultMinYValue()
	{
		return 0;
	}

	public boolean hasDefaultMaxYValue()
	{
		return false;
	}

	public boolean hasDefaultMinYValue()
	{
		return false;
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

	/**
	 * @return the message observers get when the data is replaced
	 */
	public String getDataResetType()
	{
		return "reset data";
	}

	/**
	 * @return r widened to take in the point x, y; a new rectangle at the point when r is null
	 */
	static WorldRect include(WorldRect r, double x, double y)
	{
		if (r == null)
		{
			return new WorldRect(x, y, x, y);
		}
		r.w = Math.min(r.w, x);
		r.e = Math.max(r.e, x);
		r.s = Math.min(r.s, y);
		r.n = Math.max(r.n, y);
		return r;
	}
}
