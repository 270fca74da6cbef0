/* Stand-in for the outside class hec.gfx2d.G2dLine (library not available): only the members this program calls. */
package hec.gfx2d;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.geometry.WorldPt;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import rma.util.RMAConst;

/**
 * The curves of a glyph in world coordinates (x minutes, y data units), drawn with the line
 * properties through the glyph's scale. A step line (step style 1 in the properties) draws each
 * value over the period ending at its time ("EOP", the default) or starting there ("BOP").
 */
public class G2dLine implements ActionListener
{
	private static final int HIT_DISTANCE = 4;

	protected G2dLineProperties _properties;
	protected JPopupMenu _popupMenu;
	protected JMenuItem _nameMenuItem;
	/** Set by the glyph that created this line; gives the scale and viewport. */
	G2dGlyph _glyph;
	boolean _visible = true;
	private final List<double[][]> _segments = new ArrayList<>();
	private final List<WorldPt> _callouts = new ArrayList<>();
	private boolean _calloutsVisible = true;
	private int _periodStepStyle;
	private boolean _clipLineToBounds;

	public G2dLine()
	{
		this(new G2dLineProperties());
	}

	public G2dLine(G2dLineProperties properties)
	{
		_properties = properties;
	}

	public G2dLineProperties getProperties()
	{
		return _properties;
	}

	public void setProperties(G2dLineProperties properties)
	{
		_properties = properties;
	}

	public void copyCurveProperties(G2dLineProperties properties)
	{
		_properties.copyCurveProperties(properties);
	}

	public Color getLineColor()
	{
		return _properties.getLineColor();
	}

	/**
	 * @param style "step" for a step line, anything else for straight segments
	 */
	public void setLineStepStyle(String style)
	{
		_properties._lineStepStyle = "step".equalsIgnoreCase(style) ? 1 : 0;
	}

	/**
	 * @return 0 when a step value belongs to the period ending at its time (vertical, then
	 *         horizontal), 1 when it belongs to the period starting there
	 */
	public int getLineStepStyle()
	{
		return _periodStepStyle;
	}

	/**
	 * @param style "EOP" (end of period) or "BOP" (beginning of period)
	 */
	public void setPeriodStepStyle(String style)
	{
		_periodStepStyle = "BOP".equalsIgnoreCase(style) ? 1 : 0;
	}

	/**
	 * @return width in pixels of one step: the smallest time step of the data, one day without
	 *         data
	 */
	public double getStepInterval()
	{
		Scale s = getScale();
		if (s == null)
		{
			return 0;
		}
		double step = Double.MAX_VALUE;
		for (double[][] seg : _segments)
		{
			for (int i = 1; i < seg[0].length; i++)
			{
				double d = seg[0][i] - seg[0][i - 1];
				if (d > 0 && d < step)
				{
					step = d;
				}
			}
		}
		if (step == Double.MAX_VALUE)
		{
			step = 1440;
		}
		double x0 = s.getAxis(0).getActMin();
		return Math.abs(s.e2x(x0 + step) - s.e2x(x0));
	}

	public void setClipLineToBounds(boolean clip)
	{
		_clipLineToBounds = clip;
	}

	public void clearLineData()
	{
		_segments.clear();
	}

	/**
	 * Adds a curve of the first n points (the arrays are copied).
	 */
	public void addLineSegment(double[] x, double[] y, int n)
	{
		if (x == null || y == null)
		{
			return;
		}
		n = Math.min(n, Math.min(x.length, y.length));
		_segments.add(new double[][] {Arrays.copyOf(x, n), Arrays.copyOf(y, n)});
	}

	public int getNumLineSegments()
	{
		return _segments.size();
	}

	/**
	 * @return {x values, y values} of the segment
	 */
	public double[][] getLineSegmentAt(int i)
	{
		return _segments.get(i);
	}

	/**
	 * World to pixels through the glyph's scale, for count points from start.
	 */
	public void scale(double[] xw, double[] yw, int[] xpix, int[] ypix, int start, int count)
	{
		Scale s = getScale();
		for (int i = start; i < start + count; i++)
		{
			xpix[i] = s.e2x(xw[i]);
			ypix[i] = s.n2y(yw[i]);
		}
	}

	public boolean isVisible()
	{
		return _visible;
	}

