/*
 * Writes a second project to disk, opens it in the Import System dialog of a running frame, and
 * checks which systems, states, types and plot markers reach the current project. source builds
 * and saves the source file. openDialog prepares the destination project and picks the file
 * through the dialog's chooser. left reads the dialog's destination tree, and systems reads the
 * project once OK has been pressed. The frame is disposed after each test.
 */
package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.rpt.model.AxisMarkers;
import hec.rpt.model.MainPlotMarker;
import hec.rpt.model.MainPlotMarkerManager;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateManager;
import hec.rpt.model.StateReference;
import hec.rpt.model.SystemManager;
import hec.rpt.model.TypeDefinition;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Import systems from another project: the import dialog with its moves and undo, what the import
 * brings over, and what it leaves out.
 */
class ImportSystemsTest
{
	@TempDir
	Path dir;

	/**
	 * Set in openDialog and disposed in close.
	 */
	private PulsinatorFrame _frame;

	@AfterEach
	void close()
	{
		onEdt(() -> _frame.dispose());
	}

	/**
	 * Builds a Gage type. A different metric-to-English formula gives a distinct definition under
	 * the same name.
	 */
	private static TypeDefinition gage(String metricToEnglish)
	{
		TypeDefinition td = new TypeDefinition();
		td.setName("Gage");
		td.setEnglishUnits("ft");
		td.setMetricUnits("m");
		td.setEnglishToMetricConversion("English*0.3048");
		td.setMetricToEnglishConversion(metricToEnglish);
		return td;
	}

	/**
	 * A source project with year states Dry and Wet, system Lower (a component and a plot marker in
	 * Dry) and Gauge of type Gage.
	 */
	private File source() throws Exception
	{
		// The source has Dry (2001) and Wet (2002). Lower has a Dry component and a one-state plot
		// marker, and Gauge uses the Gage type.
		Project src = new Project();
		StateManager states = src.getStateManager();
		State dry = states.newYearState("Dry", "", "2001");
		states.newYearState("Wet", "", "2002");
		src.getTypeDefinitionManager().addTypeDefinition(gage("Metric*3.28"));
		SystemManager systems = src.getSystemManager();
		hec.rpt.model.System lower = systems.newSystem("Lower", "", "Flow");
		systems.newFlow(lower, dry, "Spring", "");
		MainPlotMarker m = src.getMainPlotMarkerManager().createNewMarker();
		m.setPlotType(MainPlotMarkerManager.PlotMarkerType.ONE_STATE);
		// The marker refers to the system and state by index, so the import has to remap these to
		// destination indices, as checked after OK.
		m.setSystemId(lower.getIndex());
		m.setStateId(dry.getIndex());
		m.setAxisMarker(new AxisMarkers());
		systems.newSystem("Gauge", "", "Gage");
		File f = dir.resolve("source.eco").toFile();
		src.setFile(f);
		src.writeData();
		return f;
	}

