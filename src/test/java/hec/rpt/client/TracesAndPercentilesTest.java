package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static hec.rpt.client.MainPlotTest.*;
import static hec.rpt.client.PredefinedPlotsTest.predefined;
import static hec.rpt.client.PredefinedPlotsTest.thumb;
import static hec.rpt.client.PredefinedPlotsTest.thumbTitle;
import static org.junit.jupiter.api.Assertions.*;

import hec.heclib.util.HecTime;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Multi-year traces and percentile plots of a time series linked to the system,
 * whose record the test writes into a record-store file beside the project.
 */
class TracesAndPercentilesTest
{
	@TempDir
	Path dir;

	/**
	 * Writes daily flows for the water years 2000-2005 (each year one value: 10, 110, ... 510 cfs)
	 * and a stage record in ft, links both to "Lower Reach" in a copy of the sample project (named
	 * apart, as the last thumbnail plot is kept per project name), and opens it.
	 */
	PulsinatorFrame startWithRecord() throws IOException
	{
		int n = (time("30Sep2005") - time("01Oct1999")) / 1440 + 1;
		int[] times = new int[n];
		double[] values = new double[n];
		HecTime t = new HecTime();
		for (int i = 0; i < n; i++)
		{
			times[i] = time("01Oct1999") + i * 1440;
			t.set(times[i]);
			values[i] = (t.year() + (t.month() >= 10 ? 1 : 0) - 2000) * 100 + 10;
		}
		File dss = dir.resolve("flows.dss").toFile();
		writeRecord(dss, "/SAMPLE/LOWER REACH/FLOW//1DAY/OBS/", "cfs", times, values);
		writeRecord(dss, "/SAMPLE/LOWER REACH/STAGE//1DAY/OBS/", "ft", times, values);
		String links = "Start DSSPath\nDSS Path=flows.dss;/SAMPLE/LOWER REACH/STAGE//1DAY/OBS/;;;false\nEnd DSSPath\n"
				+ "Start DSSPath\nDSS Path=flows.dss;/SAMPLE/LOWER REACH/FLOW//1DAY/OBS/;;;false\nEnd DSSPath\n";
		String eco = sampleText().replace("ProjectName=Sample River", "ProjectName=Linked River")
				.replace("Description=Reach below the dam\n", "Description=Reach below the dam\n" + links);
		Path file = dir.resolve("Linked.eco");
		Files.writeString(file, eco);
		PulsinatorFrame f = startFrame();
		onEdt(() -> f.openProject(file.toFile()));
		return f;
	}

	static String storedCode()
	{
		return PulsinatorProperties.getPulsinatorProperties().getProperty("Linked River.thumbnailplot");
	}

	static List<Integer> traceYears(PulsinatorFrame f)
	{
		return objects(thumb(f), MultiYearTimeSeries.class).stream().map(MultiYearTimeSeries::getWaterYear).sorted().collect(Collectors.toList());
	}

