/* Stand-in for the outside class rma.util.FillPatternFactory (library not available): only the members this program calls. */
package rma.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * Hatch paints on a transparent 8x8 tile: 1 horizontal, 2 vertical, 3 diagonal "/", 4 diagonal
 * "\", 5 cross, 6 diagonal cross, 7 dots. 0 and other values give the plain colour.
 */
public class FillPatternFactory
{
	private static final int SIZE = 8;

	private FillPatternFactory()
	{
	}

	public static Paint createFillPattern(int pattern, Color color)
	{
		if (pattern < 1 || pattern > 7)
		{
			return color;
		}
		BufferedImage tile = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = tile.createGraphics();
		g.setColor(color);
		int m = SIZE - 1;
		switch (pattern)
		{
			case 1:
				g.drawLine(0, 0, m, 0);
				break;
			case 2:
				g.drawLine(0, 0, 0, m);
				break;
			case 3:
				g.drawLine(0, m, m, 0);
				break;
			case 4:
				g.drawLine(0, 0, m, m);
				break;
			case 5:
				g.drawLine(0, 0, m, 0);
				g.drawLine(0, 0, 0, m);
				break;
			case 6:
				g.drawLine(0, m, m, 0);
				g.drawLine(0, 0, m, m);
				break;
			default:
				g.fillRect(0, 0, 2, 2);
				break;
		}
		g.dispose();
		return new TexturePaint(tile, new Rectangle(0, 0, SIZE, SIZE));
	}
}
