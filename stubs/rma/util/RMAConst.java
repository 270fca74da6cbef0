/* Stand-in for the outside class rma.util.RMAConst (library not available): only the members this program calls. */
package rma.util;

/**
 * Undefined values: Integer.MIN_VALUE for int; for double any non-finite value and the
 * time-series "missing" value -Float.MAX_VALUE.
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
		return Double.isFinite(value) && value != -Float.MAX_VALUE;
	}

	public static boolean isUndefinedValue(double value)
	{
		return !isValidValue(value);
	}
}
