/* Stand-in for the outside class hec.gfx2d.G2dPanel (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.Axis;
import hec.geometry.Scale;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * A plot: title above its viewports (created by createViewport, scales by createScale), each with
 * its y axis label and tics on the left, the time axis tics and label below and a legend of its
 * curves. "Open in New Window" copies the plot into a G2dDialog through the popup plot creator.
 */
public class G2dPanel extends JPanel
{
	/** Axis names by the index of getViewportAxis/Label/Tics: 0 bottom, 1 top, 2 left, 3 right. */
	static final String[] AXES = {"X1", "X2", "Y1", "Y2"};

	private final Vector _viewports = new Vector();
	private final JLabel _title = new JLabel("", JLabel.CENTER);
	private final JPanel _plots = new JPanel(new GridLayout(0, 1));
	private boolean _ignorePopupPlotEvents;
	private DefaultPopupPlotCreator _popupPlotCreator = new DefaultPopupPlotCreator();

	public G2dPanel()
	{
		super(new BorderLayout());
		setBackground(Color.white);
		_title.setFont(_title.getFont().deriveFont(Font.BOLD, 14f));
		_plots.setOpaque(false);
		add(_title, BorderLayout.NORTH);
		add(_plots, BorderLayout.CENTER);
		addViewport(createViewport());
	}

	protected Scale createScale(String name)
	{
		return new Scale(name);
	}

	protected Viewport createViewport()
	{
		return new Viewport(this);
	}

	private void addViewport(Viewport v)
	{
		v._panel = this;
		_viewports.add(v);
		JPanel west = new JPanel(new BorderLayout());
		west.add(v.getAxisLabel("Y1"), BorderLayout.WEST);
		west.add(v.getAxisTics("Y1"), BorderLayout.CENTER);
		JPanel south = new JPanel(new BorderLayout());
		south.add(v.getAxisTics("X1"), BorderLayout.NORTH);
		south.add(v.getAxisLabel("X1"), BorderLayout.CENTER);
		south.add(v._legend, BorderLayout.SOUTH);
		JPanel cell = new JPanel(new BorderLayout());
		cell.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 16));
		cell.add(v, BorderLayout.CENTER);
		cell.add(west, BorderLayout.WEST);
		cell.add(south, BorderLayout.SOUTH);
		for (JPanel p : new JPanel[] {west, south, cell})
		{
			p.setOpaque(false);
		}
		_plots.add(cell);
	}

	public Viewport[] getViewports()
	{
		return (Viewport[]) _viewports.toArray(new Viewport[0]);
	}

	public List getViewportVector()
	{
		return _viewports;
	}

	public Scale[] getScales()
	{
		Scale[] scales = new Scale[_viewports.size()];
		for (int i = 0; i < scales.length; i++)
		{
			scales[i] = ((Viewport) _viewports.get(i)).getScale();
		}
		return scales;
	}

	/**
	 * @param axis 0 bottom (time), 1 top, 2 left (values), 3 right
	 */
	public Axis getViewportAxis(Viewport v, int axis)
	{
		return v.getAxis(AXES[axis]);
	}

	public AxisLabel getViewportAxisLabel(Viewport v, int axis)
	{
		return v.getAxisLabel(AXES[axis]);
	}

	public AxisTics getViewportAxisTics(Viewport v, int axis)
	{
		return v.getAxisTics(AXES[axis]);
	}

	/**
	 * @return the objects of the glyphs of all viewports
	 */
	public List getPlotObjects()
	{
		List objects = new ArrayList();
		for (Viewport v : getViewports())
		{
			for (Object g : v.getGlyphVector())
			{
				objects.add(((G2dGlyph) g).getG2dObject());
			}
		}
		return objects;
	}

	/**
	 * Adds the object to the first viewport and zooms to all data.
	 */
	public void addPlotObject(G2dObject obj)
	{
		Viewport v = (Viewport) _viewports.get(0);
		v.addG2dObjects(Collections.singletonList(obj), null);
		v.resetAllDataLimits(false);
		repaint();
	}

	/**
	 * Removes the glyph from its viewport; it stops observing its object.
	 */
	public void removeGlyph(G2dGlyph g)
	{
		for (Viewport v : getViewports())
		{
			if (v.getGlyphVector().remove(g) && g.getG2dObject() instanceof Observable)
			{
				((Observable) g.getG2dObject()).deleteObserver(g);
			}
		}
		repaint();
	}

	public String getTitle()
	{
		return _title.getText();
	}

	public void setTitle(String title)
	{
		_title.setText(title);
	}

	/**
	 * The viewports cache no drawing, so there is nothing to invalidate; callers repaint.
	 */
	public void setDirty()
	{
	}

	public void zoomToAll()
	{
		for (Viewport v : getViewports())
		{
			v.resetAllDataLimits(false);
		}
		repaint();
	}

	public void setPopupPlotCreator(DefaultPopupPlotCreator creator)
	{
		_popupPlotCreator = creator;
	}

	/**
	 * Shows a copy of the plot in its own window, unless popup plot events are ignored or there is
	 * nothing to plot.
	 */
	public void showPopupPlot()
	{
		if (_ignorePopupPlotEvents)
		{
			return;
		}
		G2dDialog dialog = _popupPlotCreator.createPopupPlot(this);
		if (dialog != null)
		{
			dialog.setLocationRelativeTo(this);
			dialog.setVisible(true);
		}
	}

	public boolean ignorePopupPlotEvent()
	{
		return _ignorePopupPlotEvents;
	}

	public void setIgnorePopupPlotEvents(boolean ignore)
	{
		_ignorePopupPlotEvents = ignore;
	}

	/**
	 * @return a new menu filled by addThumbnailMenuItems
	 */
	public JPopupMenu createThumbnailPopupMenu()
	{
		JPopupMenu menu = new JPopupMenu();
		addThumbnailMenuItems(menu);
		return menu;
	}

	protected void addThumbnailMenuItems(Container parent)
	{
		JMenuItem item = new JMenuItem("Open in New Window");
		item.addActionListener(e -> showPopupPlot());
		parent.add(item);
	}
}
