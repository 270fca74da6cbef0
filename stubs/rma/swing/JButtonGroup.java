/* Stand-in for the outside class rma.swing.JButtonGroup (library not available):
 * only the members this program calls. */
package rma.swing;

import javax.swing.ButtonGroup;

/**
 * A button group (one selected button at a time).
 */
public class JButtonGroup extends ButtonGroup
{
	public JButtonGroup()
	{
	}
}
