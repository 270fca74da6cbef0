/* Stand-in for the outside class rma.swing.RmaJDialog (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;

import rma.lang.Modifiable;

/**
 * Dialog with a modified flag; the button labelled with the OK search string ("OK" unless set)
 * becomes the default button, so Enter presses it.
 */
public class RmaJDialog extends JDialog implements Modifiable
{
	private boolean _modified;
	private String _okButtonSearchString = "OK";

	public RmaJDialog()
	{
	}

	public RmaJDialog(Frame owner, boolean modal)
	{
		super(owner, modal);
	}

	public RmaJDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
	}

	public RmaJDialog(Dialog owner, boolean modal)
	{
		super(owner, modal);
	}

	public RmaJDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
	}

	public RmaJDialog(Window owner, String title, boolean modal)
	{
		super(owner, title, modal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
	}

	public RmaJDialog(Window owner, String title, Dialog.ModalityType modalityType)
	{
		super(owner, title, modalityType);
	}

	/**
	 * The display unit system is shared with the frames (see RmaJFrame.setUnitSystem).
	 */
	public static void setUnitSystem(int unitSystem)
	{
		RmaJFrame.setUnitSystem(unitSystem);
	}

	public boolean isModified()
	{
		return _modified;
	}

	public void setModified(boolean modified)
	{
		_modified = modified;
	}

	public void setOKButtonSearchString(String label)
	{
		_okButtonSearchString = label;
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			JButton button = findButton(getContentPane());
			if (button != null)
			{
				getRootPane().setDefaultButton(button);
			}
		}
		super.setVisible(visible);
	}

	private JButton findButton(Container c)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JButton && _okButtonSearchString.equals(((AbstractButton) child).getText()))
			{
				return (JButton) child;
			}
			if (child instanceof Container)
			{
				JButton b = findButton((Container) child);
				if (b != null)
				{
					return b;
				}
			}
		}
		return null;
	}
}
