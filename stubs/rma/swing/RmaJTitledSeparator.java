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
 * A separator line with a title; the title sits at the left, centre or right (JLabel alignment).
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
		if (alignment != SwingConstants.LEFT)
		{
			gbc.weightx = 1.0;
			gbc.insets = new Insets(0, 0, 0, 4);
			add(new JSeparator(), gbc);
		}
		gbc.weightx = 0.0;
		gbc.insets = new Insets(0, 2, 0, 2);
		add(_title, gbc);
		if (alignment != SwingConstants.RIGHT)
		{
			gbc.weightx = 1.0;
			gbc.insets = new Insets(0, 4, 0, 0);
			add(new JSeparator(), gbc);
		}
	}
}
