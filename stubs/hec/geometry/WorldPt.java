/* Stand-in for the outside class hec.geometry.WorldPt (library not available): only the members this program calls. */
package hec.geometry;

/**
 * A point in world coordinates: e = x (time in minutes), n = y (data value).
 */
public class WorldPt
{
	public double e;
	public double n;

	public WorldPt()
	{
	}

	public WorldPt(double e, double n)
	{
		this.e = e;
		this.n = n;
	}
}
