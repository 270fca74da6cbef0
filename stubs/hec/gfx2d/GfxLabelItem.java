/* Stand-in for the outside class hec.gfx2d.GfxLabelItem (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * A text label placed in a viewport. Its pixel rectangle (getLocalRect) may be moved by the
 * viewport to keep labels from overlapping; draw puts the text in that rectangle.
 */
public class GfxLabelItem
{
	/** Values of the alignment argument: x is the left edge, the right edge or the centre. */
	public static final int LEFT = 0, RIGHT = 1, CENTER = 2;

	private final String _text;
	private final int _x;
	private final int _y;
	private final int _alignment;
	private final int _angle;
	private final Font _font;
	private final Color _color;
	private final Color _background;
	private final Graphics _graphics;
	private Rectangle _rect;

	/**
	 * @param x, y anchor point; y is the text baseline
	 * @param alignment LEFT, RIGHT or CENTER: where x lies on the text
	 * @param angle rotation in degrees, counter-clockwise about the anchor
	 * @param fontScale factor applied to the font size
	 * @param background filled behind the text, or null
	 * @param g graphics used to measure the text
	 */
	public GfxLabelItem(String text, int x, int y, int alignment, int angle, float fontScale, Font font, Color color,
			Color background, Graphics g)
	{
		_text = text;
		_x = x;
		_y = y;
		_alignment = alignment;
		_angle = angle;
		_font = font.deriveFont(font.getSize2D() * fontScale);
		_color = color;
		_background = background;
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
		((Graphics2D) g2).rotate(Math.toRadians(-_angle), _x, _y);
		if (_background != null)
		{
			g2.setColor(_background);
			g2.fillRect(r.x, r.y, r.width, r.height);
		}
		g2.setColor(_color);
		g2.drawString(_text, r.x, r.y + g2.getFontMetrics().getAscent());
		g2.dispose();
	}
}
