/* Stand-in for the outside class rma.swing.RmaColor (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.Color;

/**
 * Named colours used for plot traces.
 */
public class RmaColor
{
	public static final Color black = new Color(0, 0, 0);
	public static final Color blue = new Color(0, 0, 255);
	public static final Color darkgreen = new Color(0, 128, 0);
	public static final Color gray = new Color(128, 128, 128);
	public static final Color lightblue = new Color(0, 176, 240);
	public static final Color orange = new Color(255, 140, 0);
	public static final Color purple = new Color(128, 0, 128);
	public static final Color red = new Color(255, 0, 0);
}
