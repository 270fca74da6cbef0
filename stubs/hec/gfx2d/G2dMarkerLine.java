/* Stand-in for the outside class hec.gfx2d.G2dMarkerLine (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.Scale;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * Draws a marker across a rectangle: a horizontal line at y = markerValue (drawOnAxis 1) or a
 * vertical line at x = markerValue (0), and its label on the side of the line where the rectangle
 * has more room.
 */
public class G2dMarkerLine
{
	private static final int GAP = 2;
	private final G2dMarkerProperties _properties;
	private final Scale _scale;
	private Viewport _viewport;

	public G2dMarkerLine(G2dMarkerProperties properties, Scale scale)
	{
		_properties = properties;
		_scale = scale;
	}

	public void setViewport(Viewport viewport)
	{
		_viewport = viewport;
	}

	public void drawLine(Graphics2D g, Rectangle r)
	{
		G2dMarkerProperties p = _properties;
		boolean horizontal = p.drawOnAxis == 1;
		int pos = horizontal ? _scale.n2y(p.markerValue) : _scale.e2x(p.markerValue);
		if (p.drawLine)
		{
			Stroke old = g.getStroke();
			g.setColor(p.lineColor);
			g.setStroke(G2dLineProperties.stroke(p.lineWidth, p.lineStylePattern));
			if (horizontal)
			{
				g.drawLine(r.x, pos, r.x + r.width, pos);
			}
			else
			{
				g.drawLine(pos, r.y, pos, r.y + r.height);
			}
			g.setStroke(old);
		}
		if (!p.drawLabel || p.labelText == null || p.labelText.isEmpty())
		{
			return;
		}
		Font font = g.getFont();
		g.setFont(font.deriveFont((float) p.labelFontSize));
		g.setColor(p.labelColor != null ? p.labelColor : p.lineColor);
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(p.labelText);
		if (horizontal)
		{
			int x = r.x + GAP + p.labelAlignment * (r.width - w - 2 * GAP) / 2;
			boolean above = pos - r.y > r.y + r.height - pos;
			int y = above ? pos - GAP - fm.getDescent() : pos + GAP + fm.getAscent();
			Gfx2dDrawUtil.drawString(_viewport, g, p.labelText, x, y);
		}
		else
		{
			// text reads upwards along the line
			int y = r.y + r.height - GAP - p.labelAlignment * (r.height - w - 2 * GAP) / 2;
			boolean left = pos - r.x > r.x + r.width - pos;
			int x = left ? pos - GAP - fm.getDescent() : pos + GAP + fm.getAscent();
			AffineTransform old = g.getTransform();
			g.rotate(-Math.PI / 2, x, y);
			Gfx2dDrawUtil.drawString(_viewport, g, p.labelText, x, y);
			g.setTransform(old);
		}
		g.setFont(font);
	}
}
