/* Stand-in for the outside class rma.swing.RmaJComboBox (library not available):
 * only the members this program calls. */
package rma.swing;

import javax.swing.JComboBox;

/**
 * Combo box; when modifiable, a choice made by the user marks the panel, dialog or frame around
 * it modified.
 */
public class RmaJComboBox extends JComboBox
{
	private boolean _modifiable;

	public RmaJComboBox()
	{
		addActionListener(e -> {
			if (_modifiable && (isFocusOwner() || isPopupVisible()))
			{
				RmaJFrame.modifyAncestor(this);
			}
		});
	}

	public void setModifiable(boolean modifiable)
	{
		_modifiable = modifiable;
	}
}
