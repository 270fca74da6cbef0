/* Stand-in for the outside class rma.swing.RmaInsets (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.Insets;

/**
 * Shared insets; the digits of a name are top, left, bottom, right.
 */
public class RmaInsets
{
	public static final Insets INSETS0000 = new Insets(0, 0, 0, 0);
	public static final Insets INSETS0005 = new Insets(0, 0, 0, 5);
	public static final Insets INSETS0555 = new Insets(0, 5, 5, 5);
	public static final Insets INSETS5500 = new Insets(5, 5, 0, 0);
	public static final Insets INSETS5505 = new Insets(5, 5, 0, 5);
	public static final Insets INSETS5550 = new Insets(5, 5, 5, 0);
	public static final Insets INSETS5555 = new Insets(5, 5, 5, 5);

	public static Insets insets(int top, int left, int bottom, int right)
	{
		return new Insets(top, left, bottom, right);
	}
}
