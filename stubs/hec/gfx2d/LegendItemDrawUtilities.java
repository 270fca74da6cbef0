/* Stand-in for the outside class hec.gfx2d.LegendItemDrawUtilities (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import rma.util.FillPatternFactory;

/**
 * Legend pictures and point symbols of curves.
 */
public class LegendItemDrawUtilities
{
	private LegendItemDrawUtilities()
	{
	}

	/**
	 * Draws a sample of the curve style into 0,0..d: the fill (if any) as a box, the line across the
	 * middle and a symbol in the centre when points are drawn. Sizes follow dpi (96 = 1:1). Nothing
	 * is drawn for null properties.
	 */
	public static void drawLegendPict(Graphics g, G2dLineProperties p, Dimension d, int dpi)
	{
		if (p == null)
		{
			return;
		}
		Graphics2D g2 = (Graphics2D) g.create();
		float f = dpi / 96f;
		if (p.getFillType() != 0 && p.getFillColor() != null)
		{
			g2.setPaint(FillPatternFactory.createFillPattern(p.getFillPattern(), transparent(p.getFillColor(), p.getFillTransparency())));
			g2.fillRect(1, d.height / 4, d.width - 2, d.height / 2);
		}
		g2.setColor(p.getLineColor());
		g2.setStroke(G2dLineProperties.stroke(p.getLineWidth() * f, p.getLinePattern()));
		g2.drawLine(1, d.height / 2, d.width - 2, d.height / 2);
		if (p.isDrawPoints())
		{
			drawSymbol(g2, p, d.width / 2, d.height / 2);
		}
		g2.dispose();
	}

	/**
	 * Colour with the alpha of a transparency in percent (0 opaque ... 100 invisible).
	 */
	static Color transparent(Color c, int percent)
	{
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() * (100 - percent) / 100);
	}

	/**
	 * Draws the point symbol of p centred on x, y: symbol type modulo 6 chooses square, circle,
	 * triangle, diamond, plus or cross.
	 */
	static void drawSymbol(Graphics2D g, G2dLineProperties p, int x, int y)
	{
		double s = p.getSymbolSize();
		double h = s / 2;
		Shape shape;
		int type = Math.floorMod(p.getSymbolType(), 6);
		switch (type)
		{
			case 1:
				shape = new Ellipse2D.Double(x - h, y - h, s, s);
				break;
			case 2:
				shape = new Polygon(new int[] {x, (int) (x + h), (int) (x - h)}, new int[] {(int) (y - h), (int) (y + h), (int) (y + h)}, 3);
				break;
			case 3:
				shape = AffineTransform.getRotateInstance(Math.PI / 4, x, y).createTransformedShape(new Rectangle2D.Double(x - h, y - h, s, s));
				break;
			case 4:
			case 5:
				Path2D.Double path = new Path2D.Double();
				path.moveTo(x - h, y);
				path.lineTo(x + h, y);
				path.moveTo(x, y - h);
				path.lineTo(x, y + h);
				shape = type == 4 ? path : AffineTransform.getRotateInstance(Math.PI / 4, x, y).createTransformedShape(path);
				break;
			default:
				shape = new Rectangle2D.Double(x - h, y - h, s, s);
				break;
		}
		Stroke old = g.getStroke();
		g.setStroke(new BasicStroke(1f));
		g.setColor(p.getSymbolFillColor());
		g.fill(shape);
		g.setColor(p.getSymbolLineColor());
		g.draw(shape);
		g.setStroke(old);
	}
}
