/* Stand-in for the outside class hec.gfx2d.LocationIndex (library not available): only the members this program calls. */
package hec.gfx2d;

/**
 * Entry of DataTypeFactory's location list: a location/parameter pair and the style index it took.
 */
public class LocationIndex
{
	public final String location;
	public final String parameter;
	public final int index;

	public LocationIndex(String location, String parameter, int index)
	{
		this.location = location;
		this.parameter = parameter;
		this.index = index;
	}
}
