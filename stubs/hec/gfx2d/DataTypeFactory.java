/* Stand-in for the outside class hec.gfx2d.DataTypeFactory (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Hands out line styles for plot objects. The position in the colour cycle is the number of
 * entries in the location list (one LocationIndex per style handed out); reset() clears it. With
 * data type styles the dash pattern changes each time the colours wrap around.
 */
public class DataTypeFactory
{
	private static final Color[] COLORS = {Color.blue, Color.red, new Color(0, 150, 0), Color.magenta,
			new Color(255, 140, 0), new Color(0, 160, 160), new Color(128, 0, 128), new Color(139, 69, 19),
			Color.black};
	private static final float[][] PATTERNS = {null, G2dLineProperties.DASH_STYLE_PATTERN,
			G2dLineProperties.DOT_STYLE_PATTERN};
	private static DataTypeFactory _factory;
	private final List _locationList = new ArrayList();

	public DataTypeFactory()
	{
	}

	public static DataTypeFactory getFactory()
	{
		if (_factory == null)
		{
			_factory = new DataTypeFactory();
		}
		return _factory;
	}

	public static void setFactory(DataTypeFactory factory)
	{
		_factory = factory;
	}

	public List getLineProperties(List g2dObjects)
	{
		return getLineProperties(g2dObjects, true);
	}

	public Vector getLineProperties(List g2dObjects, boolean useDataTypeStyles)
	{
		return getLineProperties(g2dObjects, null, useDataTypeStyles);
	}

	/**
	 * @return one new G2dLineProperties per object, in order
	 */
	public Vector getLineProperties(List g2dObjects, String parameter, boolean useDataTypeStyles)
	{
		Vector styles = new Vector();
		for (Object obj : g2dObjects)
		{
			int i = _locationList.size();
			_locationList.add(new LocationIndex(null, parameter, i));
			G2dLineProperties p = new G2dLineProperties();
			p._lineColor = COLORS[i % COLORS.length];
			if (useDataTypeStyles)
			{
				float[] pattern = PATTERNS[i / COLORS.length % PATTERNS.length];
				p._linePattern = pattern == null ? null : pattern.clone();
			}
			styles.add(p);
		}
		return styles;
	}

	public void reset()
	{
		_locationList.clear();
	}

	public List getLocationList()
	{
		return _locationList;
	}
}
