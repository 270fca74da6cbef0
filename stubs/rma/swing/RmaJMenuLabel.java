/* Stand-in for the outside class rma.swing.RmaJMenuLabel (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

/**
 * A title line in a menu: shown like an item but never highlighted or chosen.
 */
public class RmaJMenuLabel extends JMenuItem
{
	public RmaJMenuLabel(String text)
	{
		super(text);
		setFocusable(false);
	}

	@Override
	protected void processMouseEvent(MouseEvent e)
	{
	}

	@Override
	public void menuSelectionChanged(boolean isIncluded)
	{
	}
}
