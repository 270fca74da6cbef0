/* Stand-in for the outside class rma.swing.table.RmaJTableExportDialog (library not available): only the members this program calls. */
package rma.swing.table;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rma.swing.ButtonCmdPanel;

/** Modal dialog choosing the TableExportOptions of a table text export. */
public class RmaJTableExportDialog extends JDialog
{
	private final JTextField _titleField = new JTextField(30);
	private final JCheckBox _gridLinesCheckBox = new JCheckBox("Grid lines");
	private final JCheckBox _columnHeaderCheckBox = new JCheckBox("Column headers");
	private final JCheckBox _rowHeaderCheckBox = new JCheckBox("Row headers");
	private boolean _canceled = true;

	public RmaJTableExportDialog(Frame owner)
	{
		super(owner, "Export Options", true);
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 0, 5);
		panel.add(new JLabel("Title:"), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(_titleField, gbc);
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.gridy = 1;
		panel.add(_gridLinesCheckBox, gbc);
		gbc.gridy = 2;
		panel.add(_columnHeaderCheckBox, gbc);
		gbc.gridy = 3;
		panel.add(_rowHeaderCheckBox, gbc);

		ButtonCmdPanel buttons = new ButtonCmdPanel(8 | 4);
		buttons.addCmdPanelListener(e -> close(e.getID() == 4));
		gbc.gridy = 4;
		gbc.anchor = GridBagConstraints.EAST;
		panel.add(buttons, gbc);

		setContentPane(panel);
		getRootPane().setDefaultButton(buttons.getButton(8));
		pack();
	}

	private void close(boolean canceled)
	{
		_canceled = canceled;
		setVisible(false);
	}

	public void setRowHeadersEndabled(boolean enabled)
	{
		_rowHeaderCheckBox.setEnabled(enabled);
	}

	public void setExportOptions(TableExportOptions options)
	{
		_titleField.setText(options.title != null ? options.title : "");
		_gridLinesCheckBox.setSelected(options.gridLines);
		_columnHeaderCheckBox.setSelected(options.columnHeader);
		_rowHeaderCheckBox.setSelected(options.rowHeader);
	}

	/** The chosen options; an empty title gives null. */
	public TableExportOptions getExportOptions()
	{
		TableExportOptions options = new TableExportOptions();
		String title = _titleField.getText().trim();
		options.title = title.isEmpty() ? null : title;
		options.gridLines = _gridLinesCheckBox.isSelected();
		options.columnHeader = _columnHeaderCheckBox.isSelected();
		options.rowHeader = _rowHeaderCheckBox.isEnabled() && _rowHeaderCheckBox.isSelected();
		return options;
	}

	/** True unless the dialog was closed with OK. */
	public boolean isCanceled()
	{
		return _canceled;
	}
}
