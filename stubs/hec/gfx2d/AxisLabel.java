/* Stand-in for the outside class hec.gfx2d.AxisLabel (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.Scale;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Title of one axis of a viewport; Y labels read upwards. "%S" in the text shows the display units
 * of the value axis, else of the viewport's scale (or, without those, the units of its first time
 * series that has some).
 */
public class AxisLabel extends JComponent
{
	private final Viewport _viewport;
	private final String _name;
	private String _text = "";

	AxisLabel(Viewport viewport, String name)
	{
		_viewport = viewport;
		_name = name;
	}

	public String getText()
	{
		return _text;
	}

	public void setText(String text)
	{
		_text = text == null ? "" : text;
		revalidate();
		repaint();
	}

	private String displayText()
	{
		if (!_text.contains("%S"))
		{
			return _text;
		}
		Scale s = _viewport.getScale();
		String units = _name.startsWith("Y") ? s.getAxis(1).getUnitsString(s.getDisplayUnitSystem()) : null;
		if (units == null || units.isEmpty())
		{
			units = s.getDisplayUnitsString(s.getDisplayUnitSystem());
		}
		for (Object g : _viewport.getGlyphVector())
		{
			G2dObject obj = ((G2dGlyph) g).getG2dObject();
			if ((units == null || units.isEmpty()) && obj instanceof TimeSeriesDataSet)
			{
				units = ((TimeSeriesDataSet) obj).yunits;
			}
		}
		return _text.replace("%S", units == null ? "" : units);
	}

	public Dimension getPreferredSize()
	{
		if (_text.isEmpty())
		{
			return new Dimension(0, 0);
		}
		FontMetrics fm = getFontMetrics(getFont());
		int w = fm.stringWidth(displayText());
		int h = fm.getHeight() + 4;
		return _name.startsWith("Y") ? new Dimension(h, w) : new Dimension(w, h);
	}

	protected void paintComponent(Graphics g)
	{
		String text = displayText();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setFont(getFont());
		g2.setColor(getForeground());
		FontMetrics fm = g2.getFontMetrics();
		int w = fm.stringWidth(text);
		if (_name.startsWith("Y"))
		{
			g2.rotate(-Math.PI / 2);
			g2.drawString(text, -(getHeight() + w) / 2, 2 + fm.getAscent());
		}
		else
		{
			g2.drawString(text, (getWidth() - w) / 2, 2 + fm.getAscent());
		}
		g2.dispose();
	}
}
