/* Stand-in for the outside class hec.gfx2d.DefaultG2dGlyph (library not available): only the members this program calls. */
package hec.gfx2d;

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
	 * Hook the program's glyphs override (calling this); the popup menu is the line's.
	 */
	protected void createPopupMenu()
	{
	}
}
