package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static hec.rpt.client.MainPlotTest.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.AxisMarkers;
import hec.rpt.model.MainPlotMarker;
import hec.rpt.model.MainPlotMarkerManager.PlotMarkerType;
import hec.rpt.model.Project;
import hec.rpt.model.ThumbnailPlotMarker;
import hec.rpt.model.ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType;

import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Markers: main-plot markers through the Add/Edit Markers dialog of the main plot's
 * menu, thumbnail markers through the thumbnail's menu.
 */
class MarkersTest
{
	@TempDir
	Path dir;

	/** Opens Add/Edit Markers from the popup menu of the plot's background. */
	static JDialog openMarkerDialog(Viewport v)
	{
		mouse(v, MouseEvent.MOUSE_PRESSED, 3, 3, 3, 1);
		later(popupItem("Add/Edit Markers")::doClick);
		return (JDialog) awaitWindow("Add/Edit Markers");
	}

	/** Adds a marker through Options > Add New Marker and fills its panel: state, days, flows. */
	static void addMarker(JDialog d, String state, String from, String to, String min, String max)
	{
		onEdt(button(d.getJMenuBar(), "Add New Marker")::doClick);
		onEdt(() -> {
			List<EditAxisMarkerPropertyPanel> panels = findAll(d, EditAxisMarkerPropertyPanel.class);
			EditAxisMarkerPropertyPanel p = panels.get(panels.size() - 1);
			for (int i = 0; i < p._stateComboBox.getItemCount(); i++)
			{
				if (state.equals(p._stateComboBox.getItemAt(i).toString()))
				{
					p._stateComboBox.setSelectedIndex(i);
				}
			}
			p._enabledCheckbox.setSelected(true);
			p._startTimeField.setText(from);
			p._endTimeField.setText(to);
			p._startLocationField.setText(min);
			p._endLocationField.setText(max);
		});
	}

	static List<MainPlotMarker> mainMarkers()
	{
		return Project.getCurrentProject().getMainPlotMarkerManager().getPlotMakers();
	}

	/**
	 * Duplicate needs a chosen marker; a marker for the Dry state is stored for the system and
	 * shown on Dry's plot only, an All States marker on every state; Delete removes a marker after
	 * the question. Saving replaces only the markers of the system and the current state type.
	 */
	@Test
	void mainPlotMarkers()
	{
		PulsinatorFrame f = startLowerReach(dir);
		// markers of another system and of the script states are not the dialog's to replace
		Project p = Project.getCurrentProject();
		MainPlotMarker other = p.getMainPlotMarkerManager().createNewMarker();
		other.setSystemId(0);
		other.setPlotType(PlotMarkerType.ALL_STATES);
		MainPlotMarker script = p.getMainPlotMarkerManager().createNewMarker();
		script.setSystemId(1);
		script.setStateType(1);
		script.setPlotType(PlotMarkerType.ALL_STATES);
		JDialog d = openMarkerDialog(mainViewport(f));
		click(d.getJMenuBar(), "Duplicate Marker");
		assertEquals("Selected a marker first.", answer("Message", "OK"));
		addMarker(d, "Dry", "15Mar", "30Apr", "500", "700");
		click(d, "OK");
		awaitClosed(d);
		assertEquals(List.of(other, script), mainMarkers().subList(0, 2));
		assertEquals(3, mainMarkers().size());
		MainPlotMarker m = mainMarkers().get(2);
		assertEquals(List.of(PlotMarkerType.ONE_STATE, 1L, 0L, 0), List.of(m.getPlotType(), m.getSystemId(), m.getStateId(), m.getStateType()));
		AxisMarkers am = m.getAxisMarker();
		assertEquals(List.of(500.0, 700.0, (double) new HecTime("15Mar1900", "0000").value(), (double) new HecTime("30Apr1900", "2400").value()),
				List.of(am.getYAxisMinValue(), am.getYAxisMaxValue(), am.getXAxisMinValue(), am.getXAxisMaxValue()));
		MarkerPlotObject shown = objects(f, MarkerPlotObject.class).get(0);
		assertEquals(List.of(am), shown.getMarkerDataContainer().getMarkerList());
		assertEquals(700.0, shown.getBounds().n);

		onEdt(button(f.getPlotControlPanel(), "Next State >")::doClick);
		assertTrue(objects(f, MarkerPlotObject.class).get(0).getMarkerDataContainer().getMarkerList().isEmpty());

		// an All States marker shows on every state; the dialog lists both markers of the system
		JDialog d2 = openMarkerDialog(mainViewport(f));
		assertEquals(1, call(() -> findAll(d2, EditAxisMarkerPropertyPanel.class).size()));
		addMarker(d2, "All States", "01Jan", "31Jan", "2500", "3000");
		click(d2, "Apply");
		assertEquals(1, objects(f, MarkerPlotObject.class).get(0).getMarkerDataContainer().getMarkerList().size());
		assertEquals(List.of(PlotMarkerType.ALL_STATES, -1L), List.of(mainMarkers().get(3).getPlotType(), mainMarkers().get(3).getStateId()));

		EditAxisMarkerPropertyPanel first = call(() -> findAll(d2, EditAxisMarkerPropertyPanel.class).get(0));
		mouse(first.getSelectableComponent(), MouseEvent.MOUSE_CLICKED, 5, 5, 1, 1);
		click(d2.getJMenuBar(), "Delete Marker");
		assertEquals("Are you sure you want to remove the selected marker?", answer("Message", "Yes"));
		click(d2, "OK");
		awaitClosed(d2);
		assertEquals(3, mainMarkers().size());
		assertEquals(PlotMarkerType.ALL_STATES, mainMarkers().get(2).getPlotType());
	}

