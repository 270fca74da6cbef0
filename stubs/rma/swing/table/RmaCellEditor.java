/* Stand-in for the outside class rma.swing.table.RmaCellEditor (library not available): only the members this program calls. */
package rma.swing.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

import rma.swing.RmaJFrame;

/** Text-field cell editor that knows the display unit system. */
public class RmaCellEditor extends DefaultCellEditor
{
	/** For subclasses that set editorComponent and delegate themselves. */
	public RmaCellEditor()
	{
		super(new JTextField());
	}

	public RmaCellEditor(JTextField textField)
	{
		super(textField);
	}

	/** The unit system values are shown in (the program-wide display unit system). */
	public int getDisplayUnitSystem()
	{
		return RmaJFrame.getUnitSystem();
	}

	public Component getEditorComponent()
	{
		return editorComponent;
	}
}
