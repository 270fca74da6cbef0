/* Stand-in for the outside class hec.geometry.Scale (library not available): only the members this program calls. */
package hec.geometry;

import hec.data.DataSetException;
import hec.data.Parameter;
import hec.data.Units;
import hec.heclib.util.HecTime;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

/**
 * World/pixel transform of one viewport. Axis 0 is the x (time) axis, axis 1 the y (value) axis.
 * x maps actMin..actMax of axis 0 to pixels 0..width-1, y maps actMax..actMin of axis 1 to pixels
 * 0..height-1 (size given by computeScaling). World y values are in data units; the y axis holds
 * display units, and n2y/y2n pass values through covertUnitSystems. Region extents (data units,
 * grown from glyph bounds) set both axes' limits and zoom them to the full range.
 */
public class Scale implements IScale
{
	private final String _name;
	private final Axis[] _axes = {new Axis(), new Axis()};
	private int _width = 1;
	private int _height = 1;
	private WorldRect _extents;
	private int _parameterXId = -1;
	private int _parameterYId = -1;
	private int _dataUnitSystem;
	private int _displayUnitSystem;
	private TimeZone _displayTimeZone;
	private int _gmtOffset;
	private double _rowWeight = 1;
	private final Vector _modelVariables = new Vector();
	private final Map<Integer, Double> _scaleFactors = new HashMap<>();