	/** Thumbnail menu Add/Edit Markers: a marker for the All States plot of the system is stored and drawn there. */
	@Test
	void thumbnailMarkers()
	{
		PulsinatorFrame f = startLowerReach(dir);
		PredefinedPlotsTest.predefined(f, "All States for one System", "Lower Reach");
		ThumbnailPlot thumb = f.getPlotControlPanel().getThumbnailPlot();
		JDialog d = openMarkerDialog(thumb.getViewports()[0]);
		addMarker(d, "All States For One System - Lower Reach", "01Jun", "30Jun", "4000", "5000");
		click(d, "OK");
		awaitClosed(d);
		ThumbnailPlotMarker m = Project.getCurrentProject().getThumbnailPlotMarkerManager().getPlotMakers().get(0);
		assertEquals(List.of(ThumbnailPlotMarkerType.ALL_STATES_ONE_SYSTEM, 1L, 5000.0), List.of(m.getPlotType(), m.getSystemId(), m.getAxisMarker().getYAxisMaxValue()));
		ThumbnailMarkerPlotObject shown = objects(thumb, ThumbnailMarkerPlotObject.class).get(0);
		assertEquals(List.of(m.getAxisMarker()), shown.getMarkerDataContainer().getMarkerList());
	}

	static String legacyMarker(double yMax)
	{
		return "MarkerBegin\nYAxisMin=100.0\nYAxisMax=" + yMax + "\nXAxisMin=-Infinity\nXAxisMax=-Infinity\nEnabled=true\nMarkerEnd\n";
	}

	/**
	 * Markers of older files, kept in the state references, move into the main-plot marker
	 * manager: one marker in every state of a system becomes one All States marker, any other one
	 * a marker of its state.
	 */
	@Test
	void legacyMarkersMoveIntoTheManager() throws Exception
	{
		String eco = sampleText().replace("BaseflowDescription=Low flows of dry years\n", "BaseflowDescription=Low flows of dry years\n" + legacyMarker(900) + legacyMarker(800))
				.replace("BaseflowDescription=Low flows of wet years\n", "BaseflowDescription=Low flows of wet years\n" + legacyMarker(900));
		Path file = dir.resolve("Legacy.eco");
		java.nio.file.Files.writeString(file, eco);
		Project p = new Project();
		p.setFile(file.toFile());
		p.readData();
		List<MainPlotMarker> markers = p.getMainPlotMarkerManager().getPlotMakers();
		assertEquals(2, markers.size());
		MainPlotMarker one = markers.stream().filter(m -> m.getPlotType() == PlotMarkerType.ONE_STATE).findFirst().get();
		assertEquals(List.of(1L, 0L, 0, 800.0), List.of(one.getSystemId(), one.getStateId(), one.getStateType(), one.getAxisMarker().getYAxisMaxValue()));
		MainPlotMarker all = markers.stream().filter(m -> m.getPlotType() == PlotMarkerType.ALL_STATES).findFirst().get();
		assertEquals(List.of(1L, -1L, 0, 900.0), List.of(all.getSystemId(), all.getStateId(), all.getStateType(), all.getAxisMarker().getYAxisMaxValue()));
	}
}
