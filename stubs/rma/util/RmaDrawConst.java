/* Stand-in for the outside class rma.util.RmaDrawConst (library not available): only the members this program calls. */
package rma.util;

public class RmaDrawConst
{
	/**
	 * Dash array for a dashed BasicStroke: 6 pixels drawn, 4 left out.
	 */
	public static final float[] DASH_STYLE_PATTERN = {6f, 4f};

	private RmaDrawConst()
	{
	}
}
