/* Stand-in for the outside class hec.gfx2d.Viewport (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.Axis;
import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.geometry.WorldRect;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import rma.swing.RmaJFrame;
import rma.util.RMAConst;

/**
 * Drawing area of a plot: its Scale (axis 0 = x/time, 1 = y), the glyphs drawn in list order,
 * axis labels and tics (laid out by the G2dPanel). The mouse zooms (left drag: rectangle, wheel:
 * factor), right click shows the popup menu of the line under it or of the viewport, a double
 * click opens the plot in its own window. An installed G2dMouseAdapter gets the mouse instead.
 */
public class Viewport extends G2dComponent implements G2dViewportEditComponent
{
	protected JPopupMenu _popupMenu;
	G2dPanel _panel;
	private final Scale _scale;
	private final Vector _glyphs = new Vector();
	private final Map<String, AxisLabel> _labels = new HashMap<>();
	private final Map<String, AxisTics> _tics = new HashMap<>();
	private final List<GfxLabelItem> _labelItems = new ArrayList<>();
	final Legend _legend = new Legend();
	private G2dMouseAdapter _mouseAdapter;
	private final PropertyChangeListener _cursorListener = e -> setCursor(_mouseAdapter.getCursor());
	private Point _dragStart;
	private Rectangle _dragRect;

	public Viewport()
	{
		this(null);
	}

	/**
	 * The scale comes from the panel's createScale.
	 */
	public Viewport(G2dPanel panel)
	{
		_panel = panel;
		String name = "Scale" + (panel == null ? 0 : panel.getViewportVector().size());
		_scale = panel == null ? new Scale(name) : panel.createScale(name);
		for (String n : G2dPanel.AXES)
		{
			_labels.put(n, new AxisLabel(this, n));
			_tics.put(n, new AxisTics(this, n));
		}
		setOpaque(true);
		setBackground(Color.white);
		ToolTipManager.sharedInstance().registerComponent(this);
		MouseHandler h = new MouseHandler();
		addMouseListener(h);
		addMouseMotionListener(h);
		addMouseWheelListener(h);
	}

	public Scale getScale()
	{
		return _scale;
	}

	/**
	 * @param name "X1"/"X2" (the scale's x axis) or "Y1"/"Y2" (its y axis)
	 */
	public Axis getAxis(String name)
	{
		return _scale.getAxis(name.startsWith("X") ? 0 : 1);
	}

	public AxisLabel getAxisLabel(String name)
	{
		return _labels.get(name);
	}

	AxisTics getAxisTics(String name)
	{
		return _tics.get(name);
	}

	/**
	 * @return the live list of G2dGlyphs
	 */
	public Vector getGlyphVector()
	{
		return _glyphs;
	}

	public G2dPanel getG2dPanel()
	{
		return _panel;
	}

	/**
	 * Creates a glyph for each object (G2dGlyphFactory) and gives it the style at the same index
	 * of lineProps (null or missing = the glyph's default style).
	 */
	public void addG2dObjects(List objs, List lineProps)
	{
		for (int i = 0; i < objs.size(); i++)
		{
			G2dObject obj = (G2dObject) objs.get(i);
			if (obj == null)
			{
				continue;
			}
			G2dGlyph glyph = G2dGlyphFactory.createGlyph(this, obj, _scale);
			Object p = lineProps != null && i < lineProps.size() ? lineProps.get(i) : null;
			if (p != null && glyph.getLine() != null)
			{
				glyph.getLine().setProperties((G2dLineProperties) p);
			}
			_glyphs.add(glyph);
		}
		repaint();
	}

	/**
	 * Takes a label to place after all glyphs are drawn, moved up while it overlaps another.
	 */
	public void addGraphLabelItem(GfxLabelItem label)
	{
		_labelItems.add(label);
	}

	/**
	 * The drawing is not cached, so there is nothing to invalidate; callers repaint.
	 */
	public void setDirty()
	{
	}

	public void resetAllDataLimits()
	{
		resetAllDataLimits(false);
	}