	/**
	 * Multi-Year Traces: only the flow record is offered; chosen years each give a trace of that
	 * water year laid on one year; a window of N years scrolls with +1; an empty window is refused.
	 */
	@Test
	void multiYearTraces() throws IOException
	{
		PulsinatorFrame f = startWithRecord();
		predefined(f, "Multi-Year Traces", "Lower Reach", "Dry");
		MultiYearTraceDialog d = (MultiYearTraceDialog) awaitWindow("Multi-Year Options");
		assertEquals(1, call(() -> d._dssPathnamesCombo.getItemCount()));
		onEdt(d._plotSpecificYearsRadio::doClick);
		click(d, ">>");
		click(d, "OK");
		awaitClosed(d);
		assertEquals("Multi-Year Trace for Dry State", thumbTitle(f));
		assertEquals(List.of(2001, 2003, 2004), traceYears(f));
		// the year's trace holds the year's 365 daily values
		MultiYearTimeSeries y2003 = objects(thumb(f), MultiYearTimeSeries.class).stream().filter(m -> m.getWaterYear() == 2003).findFirst().get();
		assertEquals(List.of(365L, 365L), List.of((long) y2003._timeSeries.values.length, Arrays.stream(y2003._timeSeries.values).filter(v -> v == 310).count()));
		assertTrue(storedCode().startsWith("MultiYear,Lower Reach,Dry,flows.dss;/SAMPLE/LOWER REACH/FLOW//1DAY/OBS/;"), storedCode());
		assertTrue(storedCode().endsWith(",1,2001,2003,2004"), storedCode());
		onEdt(() -> f.openProject(dir.resolve("Linked.eco").toFile()));
		assertEquals(List.of(2001, 2003, 2004), traceYears(f));

		predefined(f, "Multi-Year Traces", "Lower Reach", "Dry");
		Window d2 = awaitWindow("Multi-Year Options");
		click(d2, "OK");
		assertTrue(answer("Message", "OK").startsWith("Invalid year window entered!"));
		MultiYearTraceDialog d3 = (MultiYearTraceDialog) awaitWindow("Multi-Year Options");
		onEdt(() -> d3._scrollingYearsTxt.setText("2"));
		click(d3, "OK");
		awaitClosed(d3);
		assertEquals(List.of(2001, 2003), traceYears(f));
		mouse(thumb(f).getViewports()[0], MouseEvent.MOUSE_PRESSED, 3, 3, 3, 1);
		onEdt(popupItem("+1")::doClick);
		assertEquals(List.of(2003, 2004), traceYears(f));
	}

	/** Percentile Plots: Compute lists the statistics of the record; the chosen ones are plotted over one water year. */
	@Test
	void percentilePlots() throws IOException
	{
		PulsinatorFrame f = startWithRecord();
		predefined(f, "Percentile Plots", "Lower Reach", "Dry");
		Window d = awaitWindow("Percentile Plot Options");
		click(d, "Compute");
		JList<?> bin = call(() -> findAll(d, JList.class).get(0));
		awaitWindow(w -> w == d && bin.getModel().getSize() == 11, "statistics");
		onEdt(() -> {
			for (int i = 0; i < bin.getModel().getSize(); i++)
			{
				String s = bin.getModel().getElementAt(i).toString();
				if (s.equals("AVER") || s.equals("MAX"))
				{
					bin.addSelectionInterval(i, i);
				}
			}
		});
		click(d, ">");
		click(d, "OK");
		awaitClosed(d);
		assertEquals("Percentile Plot for Dry State", thumbTitle(f));
		List<QuantilePlotTimeSeries> stats = objects(thumb(f), QuantilePlotTimeSeries.class);
		assertEquals(List.of("LOWER REACH AVER 1901", "LOWER REACH MAX 1901"), List.of(stats.get(0).getName(), stats.get(1).getName()));
		// six water years of 10, 110, ... 510 cfs: average 260, maximum 510 on every day, from 01Oct
		assertTrue(Arrays.stream(stats.get(0)._timeSeries.values).allMatch(v -> Math.abs(v - 260) < 1e-9));
		assertTrue(Arrays.stream(stats.get(1)._timeSeries.values).allMatch(v -> v == 510));
		assertEquals(time("01Oct1901"), stats.get(0)._timeSeries.times[0]);
		assertTrue(storedCode().endsWith(",AVER,MAX"), storedCode());

		// reopening the project computes the statistics again for its last thumbnail plot
		onEdt(() -> f.openProject(dir.resolve("Linked.eco").toFile()));
		assertEquals("Percentile Plot for Dry State", thumbTitle(f));
		stats = objects(thumb(f), QuantilePlotTimeSeries.class);
		assertEquals(2, stats.size());
		assertEquals(List.of(260.0, 510.0), List.of(stats.get(0)._timeSeries.values[100], stats.get(1)._timeSeries.values[100]));
	}
}
