/* Stand-in for the outside class rma.util.RMAConst (library not available): only the members this program calls. */
package rma.util;

/**
 * Undefined values: Integer.MIN_VALUE for int, Double.NEGATIVE_INFINITY (or any non-finite
 * value) for double.
 */
public class RMAConst
{
	private RMAConst()
	{
	}

	public static boolean isValidValue(int value)
	{
		return value != Integer.MIN_VALUE;
	}

	public static boolean isValidValue(double value)
	{
		return Double.isFinite(value);
	}

	public static boolean isUndefinedValue(double value)
	{
		return !isValidValue(value);
	}
}
