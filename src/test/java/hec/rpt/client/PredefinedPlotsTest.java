package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static hec.rpt.client.MainPlotTest.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.io.TimeSeriesContainer;

import java.awt.Container;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Predefined thumbnail plots: All States for one System, One State for all
 * Systems, Choose Systems and States, the thumbnail curve popup, and the restore of the last
 * thumbnail plot.
 */
class PredefinedPlotsTest
{
	@TempDir
	Path dir;

	/** Opens Predefined Plots (which rebuilds its submenus) and clicks the item at the path. */
	static void predefined(PulsinatorFrame f, String... path)
	{
		JMenu menu = (JMenu) menuItem(f, "Predefined Plots");
		onEdt(() -> {
			menu.setSelected(true);
			menu.setSelected(false);
		});
		Container c = menu;
		for (String text : path)
		{
			Container parent = c;
			c = call(() -> button(parent, text));
		}
		later(((AbstractButton) c)::doClick);
	}

	static ThumbnailPlot thumb(PulsinatorFrame f)
	{
		return f.getPlotControlPanel().getThumbnailPlot();
	}

	static String thumbTitle(PulsinatorFrame f)
	{
		return call(() -> thumb(f).getTitle());
	}

	static String storedCode()
	{
		return PulsinatorProperties.getPulsinatorProperties().getProperty("Sample River.thumbnailplot");
	}

	/** All States for one System, One State for all Systems, and the restore of the last one on reopening. */
	@Test
	void allStatesAndOneStatePlots()
	{
		PulsinatorFrame f = startLowerReach(dir);
		predefined(f, "All States for one System", "Lower Reach");
		assertEquals("All States for the Lower Reach System", thumbTitle(f));
		List<AllFlowComponentsTimeSeries> curves = objects(thumb(f), AllFlowComponentsTimeSeries.class);
		assertEquals(2, curves.size());
		assertEquals(6000.0, Arrays.stream(curves.get(1)._timeSeries.values).max().getAsDouble());
		assertEquals(4, objects(thumb(f), BandFlowThumbnailPlotObject.class).size());
		assertEquals("AllStatesOneSystem,Lower Reach", storedCode());

		predefined(f, "One State for all Systems", "Wet", "Flow");
		assertEquals("Wet State for all Systems", thumbTitle(f));
		List<StateFlowComponentTimeSeries> one = objects(thumb(f), StateFlowComponentTimeSeries.class);
		assertEquals(List.of("Wet Flow-Lower Reach"), List.of(one.get(0).getName()));
		assertEquals(1, one.size());
		assertEquals("OneStateAllSystems,Wet,Flow", storedCode());

		// reopening the project draws its last thumbnail plot again
		onEdt(() -> f.openProject(dir.resolve("SampleRiver.eco").toFile()));
		assertEquals("Wet State for all Systems", thumbTitle(f));
		assertEquals(1, objects(thumb(f), StateFlowComponentTimeSeries.class).size());
	}

	/**
	 * Choose Systems and States: a checked system brings its states, a state can be unchecked
	 * again; the curve's popup removes the curve with its bands.
	 */
	@Test
	void chooseSystemsAndStates()
	{
		PulsinatorFrame f = startLowerReach(dir);
		predefined(f, "Choose Systems and States");
		ChooseSystemThumbnailPlotDialog d = (ChooseSystemThumbnailPlotDialog) awaitWindow("Choose Systems and States - Flow");
		clickRow(d._systemList, 0);
		assertEquals(2, call(() -> d.getSelection().values().iterator().next().size()));
		clickRow(d._stateList, 0);
		click(d, "OK");
		awaitClosed(d);
		assertEquals("Choose Systems and States", thumbTitle(f));
		List<StateFlowComponentTimeSeries> curves = objects(thumb(f), StateFlowComponentTimeSeries.class);
		assertEquals(List.of("Wet Flow-Lower Reach"), List.of(curves.get(0).getName()));
		assertEquals(1, curves.size());
		assertEquals(2, objects(thumb(f), BandFlowThumbnailPlotObject.class).size());

		TimeSeriesContainer tsc = curves.get(0)._timeSeries;
		clickAt(thumb(f).getViewports()[0], tsc.times[100], tsc.values[100], 3, 0);
		onEdt(popupItem("Remove Curve")::doClick);
		assertTrue(objects(thumb(f), StateFlowComponentTimeSeries.class).isEmpty());
		assertTrue(objects(thumb(f), BandFlowThumbnailPlotObject.class).isEmpty());
	}
}
