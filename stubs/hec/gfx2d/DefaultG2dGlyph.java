/* Stand-in for the outside class hec.gfx2d.DefaultG2dGlyph (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.LocalPt;
import hec.geometry.Scale;

/**
 * Glyph of objects that have no glyph mapping; the base of the program's own glyphs.
 */
public class DefaultG2dGlyph extends G2dGlyph
{
	public DefaultG2dGlyph(Viewport viewport, G2dObject obj, Scale scale)
	{
		super(viewport, obj, scale);
	}

	/**
	 * Calls createPopupMenu before the line's menu is shown.
	 */
	public boolean objectPopupMenu(LocalPt pt, int modifiers)
	{
		if (!isVisible() || _line == null || !_line.contains(pt))
		{
			return false;
		}
		createPopupMenu();
		return super.objectPopupMenu(pt, modifiers);
	}

	/**
	 * Hook run before the line's popup menu is built and shown.
	 */
	protected void createPopupMenu()
	{
	}
}
