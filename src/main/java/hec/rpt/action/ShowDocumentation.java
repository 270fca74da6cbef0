/*
 * On its first successful firing it builds a window around the user guide HTML resource next to
 * this class and keeps it in _window; a missing or unreadable resource posts an error and leaves
 * _window null, so the next firing tries again.
 */
package hec.rpt.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorIcons;
import hec.rpt.client.PulsinatorTitleGenerator;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

import rma.util.RMAIO;

/**
 * Shows the user guide shipped with the program in a window of its own. The window is kept and
 * shown again on later calls.
 */
public class ShowDocumentation extends AbstractAction
{
	private PulsinatorFrame _frame;
	private JFrame _window = null;

	public ShowDocumentation(PulsinatorFrame frame)
	{
		super("User Guide...");
		_frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (_window == null)
		{
			URL url = ShowDocumentation.class.getResource("doc/UserGuide.html");
			if (url == null)
			{
				RMAIO.postError(_frame, "The user guide is not available in this installation.", "Message");
				return;
			}
			JEditorPane pane;
			try
			{
				// Loading the page can fail with IOException, which is shown to the user instead
				// of propagating.
				pane = new JEditorPane(url);
			}
			catch (IOException ex)
			{
				RMAIO.postError(_frame, "The user guide could not be read:\n" + ex.getMessage(), "Message");
				return;
			}
			pane.setEditable(false);
			_window = new JFrame(PulsinatorTitleGenerator.generateWindowTitle("User Guide"));
			// Without a frame icon the window keeps the platform default.
			if (PulsinatorIcons.FRAME_ICON != null)
			{
				_window.setIconImage(PulsinatorIcons.FRAME_ICON);
			}
			_window.getContentPane().add(new JScrollPane(pane));
			_window.setSize(640, 700);
			_window.setLocationRelativeTo(_frame);
		}
		_window.setVisible(true);
		// Also brings an already open window in front of the others.
		_window.toFront();
	}
}
