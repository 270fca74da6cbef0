/* Stand-in for the outside class hec.gfx2d.Gfx2dDrawUtil (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Text drawing for plot components.
 */
public class Gfx2dDrawUtil
{
	private Gfx2dDrawUtil()
	{
	}

	/**
	 * Draws text with its baseline starting at x, y, anti-aliased.
	 */
	public static void drawString(Viewport viewport, Graphics g, String text, int x, int y)
	{
		if (g instanceof Graphics2D)
		{
			((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		g.drawString(text, x, y);
	}
}
