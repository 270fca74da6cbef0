/* Stand-in for the outside class hec.gui.NameDialog (library not available): only the members this program calls. */
package hec.gui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rma.swing.ButtonCmdPanel;

/**
 * Asks for a name and a description, with OK and Cancel. getName()/setName() mean the name typed
 * in, not the component name.
 */
public class NameDialog extends JDialog
{
	private final JTextField _nameField = new JTextField(25);
	private final JTextField _descriptionField = new JTextField(25);
	private final JPanel _auxilaryPanel = new JPanel(new GridLayout(0, 1));
	private boolean _canceled = true;

	public NameDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 0, 5);
		panel.add(new JLabel("Name:"), gbc);
		gbc.gridy = 1;
		panel.add(new JLabel("Description:"), gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(_nameField, gbc);
		gbc.gridy = 1;
		panel.add(_descriptionField, gbc);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		panel.add(_auxilaryPanel, gbc);

		ButtonCmdPanel buttons = new ButtonCmdPanel(8 | 4);
		buttons.addCmdPanelListener(e -> close(e.getID() == 4));
		gbc.gridy = 3;
		panel.add(buttons, gbc);

		setContentPane(panel);
		getRootPane().setDefaultButton(buttons.getButton(8));
	}

	/** type: only 0 (the plain name dialog) is used */
	public NameDialog(Frame owner, String title, boolean modal, int type)
	{
		this(owner, title, modal);
	}

	/** Sized to its fields (and any auxiliary panel) and centred on the owner when shown. */
	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			pack();
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(visible);
	}

	private void close(boolean canceled)
	{
		_canceled = canceled;
		setVisible(false);
	}

	/** The name typed in. */
	@Override
	public String getName()
	{
		return _nameField.getText().trim();
	}

	@Override
	public void setName(String name)
	{
		_nameField.setText(name);
	}

	public String getDescription()
	{
		return _descriptionField.getText();
	}

	public void setDescription(String description)
	{
		_descriptionField.setText(description);
	}

	/** Adds a panel below the fields. */
	public void addAuxilaryPanel(JPanel panel)
	{
		_auxilaryPanel.add(panel);
	}

	/** True unless the dialog was closed with OK. */
	public boolean isCanceled()
	{
		return _canceled;
	}
}
