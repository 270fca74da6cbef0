/*
 * Builds a Creek project from a text template and a constant daily record written to a
 * record-store file, opens it, and checks volume tracking. openCreek writes 200 cfs under PATH and
 * links it to Upper. It adds bands of 400 and 100 to the Dry state only and selects Upper. The
 * tests then turn tracking on through the menu, pick the tracked series in Settings, and read the
 * Volume Report table and its saved text. eco and writeObserved are public and static, so they can
 * be called without an instance.
 */
package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.model.Project;
import hec.rpt.model.StateReference;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;

import rma.swing.RmaJTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class VolumeTrackingTest
{
	/**
	 * The record pathname, used both when writing the file and in the project's link.
	 */
	static final String PATH = "/CREEK/GAGE/FLOW//1DAY/OBS/";

	@TempDir
	Path dir;

	/**
	 * The Creek project text: system Upper (after &lt;Default&gt;) holding the given link block, state
	 * Dry (water year 2001, low flow 100) and state Wet (2002, low flow 300).
	 */
	public static String eco(String dssLink)
	{
		// The time value of 01Oct1901 at 0000, which fills both %d placeholders as the key of each
		// base flow point.
		int oct = new HecTime("01Oct1901", "0000").value();
		// formatted fills the placeholders in order: the link block, then the time for Dry, then
		// for Wet.
		return """
			ProjectName=Creek
			NumProjectDecimals=0
			UnitSystem=1
			TimeStamp=0
			WaterYearStart=01Oct
			WaterYearEnd=30Sep
			SystemManagerBegin
			NextSystemIndex=2
			Start System
			Index=0
			Name=<Default>
			TypeName=Flow
			End System
			Start System
			Index=1
			Name=Upper
			TypeName=Flow
			%s
			StateRefBegin
			StateIndex=0
			StateName=Dry
			StateDefinedBy=DEFINED_BY_YEAR
			BaseFlowLineType=stepped
			BaseFlow=%d:100.0:
			StateRefEnd
			StateRefBegin
			StateIndex=1
			StateName=Wet
			StateDefinedBy=DEFINED_BY_YEAR
			BaseFlowLineType=stepped
			BaseFlow=%d:300.0:
			StateRefEnd
			End System
			SystemManagerEnd
			StateManagerBegin
			NextStateIndex=2
			State Begin
			Index=0
			Name=Dry
			StateType=0
			Years=2001
			End Begin
			State Begin
			Index=1
			Name=Wet
			StateType=0
			Years=2002
			End Begin
			DefinedBy=DEFINED_BY_YEAR
			MinWaterYear=2001
			MaxWaterYear=2002
			StateManagerEnd
			""".formatted(dssLink, oct, oct);
	}

	/** Writes a daily series of the value from 1998 to 2004 through the record store. */
	public static void writeObserved(File dss, String path, double value)
	{
		HecTime t = new HecTime("01Sep1998", "2400");
		// 2300 daily values from 01Sep1998 2400 end at 17Dec2004 2400, which covers water years
		// 2001 and 2002.
		int n = 2300;
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		tsc.times = new int[n];
		tsc.values = new double[n];
		// addDays runs after each value is stored, so index 0 holds the start time.
		for (int i = 0; i < n; i++, t.addDays(1))
		{
			tsc.times[i] = t.value();
			tsc.values[i] = value;
		}
		tsc.fullName = path;
		tsc.fileName = dss.getPath();
		tsc.units = "cfs";
		tsc.type = "PER-AVER";
		new HecTimeSeries().write(tsc);
	}

	/** Opens the Creek project, its series linked to Upper, the Dry state with bands 400 and 100, and selects Upper. */
	PulsinatorFrame openCreek() throws Exception
	{
		writeObserved(dir.resolve("obs.dss").toFile(), PATH, 200);
		// replaceFirst only changes Dry's block, the first one, so Wet has a base flow of 300 and
		// no bands.
		String bands = "BaseFlowLineType=stepped\nUpperBoundBegin\nBandFlowBegin\nPoint=60:01Mar:400.0\nBandFlowEnd\nUpperBoundEnd\n"
			+ "LowerBoundBegin\nBandFlowBegin\nPoint=60:01Mar:100.0\nBandFlowEnd\nLowerBoundEnd\nBaseFlow=";
		File ecoFile = dir.resolve("Creek.eco").toFile();
		Files.writeString(ecoFile.toPath(), eco("Start DSSPath\nLabel=gage\nDSS Path=obs.dss;" + PATH + ";01Sep1998 2400;01Jan2005 2400;true\nEnd DSSPath")
			.replaceFirst("BaseFlowLineType=stepped\nBaseFlow=", bands));
		PulsinatorFrame frame = startFrame();
		onEdt(() -> frame.openProject(ecoFile));
		// Index 1 is Upper, since <Default> comes first.
		onEdt(() -> frame.getSystemControlPanel()._systemComboBox.setSelectedIndex(1));
		return frame;
	}

	/** Checks the volume-tracking menu check box (whatever state the settings left it in). */
	static void activateTracking(PulsinatorFrame frame)
	{
		JMenuItem item = menuItem(frame, "00012");
		onEdt(() -> {
			// The box is cleared first so that doClick always leaves tracking on, whatever setting
			// was saved.
			item.setSelected(false);
			item.doClick();
		});
	}

	static String cell(JTable table, int row, int column)
	{
		// Reads the text as the renderer would draw it, not the raw model value.
		return call(() -> ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText());
	}

	@Test
	void settingsTrackingAndVolumeReport() throws Exception
	{
		PulsinatorFrame frame = openCreek();
		hec.rpt.model.System upper = call(frame::getSelectedSystem);
		List<StateReference> states = upper.getStates();
		states.get(0).setTraceVolumePercent(7);
		activateTracking(frame);
		// Tracking is turned on before any series is chosen, which reset the trace percentage of 7
		// to 0.
		assertEquals(0, states.get(0).getTraceVolumePercent());

		later(menuItem(frame, "Settings")::doClick);
		Window settings = awaitWindow("Volume Tracking Settings");
		JTable table = call(() -> find(settings, JTable.class));
		assertEquals("Upper", call(() -> table.getValueAt(0, 0)));
		onEdt(() -> {
			table.editCellAt(0, 1);
			((JComboBox<?>) table.getEditorComponent()).setSelectedItem("GAGE OBS FLOW");
		});
		click(settings, "OK");
		awaitClosed(settings);
		assertSame(upper.getDssPathList().get(0), upper.getVolTrkDss());
		// Polled rather than read once; Wet's volumes being nonzero shows the tracked series was
		// used.
		awaitTrue(() -> states.get(1).getLowerBoundVolumePercent() != 0 && states.get(1).getTraceVolumePercent() != 0, "volumes");
		assertTrue(Project.getCurrentProject().isModified());

		onEdt(menuItem(frame, "Volume")::doClick);
		Window report = awaitWindow("Volume Report");
		List<String> labels = call(() -> findAll(report, JLabel.class).stream().map(JLabel::getText).toList());
		assertEquals(List.of("Project: Creek", "System: Upper.  Time Series: " + PATH), labels.subList(0, 2));
		JTable volumes = call(() -> find(report, RmaJTable.class));
		// The values match the state flows over the constant 200 cfs record: 100/200 = 50%,
		// 400/200 = 200%, and Wet's 300/200 = 150%.
		assertEquals(List.of("Dry", "50%", "200%", "50%", "Wet", "150%", "150%", "150%"), List.of(cell(volumes, 0, 0), cell(volumes, 0, 1),
			cell(volumes, 0, 2), cell(volumes, 0, 3), cell(volumes, 1, 0), cell(volumes, 1, 1), cell(volumes, 1, 2), cell(volumes, 1, 3)));
		// Switches the report to two decimals, so 150% becomes 150.00%.
		onEdt(button(report, "0.00")::doClick);
		assertEquals("150.00%", cell(volumes, 1, 1));
		ReportsTest.saveAs(report, "", dir.resolve("volume.txt").toFile());
		Path text = dir.resolve("volume.txt");
		awaitTrue(() -> Files.exists(text), "the report file");
		// A short pause after the file appears, before its lines are read.
		sleep(300);
		List<String> lines = Files.readAllLines(text);
		assertEquals("", lines.get(0));
		assertTrue(lines.contains("All tabulated flows are in cfs (English units)"));
		assertTrue(lines.contains("System: Upper.  Time Series: " + PATH));
		// The pattern allows padding around the column separators and at the line end.
		assertTrue(lines.stream().anyMatch(l -> l.matches("Wet\\s+\\| 150.00%\\s+\\| 150.00%\\s+\\| 150.00%\\s*")), String.join("\n", lines));
		onEdt(button(report, "Close")::doClick);
		awaitClosed(report);
	}

	@Test
	void unreadableSeriesLeavesTracePercentages() throws Exception
	{
		PulsinatorFrame frame = openCreek();
		// The record file is removed after opening, but the tracked link is set on purpose, so
		// activation cannot read it and the 7 is kept.
		Files.delete(dir.resolve("obs.dss"));
		hec.rpt.model.System upper = call(frame::getSelectedSystem);
		upper.setVolTrkDss(upper.getDssPathList().get(0));
		upper.getStates().get(0).setTraceVolumePercent(7);
		activateTracking(frame);
		assertEquals(7, upper.getStates().get(0).getTraceVolumePercent());
	}

	@Test
	void volumeReportRefreshShowsFlowSystemsAddedLater()
	{
		PulsinatorFrame frame = startFrame();
		onEdt(menuItem(frame, "Volume")::doClick);
		Window report = awaitWindow("Volume Report");
		// The new project has no system that gives a table yet; Refresh then shows Lower, which
		// was added afterwards.
		assertTrue(call(() -> findAll(report, JTable.class)).isEmpty());
		onEdt(() -> Project.getCurrentProject().getSystemManager().newSystem("Lower", "", "Flow"));
		onEdt(button(report, "Refresh")::doClick);
		assertTrue(call(() -> findAll(report, JLabel.class).stream().anyMatch(l -> l.getText().startsWith("System: Lower."))));
	}
}
