/*
 * Opens reports on the sample project in the temp folder and checks both what the window shows and
 * what Save As writes. labels and the JTable lookups read the report window's components on the
 * event thread, and the tests rely on their order. saveAs walks the export options dialog and then
 * the file chooser, which the summary test uses both to write a text file and to check the
 * overwrite question.
 */
package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.rpt.model.Project;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportsTest
{
	@TempDir
	Path dir;

	static List<String> labels(Window w)
	{
		// Labels come back in the order findAll finds them, which the tests index by position.
		return call(() -> findAll(w, JLabel.class).stream().map(JLabel::getText).toList());
	}

	/** Report ▸ Save As...: export options with the title, then the file chooser with the name. */
	static void saveAs(Window report, String title, File file)
	{
		click(report, "Save As...");
		Window options = awaitWindow("Export Options");
		onEdt(() -> find(options, JTextField.class).setText(title));
		click(options, "OK");
		chooseFile(file);
	}

	@Test
	void summaryReportSavedAsText() throws Exception
	{
		PulsinatorFrame frame = startWithSample(dir);
		onEdt(menuItem(frame, "Summary")::doClick);
		Window report = awaitWindow("Summary Report");
		assertEquals(List.of("System: Lower Reach.  Description: Reach below the dam", "State: Dry.  Description: Dry water years",
			"Component: Floods", "Component: Pulses", "Component: Lows", "State: Wet.  Description: Wet water years"),
			labels(report).subList(0, 6));
		List<JTable> tables = call(() -> findAll(report, JTable.class));
		assertEquals(6, tables.size());
		// One table per component section in label order, e.g. Pulses of Dry has one row, Spring
		// pulse.
		assertEquals(List.of(0, 1, 3, 1, 0, 2), tables.stream().map(JTable::getRowCount).toList());
		assertEquals("Spring pulse", call(() -> tables.get(1).getValueAt(0, 0)));
		assertFalse(call(() -> tables.get(1).isCellEditable(0, 0)));

		// No extension is given, and the file is written as summary.txt.
		saveAs(report, "Sample summary", dir.resolve("summary").toFile());
		File text = dir.resolve("summary.txt").toFile();
		awaitTrue(text::exists, "the report file");
		// The file can exist before writing is done, so the test waits before reading it.
		sleep(300);
		List<String> lines = Files.readAllLines(text.toPath());
		assertEquals("Sample summary", lines.get(0));
		assertTrue(lines.get(2).startsWith("Report (" + text.getAbsolutePath() + ") generated on "), lines.get(2));
		assertTrue(lines.get(3).startsWith("as part of the Project (" + dir.resolve("SampleRiver.eco") + ") saved on "), lines.get(3));
		assertEquals("All tabulated flows are in cfs (English units)", lines.get(5));
		// Labels lose their "Description: " word.
		assertTrue(lines.contains("System: Lower Reach.  Reach below the dam"), String.join("\n", lines));
		assertTrue(lines.contains("State: Wet.  Wet water years"));
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("Spring pulse") && l.contains(" | ")), String.join("\n", lines));
		// The report folder is remembered under a key built from the project name.
		assertEquals(dir.toString(), PulsinatorProperties.getPulsinatorProperties().getProperty("Sample River.Report.RecentDirectory"));

		// Answering No to the overwrite question starts again with the export options; cancel writes nothing.
		saveAs(report, "Other", text);
		// No goes back to Export Options, and cancelling there must leave the file's lines
		// unchanged.
		assertEquals("Do you want to overwrite summary.txt?", answer("Message", "No"));
		click(awaitWindow("Export Options"), "Cancel");
		sleep(300);
		assertEquals(lines, Files.readAllLines(text.toPath()));
	}

	@Test
	void systemReportFromSystemMenuRefreshesTheSameSystem()
	{
		PulsinatorFrame frame = startWithSample(dir);
		// A second system makes the System menu list two entries, which are built when the menu is
		// selected.
		onEdt(() -> Project.getCurrentProject().getSystemManager().newSystem("Upper Reach", "", "Flow"));
		JMenu systems = (JMenu) call(() -> button(frame.getJMenuBar(), "System"));
		onEdt(() -> systems.setSelected(true));
		assertEquals(List.of("Lower Reach", "Upper Reach"), call(() -> findAll(systems, javax.swing.JMenuItem.class).stream().map(i -> i.getText()).toList()));
		onEdt(button(systems, "Lower Reach")::doClick);
		Window report = awaitWindow("System Report - Lower Reach");
		assertEquals("System: Lower Reach.  Description: Reach below the dam", labels(report).get(0));
		onEdt(() -> Project.getCurrentProject().getSystemManager().getSystem("Lower Reach").setDescription("Renamed reach"));
		// Refresh reads the same system again, so the edited description shows and the table count
		// is unchanged.
		onEdt(button(report, "Refresh")::doClick);
		assertEquals("System: Lower Reach.  Description: Renamed reach", labels(report).get(0));
		assertEquals(6, call(() -> findAll(report, JTable.class)).size());
	}
}
