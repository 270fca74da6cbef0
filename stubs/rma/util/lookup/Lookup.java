/* Stand-in for the outside class rma.util.lookup.Lookup (library not available): only the members this program calls. */
package rma.util.lookup;

/**
 * A collection of services an object offers; EMPTY offers none.
 */
public class Lookup
{
	public static final Lookup EMPTY = new Lookup();

	protected Lookup()
	{
	}
}
