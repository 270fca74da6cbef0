/* Stand-in for the outside class hec.appInterface.AppDaddy (library not available): only the members this program calls. */
package hec.appInterface;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * The host program of the plug-in: a shown frame with a menu bar (one "Tools" menu for plug-in
 * actions) and the open workspace, set with -Dworkspace.path=... and -Dworkspace.title=...
 * (default: the current directory and its name).
 */
public class AppDaddy
{
	private static JFrame _frame;

	/** The host frame, created and shown on the first call. */
	public static synchronized Frame getFrame()
	{
		if (_frame == null)
		{
			_frame = new JFrame(getWorkspace().getTitleName());
			JMenuBar menuBar = new JMenuBar();
			menuBar.add(new JMenu("Tools"));
			_frame.setJMenuBar(menuBar);
			_frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			_frame.setSize(500, 300);
			_frame.setVisible(true);
		}
		return _frame;
	}

	public static Workspace getWorkspace()
	{
		return new Workspace();
	}

	/** The open workspace: its directory and title. */
	public static class Workspace
	{
		private final File _dir = new File(System.getProperty("workspace.path", System.getProperty("user.dir")))
				.getAbsoluteFile();

		public String getWorkspacePath()
		{
			return _dir.getPath();
		}

		public String getTitleName()
		{
			return System.getProperty("workspace.title", _dir.getName());
		}
	}
}
