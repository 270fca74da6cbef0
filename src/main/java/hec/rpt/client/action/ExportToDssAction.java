/*
 * Exports the project's recommendations to a DSS file chosen by the user. The chooser opens in the
 * remembered recent directory or the project's directory, and ".dss" is appended when it is
 * missing. The project's own DSS file name is refused and the user is asked again. A period of
 * record is derived from the state manager's water-year range, and the export runs on a single
 * background thread with a progress monitor.
 */
package hec.rpt.client.action;

import hec.heclib.util.HecTime;
import hec.rpt.client.PulsinatorConstants;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorProperties;
import hec.rpt.concurrent.RptThreadFactory;
import hec.rpt.model.Project;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.ProgressMonitor;

import rma.util.RMAIO;

/**
 * Export recommendations to a DSS file.
 */
public class ExportToDssAction extends ProjectAction {
	private static final MessageFormat EXPORT_TO_PROJECT_DSS_ERROR = new MessageFormat
	// The two lines below are intentional newlines
	("The file name \"{0}\" is reserved for use in managing the project.\n"
			+ "Please export to a different file name.");

	private static final String TITLE = "Export Recommendations to DSS";

	/**
	 * Constructor
	 */
	public ExportToDssAction(Project project) {
		super(project);
		putValue(NAME, TITLE);
	}

	/**
	 * @param e
	 *            {@link java.awt.event.ActionEvent}
	 */
	public void actionPerformed(ActionEvent e) {
		Project project = getProject();
		if (project == null) {
			return;
		}
		JFileChooser fileChooser;
		if (project.getFile() != null) {
			fileChooser = new JFileChooser(project.getFile().getParent());
		} else {
			fileChooser = new JFileChooser();
		}
		fileChooser.addChoosableFileFilter(PulsinatorConstants.DSS_FILTER);
		fileChooser.setFileFilter(PulsinatorConstants.DSS_FILTER);
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		// If the remembered directory still exists, it replaces the project directory set above as
		// the starting folder.
		String recentDirectory = properties.getProperty("RecentDirectory");
		if (recentDirectory != null) {
			File f = new File(recentDirectory);
			if (f.exists()) {
				fileChooser.setCurrentDirectory(f);
			}
		}
		final int results = fileChooser.showDialog(PulsinatorFrame.getFrame(), TITLE);
		if (results != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File f = fileChooser.getSelectedFile();

		if (f == null) {
			return;
		}
		properties.put("RecentDirectory", f.getParent());
		String path = f.getPath();
		// For example, choosing "flows" gives "flows.dss". The check is case-sensitive, so
		// "flows.DSS" becomes "flows.DSS.dss".
		if (!path.endsWith(".dss")) {
			path = path + ".dss";
			f = new File(path);
		}
		properties.put("RecentDirectory", f.getParent());

		// Only names are compared, ignoring case, so that name is refused in any directory. The
		// action then runs itself again to show the chooser anew.
		if (f.getName().equalsIgnoreCase(project.getProjectDssFileName())) {
			String[] args = { f.getName() };
			final String errorMsg = EXPORT_TO_PROJECT_DSS_ERROR
					.format(args);
			RMAIO.postError(null, errorMsg, "Message");
			actionPerformed(e);
			return;
		}

		// The 0 to 100 monitor is passed to exportToDss along with the file and the period.
		final ProgressMonitor pm = new ProgressMonitor(PulsinatorFrame.getFrame(), "Exporting to DSS", "", 0, 100);

		final Project runnableProject = project;
		final File runnableFile = f;
		int maxWaterYear = project.getStateManager().getMaxWaterYear();
		int minWaterYear = project.getStateManager().getMinWaterYear();
		String waterYearEndString = project.getWaterYearEndString();
		String waterYearStartString = project.getWaterYearStartString();
		HecTime porStart;
		HecTime porEnd;
		// For example, with years 1990 to 2000, a 01OCT start and a 30SEP end give 01OCT1989 to
		// 30SEP2000, because water year 1990 begins in calendar 1989. A 01JAN start with a 31DEC
		// end gives 01JAN1990 to 31DEC2000.
		if (waterYearStartString.equalsIgnoreCase("01JAN")) {
			// use calendar years
			porStart = new HecTime(waterYearStartString + Integer.toString(minWaterYear), "2400");
			porEnd = new HecTime(waterYearEndString + Integer.toString(maxWaterYear), "2400");
		} else {
			// use water years
			porStart = new HecTime(waterYearStartString + Integer.toString(minWaterYear - 1), "2400");
			porEnd = new HecTime(waterYearEndString + Integer.toString(maxWaterYear), "2400");
		}

		final HecTime porStartTime = porStart;
		final HecTime porEndTime = porEnd;

		Runnable r = () -> runnableProject.exportToDss(runnableFile, porStartTime, porEndTime, pm);

		// A one-thread pool with a named thread runs the export. shutdown lets the queued task
		// finish and then releases the thread, while this method returns at once.
		ExecutorService exec = Executors.newFixedThreadPool(1, new RptThreadFactory("DSSExport-1"));
		exec.execute(r);
		exec.shutdown();
	}

	/**
	 * A modified file chooser for exporting to a DSS file.
	 * 
	 * @see javax.swing.JFileChooser
	 */
	private class ExportToDssFileChooser extends JFileChooser {

		/**
		 * Constructor
		 * 
		 * @param directory
		 *            {@link java.io.File}
		 */
		public ExportToDssFileChooser(File directory) {
			super(directory);
		}

		/**
		 * Creates the dialog via the super class. Then updates the title of the
		 * dialog.
		 * 
		 * @see javax.swing.JFileChooser#createDialog(java.awt.Component)
		 */
		protected JDialog createDialog(Component parent) throws HeadlessException {
			JDialog dialog = super.createDialog(parent);
			dialog.setTitle("Export Recommendations to DSS...");
			return dialog;
		}
	}
}
