/* Stand-in for the outside class hec.gfx2d.PlotLayout (library not available): only the members this program calls. */
package hec.gfx2d;

/**
 * Layout description of a popup plot; this program only passes it through.
 */
public class PlotLayout
{
}
