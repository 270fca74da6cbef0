package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.Viewport;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.model.DSSLink;
import hec.rpt.model.Project;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JSpinner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main plot: the recommendation, bands and markers of the selected state,
 * the state buttons, display options, the curve popup, the plot in its own window, toggling the
 * plots and the time series linked to the system. Also the helpers of the other plot tests.
 */
class MainPlotTest
{
	@TempDir
	Path dir;

	/** Opens the sample project and selects its system "Lower Reach" and state Dry. */
	static PulsinatorFrame startLowerReach(Path dir)
	{
		PulsinatorFrame f = startWithSample(dir);
		SystemControlPanelTest.show(f, "Lower Reach", "Dry");
		return f;
	}

	static void writeRecord(File file, String pathname, String units, int[] times, double[] values)
	{
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		tsc.times = times;
		tsc.values = values;
		tsc.numberValues = times.length;
		tsc.units = units;
		tsc.type = "PER-AVER";
		tsc.fullName = pathname;
		tsc.fileName = file.getPath();
		new HecTimeSeries().write(tsc);
	}

	static Viewport mainViewport(PulsinatorFrame f)
	{
		return f.getPlotControlPanel().getMainPlot().getViewports()[0];
	}

	/** The data objects of the type drawn on the plot. */
	static <T> List<T> objects(G2dPanel plot, Class<T> type)
	{
		return call(() -> {
			List<T> list = new ArrayList<>();
			for (Object g : plot.getViewports()[0].getGlyphVector())
			{
				Object o = ((G2dGlyph) g).getG2dObject();
				if (type.isInstance(o))
				{
					list.add(type.cast(o));
				}
			}
			return list;
		});
	}

	static <T> List<T> objects(PulsinatorFrame f, Class<T> type)
	{
		return objects(f.getPlotControlPanel().getMainPlot(), type);
	}

	/** The value at the time of a curve given as segments of times and values; NaN off the curve. */
	static double valueAt(double[][] x, double[][] y, int time)
	{
		for (int i = 0; i < x.length; i++)
		{
			for (int j = 0; j < x[i].length; j++)
			{
				if (x[i][j] == time)
				{
					return y[i][j];
				}
			}
		}
		return Double.NaN;
	}

	static int time(String date)
	{
		return new HecTime(date, "2400").value();
	}

	/** Clicks the viewport at the time and flow: button 1 clicks times (2: a double click), button 3 a popup trigger and a click. */
	static void clickAt(Viewport v, int time, double flow, int button, int clicks)
	{
		int[] pt = call(() -> {
			v.getScale().computeScaling(v.getSize());
			return new int[] {v.getScale().e2x(time), v.getScale().n2y(flow)};
		});
		if (button == 3)
		{
			mouse(v, MouseEvent.MOUSE_PRESSED, pt[0], pt[1], 3, 1);
		}
		for (int c = 1; c <= clicks; c++)
		{
			mouse(v, MouseEvent.MOUSE_CLICKED, pt[0], pt[1], button, c);
		}
	}

	/** Clicks the check box of the list's row. */
	static void clickRow(JList<?> list, int row)
	{
		Rectangle r = call(() -> list.getCellBounds(row, row));
		mouse(list, MouseEvent.MOUSE_CLICKED, r.x + 5, r.y + 5, 1, 1);
	}

	/** Recommendation of the selected state over its water years, its bands and markers; next/previous state. */
	@Test
	void recommendationOfSelectedStateAndStateButtons()
	{
		PulsinatorFrame f = startLowerReach(dir);
		PulseFlowPlotObject rec = objects(f, PulseFlowPlotObject.class).get(0);
		assertEquals("Dry", rec.getState().getName());
		// Dry years 2001, 2003 and 2004: the low flow steps and the pulse of 20Mar; nothing in the wet year 2002
		assertEquals(150.0, valueAt(rec._xarray, rec._yarray, time("01Jan2001")));
		assertEquals(300.0, valueAt(rec._xarray, rec._yarray, time("01May2003")));
		assertEquals(120.0, valueAt(rec._xarray, rec._yarray, time("01Aug2004")));
		assertEquals(1500.0, valueAt(rec._xarray, rec._yarray, time("24Mar2001")));
		assertTrue(Double.isNaN(valueAt(rec._xarray, rec._yarray, time("01Jan2002"))));
		List<BandFlowMainPlotObject> bands = objects(f, BandFlowMainPlotObject.class);
		assertEquals(List.of("Dry - Upper Band", "Dry - Lower Band"), List.of(bands.get(0).getName(), bands.get(1).getName()));
		assertEquals(900.0, valueAt(bands.get(0)._xarray, bands.get(0)._yarray, time("01Mar2001")));
		assertEquals(1, objects(f, MarkerPlotObject.class).size());

		PlotControlPanel pcp = f.getPlotControlPanel();
		assertFalse(call(() -> pcp._prevStateButton.isEnabled()));
		click(pcp, "Next State >");
		assertEquals("Wet", call(() -> f.getSelectedState().getName()));
		rec = objects(f, PulseFlowPlotObject.class).get(0);
		assertEquals("Wet", rec.getState().getName());
		assertEquals(6000.0, Arrays.stream(rec._yarray).flatMapToDouble(Arrays::stream).max().getAsDouble());
		assertFalse(call(() -> pcp._nextStateButton.isEnabled()));
		click(pcp, "< Previous State");
		assertEquals("Dry", objects(f, PulseFlowPlotObject.class).get(0).getState().getName());
	}

