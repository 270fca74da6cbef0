/* Stand-in for the outside class hec.geometry.LocalPt (library not available): only the members this program calls. */
package hec.geometry;

/**
 * A point in pixels of a viewport.
 */
public class LocalPt
{
	public int x;
	public int y;

	public LocalPt(int x, int y)
	{
		this.x = x;
		this.y = y;
	}
}