	/**
	 * Sets the axis limits to the glyphs' bounds (through resetDataLimits(Scale)) and zooms to
	 * them.
	 *
	 * @param keepZoom true to leave a zoomed axis at its visible range
	 */
	public void resetAllDataLimits(boolean keepZoom)
	{
		syncUnits();
		Axis x = _scale.getAxis(0);
		Axis y = _scale.getAxis(1);
		double[] act = {x.getActMin(), x.getActMax(), y.getActMin(), y.getActMax()};
		boolean xZoomed = act[0] != x.getMin() || act[1] != x.getMax();
		boolean yZoomed = act[2] != y.getMin() || act[3] != y.getMax();
		resetDataLimits(_scale);
		if (keepZoom && xZoomed)
		{
			x.zoomIn(act[0], act[1]);
		}
		if (keepZoom && yZoomed)
		{
			y.zoomIn(act[2], act[3]);
		}
	}

	public void resetDataLimits(Scale scale)
	{
		resetDataLimits(scale, false);
	}

	/**
	 * Recomputes the scale's extents from the bounds of all glyphs (edges that are not valid
	 * values are skipped) and zooms to them; axes without any bound keep their limits.
	 *
	 * @param keepZoom not used: the program always passes false
	 */
	public void resetDataLimits(Scale scale, boolean keepZoom)
	{
		Axis y = scale.getAxis(1);
		scale.invalidateRegionExtents();
		boolean south = false;
		boolean north = false;
		for (Object g : new ArrayList(_glyphs))
		{
			WorldRect b = ((G2dGlyph) g).getBounds();
			if (b != null)
			{
				WorldRect r = new WorldRect(valid(b.w), valid(b.n), valid(b.e), valid(b.s));
				south |= !Double.isNaN(r.s);
				north |= !Double.isNaN(r.n);
				scale.growRegionExtents(r);
			}
		}
		if (south && north)
		{
			// 5% room above and below the data, but not below 0 for data that is not negative
			double pad = (y.getMax() - y.getMin()) * 0.05;
			double lo = y.getMin() >= 0 && y.getMin() < pad ? 0 : y.getMin() - pad;
			y.setMinMax(lo, y.getMax() + pad);
			y.zoomIn(y.getMin(), y.getMax());
		}
	}

	/**
	 * @return v, or NaN (no extent) when it is not a valid value
	 */
	private static double valid(double v)
	{
		return RMAConst.isValidValue(v) ? v : Double.NaN;
	}

	/**
	 * Takes the data unit system and y parameter from the first glyph object that has them, and
	 * the display unit system from the application's setting.
	 */
	private void syncUnits()
	{
		int unitSystem = 0;
		int parameter = -1;
		for (Object g : new ArrayList(_glyphs))
		{
			G2dObject obj = ((G2dGlyph) g).getG2dObject();
			unitSystem = unitSystem == 0 ? obj.getUnitSystem() : unitSystem;
			parameter = parameter == -1 ? obj.getYParameterId() : parameter;
		}
		_scale.setDataUnitSystem(unitSystem);
		_scale.setParameterId(parameter, 1);
		_scale.setDisplayUnitSystem(RmaJFrame.getUnitSystem());
	}

	/**
	 * Widens (factor > 1) or narrows the visible ranges about their centres, within the limits.
	 */
	public void zoomByFactor(double factor)
	{
		for (int i = 0; i < 2; i++)
		{
			Axis a = _scale.getAxis(i);
			double c = (a.getActMin() + a.getActMax()) / 2;
			double h = (a.getActMax() - a.getActMin()) / 2 * factor;
			a.zoomIn(Math.max(a.getMin(), c - h), Math.min(a.getMax(), c + h));
		}
		repaint();
	}

