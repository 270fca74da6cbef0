/*
 * Checks that a project written to a .eco file and read back writes the same file again, and that
 * the values read back match what was set. A copy of the sample is loaded and given a main plot
 * marker, a thumbnail marker, a base flow description and a link with undefined times. It is
 * written to a.eco, read into a second project, and written to b.eco, and the two files are
 * compared with TimeStamp= lines dropped. The current project is switched before each write. The
 * test ends with a save that must throw and keep the modified flag.
 */
package hec.rpt.model;

import static org.junit.jupiter.api.Assertions.*;

import hec.heclib.util.HecTime;
import hec.rpt.GuiTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The .eco project file: what is written is what is read back.
 */
class ProjectRoundTripTest
{
	@TempDir
	Path dir;

	@Test
	void aWrittenProjectReadsBackEqual() throws Exception
	{
		File sample = GuiTestSupport.copySample(dir.resolve("sample.eco").toFile());
		Project p = read(sample);
		MainPlotMarker m = p.getMainPlotMarkerManager().createNewMarker();
		m.setPlotType(MainPlotMarkerManager.PlotMarkerType.ONE_STATE);
		m.setSystemId(1);
		m.setStateId(0);
		m.setStateType(0);
		AxisMarkers am = new AxisMarkers();
		am.setYAxisMinValue(250);
		am.setYAxisMaxValue(750);
		am.setAnchorPosition("South");
		m.setAxisMarker(am);
		ThumbnailPlotMarker t = p.getThumbnailPlotMarkerManager().createNewMarker();
		t.setPlotType(ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ALL_STATES_ONE_SYSTEM);
		t.setSystemId(1);
		// The copy is disabled so the thumbnail marker's axis differs from the main marker's, and
		// its enabled flag must survive the round trip.
		AxisMarkers tm = am.copy();
		tm.setEnabled(false);
		t.setAxisMarker(tm);

		p.getSystemManager().getSystem("Lower Reach").getStateReference("Dry").getBaseFlow().setDescriptionAt(0, "fall: low");
		// a link without times is written with empty time fields
		DSSLink link = new DSSLink("flows.dss", "/R/LOWER/FLOW//1DAY/OBS/");
		// An unset HecTime gives an undefined time value, checked after reading as an end time
		// that is not defined.
		link.setStartTime(new HecTime().value());
		link.setEndTime(new HecTime().value());
		link.setSelected(false);
		p.getSystemManager().getSystem("Lower Reach").getDssPathList().add(link);
		// links are written relative to the current project's folder, as when the program saves
		Project.setCurrentProject(p);

		File a = dir.resolve("a.eco").toFile();
		p.setFile(a);
		p.writeData();
		Project q = read(a);
		File b = dir.resolve("b.eco").toFile();
		q.setFile(b);
		Project.setCurrentProject(q);
		q.writeData();
		// The two written files are compared, not the sample, so the test shows that reading keeps
		// everything the writer emits; timestamps differ between writes and are dropped.
		assertEquals(withoutTimeStamp(a), withoutTimeStamp(b));

		assertEquals("Sample River", q.getName());
		assertEquals(List.of(2001, 2003, 2004), years(q.getStateManager().getState("Dry")));
		System s = q.getSystemManager().getSystem("Lower Reach");
		assertEquals("Reach below the dam", s.getDescription());
		DSSLink link2 = s.getDssPathList().get(0);
		assertEquals("/R/LOWER/FLOW//1DAY/OBS/", link2.getDssPath());
		assertFalse(link2.getSelected());
		assertFalse(new HecTime(link2.getEndTime(), 1).isDefined());
		StateReference dry = s.getStateReference("Dry");
		assertEquals(3, dry.getBaseFlow().size());
		assertEquals("fall: low", dry.getBaseFlow().getDescriptionAt(0));
		assertEquals(300.0, dry.getBaseFlow().getFlowAt(1));
		assertTrue(dry.getBaseFlow().isStepped());
		assertTrue(s.getStateReference("Wet").getBaseFlow().isLinear());
		Flow pulse = dry.getFlow("Spring pulse");
		assertEquals("15Mar", pulse.getStartTime());
		assertEquals(2000.0, pulse.getMaximumFlow());
		assertEquals("20Mar", pulse.getPulseFlow().getTimeAt(0));
		assertEquals(10, pulse.getPulseFlow().getDurationAt(0));
		assertEquals(1500.0, pulse.getPulseFlow().getPeakAt(0));
		assertEquals(1, s.getStateReference("Wet").getFlow("Winter flood").getFlowType());
		assertEquals(1200.0, dry.getUpperBandFlow().getFlowAt(1));
		assertEquals(200.0, dry.getLowerBandFlow().getFlowAt(0));
		MainPlotMarker m2 = q.getMainPlotMarkerManager().getPlotMakers().get(0);
		assertEquals(MainPlotMarkerManager.PlotMarkerType.ONE_STATE, m2.getPlotType());
		assertEquals(am, m2.getAxisMarker());
		ThumbnailPlotMarker t2 = q.getThumbnailPlotMarkerManager().getPlotMakers().get(0);
		assertEquals(1, t2.getSystemId());
		assertEquals(tm, t2.getAxisMarker());
		// A project just read and written is not marked modified.
		assertFalse(q.isModified());

		// a save that cannot write leaves the project modified
		q.setModified(true);
		// Setting a folder as the file makes writeData fail with an IOException.
		q.setFile(dir.toFile());
		assertThrows(java.io.IOException.class, q::writeData);
		assertTrue(q.isModified());
	}

	private static Project read(File f) throws Exception
	{
		Project p = new Project();
		p.setFile(f);
		p.readData();
		return p;
	}

	private static List<Integer> years(State st)
	{
		// The int array of years is boxed into a list so it compares equal to List.of.
		return java.util.Arrays.stream(st.getYears()).boxed().toList();
	}

	private static List<String> withoutTimeStamp(File f) throws Exception
	{
		return Files.readAllLines(f.toPath()).stream().filter(l -> !l.startsWith("TimeStamp=")).toList();
	}
}