	public Scale(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	public Axis getAxis(int axis)
	{
		return _axes[axis];
	}

	public void setAxis(Axis ax, int axis)
	{
		_axes[axis] = ax;
	}

	public void setParameterId(int paramId, int axis)
	{
		if (axis == 0)
		{
			_parameterXId = paramId;
		}
		else
		{
			_parameterYId = paramId;
		}
	}

	public int getParameterXId()
	{
		return _parameterXId;
	}

	public int getParameterYId()
	{
		return _parameterYId;
	}

	/**
	 * Sets the pixel size of the drawing area.
	 */
	public void computeScaling(Dimension size)
	{
		_width = Math.max(1, size.width);
		_height = Math.max(1, size.height);
	}

	public int e2x(double e)
	{
		Axis a = getAxis(0);
		return toPixel((e - a.getActMin()) / span(a) * Math.max(1, _width - 1));
	}

	public double x2e(int x)
	{
		Axis a = getAxis(0);
		return a.getActMin() + x * span(a) / Math.max(1, _width - 1);
	}

	public int n2y(double n)
	{
		Axis a = getAxis(1);
		double v = toDisplay(n);
		return toPixel((a.getActMax() - v) / span(a) * Math.max(1, _height - 1));
	}

	public double y2n(int y)
	{
		Axis a = getAxis(1);
		double v = (a.getActMax() - y * span(a) / Math.max(1, _height - 1)) / scaleFactor();
		return covertUnitSystems(getDisplayUnitSystem(), getDataUnitSystem(), getParameterYId(), v);
	}

	/**
	 * Converts a value between unit systems (1 English, 2 metric). Identity when either system is
	 * 0, both are equal, there is no parameter or the value is not a number.
	 */
	public double covertUnitSystems(int fromUS, int toUS, int paramId, double value)
	{
		if (fromUS == 0 || toUS == 0 || fromUS == toUS || paramId == -1 || !Double.isFinite(value))
		{
			return value;
		}
		try
		{
			return Units.convertUnits(value, paramId, fromUS, toUS);
		}
		catch (DataSetException e)
		{
			return value;
		}
	}

	public int getDataUnitSystem()
	{
		return _dataUnitSystem;
	}

	public void setDataUnitSystem(int unitSystem)
	{
		_dataUnitSystem = unitSystem;
	}

	public int getDisplayUnitSystem()
	{
		return _displayUnitSystem;
	}

	/**
	 * Sets the display unit system (0 = show data units) and converts the y axis to it.
	 */
	public void setDisplayUnitSystem(int unitSystem)
	{
		int from = _displayUnitSystem == 0 ? _dataUnitSystem : _displayUnitSystem;
		int to = unitSystem == 0 ? _dataUnitSystem : unitSystem;
		_displayUnitSystem = unitSystem;
		if (from != to)
		{
			Axis a = getAxis(1);
			int p = getParameterYId();
			double actMin = covertUnitSystems(from, to, p, a.getActMin());
			double actMax = covertUnitSystems(from, to, p, a.getActMax());
			a.setMinMax(covertUnitSystems(from, to, p, a.getMin()), covertUnitSystems(from, to, p, a.getMax()));
			a.zoomIn(actMin, actMax);
		}
	}

	public String getDisplayUnitsString(int unitSystem)
	{
		try
		{
			return Parameter.getUnitsStringForSystem(Parameter.getParamString(getParameterYId()), unitSystem);
		}
		catch (RuntimeException e)
		{
			return "";
		}
	}

	/**
	 * Factor applied to displayed values of the given parameter.
	 */
	public void setDisplayScaleFactor(int paramId, double factor)
	{
		_scaleFactors.put(paramId, factor);
	}

	public TimeZone getDisplayTimeZone()
	{
		return _displayTimeZone;
	}

	public void setDisplayTimeZone(TimeZone zone)
	{
		_displayTimeZone = zone;
	}

	public int getGmtOffset()
	{
		return _gmtOffset;
	}

	/**
	 * @param offset hours the data times are ahead of GMT
	 */
	public void setGmtOffset(int offset)
	{
		_gmtOffset = offset;
	}

	/**
	 * Shifts a data time to the display time zone (no change without a display time zone).
	 */
	public void convertDataTime(HecTime time)
	{
		if (_displayTimeZone != null)
		{
			time.add(_displayTimeZone.getRawOffset() / 60000 - _gmtOffset * 60);
		}
	}

	public Vector getModelVariables()
	{
		return _modelVariables;
	}

	public double getRowWeight()
	{
		return _rowWeight;
	}

	public void setRowWeight(double rowWeight)
	{
		_rowWeight = rowWeight;
	}

	/**
	 * Forgets the extents; the next growRegionExtents starts afresh.
	 */
	public void invalidateRegionExtents()
	{
		_extents = null;
	}

	public void clearRegionExtents()
	{
		_extents = null;
	}

	public void setRegionExtents(WorldRect rc)
	{
		_extents = null;
		growRegionExtents(rc);
	}

	/**
	 * Widens the extents by rc (edges that are not numbers are skipped), then sets each axis that
	 * has both edges to the extents and zooms it to the full range.
	 */
	public void growRegionExtents(WorldRect rc)
	{
		if (rc == null)
		{
			return;
		}
		if (_extents == null)
		{
			_extents = new WorldRect(Double.NaN, Double.NaN, Double.NaN, Double.NaN);
		}
		_extents.w = grow(_extents.w, rc.w, true);
		_extents.e = grow(_extents.e, rc.e, false);
		_extents.s = grow(_extents.s, rc.s, true);
		_extents.n = grow(_extents.n, rc.n, false);
		if (valid(_extents.w) && valid(_extents.e))
		{
			setLimits(getAxis(0), _extents.w, _extents.e);
		}
		if (valid(_extents.s) && valid(_extents.n))
		{
			setLimits(getAxis(1), toDisplay(_extents.s), toDisplay(_extents.n));
		}
	}

	private double toDisplay(double n)
	{
		return covertUnitSystems(getDataUnitSystem(), getDisplayUnitSystem(), getParameterYId(), n) * scaleFactor();
	}

	private double scaleFactor()
	{
		return _scaleFactors.getOrDefault(getParameterYId(), 1.0);
	}

	private static void setLimits(Axis a, double min, double max)
	{
		if (min == max)
		{
			double d = min == 0 ? 1 : Math.abs(min) * 0.1;
			min -= d;
			max += d;
		}
		a.setMinMax(Math.min(min, max), Math.max(min, max));
		a.zoomIn(Math.min(min, max), Math.max(min, max));
	}

	private static double grow(double old, double v, boolean lower)
	{
		if (!valid(v))
		{
			return old;
		}
		if (!valid(old))
		{
			return v;
		}
		return lower ? Math.min(old, v) : Math.max(old, v);
	}

	private static boolean valid(double v)
	{
		return Double.isFinite(v) && v != Integer.MIN_VALUE;
	}

	private static double span(Axis a)
	{
		double d = a.getActMax() - a.getActMin();
		return d == 0 ? 1 : d;
	}

	/**
	 * Rounds to a pixel; values beyond the int range (infinities) saturate.
	 */
	private static int toPixel(double v)
	{
		return (int) Math.floor(v + 0.5);
	}
}