	/**
	 * Dialog for the plot title, the y axis label and the visible y range.
	 */
	public void editProperties()
	{
		Axis y = _scale.getAxis(1);
		DecimalFormat df = new DecimalFormat("0.###");
		JTextField title = new JTextField(_panel == null ? "" : _panel.getTitle(), 20);
		JTextField label = new JTextField(getAxisLabel("Y1").getText());
		JTextField min = new JTextField(df.format(y.getActMin()));
		JTextField max = new JTextField(df.format(y.getActMax()));
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		p.add(new JLabel("Title"));
		p.add(title);
		p.add(new JLabel("Y axis label"));
		p.add(label);
		p.add(new JLabel("Y axis minimum"));
		p.add(min);
		p.add(new JLabel("Y axis maximum"));
		p.add(max);
		if (JOptionPane.showConfirmDialog(this, p, "Plot Properties", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
		{
			return;
		}
		if (_panel != null)
		{
			_panel.setTitle(title.getText());
		}
		getAxisLabel("Y1").setText(label.getText());
		try
		{
			double lo = Double.parseDouble(min.getText().trim());
			double hi = Double.parseDouble(max.getText().trim());
			if (lo < hi)
			{
				y.zoomIn(lo, hi);
			}
		}
		catch (NumberFormatException e)
		{
			// the range stays as it was
		}
		repaint();
	}

	/**
	 * Hands the mouse to a (null: the viewport's own handling).
	 */
	public void setMouseAdapter(G2dMouseAdapter a)
	{
		if (_mouseAdapter != null)
		{
			_mouseAdapter.removePropertyChangeListener(_cursorListener);
		}
		_mouseAdapter = a;
		if (a != null)
		{
			a.addPropertyChangeListener(_cursorListener);
		}
		setCursor(a == null ? null : a.getCursor());
	}

	public G2dMouseAdapter getMouseAdapter()
	{
		return _mouseAdapter;
	}

	/**
	 * Shows the popup menu of the topmost line under pt, or else the viewport's menu (_popupMenu,
	 * built by createPopupMenu when null).
	 */
	public boolean objectPopupMenu(LocalPt pt, int modifiers)
	{
		for (int i = _glyphs.size() - 1; i >= 0; i--)
		{
			G2dGlyph g = (G2dGlyph) _glyphs.get(i);
			if (isShown(g) && g.objectPopupMenu(pt, modifiers))
			{
				return true;
			}
		}
		if (_popupMenu == null)
		{
			createPopupMenu();
		}
		if (_popupMenu == null)
		{
			return false;
		}
		_popupMenu.show(this, pt.x, pt.y);
		return true;
	}

	protected void createPopupMenu()
	{
		_popupMenu = new JPopupMenu();
		JMenuItem item = new JMenuItem("Zoom to All");
		item.addActionListener(e ->
		{
			resetAllDataLimits(false);
			repaint();
		});
		_popupMenu.add(item);
		item = new JMenuItem("Edit Properties");
		item.addActionListener(e -> editProperties());
		_popupMenu.add(item);
		if (_panel != null)
		{
			item = new JMenuItem("Open in New Window");
			item.addActionListener(e -> _panel.showPopupPlot());
			_popupMenu.add(item);
		}
	}

	/**
	 * @return true when g is visible and its data is not a hidden time series
	 */
	static boolean isShown(G2dGlyph g)
	{
		G2dObject obj = g.getG2dObject();
		return g.isVisible() && !(obj instanceof TimeSeriesDataSet && !((TimeSeriesDataSet) obj).isVisible());
	}

	public String getToolTipText(MouseEvent e)
	{
		_scale.computeScaling(getSize());
		for (int i = _glyphs.size() - 1; i >= 0; i--)
		{
			G2dGlyph g = (G2dGlyph) _glyphs.get(i);
			String text = isShown(g) ? g.getToolTipText(e) : null;
			if (text != null)
			{
				return text;
			}
		}
		return null;
	}

	/**
	 * Repaints the axis labels and tics beside the viewport too.
	 */
	public void repaint(long tm, int x, int y, int width, int height)
	{
		Container p = getParent();
		if (p != null)
		{
			p.repaint();
		}
		else
		{
			super.repaint(tm, x, y, width, height);
		}
	}

	protected void paintComponent(Graphics g)
	{
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		_scale.computeScaling(getSize());
		if (_scale.getDisplayUnitSystem() != RmaJFrame.getUnitSystem())
		{
			_scale.setDisplayUnitSystem(RmaJFrame.getUnitSystem());
			repaint();
		}
		_labelItems.clear();
		paintGfx2(g);
		List<Rectangle> placed = new ArrayList<>();
		for (GfxLabelItem label : _labelItems)
		{
			Rectangle r = label.getLocalRect();
			for (int n = 0; n < 20 && placed.stream().anyMatch(r::intersects); n++)
			{
				r.y -= r.height;
			}
			placed.add(r);
			label.draw(g);
		}
		g.setColor(Color.gray);
		if (_dragRect != null)
		{
			g.drawRect(_dragRect.x, _dragRect.y, _dragRect.width, _dragRect.height);
		}
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		if (_legend.getHeight() != _legend.getPreferredSize().height)
		{
			_legend.revalidate();
		}
	}

	/**
	 * Draws each visible glyph on its own copy of g.
	 */
	protected void paintGfx2(Graphics g)
	{
		for (Object o : new ArrayList(_glyphs))
		{
			G2dGlyph glyph = (G2dGlyph) o;
			if (!glyph.isVisible())
			{
				continue;
			}
			Graphics gg = g.create();
			try
			{
				glyph.draw(gg);
			}
			catch (RuntimeException e)
			{
				// one failing glyph must not stop the others from drawing
				e.printStackTrace();
			}
			finally
			{
				gg.dispose();
			}
		}
	}

	private void zoomTo(Rectangle r)
	{
		Axis y = _scale.getAxis(1);
		double lo = y.getActMin();
		double hi = y.getActMax();
		double h = Math.max(1, getHeight() - 1);
		_scale.getAxis(0).zoomIn(_scale.x2e(r.x), _scale.x2e(r.x + r.width));
		y.zoomIn(hi - (r.y + r.height) * (hi - lo) / h, hi - r.y * (hi - lo) / h);
	}

	private class MouseHandler extends MouseAdapter
	{
		/**
		 * @return true when the event went to the installed adapter
		 */
		private boolean toAdapter(MouseEvent e, int id)
		{
			_scale.computeScaling(getSize());
			if (_mouseAdapter == null)
			{
				return false;
			}
			switch (id)
			{
				case MouseEvent.MOUSE_CLICKED:
					_mouseAdapter.mouseClicked(e);
					break;
				case MouseEvent.MOUSE_PRESSED:
					_mouseAdapter.mousePressed(e);
					break;
				case MouseEvent.MOUSE_RELEASED:
					_mouseAdapter.mouseReleased(e);
					break;
				case MouseEvent.MOUSE_ENTERED:
					_mouseAdapter.mouseEntered(e);
					break;
				default:
					_mouseAdapter.mouseMoved(e);
					break;
			}
			return true;
		}

		public void mousePressed(MouseEvent e)
		{
			if (toAdapter(e, MouseEvent.MOUSE_PRESSED))
			{
				return;
			}
			if (e.isPopupTrigger())
			{
				objectPopupMenu(new LocalPt(e.getX(), e.getY()), e.getModifiersEx());
			}
			else if (SwingUtilities.isLeftMouseButton(e))
			{
				_dragStart = e.getPoint();
			}
		}

		public void mouseReleased(MouseEvent e)
		{
			if (toAdapter(e, MouseEvent.MOUSE_RELEASED))
			{
				return;
			}
			if (e.isPopupTrigger())
			{
				objectPopupMenu(new LocalPt(e.getX(), e.getY()), e.getModifiersEx());
			}
			else if (_dragRect != null && _dragRect.width > 4 && _dragRect.height > 4)
			{
				zoomTo(_dragRect);
			}
			_dragStart = null;
			_dragRect = null;
			repaint();
		}

		public void mouseDragged(MouseEvent e)
		{
			if (_mouseAdapter != null || _dragStart == null)
			{
				return;
			}
			_dragRect = new Rectangle(_dragStart);
			_dragRect.add(e.getPoint());
			repaint();
		}

		public void mouseClicked(MouseEvent e)
		{
			if (!toAdapter(e, MouseEvent.MOUSE_CLICKED) && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2
					&& _panel != null && !_panel.ignorePopupPlotEvent())
			{
				_panel.showPopupPlot();
			}
		}

		public void mouseEntered(MouseEvent e)
		{
			toAdapter(e, MouseEvent.MOUSE_ENTERED);
		}

		public void mouseMoved(MouseEvent e)
		{
			toAdapter(e, MouseEvent.MOUSE_MOVED);
		}

		public void mouseWheelMoved(MouseWheelEvent e)
		{
			if (_mouseAdapter == null)
			{
				zoomByFactor(e.getWheelRotation() > 0 ? 1.25 : 0.8);
			}
		}
	}

	/**
	 * Legend of the viewport: picture and name of each glyph with legend items and curve data
	 * (names of hidden curves in gray), in rows. Right click on an item shows its line's popup menu.
	 */
	class Legend extends JComponent
	{
		private final Dimension _pict = new Dimension(25, 16);

		Legend()
		{
			addMouseListener(new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					popup(e);
				}

				public void mouseReleased(MouseEvent e)
				{
					popup(e);
				}
			});
		}

		private void popup(MouseEvent e)
		{
			for (Map.Entry<G2dGlyph, Rectangle> item : layout(getWidth()).entrySet())
			{
				if (e.isPopupTrigger() && item.getValue().contains(e.getPoint()) && item.getKey().getLine() != null)
				{
					item.getKey().getLine().showPopup(this, e.getX(), e.getY());
				}
			}
		}

		private String name(G2dGlyph g)
		{
			return g.getG2dObject().getName() == null ? "" : g.getG2dObject().getName();
		}

		/**
		 * @return the items and their rectangles, in rows of the given width
		 */
		private Map<G2dGlyph, Rectangle> layout(int width)
		{
			FontMetrics fm = getFontMetrics(getFont());
			Map<G2dGlyph, Rectangle> items = new LinkedHashMap<>();
			int x = 0;
			int y = -(_pict.height + 2);
			for (Object o : new ArrayList(_glyphs))
			{
				G2dGlyph g = (G2dGlyph) o;
				if (g instanceof NoLegend || !g.isLegendItemsVisible() || (!isShown(g) && g.isVisible())
						|| g.getLine() == null || g.getLine().getNumLineSegments() == 0)
				{
					continue;
				}
				int w = _pict.width + 4 + fm.stringWidth(name(g)) + 12;
				if (items.isEmpty() || (x > 0 && x + w > width))
				{
					x = 0;
					y += _pict.height + 2;
				}
				items.put(g, new Rectangle(x, y, w, _pict.height));
				x += w;
			}
			return items;
		}

		public Dimension getPreferredSize()
		{
			int rows = 0;
			for (Rectangle r : layout(getWidth() > 0 ? getWidth() : Integer.MAX_VALUE).values())
			{
				rows = r.y / (_pict.height + 2) + 1;
			}
			return new Dimension(0, rows * (_pict.height + 2));
		}

		protected void paintComponent(Graphics g)
		{
			FontMetrics fm = getFontMetrics(getFont());
			g.setFont(getFont());
			for (Map.Entry<G2dGlyph, Rectangle> item : layout(getWidth()).entrySet())
			{
				Rectangle r = item.getValue();
				Graphics gg = g.create(r.x, r.y, _pict.width, _pict.height);
				item.getKey().drawLegendPict(gg, 0, _pict);
				gg.dispose();
				g.setColor(item.getKey().isVisible() ? Color.black : Color.gray);
				g.drawString(name(item.getKey()), r.x + _pict.width + 4, r.y + (_pict.height + fm.getAscent()) / 2 - 1);
			}
		}
	}
}
