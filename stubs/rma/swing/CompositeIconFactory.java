/* Stand-in for the outside class rma.swing.CompositeIconFactory (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Cuts icons out of an image strip laid out as cells of equal size, numbered left to right.
 */
public class CompositeIconFactory
{
	private final Image _strip;
	private final int _width;
	private final int _height;

	CompositeIconFactory(Image strip, int width, int height)
	{
		_strip = strip;
		_width = width;
		_height = height;
	}

	/**
	 * Returns null when there is no strip or the cell lies outside it.
	 */
	public Icon getIcon(int index)
	{
		if (_strip == null || (index + 1) * _width > _strip.getWidth(null) || _height > _strip.getHeight(null))
		{
			return null;
		}
		BufferedImage cell = new BufferedImage(_width, _height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = cell.getGraphics();
		g.drawImage(_strip, 0, 0, _width, _height, index * _width, 0, (index + 1) * _width, _height, null);
		g.dispose();
		return new ImageIcon(cell);
	}
}
