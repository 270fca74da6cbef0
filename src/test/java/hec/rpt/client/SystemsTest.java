/*
 * Exercises the systems menu of a fresh main window for each test. Model state is built directly
 * in start, and names() reads the system order back from the manager. start sets the shared fields
 * and creates a Dry year state plus Flow-type systems on the event thread. The tests then open
 * dialogs with menu and fill text fields by position with type. close disposes the frame after
 * each test, so every test must call start first.
 */
package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.rpt.model.DSSLink;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateManager;
import hec.rpt.model.StateReference;
import hec.rpt.model.SystemManager;
import hec.rpt.model.TypeDefinition;

import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The systems menu of the main window: new, rename, reorder, duplicate and delete, with the names
 * each of them refuses.
 */
class SystemsTest
{
	/**
	 * Set by start and read by the helpers and close; they are null until start runs.
	 */
	private PulsinatorFrame _frame;
	private Project _p;
	private SystemManager _sm;

	@AfterEach
	void close()
	{
		onEdt(() -> _frame.dispose());
	}

	/** Starts the main window with a year state and the given systems; the last is selected. */
	private void start(String... systems)
	{
		_frame = startFrame();
		_p = Project.getCurrentProject();
		_sm = _p.getSystemManager();
		onEdt(() -> {
			StateManager states = _p.getStateManager();
			// The water-year range is set to 2001 before the Dry state for 2001 is created. New
			// systems then carry that state, as newSystem checks.
			states.setMinWaterYear(2001);
			states.setMaxWaterYear(2001);
			states.newYearState("Dry", "", "2001");
			for (String name : systems)
				_sm.newSystem(name, "", "Flow");
		});
	}

	/** Runs an item of the systems menu; a modal window it opens does not block. */
	private void menu(String text)
	{
		// Looks up the systems menu by its key in the menu bar, then the item by text. The click
		// is posted so that a modal dialog does not block the test.
		JMenuItem item = call(() -> (JMenuItem) button((JMenu) button(_frame.getJMenuBar(), "00004"), text));
		later(item::doClick);
	}

	private static void type(Window w, int field, String text)
	{
		// field is the position in the order findAll returns the text fields; in the rename
		// dialog, 0 is the name and 1 the description.
		onEdt(() -> findAll(w, JTextField.class).get(field).setText(text));
	}

	private List<String> names()
	{
		return _sm.getSystemList().stream().map(hec.rpt.model.System::getName).collect(Collectors.toList());
	}

	@Test
	void newSystem()
	{
		start();
		menu("New...");
		Window dlg = awaitWindow("New System");
		type(dlg, 0, "  ");
		click(dlg, "OK");
		// A name of spaces only counts as empty.
		assertEquals("The system name cannot be empty.", answer("Message", "OK"));
		type(dlg, 0, "<default>");
		click(dlg, "OK");
		// "<default>" is refused even though the existing system is "<Default>".
		assertTrue(answer("Message", "OK").startsWith("A system already exists with the name:\n<default>"));
		// The surrounding spaces are dropped, so the system is found as "Upper".
		type(dlg, 0, " Upper ");
		onEdt(() -> {
			JComboBox<?> types = find(dlg, JComboBox.class);
			// Non-type entries in the combo box are skipped; the last item named Elevation is the
			// one that stays selected.
			for (int i = 0; i < types.getItemCount(); i++)
				if (types.getItemAt(i) instanceof TypeDefinition && "Elevation".equals(((TypeDefinition) types.getItemAt(i)).getName()))
					types.setSelectedIndex(i);
		});
		click(dlg, "OK");
		awaitClosed(dlg);
		hec.rpt.model.System upper = _sm.getSystem("Upper");
		assertEquals("Elevation", upper.getTypeName());
		assertEquals("Dry", upper.getStates().get(0).getStateName());
		assertSame(upper, call(_frame::getSelectedSystem));
		assertTrue(_p.isModified());
	}

	@Test
	void renameSystem()
	{
		start("Lower", "Upper");
		menu("Rename...");
		Window dlg = awaitWindow("Rename System");
		// The dialog opens with the selected system, which start made the last one created.
		assertEquals("Upper", call(() -> findAll(dlg, JTextField.class).get(0).getText()));
		type(dlg, 0, "lower");
		click(dlg, "OK");
		assertEquals("lower already exists!\nPlease select another name.", answer("Message", "OK"));
		// After the refusal a new Rename System window appears, so it is awaited again rather than
		// reused.
		Window again = awaitWindow("Rename System");
		type(again, 0, "Middle");
		type(again, 1, "mid reach");
		click(again, "OK");
		awaitClosed(again);
		// The renamed system keeps its place in the order.
		assertEquals(List.of("<Default>", "Lower", "Middle"), names());
		assertEquals("mid reach", _sm.getSystem("Middle").getDescription());

		// Index 0 is <Default>, which cannot be renamed.
		onEdt(() -> _frame.getSystemControlPanel()._systemComboBox.setSelectedIndex(0));
		menu("Rename...");
		assertEquals("Cannot rename the default system", answer("Message", "OK"));
	}

