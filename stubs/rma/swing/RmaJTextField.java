/* Stand-in for the outside class rma.swing.RmaJTextField (library not available):
 * only the members this program calls. */
package rma.swing;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Text field that notes changes of its text in a modified flag. A change typed by the user (the
 * field has the focus) also marks the panel, dialog or frame around it modified.
 */
public class RmaJTextField extends JTextField implements DocumentListener
{
	private boolean _modified;

	public RmaJTextField()
	{
	}

	@Override
	public void setDocument(Document doc)
	{
		Document old = getDocument();
		if (old != null)
		{
			old.removeDocumentListener(this);
		}
		super.setDocument(doc);
		if (doc != null)
		{
			doc.addDocumentListener(this);
		}
	}

	public boolean isModified()
	{
		return _modified;
	}

	public void setModified(boolean modified)
	{
		_modified = modified;
	}

	private void textChanged()
	{
		setModified(true);
		if (isFocusOwner())
		{
			RmaJFrame.modifyAncestor(this);
		}
	}

	public void insertUpdate(DocumentEvent e)
	{
		textChanged();
	}

	public void removeUpdate(DocumentEvent e)
	{
		textChanged();
	}

	public void changedUpdate(DocumentEvent e)
	{
		textChanged();
	}
}
