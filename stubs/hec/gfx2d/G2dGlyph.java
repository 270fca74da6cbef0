/* Stand-in for the outside class hec.gfx2d.G2dGlyph (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.geometry.WorldPt;
import hec.geometry.WorldRect;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Draws one G2dObject in a viewport through its G2dLine (created by createG2dLine). Observes the
 * object: on a change the line of a glyph still in its viewport is reloaded from the object's
 * curves, and "reset data" also resets the viewport's data limits (a zoomed axis keeps its zoom).
 */
public class G2dGlyph implements Observer
{
	protected G2dLine _line;
	protected Viewport _viewport;
	protected Scale _scale;
	protected G2dObject _g2dObject;
	protected WorldRect _bounds;
	private boolean _visible = true;

	public G2dGlyph(Viewport viewport, G2dObject obj, Scale scale)
	{
		_viewport = viewport;
		_g2dObject = obj;
		_scale = scale;
		_line = createG2dLine();
		if (_line != null)
		{
			_line._glyph = this;
		}
		if (obj instanceof Observable)
		{
			((Observable) obj).addObserver(this);
		}
		loadLine();
	}

	protected G2dLine createG2dLine()
	{
		return new G2dLine();
	}

	/**
	 * Replaces the line's data by the object's curves.
	 */
	private void loadLine()
	{
		if (_line == null || _g2dObject == null)
		{
			return;
		}
		_line.clearLineData();
		for (int c = 0; c < _g2dObject.getCurveCount(); c++)
		{
			double[] x = _g2dObject.getXValues();
			double[] y = _g2dObject.getYValues(c);
			if (x != null && y != null)
			{
				_line.addLineSegment(x, y, Math.min(x.length, y.length));
			}
		}
	}

	public void update(Observable o, Object arg)
	{
		if (!_viewport.getGlyphVector().contains(this))
		{
			return;
		}
		loadLine();
		if ("reset data".equals(arg))
		{
			_viewport.resetAllDataLimits(true);
		}
		_viewport.repaint();
	}

	public G2dObject getG2dObject()
	{
		return _g2dObject;
	}

	public Viewport getViewport()
	{
		return _viewport;
	}

	public Scale getScale()
	{
		return _scale;
	}

	public G2dLine getLine()
	{
		return _line;
	}

	/**
	 * A glyph has one line holding all curves.
	 */
	public G2dLine getLine(int curve)
	{
		return _line;
	}

	/**
	 * @return the drawing area of the viewport in pixels
	 */
	public Rectangle getVisibleRect()
	{
		return new Rectangle(0, 0, _viewport.getWidth(), _viewport.getHeight());
	}

	public boolean isVisible()
	{
		return _visible;
	}

	public void setLineVisible(boolean visible)
	{
		_visible = visible;
		if (_line != null)
		{
			_line._visible = visible;
		}
	}

	/**
	 * Draws the line unless the glyph or its time series is hidden.
	 */
	public void draw(Graphics g)
	{
		if (!Viewport.isShown(this) || _line == null)
		{
			return;
		}
		_line.drawLine(g, getVisibleRect());
	}

	/**
	 * @return a copy of the object's bounds, also kept in _bounds; null when there are none
	 */
	public WorldRect getBounds()
	{
		_bounds = null;
		WorldRect b = _g2dObject == null ? null : _g2dObject.getBounds();
		if (b != null)
		{
			_bounds = new WorldRect();
			_bounds.init(b);
		}
		return _bounds;
	}

	/**
	 * @return "name [time, value]" of the data point near the mouse, null when not on the line
	 */
	public String getToolTipText(MouseEvent e)
	{
		if (e == null || _line == null)
		{
			return null;
		}
		LocalPt pt = new LocalPt(e.getX(), e.getY());
		WorldPt wp = new WorldPt();
		if (!_line.contains(pt) || _line.getNearestLocation(pt, wp) == Double.NEGATIVE_INFINITY)
		{
			return null;
		}
		return "<html>" + _g2dObject.getName() + "<br>[" + AxisTics.timeString(wp.e) + ", " + valueString(wp.n) + "]</html>";
	}

	/**
	 * A y value of the object in display units, two decimals.
	 */
	String valueString(double n)
	{
		G2dObject obj = _g2dObject;
		if (obj != null && obj.getYParameterId() != -1 && obj.getUnitSystem() != 0 && _scale.getDisplayUnitSystem() != 0)
		{
			n = _scale.covertUnitSystems(obj.getUnitSystem(), _scale.getDisplayUnitSystem(), obj.getYParameterId(), n);
		}
		return new DecimalFormat("#,##0.00").format(n);
	}

	/**
	 * Shows the line's popup menu when pt lies on the line.
	 *
	 * @return true when a menu was shown
	 */
	public boolean objectPopupMenu(LocalPt pt, int modifiers)
	{
		if (!_visible || _line == null || !_line.contains(pt))
		{
			return false;
		}
		_line.showPopup(_viewport, pt.x, pt.y);
		return true;
	}

	public void editLineProperties()
	{
		if (_line != null)
		{
			_line.editProperties();
		}
	}

	public boolean isLegendItemsVisible()
	{
		return true;
	}

	/**
	 * Draws the legend picture of a curve into 0,0..dim.
	 */
	public void drawLegendPict(Graphics g, int curveIndex, Dimension dim)
	{
		G2dLine line = getLine(curveIndex);
		drawLegendPict(g, line == null ? null : line.getProperties(), dim);
	}

	protected void drawLegendPict(Graphics g, G2dLineProperties properties, Dimension dim)
	{
		LegendItemDrawUtilities.drawLegendPict(g, properties, dim, 96);
	}

	/**
	 * @return the styles of the glyph's curves
	 */
	public GlyphProperties getProperties()
	{
		GlyphProperties p = new GlyphProperties();
		if (_line != null)
		{
			p.lineProperties.add(_line.getProperties());
		}
		return p;
	}

	/**
	 * Styles of a glyph: one G2dLineProperties per curve.
	 */
	public static class GlyphProperties
	{
		public List lineProperties = new ArrayList();
	}
}