	/** Starts the main window with states Normal and Dry and the given system; opens the import dialog on the source. */
	private ImportSystemDialog openDialog(String system) throws Exception
	{
		_frame = startFrame();
		Project p = Project.getCurrentProject();
		File f = source();
		// Destination states: Normal with no year, and Dry for 2001 so that the source Dry has a
		// match. Wet has no counterpart.
		onEdt(() -> {
			p.getStateManager().setMinWaterYear(2001);
			p.getStateManager().setMaxWaterYear(2002);
			p.getStateManager().newYearState("Normal", "", "");
			p.getStateManager().newYearState("Dry", "", "2001");
			p.getSystemManager().newSystem(system, "", "Flow");
		});
		later(menuItem(_frame, "Import...")::doClick);
		ImportSystemDialog dlg = (ImportSystemDialog) awaitWindow("Import System");
		assertTrue(call(() -> dlg.getWidth() > 100 && dlg.getHeight() > 100));
		// The dialog's first button opens the file chooser; the button is found by position.
		later(() -> findAll(dlg, JButton.class).get(0).doClick());
		java.awt.Window open = awaitWindow(w -> !findAll(w, JFileChooser.class).isEmpty(), "file chooser");
		JFileChooser chooser = call(() -> find(open, JFileChooser.class));
		onEdt(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		// Gives the dialog time to load the source before its right tree is expected to hold two
		// systems.
		sleep(200);
		assertEquals(2, call(() -> dlg._righttreeRootNode.getChildCount()));
		return dlg;
	}

	/**
	 * Destination systems in the left tree's order, including any moved in but not yet committed.
	 */
	private static List<String> left(ImportSystemDialog dlg)
	{
		return call(() -> {
			List<String> names = new ArrayList<>();
			for (int i = 0; i < dlg._leftTreeRootNode.getChildCount(); i++)
				names.add(((SystemTreeNode) dlg._leftTreeRootNode.getChildAt(i)).getSystem().getName());
			return names;
		});
	}

	private static List<String> systems()
	{
		return Project.getCurrentProject().getSystemManager().getSystemList().stream().map(hec.rpt.model.System::getName)
				.collect(Collectors.toList());
	}

	@Test
	void importSystems() throws Exception
	{
		ImportSystemDialog dlg = openDialog("Upper");
		assertEquals(List.of("Upper"), left(dlg));
		// Row 0 of the right tree is Lower, the source's first system.
		onEdt(() -> dlg._systemTreeRight.setSelectionRow(0));
		click(dlg, "< Import");
		assertEquals(List.of("Upper", "Lower"), left(dlg));
		click(dlg, "Undo");
		assertEquals(List.of("Upper"), left(dlg));
		assertFalse(call(dlg._undoButton::isEnabled));
		click(dlg, "< Import All");
		assertEquals(List.of("Upper", "Lower", "Gauge"), left(dlg));
		click(dlg, "OK");
		String warning = answer("Message", "OK");
		// Wet exists only in the source, so OK reports it as not imported.
		assertTrue(warning.contains("Wet") && warning.contains("were not imported"), warning);
		awaitClosed(dlg);

		Project p = Project.getCurrentProject();
		assertEquals(List.of("<Default>", "Upper", "Lower", "Gauge"), systems());
		hec.rpt.model.System lower = p.getSystemManager().getSystem("Lower");
		State dry = p.getStateManager().getState("Dry");
		// The imported system's state references follow the destination's states, Normal then Dry,
		// and Dry is the destination's own State object.
		assertSame(dry, lower.getStates().get(1).getState());
		assertEquals(List.of("Normal", "Dry"), lower.getStates().stream().map(StateReference::getStateName).collect(Collectors.toList()));
		assertEquals("Spring", lower.getStateReference(dry).getFlowList().get(0).getName());
		// The imported system receives a fresh index rather than keeping a clashing one.
		assertNotEquals(p.getSystemManager().getSystem("Upper").getIndex(), lower.getIndex());
		// The Gage type is added once.
		assertEquals(1, p.getTypeDefinitionManager().find(td -> "Gage".equals(td.getName())).size());
		// The source system's plot marker now belongs to the imported system and to the destination's Dry.
		MainPlotMarker marker = p.getMainPlotMarkerManager().getPlotMakers().get(0);
		assertEquals(lower.getIndex(), marker.getSystemId());
		assertEquals(dry.getIndex(), marker.getStateId());
		assertTrue(p.isModified());
	}

	@Test
	void existingNamesAndDifferingTypesAreNotImported() throws Exception
	{
		// The destination system is named LOWER, and the source's Lower is refused as an existing
		// name.
		ImportSystemDialog dlg = openDialog("LOWER");
		Project p = Project.getCurrentProject();
		onEdt(() -> p.getTypeDefinitionManager().addTypeDefinition(gage("Metric*3.2808")));
		click(dlg, "< Import All");
		assertTrue(answer("Message", "OK").endsWith("were not imported:\nLower"));
		assertEquals(List.of("LOWER", "Gauge"), left(dlg));
		click(dlg, "OK");
		// Answering No keeps the dialog open. Cancel then leaves the project's systems as they
		// were.
		assertTrue(answer("Message", "No").contains("Continue with import?"));
		assertTrue(call(dlg::isShowing));
		click(dlg, "Cancel");
		awaitClosed(dlg);
		assertEquals(List.of("<Default>", "LOWER"), systems());
	}
}
