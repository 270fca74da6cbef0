/* Stand-in for the outside class hec.gfx2d.LocationIndex (library not available): only the members this program calls. */
package hec.gfx2d;

/**
 * Entry of DataTypeFactory's location list, one per style handed out; only their number is used.
 */
public class LocationIndex
{
	public LocationIndex(String location, String parameter, int index)
	{
	}
}
