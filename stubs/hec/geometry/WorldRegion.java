/* Stand-in for the outside class hec.geometry.WorldRegion (library not available): only the members this program calls. */
package hec.geometry;

import java.util.List;
import java.util.Vector;

/**
 * A closed polygon in world coordinates; pts holds WorldPt elements, the last equal to the first.
 */
public class WorldRegion
{
	public List pts = new Vector();

	public WorldRegion()
	{
	}
}
