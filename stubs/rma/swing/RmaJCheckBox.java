/* Stand-in for the outside class rma.swing.RmaJCheckBox (library not available):
 * only the members this program calls. */
package rma.swing;

import javax.swing.JCheckBox;

/**
 * Check box; when modifiable, a click marks the panel, dialog or frame around it modified.
 */
public class RmaJCheckBox extends JCheckBox
{
	private boolean _modifiable;

	public RmaJCheckBox(String text)
	{
		super(text);
		addActionListener(e -> {
			if (_modifiable)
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
