/* Stand-in for the outside class rma.swing.RmaGridBagConstraints (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagConstraints that can be filled in one call.
 */
public class RmaGridBagConstraints extends GridBagConstraints
{
	public RmaGridBagConstraints()
	{
	}

	public void set(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty, int anchor,
			int fill, Insets insets, int ipadx, int ipady)
	{
		this.gridx = gridx;
		this.gridy = gridy;
		this.gridwidth = gridwidth;
		this.gridheight = gridheight;
		this.weightx = weightx;
		this.weighty = weighty;
		this.anchor = anchor;
		this.fill = fill;
		this.insets = insets;
		this.ipadx = ipadx;
		this.ipady = ipady;
	}
}
