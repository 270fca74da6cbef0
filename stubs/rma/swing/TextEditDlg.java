/* Stand-in for the outside class rma.swing.TextEditDlg (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog to edit a multi-line text, with OK and Cancel; closing the window cancels.
 */
public class TextEditDlg extends JDialog
{
	private final JTextArea _textArea = new JTextArea(10, 40);
	private boolean _canceled = true;

	public TextEditDlg(Frame owner, boolean modal)
	{
		super(owner, modal);
		buildControls();
	}

	public TextEditDlg(Dialog owner, boolean modal)
	{
		super(owner, modal);
		buildControls();
	}

	private void buildControls()
	{
		_textArea.setLineWrap(true);
		_textArea.setWrapStyleWord(true);
		JScrollPane sp = new JScrollPane(_textArea);
		sp.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), sp.getBorder()));
		getContentPane().add(sp, BorderLayout.CENTER);
		ButtonCmdPanel cmdPanel = new ButtonCmdPanel(12);
		cmdPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		cmdPanel.addCmdPanelListener(e -> {
			_canceled = e.getID() != 8;
			setVisible(false);
		});
		getContentPane().add(cmdPanel, BorderLayout.SOUTH);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				_canceled = true;
			}
		});
		pack();
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (visible)
		{
			_canceled = true;
			setLocationRelativeTo(getOwner());
		}
		super.setVisible(visible);
	}

	public void setText(String text)
	{
		_textArea.setText(text);
		_textArea.setCaretPosition(0);
	}

	public String getText()
	{
		return _textArea.getText();
	}

	public boolean isCanceled()
	{
		return _canceled;
	}
}
