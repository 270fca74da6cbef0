/* Stand-in for the outside class rma.util.Compare (library not available): only the members this program calls. */
package rma.util;

/**
 * Order test used by RMASort.quickSort(List, boolean, Compare): a negative result means a must
 * come after b; zero or positive means a may stay before b.
 */
public abstract class Compare
{
	public Compare()
	{
	}

	public abstract int compare(Object a, Object b, boolean ascending);
}
