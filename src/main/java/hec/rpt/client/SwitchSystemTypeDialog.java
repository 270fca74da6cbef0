/*
 * Lets the user pick a new type for one system from a combo box of type definitions. Call setData
 * before showing the dialog: it fills the name label and the combo, and preselects the system's
 * current type. OK hides the dialog only when a type is selected; Cancel and closing the window
 * mark it canceled instead. Once the dialog is hidden, the caller reads isCanceled and
 * getSelectedTypeName, and both read the combo's state and the shared canceled flag.
 */
package hec.rpt.client;

import hec.rpt.model.TypeDefinition;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import rma.swing.ButtonCmdPanel;
import rma.util.RMAIO;

/**
 * Dialog that lets the user pick another system type for one system. The caller reads
 * isCanceled() and getSelectedTypeName() after the dialog is hidden.
 */
public class SwitchSystemTypeDialog extends JDialog
{
	/**
	 * Set to true by Cancel and by closing the window, and reset to false by a valid OK, so it
	 * reflects only the last way the dialog was left.
	 */
	boolean canceled = false;
	JLabel systemNameLabel;
	JComboBox<TypeDefinition> systemTypeComboBox;

	public SwitchSystemTypeDialog(Window owner, ModalityType modalityType)
	{
		super(owner, modalityType);
		initComponents();
	}

	private void initComponents()
	{
		setLayout(new GridBagLayout());
		Container cp = getContentPane();

		cp.add(new JLabel("System:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		systemNameLabel = new JLabel();
		cp.add(systemNameLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		cp.add(new JLabel("System Type:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		systemTypeComboBox = new JComboBox<TypeDefinition>();
		cp.add(systemTypeComboBox, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

		// Takes all extra height, so the fields stay at the top and the buttons at the bottom.
		cp.add(new JPanel(), new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		// 12: OK and Cancel buttons
		ButtonCmdPanel cmdPanel = new ButtonCmdPanel(12);
		cp.add(cmdPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0,
				GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		cmdPanel.addCmdPanelListener(event -> {
			switch (event.getID())
			{
				case 8: // OK
					buttonOkPressed();
					break;
				case 4: // Cancel
					canceled = true;
					setVisible(false);
					break;
				default:
					break;
			}
		});

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Only records the cancel; JDialog's default close operation hides the window
				// itself.
				canceled = true;
			}
		});
	}

	/**
	 * Shows the system's name and selects its current type among the given types.
	 */
	public void setData(hec.rpt.model.System system, Collection<TypeDefinition> typeDefinitions)
	{
		systemNameLabel.setText(system.getName());
		systemTypeComboBox.setModel(new DefaultComboBoxModel<TypeDefinition>(typeDefinitions.toArray(new TypeDefinition[0])));
		// A new DefaultComboBoxModel selects its first item, so the selection is cleared here;
		// with no matching name nothing stays selected and OK warns.
		systemTypeComboBox.setSelectedIndex(-1);
		for (TypeDefinition td : typeDefinitions)
		{
			// The first case-insensitive match wins, e.g. a system type "flow" selects the
			// definition named "Flow"; a null type name matches nothing.
			if (td.getName().equalsIgnoreCase(system.getTypeName()))
			{
				systemTypeComboBox.setSelectedItem(td);
				break;
			}
		}
	}

	private void buttonOkPressed()
	{
		// With nothing selected the dialog stays open and canceled is left unchanged.
		if (systemTypeComboBox.getSelectedItem() == null)
		{
			RMAIO.postWarning(this, "Please select a system type.", "Message");
			return;
		}
		canceled = false;
		setVisible(false);
	}

	public boolean isCanceled()
	{
		return canceled;
	}

	public String getSelectedTypeName()
	{
		Object selectedItem = systemTypeComboBox.getSelectedItem();
		// Returns an empty string when nothing is selected, for example after a cancel with no
		// matching type.
		return selectedItem != null ? ((TypeDefinition) selectedItem).getName() : "";
	}
}
