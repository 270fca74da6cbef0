/* Stand-in for the outside class hec.gfx2d.DefaultPopupPlotCreator (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Copies a plot into a G2dDialog: the objects of its visible glyphs with copies of their line
 * styles, title and y axis label; the copy is zoomed to all its data.
 */
public class DefaultPopupPlotCreator
{
	private G2dPanel _panel;

	public DefaultPopupPlotCreator()
	{
	}

	/**
	 * @return the dialog (not yet shown), null when there is nothing to plot
	 */
	public G2dDialog createPopupPlot(G2dPanel plotPanel)
	{
		_panel = plotPanel;
		if (!isValidDataToPlot(plotPanel))
		{
			return null;
		}
		Vector objects = getPlotObjects(plotPanel);
		Vector styles = getLineStyles();
		Frame frame = JOptionPane.getFrameForComponent(plotPanel);
		G2dDialog dialog = createG2dDialog(frame, plotPanel.getTitle(), false, objects, styles);
		G2dPanel copy = dialog.getPlotpanel();
		if (copy == null)
		{
			return dialog;
		}
		copy.setTitle(plotPanel.getTitle());
		Viewport from = plotPanel.getViewports()[0];
		Viewport to = copy.getViewports()[0];
		to.addG2dObjects(objects, styles);
		to.getAxisLabel("Y1").setText(from.getAxisLabel("Y1").getText());
		to.resetAllDataLimits(false);
		return dialog;
	}

	public boolean isValidDataToPlot(G2dPanel plotPanel)
	{
		return !getPlotObjects(plotPanel).isEmpty();
	}

	/**
	 * @return the objects of the shown glyphs of all viewports
	 */
	protected Vector getPlotObjects(G2dPanel plotPanel)
	{
		Vector objects = new Vector();
		for (Viewport v : plotPanel.getViewports())
		{
			for (Object g : v.getGlyphVector())
			{
				if (Viewport.isShown((G2dGlyph) g))
				{
					objects.add(((G2dGlyph) g).getG2dObject());
				}
			}
		}
		return objects;
	}

	/**
	 * @return copies of the line styles of the glyphs getPlotObjects takes, in the same order
	 */
	protected Vector getLineStyles()
	{
		Vector styles = new Vector();
		for (Viewport v : _panel == null ? new Viewport[0] : _panel.getViewports())
		{
			for (Object o : v.getGlyphVector())
			{
				G2dGlyph g = (G2dGlyph) o;
				if (Viewport.isShown(g))
				{
					styles.add(g.getLine() == null ? null : g.getLine().getProperties().clone());
				}
			}
		}
		return styles;
	}

	protected G2dDialog createG2dDialog(Frame frame, String title, boolean modal)
	{
		return new G2dDialog(frame, title, modal);
	}

	protected G2dDialog createG2dDialog(Frame frame, String title, boolean modal, Vector plotObjects, Vector colors)
	{
		return createG2dDialog(frame, title, modal);
	}
}