	public void drawLine(Graphics g, Rectangle clipRect)
	{
		if (!_visible || getScale() == null)
		{
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		if (_clipLineToBounds && clipRect != null)
		{
			g2.clip(clipRect);
		}
		g2.setColor(getLineColor());
		g2.setStroke(G2dLineProperties.stroke(_properties._lineWidth, _properties._linePattern));
		for (int[][] p : polylines())
		{
			g2.drawPolyline(p[0], p[1], p[0].length);
		}
		if (_properties.isDrawPoints())
		{
			drawPoints(g2);
		}
		if (_calloutsVisible)
		{
			drawCallouts(g2);
		}
		g2.dispose();
	}

	/**
	 * Pixel polylines of the valid points, split where a value is missing; step corners added.
	 */
	private List<int[][]> polylines()
	{
		List<int[][]> out = new ArrayList<>();
		Scale s = getScale();
		boolean step = _properties.getLineStepStyle() != 0;
		for (double[][] seg : _segments)
		{
			double[] x = seg[0];
			double[] y = seg[1];
			int[] px = new int[2 * x.length];
			int[] py = new int[2 * x.length];
			int n = 0;
			for (int i = 0; i <= x.length; i++)
			{
				if (i == x.length || !RMAConst.isValidValue(x[i]) || !RMAConst.isValidValue(y[i]))
				{
					if (n > 0)
					{
						out.add(new int[][] {Arrays.copyOf(px, n), Arrays.copyOf(py, n)});
					}
					n = 0;
					continue;
				}
				int xi = s.e2x(x[i]);
				int yi = s.n2y(y[i]);
				if (n > 0 && step)
				{
					px[n] = _periodStepStyle == 0 ? px[n - 1] : xi;
					py[n] = _periodStepStyle == 0 ? yi : py[n - 1];
					n++;
				}
				px[n] = xi;
				py[n] = yi;
				n++;
			}
		}
		return out;
	}

	/**
	 * Symbols at the data points; with auto skip, points closer than a symbol to the last drawn
	 * one are left out.
	 */
	private void drawPoints(Graphics2D g)
	{
		Scale s = getScale();
		int gap = _properties.isAutoSkipPoints() ? (int) _properties.getSymbolSize() : 0;
		for (double[][] seg : _segments)
		{
			int lastX = Integer.MIN_VALUE;
			for (int i = 0; i < seg[0].length; i++)
			{
				if (!RMAConst.isValidValue(seg[0][i]) || !RMAConst.isValidValue(seg[1][i]))
				{
					continue;
				}
				int x = s.e2x(seg[0][i]);
				if (lastX != Integer.MIN_VALUE && Math.abs(x - lastX) < gap)
				{
					continue;
				}
				LegendItemDrawUtilities.drawSymbol(g, _properties, x, s.n2y(seg[1][i]));
				lastX = x;
			}
		}
	}

	private void drawCallouts(Graphics2D g)
	{
		Scale s = getScale();
		FontMetrics fm = g.getFontMetrics();
		for (WorldPt w : _callouts)
		{
			int x = s.e2x(w.e);
			int y = s.n2y(w.n);
			String text = AxisTics.timeString(w.e) + ", " + _glyph.valueString(w.n);
			Rectangle r = new Rectangle(x + 10, y - 12 - fm.getHeight(), fm.stringWidth(text) + 6, fm.getHeight() + 2);
			g.setColor(getLineColor());
			g.drawLine(x, y, r.x, r.y + r.height);
			g.setColor(Color.white);
			g.fill(r);
			g.setColor(getLineColor());
			g.draw(r);
			g.setColor(Color.black);
			g.drawString(text, r.x + 3, r.y + 1 + fm.getAscent());
		}
	}

	/**
	 * @return true when pt lies on (within a few pixels of) the drawn line
	 */
	public boolean contains(LocalPt pt)
	{
		if (!_visible || getScale() == null)
		{
			return false;
		}
		Geometry geom = toLocalGeometry();
		return geom != null && !geom.isEmpty()
				&& geom.distance(new GeometryFactory().createPoint(new Coordinate(pt.x, pt.y))) <= HIT_DISTANCE;
	}

	/**
	 * Finds the data point nearest to pt.
	 *
	 * @param out receives the point in world coordinates
	 * @return its distance in pixels, Double.NEGATIVE_INFINITY when there is no point
	 */
	public double getNearestLocation(LocalPt pt, WorldPt out)
	{
		Scale s = getScale();
		double best = Double.NEGATIVE_INFINITY;
		for (int k = 0; s != null && k < _segments.size(); k++)
		{
			double[][] seg = _segments.get(k);
			for (int i = 0; i < seg[0].length; i++)
			{
				if (!RMAConst.isValidValue(seg[0][i]) || !RMAConst.isValidValue(seg[1][i]))
				{
					continue;
				}
				double d = Math.hypot(s.e2x(seg[0][i]) - pt.x, s.n2y(seg[1][i]) - pt.y);
				if (best == Double.NEGATIVE_INFINITY || d < best)
				{
					best = d;
					out.e = seg[0][i];
					out.n = seg[1][i];
				}
			}
		}
		return best;
	}

	/**
	 * @return the drawn line in pixel space, used for hit tests
	 */
	protected Geometry toLocalGeometry()
	{
		GeometryFactory gf = new GeometryFactory();
		List<Geometry> parts = new ArrayList<>();
		for (int[][] p : polylines())
		{
			Coordinate[] c = new Coordinate[p[0].length];
			for (int i = 0; i < c.length; i++)
			{
				c[i] = new Coordinate(p[0][i], p[1][i]);
			}
			parts.add(c.length == 1 ? gf.createPoint(c[0]) : gf.createLineString(c));
		}
		return gf.buildGeometry(parts);
	}

	/**
	 * Builds the popup menu (createPopupMenu) and shows it at x, y of c.
	 */
	public void showPopup(Component c, int x, int y)
	{
		createPopupMenu();
		if (_popupMenu != null)
		{
			_popupMenu.show(c, x, y);
		}
	}

	protected void createPopupMenu()
	{
		_popupMenu = new JPopupMenu("Line Properties");
		G2dObject obj = _glyph == null ? null : _glyph.getG2dObject();
		_nameMenuItem = new JMenuItem(obj != null && obj.getName() != null ? obj.getName() : "Line Properties");
		_nameMenuItem.setEnabled(false);
		_popupMenu.add(_nameMenuItem);
		_popupMenu.addSeparator();
		JMenuItem jm = new JMenuItem("Edit Properties");
		jm.setName("EDIT_PROPERTIES");
		jm.addActionListener(this);
		_popupMenu.add(jm);
	}

	/**
	 * Opens the properties dialog for the menu item named "EDIT_PROPERTIES".
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() instanceof Component && "EDIT_PROPERTIES".equals(((Component) e.getSource()).getName()))
		{
			editProperties();
		}
	}

	/**
	 * @return a new, modifiable list of the ActionListeners told when the properties dialog is
	 *         confirmed (after the properties were changed)
	 */
	protected List getOKListeners()
	{
		return new ArrayList();
	}

	/**
	 * Dialog for colour, width, dash style and points of the line; OK writes them into the line
	 * properties, tells the OK listeners and repaints.
	 */
	void editProperties()
	{
		Component parent = _glyph == null ? null : _glyph.getViewport();
		JLabel swatch = new JLabel("        ");
		swatch.setOpaque(true);
		swatch.setBackground(getLineColor());
		JButton choose = new JButton("Choose...");
		choose.addActionListener(e ->
		{
			Color c = JColorChooser.showDialog(choose, "Line Color", swatch.getBackground());
			if (c != null)
			{
				swatch.setBackground(c);
			}
		});
		JSpinner width = new JSpinner(new SpinnerNumberModel(Math.max(0.5, Math.min(10.0, _properties.getLineWidth())), 0.5, 10.0, 0.5));
		JComboBox<String> style = new JComboBox<>(new String[] {"Solid", "Dash", "Dot"});
		float[] pattern = _properties.getLinePattern();
		style.setSelectedIndex(pattern == null ? 0 : Arrays.equals(pattern, G2dLineProperties.DOT_STYLE_PATTERN) ? 2 : 1);
		JCheckBox points = new JCheckBox("Draw points", _properties.isDrawPoints());
		JPanel color = new JPanel();
		color.add(swatch);
		color.add(choose);
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		p.add(new JLabel("Color"));
		p.add(color);
		p.add(new JLabel("Width"));
		p.add(width);
		p.add(new JLabel("Style"));
		p.add(style);
		p.add(new JLabel(""));
		p.add(points);
		if (JOptionPane.showConfirmDialog(parent, p, "Line Properties", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
		{
			return;
		}
		_properties.setLineColor(swatch.getBackground());
		_properties.setLineWidth(((Number) width.getValue()).floatValue());
		int i = style.getSelectedIndex();
		_properties.setLinePattern(i == 0 ? null : i == 1 ? G2dLineProperties.DASH_STYLE_PATTERN : G2dLineProperties.DOT_STYLE_PATTERN);
		_properties.setDrawPoints(points.isSelected());
		ActionEvent ok = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK");
		for (Object l : getOKListeners())
		{
			((ActionListener) l).actionPerformed(ok);
		}
		repaintViewport();
	}

	/**
	 * Pins a callout (time and value) to the data point nearest to pt.
	 */
	public void addCallout(LocalPt pt)
	{
		WorldPt w = new WorldPt();
		if (pt != null && getNearestLocation(pt, w) != Double.NEGATIVE_INFINITY)
		{
			_callouts.add(w);
			_calloutsVisible = true;
			repaintViewport();
		}
	}

	public boolean isCalloutsVisible()
	{
		return _calloutsVisible;
	}

	public void setCalloutsVisible(boolean visible)
	{
		_calloutsVisible = visible;
	}

	public void clearCallouts()
	{
		_callouts.clear();
	}

	private Scale getScale()
	{
		return _glyph == null ? null : _glyph.getScale();
	}

	private void repaintViewport()
	{
		if (_glyph != null)
		{
			_glyph.getViewport().repaint();
		}
	}
}
