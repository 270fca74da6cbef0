/* Stand-in for the outside class rma.swing.RmaJTitledSeparator (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A separator line with a title at its left (the callers give only LEFT as alignment).
 */
public class RmaJTitledSeparator extends JPanel
{
	protected JLabel _title;

	public RmaJTitledSeparator(String title)
	{
		this(title, SwingConstants.LEFT);
	}

	public RmaJTitledSeparator(String title, int alignment)
	{
		super(new GridBagLayout());
		_title = new JLabel(title);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridy = 0;
		gbc.insets = new Insets(0, 2, 0, 2);
		add(_title, gbc);
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 4, 0, 0);
		add(new JSeparator(), gbc);
	}
}
