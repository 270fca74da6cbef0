/* Stand-in for the outside class rma.swing.RmaJRadioButton (library not available):
 * only the members this program calls. */
package rma.swing;

import javax.swing.JRadioButton;

public class RmaJRadioButton extends JRadioButton
{
	public RmaJRadioButton(String text)
	{
		super(text);
	}
}