	@Test
	void reorderSystems()
	{
		start("A", "B", "C");
		menu("Reorder...");
		Window dlg = awaitWindow("Reorder System");
		onEdt(() -> {
			// Index 0 of the list is <Default>, so 2 and 3 are B and C. Moving them up turns D, A,
			// B, C into D, B, C, A.
			find(dlg, JList.class).setSelectedIndices(new int[] {2, 3});
			for (JButton b : findAll(dlg, JButton.class))
				if ("Move up".equals(b.getToolTipText()))
					b.doClick();
		});
		click(dlg, "OK");
		awaitClosed(dlg);
		assertEquals(List.of("<Default>", "B", "C", "A"), names());
		assertEquals("B", call(() -> _frame.getSystemControlPanel()._systemComboBox.getItemAt(1).toString()));
		// The selection stays on C, the system selected by start.
		assertEquals("C", call(() -> _frame.getSelectedSystem().getName()));
	}

	@Test
	void duplicateSystem()
	{
		start("Upper");
		hec.rpt.model.System upper = _sm.getSystem("Upper");
		State dry = _p.getStateManager().getState("Dry");
		onEdt(() -> {
			_sm.newFlow(upper, dry, "Spring", "");
			upper.getDssPathList().add(new DSSLink("obs.dss", "/R/UPPER/FLOW//1DAY/OBS/"));
			// The volume-tracking link is the same object as the list entry, which lets the copy's
			// remapping be checked.
			upper.setVolTrkDss(upper.getDssPathList().get(0));
		});
		menu("Duplicate...");
		Window dlg = awaitWindow("Duplicate System");
		assertEquals("Copy of Upper", call(() -> findAll(dlg, JTextField.class).get(0).getText()));
		type(dlg, 0, "UPPER");
		click(dlg, "OK");
		assertTrue(answer("Message", "OK").contains("A System already exists with the name\nUPPER!"));
		// OK on the redisplayed dialog completes the copy under "Copy of Upper".
		click(awaitWindow("Duplicate System"), "OK");
		awaitClosed(dlg);

		hec.rpt.model.System copy = _sm.getSystem("Copy of Upper");
		assertNotEquals(upper.getIndex(), copy.getIndex());
		Flow spring = copy.getStateReference(dry).getFlowList().get(0);
		assertEquals("Spring", spring.getName());
		// The flows are copied into new objects, not shared with the original.
		assertNotSame(upper.getStateReference(dry).getFlowList().get(0), spring);
		// The copy's volume-tracking link is the copy of that link in its own list.
		assertSame(copy.getDssPathList().get(0), copy.getVolTrkDss());
		assertNotSame(upper.getVolTrkDss(), copy.getVolTrkDss());
		// A band edited on the copy is announced by the copy's state reference.
		List<String> events = new java.util.ArrayList<>();
		StateReference copyDry = copy.getStateReference(dry);
		copyDry.addPropertyChanageListener(e -> events.add(e.getPropertyName()));
		onEdt(() -> copyDry.getUpperBandFlow().clearValues());
		assertTrue(events.contains(StateReference.UPPER_BAND_FLOW_CHANGED), events.toString());
	}

	@Test
	void deleteSystem()
	{
		start();
		menu("Delete...");
		assertTrue(answer("Message", "OK").startsWith("There are no systems to delete"));

		onEdt(() -> {
			_sm.newSystem("Lower", "", "Flow");
			_sm.newSystem("Upper", "", "Flow");
			// One marker per system, so deleting Upper should leave exactly one.
			_p.getMainPlotMarkerManager().createNewMarker().setSystemId(_sm.getSystem("Upper").getIndex());
			_p.getMainPlotMarkerManager().createNewMarker().setSystemId(_sm.getSystem("Lower").getIndex());
		});
		menu("Delete...");
		Window dlg = awaitWindow("Delete System");
		onEdt(() -> find(dlg, JComboBox.class).setSelectedItem(_sm.getSystem("Upper")));
		click(dlg, "OK");
		awaitClosed(dlg);
		assertEquals(List.of("<Default>", "Lower"), names());
		assertEquals(1, _p.getMainPlotMarkerManager().getPlotMakers().size());
		// After the delete, the selection falls back to <Default>.
		assertEquals("<Default>", call(() -> _frame.getSelectedSystem().getName()));
	}
}
