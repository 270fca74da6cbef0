/* Stand-in for the outside class rma.util.RMASort (library not available): only the members this program calls. */
package rma.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * In-place sorts (stable merge sorts from the JDK).
 */
public class RMASort
{
	private RMASort()
	{
	}

	/**
	 * Natural order when both elements are Comparable, otherwise the order of their toString()
	 * texts (names, for named objects).
	 */
	@SuppressWarnings("unchecked")
	public static void quickSort(Object[] objects)
	{
		Arrays.sort(objects, (a, b) -> (a instanceof Comparable && b != null && a.getClass() == b.getClass())
				? ((Comparable<Object>) a).compareTo(b) : String.valueOf(a).compareTo(String.valueOf(b)));
	}

	/**
	 * Sorts keys and carries the companion values (same length) along.
	 */
	public static void quickSort(double[] keys, double[] companion, boolean ascending)
	{
		Integer[] order = new Integer[keys.length];
		for (int i = 0; i < order.length; i++)
		{
			order[i] = i;
		}
		Comparator<Integer> c = (i, j) -> Double.compare(keys[i], keys[j]);
		Arrays.sort(order, ascending ? c : c.reversed());
		double[] k = keys.clone();
		double[] v = companion.clone();
		for (int i = 0; i < order.length; i++)
		{
			keys[i] = k[order[i]];
			companion[i] = v[order[i]];
		}
	}

	/**
	 * Sorts the list in the order that compare gives.
	 */
	@SuppressWarnings("unchecked")
	public static void quickSort(List list, boolean ascending, Compare compare)
	{
		list.sort((a, b) -> compare.compare(a, b, ascending));
	}
}
