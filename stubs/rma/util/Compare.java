/* Stand-in for the outside class rma.util.Compare (library not available): only the members this program calls. */
package rma.util;

/**
 * Order used by RMASort.quickSort(List, boolean, Compare): negative when a comes before b, zero
 * when they are equal, positive when a comes after b.
 */
public abstract class Compare
{
	public Compare()
	{
	}

	public abstract int compare(Object a, Object b, boolean ascending);
}
