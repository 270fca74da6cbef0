/* Stand-in for the outside interface hec.gfx2d.G2dViewportEditComponent (library not available): only the members this program calls. */
package hec.gfx2d;

import java.util.List;

/**
 * A component whose glyphs a mouse adapter edits; every Viewport is one.
 */
public interface G2dViewportEditComponent
{
	List getGlyphVector();
}
