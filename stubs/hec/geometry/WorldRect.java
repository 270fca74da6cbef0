/* Stand-in for the outside class hec.geometry.WorldRect (library not available): only the members this program calls. */
package hec.geometry;

/**
 * A rectangle in world coordinates: w = min x, e = max x, s = min y, n = max y. An edge of
 * Double.NEGATIVE_INFINITY means no extent in that direction.
 */
public class WorldRect
{
	public double w;
	public double n;
	public double e;
	public double s;

	public WorldRect()
	{
	}

	public WorldRect(double w, double n, double e, double s)
	{
		this.w = w;
		this.n = n;
		this.e = e;
		this.s = s;
	}

	public void init(WorldRect rc)
	{
		w = rc.w;
		n = rc.n;
		e = rc.e;
		s = rc.s;
	}
}
