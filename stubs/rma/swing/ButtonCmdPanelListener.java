/* Stand-in for the outside class rma.swing.ButtonCmdPanelListener (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.event.ActionEvent;

/**
 * Receives the clicks of a ButtonCmdPanel; the event's getID() is the id of the button.
 */
public interface ButtonCmdPanelListener
{
	void buttonCmdActionPerformed(ActionEvent e);
}
