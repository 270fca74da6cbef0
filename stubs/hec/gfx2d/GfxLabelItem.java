/* Stand-in for the outside class hec.gfx2d.GfxLabelItem (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A text label placed in a viewport. Its pixel rectangle (getLocalRect) may be moved by the
 * viewport to keep labels from overlapping; draw puts the text in that rectangle.
 */
public class GfxLabelItem
{
	/** Values of the alignment argument: x is the right edge or the centre (else the left edge). */
	private static final int RIGHT = 1, CENTER = 2;

	private final String _text;
	private final int _x;
	private final int _y;
	private final int _alignment;
	private final Font _font;
	private final Color _color;
	private final Graphics _graphics;
	private Rectangle _rect;

	/**
	 * @param x, y anchor point; y is the text baseline
	 * @param alignment where x lies on the text
	 * @param angle not used: the program's labels are not rotated (0)
	 * @param fontScale factor applied to the font size
	 * @param background not used: the program's labels have none (null)
	 * @param g graphics used to measure the text
	 */
	public GfxLabelItem(String text, int x, int y, int alignment, int angle, float fontScale, Font font, Color color,
			Color background, Graphics g)
	{
		_text = text;
		_x = x;
		_y = y;
		_alignment = alignment;
		_font = font.deriveFont(font.getSize2D() * fontScale);
		_color = color;
		_graphics = g;
	}

	/**
	 * @return the label's rectangle in pixels (the same object on every call, computed on the first)
	 */
	public Rectangle getLocalRect()
	{
		if (_rect == null)
		{
			FontMetrics fm = _graphics.getFontMetrics(_font);
			int w = fm.stringWidth(_text);
			int x = _alignment == CENTER ? _x - w / 2 : _alignment == RIGHT ? _x - w : _x;
			_rect = new Rectangle(x, _y - fm.getAscent(), w, fm.getAscent() + fm.getDescent());
		}
		return _rect;
	}

	public void draw(Graphics g)
	{
		Rectangle r = getLocalRect();
		Graphics g2 = g.create();
		g2.setFont(_font);
		g2.setColor(_color);
		g2.drawString(_text, r.x, r.y + g2.getFontMetrics().getAscent());
		g2.dispose();
	}
}
