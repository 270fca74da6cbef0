/*
 * Tests exporting a project's recommendation curves to a DSS file, both through the frame's menu
 * and by calling Project.exportToDss directly. The static helpers list every pathname in a DSS
 * file, read one record into a container, and look up one day's value at 2400, giving NaN when
 * that day is absent. The open helper writes project text into the temporary folder, reads it, and
 * makes it the current project. The GUI tests drive the menu with clickExport and the shared
 * chooser helpers, while the model tests build variants of sample project text and check which
 * records and which days are written.
 */
package hec.rpt.client.action;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.VolumeTrackingTest;
import hec.rpt.model.Project;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportToDssTest
{
	/**
	 * The F part of every exported pathname; the expected set is systems × states × these six
	 * parts.
	 */
	static final List<String> PARTS = List.of("Components - Lows", "Components - Pulses", "Components - Floods",
		"Components - All", "Upper Band", "Lower Band");

	@TempDir
	Path dir;

	static TreeSet<String> pathnames(File dss)
	{
		Vector<Object> found = new Vector<>();
		HecDSSUtilities u = new HecDSSUtilities();
		u.setDSSFileName(dss.getPath());
		// All six pathname parts are left empty so the search is not narrowed to any part; the
		// matches arrive as objects in the vector and are turned into strings.
		u.searchDSSPaths("", "", "", "", "", "", found);
		// A sorted set drops duplicates and ignores order, so it can be compared directly with an
		// expected set.
		TreeSet<String> names = new TreeSet<>();
		found.forEach(p -> names.add(p.toString()));
		return names;
	}

	static TimeSeriesContainer read(File dss, String pathname)
	{
		HecTimeSeries ts = new HecTimeSeries(dss.getPath());
		ts.setPathname(pathname);
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		// A nonzero return from read fails the test with the pathname as its message, so a missing
		// record is named.
		assertEquals(0, ts.read(tsc, false), pathname);
		return tsc;
	}

	static double at(TimeSeriesContainer tsc, String date)
	{
		// The times are ascending, so a binary search finds the day's 2400 time; a negative index
		// means that day was not written, for example a Dry day in a Wet year, and it maps to NaN.
		int i = Arrays.binarySearch(tsc.times, new HecTime(date, "2400").value());
		return i < 0 ? Double.NaN : tsc.values[i];
	}

	/** The times of n days from the first one at 2400, comma separated. */
	static String days(String first, int n)
	{
		HecTime t = new HecTime(first, "2400");
		StringBuilder sb = new StringBuilder();
		// The time advances after each append, so days("01Oct2000", 10) holds 01Oct2000 through
		// 10Oct2000.
		for (int i = 0; i < n; i++, t.addDays(1))
		{
			sb.append(i > 0 ? "," : "").append(t.value());
		}
		return sb.toString();
	}

	/** Opens the project text as the current project. */
	Project open(String text) throws Exception
	{
		File eco = dir.resolve("Test.eco").toFile();
		Files.writeString(eco.toPath(), text);
		Project p = new Project();
		p.setFile(eco);
		p.readData();
		Project.setCurrentProject(p);
		return p;
	}

	/** Opens the [00003] menu (which enables its items) and clicks Export Recommendations to DSS. */
	static void clickExport(PulsinatorFrame frame)
	{
		// Selecting and then deselecting the menu on the event thread enables its items before the
		// item is clicked.
		onEdt(() -> {
			JMenu menu = (JMenu) button(frame.getJMenuBar(), "00003");
			menu.setSelected(true);
			menu.setSelected(false);
		});
		// The click goes through later, and the test then answers the chooser it opens with
		// chooseFile.
		later(menuItem(frame, "Export Recommendations to DSS")::doClick);
	}

	@Test
	void exportThroughMenuWritesRecordsReadBack()
	{
		PulsinatorFrame frame = startWithSample(dir);
		clickExport(frame);
		// The name is chosen without an extension, and the records are then expected in recs.dss.
		chooseFile(dir.resolve("recs").toFile());
		File dss = dir.resolve("recs.dss").toFile();
		// 18 records are one system × three states (Dry, Wet, All States) × six parts.
		awaitTrue(() -> pathnames(dss).size() == 18, "18 records");
		sleep(500);
		TimeSeriesContainer all = read(dss, "/Lower Reach/All States/Flow//1DAY/Components - All/");
		assertEquals("cfs", all.units);
		assertEquals("PER-AVER", all.type);
		// 1826 daily values are five water years, one of them with 29 Feb 2004: 4 × 365 + 366.
		assertEquals(1826, all.values.length);
	}

	@Test
	void reservedProjectFileNameIsRefusedAndChooserReopens()
	{
		PulsinatorFrame frame = startWithSample(dir);
		clickExport(frame);
		chooseFile(dir.resolve("SAMPLE RIVER - ECO.dss").toFile());
		assertEquals("The file name \"SAMPLE RIVER - ECO.dss\" is reserved for use in managing the project.\n"
			+ "Please export to a different file name.", answer("Message", "OK"));
		// Answering the reopened chooser with no file closes it, and the reserved file must still
		// not exist.
		awaitClosed(chooseFile(null));
		assertFalse(dir.resolve("SAMPLE RIVER - ECO.dss").toFile().exists());
	}

	@Test
	void exportWritesEveryPartPerSystemStateAndYear() throws Exception
	{
		// Two systems share the state names: exporting the second must leave the first one's records.
		String sample = sampleText();
		// a is where the first system block starts and b where the system section ends; that block
		// is copied as Index=2 named Upper Reach and inserted before the end.
		int a = sample.indexOf("Start System\nIndex=1"), b = sample.indexOf("SystemManagerEnd");
		Project p = open(sample.substring(0, b) + sample.substring(a, b).replace("Index=1", "Index=2").replace("Name=Lower Reach", "Name=Upper Reach")
			+ sample.substring(b));
		File dss = dir.resolve("out.dss").toFile();
		p.exportToDss(dss, new HecTime("01Oct2000", "2400"), new HecTime("30Sep2005", "2400"), null);

		TreeSet<String> expected = new TreeSet<>();
		for (String system : List.of("Lower Reach", "Upper Reach"))
			for (String state : List.of("Dry", "Wet", "All States"))
				for (String f : PARTS)
					expected.add("/" + system + "/" + state + "/Flow//1DAY/" + f + "/");
		// Equality of the sets also means no records beyond the 2 × 3 × 6 = 36 expected ones.
		assertEquals(expected, pathnames(dss));

		// Year states: a state's low flow is written only for its own water years (Dry 2001, 2003-2004;
		// Wet 2002, 2005), All States holds each year's state low flow.
		TimeSeriesContainer dry = read(dss, "/Lower Reach/Dry/Flow//1DAY/Components - Lows/");
		TimeSeriesContainer wet = read(dss, "/Lower Reach/Wet/Flow//1DAY/Components - Lows/");
		TimeSeriesContainer all = read(dss, "/Lower Reach/All States/Flow//1DAY/Components - Lows/");
		// Dry covers water years 2001, 2003 and 2004 (2004 holds 29 Feb); Wet covers 2002 and
		// 2005.
		assertEquals(365 + 365 + 366, dry.values.length);
		assertEquals(365 + 365, wet.values.length);
		assertEquals(150.0, at(dry, "01Oct2000"));
		assertTrue(Double.isNaN(at(dry, "01Jan2002")));
		assertTrue(Double.isNaN(at(wet, "01Jan2001")));
		assertEquals(at(dry, "01Jan2001"), at(all, "01Jan2001"));
		assertEquals(at(wet, "01Jan2002"), at(all, "01Jan2002"));
		assertEquals(all.values.length, read(dss, "/Upper Reach/All States/Flow//1DAY/Components - Lows/").values.length);
		// A state's band is trimmed to its first and last valid day.
		TimeSeriesContainer band = read(dss, "/Lower Reach/Dry/Flow//1DAY/Upper Band/");
		// The band ends on the same last day as the Dry lows, 30Sep2004, not at the end of the
		// export range.
		assertEquals(dry.times[dry.times.length - 1], band.times[band.times.length - 1]);
	}

	@Test
	void scriptStatesWriteTheirLowFlowOnlyOnTheirDays() throws Exception
	{
		// Dry: 01-10Oct2000 and 01-05Jan2001; Wet: 11-30Oct2000 (Creek low flows 100 and 300).
		Project p = open(VolumeTrackingTest.eco("").replace("DEFINED_BY_YEAR", "DEFINED_BY_SCRIPT")
			.replace("StateType=0\nYears=2001", "StateType=1\nTimes=" + days("01Oct2000", 10) + "," + days("01Jan2001", 5) + "\nScriptWYears=2001")
			.replace("StateType=0\nYears=2002", "StateType=1\nTimes=" + days("11Oct2000", 20) + "\nScriptWYears=2001"));
		File dss = dir.resolve("out.dss").toFile();
		p.exportToDss(dss, new HecTime("01Oct2000", "2400"), new HecTime("30Sep2001", "2400"), null);
		TimeSeriesContainer dry = read(dss, "/Upper/Dry/Flow//1DAY/Components - Lows/");
		TimeSeriesContainer all = read(dss, "/Upper/All States/Flow//1DAY/Components - Lows/");
		// 15 values are the 10 October days plus the 5 January days of Dry.
		assertEquals(15, dry.values.length);
		assertEquals(List.of(100.0, 100.0, 300.0, 100.0), List.of(at(dry, "10Oct2000"), at(dry, "01Jan2001"), at(all, "11Oct2000"), at(all, "05Jan2001")));
		assertTrue(Double.isNaN(at(dry, "11Oct2000")));
		// All States has 35 values: 10 Dry days, 20 Wet days and 5 Dry days.
		assertEquals(35, all.values.length);
	}

	@Test
	void statesWithoutYearsStopTheExportWithAReadError() throws Exception
	{
		// Every Years= line is removed, so no state has water years.
		Project p = open(sampleText().replaceAll("Years=.*\n", ""));
		RuntimeException e = assertThrows(RuntimeException.class, () -> p.exportToDss(dir.resolve("out.dss").toFile(),
			new HecTime("01Oct2000", "2400"), new HecTime("30Sep2005", "2400"), null));
		// Only the message prefix is checked; the full message is shown if it differs.
		assertTrue(e.getMessage().startsWith("Error reading baseflow from DSS: DSS Error Return Value = -2"), e.getMessage());
	}
}
