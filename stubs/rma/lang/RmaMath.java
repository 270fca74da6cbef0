/* Stand-in for the outside class rma.lang.RmaMath (library not available): only the members this program calls. */
package rma.lang;

public class RmaMath
{
	private RmaMath()
	{
	}

	/**
	 * y at x on the line through (x1, y1) and (x2, y2); y1 when x1 equals x2.
	 */
	public static double linearInterpolate(double x1, double y1, double x2, double y2, double x)
	{
		if (x1 == x2)
		{
			return y1;
		}
		return y1 + (x - x1) * (y2 - y1) / (x2 - x1);
	}
}
