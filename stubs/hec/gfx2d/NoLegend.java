/* Stand-in for the outside interface hec.gfx2d.NoLegend (library not available): only the members this program calls. */
package hec.gfx2d;

/**
 * Marks a glyph that adds no legend entry.
 */
public interface NoLegend
{
}