	/** The main plot's pixels as painted now. */
	static int[] pixels(PulsinatorFrame f)
	{
		return call(() -> {
			G2dPanel plot = f.getPlotControlPanel().getMainPlot();
			BufferedImage img = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
			plot.paint(img.getGraphics());
			return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		});
	}

	/** Pixels of the translucent band fill (light blue). */
	static long bandPixels(PulsinatorFrame f)
	{
		return Arrays.stream(pixels(f)).filter(rgb -> {
			int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
			return r > 150 && Math.abs(r - g) < 10 && b > r + 25;
		}).count();
	}

	/** Main Plot Display Options: Display Banding off hides the band fill, on shows it again. */
	@Test
	void displayBandingOption()
	{
		PulsinatorFrame f = startLowerReach(dir);
		long shown = bandPixels(f);
		assertTrue(shown > 2000, "band fill pixels " + shown);
		onEdt(button(menuItem(f, "Main Plot Display Options"), "Display Banding")::doClick);
		assertEquals("NO", PulsinatorProperties.getPulsinatorProperties().getProperty("Sample River.FlowComponent.Plot.Banding"));
		assertTrue(bandPixels(f) < shown / 20);
		onEdt(button(menuItem(f, "Main Plot Display Options"), "Display Banding")::doClick);
		assertEquals(shown, bandPixels(f));
	}

	/** Right click on the recommendation: Edit Properties writes the style to the state; a callout is added and cleared. */
	@Test
	void curvePopup()
	{
		PulsinatorFrame f = startLowerReach(dir);
		Viewport v = mainViewport(f);
		clickAt(v, time("01Jan2001"), 150, 3, 0);
		later(popupItem("Edit Properties")::doClick);
		Window w = awaitWindow("Line Properties");
		onEdt(() -> find(w, JSpinner.class).setValue(4.0));
		click(w, "OK");
		awaitClosed(w);
		assertEquals(4.0f, Project.getCurrentProject().getStateManager().getState("Dry").getLineProperties().getLineWidth());

		int[] before = pixels(f);
		clickAt(v, time("01Jan2001"), 150, 3, 0);
		onEdt(popupItem("Add Callout")::doClick);
		assertFalse(Arrays.equals(before, pixels(f)));
		clickAt(v, time("01Jan2001"), 150, 3, 0);
		onEdt(popupItem("Clear Callouts")::doClick);
		assertArrayEquals(before, pixels(f));
	}

	/** The viewport menu opens the main plot in its own window; Toggle swaps the main plot and the thumbnail. */
	@Test
	void newWindowAndToggle()
	{
		PulsinatorFrame f = startLowerReach(dir);
		mouse(mainViewport(f), MouseEvent.MOUSE_PRESSED, 5, 5, 3, 1);
		later(popupItem("Open in New Window")::doClick);
		G2dDialog d = (G2dDialog) awaitWindow("Main Plot");
		assertEquals(1, objects(d.getPlotpanel(), PulseFlowPlotObject.class).size());
		onEdt(d::dispose);

		PlotControlPanel pcp = f.getPlotControlPanel();
		assertSame(pcp._mainPanel, call(() -> pcp._splitPane.getTopComponent()));
		onEdt(menuItem(f, "Toggle")::doClick);
		assertSame(pcp.getThumbnailPlot(), call(() -> pcp._splitPane.getTopComponent()));
		onEdt(menuItem(f, "Toggle")::doClick);
		assertSame(pcp._mainPanel, call(() -> pcp._splitPane.getTopComponent()));
	}

	/** Add... links a record of a record-store file to the system and plots it; its check box hides it; Remove unlinks it. */
	@Test
	void linkedTimeSeries()
	{
		File dss = dir.resolve("flows.dss").toFile();
		String pathname = "/SAMPLE/LOWER REACH/FLOW//1DAY/OBS/";
		writeRecord(dss, pathname, "cfs", new int[] {time("01Jan2001"), time("02Jan2001")}, new double[] {700, 750});

		PulsinatorFrame f = startLowerReach(dir);
		PlotControlPanel pcp = f.getPlotControlPanel();
		click(pcp, "Add...");
		Window w = awaitWindow(x -> !findAll(x, JFileChooser.class).isEmpty(), "file chooser");
		onEdt(() -> {
			find(w, JFileChooser.class).setSelectedFile(dss);
			find(w, JFileChooser.class).approveSelection();
		});
		Window sel = awaitWindow("Select Time Series");
		onEdt(() -> find(sel, JList.class).setSelectedIndex(0));
		click(sel, "OK");
		awaitClosed(sel);
		hec.rpt.model.System system = Project.getCurrentProject().getSystemManager().getSystem("Lower Reach");
		DSSLink link = system.getDssPathList().get(0);
		assertEquals(List.of(pathname, time("01Jan2001")), List.of(link.getDssPath(), link.getStartTime()));
		assertEquals(750.0, objects(f, StateTimeSeriesDataSet.class).get(0)._timeSeries.values[1]);

		clickRow(pcp._dssList, 0);
		assertFalse(link.getSelected());
		assertTrue(objects(f, StateTimeSeriesDataSet.class).isEmpty());

		onEdt(() -> pcp._dssList.setSelectedIndex(0));
		onEdt(button(pcp, "Remove")::doClick);
		assertTrue(system.getDssPathList().isEmpty());
		assertEquals(0, call(() -> pcp._dssListModel.size()));
	}
}
