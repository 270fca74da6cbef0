package hec.rpt.action;

import hec.rpt.client.PulsinatorConstants;
import hec.rpt.client.PulsinatorFrame;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import rma.util.RMAIO;

/**
 * Copies the sample project shipped with the program into a folder the user picks and opens it.
 * The sample links no time series, so the project file is all there is to copy.
 */
public class InstallSampleProjects extends AbstractAction
{
	private static final String SAMPLE_FILE = "SampleRiver.eco";

	private PulsinatorFrame _frame;

	public InstallSampleProjects(PulsinatorFrame frame)
	{
		super("Install Sample Projects...");
		_frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setDialogTitle("Install Sample Projects");
		chooser.setCurrentDirectory(PulsinatorConstants.getRecentDirectory());
		if (chooser.showDialog(_frame, "Install") != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
		{
			return;
		}
		File dir = chooser.getSelectedFile();
		File file = new File(dir, SAMPLE_FILE);
		if (file.exists() && RMAIO.postYesNoWarning(_frame, "File " + file.getAbsolutePath()
				+ " already exists!\nDo you want to overwrite it?", "Message") != JOptionPane.YES_OPTION)
		{
			return;
		}
		try (InputStream in = InstallSampleProjects.class.getResourceAsStream("samples/" + SAMPLE_FILE))
		{
			if (in == null)
			{
				RMAIO.postError(_frame, "The sample projects are not available in this installation.", "Message");
				return;
			}
			dir.mkdirs();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException ex)
		{
			RMAIO.postError(_frame, "The sample project could not be installed:\n" + ex.getMessage(), "Message");
			return;
		}
		// Opened like a recent file, so the user is first asked about unsaved changes.
		_frame.new QuickFileOpenAction(file).actionPerformed(e);
	}
}
