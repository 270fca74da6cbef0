package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static hec.rpt.client.MainPlotTest.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.BandFlow;
import hec.rpt.model.Project;
import hec.rpt.model.StateReference;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Bands on the main plot: drawing a band with the mouse through the band adapters,
 * and the band popup.
 */
class BandsTest
{
	@TempDir
	Path dir;

	static StateReference dry()
	{
		return Project.getCurrentProject().getSystemManager().getSystem("Lower Reach").getStateReference("Dry");
	}

	/** Clicks at noon of the day (so that the click's time rounds up to that day) and the flow. */
	static void clickAt(Viewport v, String date, double flow, int button, int clicks)
	{
		MainPlotTest.clickAt(v, time(date) - 720, flow, button, clicks);
	}

	/** Points of the band as "dayOfYear:flow", the flow rounded to tens (clicks land on pixels). */
	static String points(BandFlow band)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < band.size(); i++)
		{
			HecTime t = new HecTime();
			t.set(band.getTimeAt(i));
			b.append(i > 0 ? " " : "").append(t.dayOfYear()).append(':').append(Math.round(band.getFlowAt(i) / 10) * 10);
		}
		return b.toString();
	}

	/**
	 * Draw Upper Band: clicks add points (one per day), a double click saves them as a section over
	 * the year end; a click before the first point moves the year window; the popup saves or
	 * discards the points. Draw Lower Band takes the mouse over for the lower band.
	 */
	@Test
	void drawBands()
	{
		PulsinatorFrame f = startLowerReach(dir);
		PlotControlPanel pcp = f.getPlotControlPanel();
		Viewport v = mainViewport(f);
		// a day is wider than a pixel over these 17 months
		onEdt(() -> {
			f.setSize(1400, 1000);
			f.validate();
			v.getScale().getAxis(0).zoomIn(time("01Oct2000"), time("01Mar2002"));
		});
		onEdt(button(pcp, "Draw Upper Band")::doClick);
		clickAt(v, "14Nov2000", 1000, 1, 1);
		clickAt(v, "14Nov2000", 1300, 1, 1);
		clickAt(v, "15Dec2000", 1100, 1, 1);
		clickAt(v, "31Jan2001", 1050, 1, 2);
		assertEquals("31:1050 60:900 120:1200 318:1300 349:1100", points(dry().getUpperBandFlow()));
		assertTrue(Project.getCurrentProject().isModified());
		BandFlowMainPlotObject upper = objects(f, BandFlowMainPlotObject.class).get(0);
		assertEquals(1100, valueAt(upper._xarray, upper._yarray, time("15Dec2000")), 10);

		// the window moves from 01Mar2001-01Mar2002 to 01Jan2001-01Jan2002: 15Feb2002 is dropped
		clickAt(v, "01Mar2001", 2000, 1, 1);
		clickAt(v, "15Feb2002", 2000, 1, 1);
		clickAt(v, "01Jan2001", 2000, 1, 1);
		clickAt(v, "01Jan2001", 2000, 3, 1);
		onEdt(popupItem("Save Changes")::doClick);
		assertEquals("1:2000 60:2000 120:1200 318:1300 349:1100", points(dry().getUpperBandFlow()));
		// discarded points (01Jun) are not saved with the next ones (01Aug)
		clickAt(v, "01Jun2001", 500, 1, 1);
		clickAt(v, "01Jul2001", 500, 3, 1);
		onEdt(popupItem("Discard Changes")::doClick);
		assertEquals("1:2000 60:2000 120:1200 318:1300 349:1100", points(dry().getUpperBandFlow()));
		clickAt(v, "01Aug2001", 500, 1, 2);
		assertEquals("1:2000 60:2000 120:1200 213:500 318:1300 349:1100", points(dry().getUpperBandFlow()));

		onEdt(button(pcp, "Draw Lower Band")::doClick);
		assertFalse(call(() -> pcp._upperBandButton.isSelected()));
		clickAt(v, "01Apr2001", 250, 1, 2);
		assertEquals("60:200 91:250 120:400", points(dry().getLowerBandFlow()));

		// under a water year from 01Jan the band shows in each year of its state, from the first day on
		BandFlowMainPlotObject band = objects(f, BandFlowMainPlotObject.class).get(0);
		double[] fromOctober = {valueAt(band._xarray, band._yarray, time("01Jan2001")),
				valueAt(band._xarray, band._yarray, time("15Mar2001"))};
		onEdt(() -> Project.getCurrentProject().setWaterYear("01Jan", "31Dec"));
		BandFlowMainPlotObject january = objects(f, BandFlowMainPlotObject.class).get(0);
		assertArrayEquals(fromOctober, new double[] {valueAt(january._xarray, january._yarray, time("01Jan2001")),
				valueAt(january._xarray, january._yarray, time("15Mar2001"))});
		assertEquals(fromOctober[1], valueAt(january._xarray, january._yarray, time("15Mar2004")));
	}

	/** Right click on the band line: Edit Properties keeps the style in the band, Delete Band empties it. */
	@Test
	void bandPopup()
	{
		PulsinatorFrame f = startLowerReach(dir);
		Viewport v = mainViewport(f);
		BandFlowMainPlotObject upper = objects(f, BandFlowMainPlotObject.class).get(0);
		double flow = valueAt(upper._xarray, upper._yarray, time("15Dec2000"));
		MainPlotTest.clickAt(v, time("15Dec2000"), flow, 3, 0);
		later(popupItem("Edit Properties")::doClick);
		Window w = awaitWindow("Line Properties");
		onEdt(() -> find(w, JSpinner.class).setValue(3.0));
		click(w, "OK");
		awaitClosed(w);
		assertEquals(3.0f, dry().getUpperBandFlow().getLineProperties().getLineWidth());

		onEdt(() -> Project.getCurrentProject().setModified(false));
		MainPlotTest.clickAt(v, time("15Dec2000"), flow, 3, 0);
		onEdt(popupItem("Delete Band")::doClick);
		assertTrue(dry().getUpperBandFlow().isEmpty());
		assertTrue(Project.getCurrentProject().isModified());
		// with no points the band line lies on the recommendation
		upper = objects(f, BandFlowMainPlotObject.class).get(0);
		assertEquals(150.0, valueAt(upper._xarray, upper._yarray, time("15Dec2000")));
	}
}
