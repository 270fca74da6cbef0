/*
 * Opens Define/Edit States from the main window's menu and changes the editor's table cells and
 * year fields directly on the event thread. Each test ends with OK, Apply or Cancel and then
 * checks the StateManager, the state references of every system and the frame's state box. Model
 * setup is run on the event thread before the editor opens. The static frame is disposed after
 * each test so the next startFrame begins afresh.
 */
package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateManager;
import hec.rpt.model.StateReference;

import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import rma.swing.RmaJTable;

/**
 * Define/Edit States through the main window's menu: states by year (years typed or assigned in the
 * year editor) and by script, renames and deletes, each reaching every system's state references,
 * and the names the editor refuses.
 */
class StateEditorDialogTest
{
	@AfterEach
	void close()
	{
		// The frame is reached through the static FRAME, which holds the frame the test started.
		onEdt(() -> PulsinatorFrame.FRAME.dispose());
	}

	private static StateEditorDialog openEditor(PulsinatorFrame frame)
	{
		// Queued with later because the editor is modal and the test must go on to find it.
		later(menuItem(frame, "Define/Edit States...")::doClick);
		return (StateEditorDialog) awaitWindow("Define/Edit States");
	}

	private static void addRow(StateEditorDialog dlg, String name, String years)
	{
		onEdt(() -> {
			button(dlg, "Add State").doClick();
			// Add State appends its row at the end; column 0 is the name and column 1 the years.
			int row = dlg._table.getRowCount() - 1;
			dlg._table.setValueAt(name, row, 0);
			dlg._table.setValueAt(years, row, 1);
		});
	}

	private static List<String> names(List<StateReference> refs)
	{
		return refs.stream().map(StateReference::getStateName).collect(Collectors.toList());
	}

	@Test
	void defineStatesByYear()
	{
		PulsinatorFrame frame = startFrame();
		Project p = Project.getCurrentProject();
		onEdt(() -> p.getSystemManager().newSystem("Upper", "", "Flow"));
		StateEditorDialog dlg = openEditor(frame);
		onEdt(() -> {
			dlg._minYearField.setText("2001");
			dlg._maxYearField.setText("2003");
		});
		addRow(dlg, "Dry", "");
		addRow(dlg, "Wet", "");

		click(dlg, "Assign Years...");
		Window years = awaitWindow("Assign Year States");
		assertTrue(call(() -> years.getWidth() > 100 && years.getHeight() > 100));
		onEdt(() -> {
			RmaJTable table = find(years, RmaJTable.class);
			// The period 2001 to 2003 gives one row per year, three in all; column 1 takes the
			// state name.
			assertEquals(3, table.getRowCount());
			table.setValueAt("Dry", 0, 1);
			table.setValueAt("Wet", 1, 1);
			table.setValueAt("Dry", 2, 1);
		});
		click(years, "OK");
		awaitClosed(years);
		// Dry's years cell is filled from the assignment as 2001,2003.
		assertEquals("2001,2003", call(() -> dlg._table.getValueAt(0, 1)));

		// A blank bound of the period of record is taken from the states' years.
		onEdt(() -> dlg._maxYearField.setText(""));
		click(dlg, "OK");
		awaitClosed(dlg);
		StateManager sm = p.getStateManager();
		State dry = sm.getState("Dry");
		assertArrayEquals(new int[] {2001, 2003}, dry.getYears());
		assertArrayEquals(new int[] {2002}, sm.getState("Wet").getYears());
		// With the maximum field blank, the bound comes from the highest state year, 2003.
		assertEquals(2003, sm.getMaxWaterYear());
		assertTrue(p.isModified());
		for (hec.rpt.model.System sys : p.getSystemManager().getSystemList())
		{
			// Every system gets a reference for each new state, in table order.
			assertEquals(List.of("Dry", "Wet"), names(sys.getStates()), sys.getName());
		}
		assertEquals(2, call(() -> frame.getSystemControlPanel()._stateComboBox.getItemCount()));
	}

	@Test
	void renameAndDeleteReachEverySystem()
	{
		PulsinatorFrame frame = startFrame();
		Project p = Project.getCurrentProject();
		StateManager sm = p.getStateManager();
		// The setup runs through call so the system made on the event thread can be returned to
		// the test.
		hec.rpt.model.System upper = call(() -> {
			sm.setMinWaterYear(2001);
			sm.setMaxWaterYear(2002);
			sm.newYearState("Dry", "", "2001");
			sm.newYearState("Wet", "", "2002");
			return p.getSystemManager().newSystem("Upper", "", "Flow");
		});
		// Taken before the rename, so assertSame later shows the rename keeps the same reference
		// object.
		StateReference wetRef = upper.getStateReference(sm.getState("Wet"));
		StateEditorDialog dlg = openEditor(frame);
		onEdt(() -> {
			// Row 1 (Wet) is renamed Flood and row 0 (Dry) is deleted before OK.
			dlg._table.setValueAt("Flood", 1, 0);
			dlg._table.setRowSelectionInterval(0, 0);
			button(dlg, "Delete State").doClick();
		});
		click(dlg, "OK");
		awaitClosed(dlg);
		assertNull(sm.getState("Dry"));
		assertEquals(1, sm.getStates().size());
		for (hec.rpt.model.System sys : p.getSystemManager().getSystemList())
		{
			assertEquals(List.of("Flood"), names(sys.getStates()), sys.getName());
		}
		assertSame(wetRef, upper.getStateReference("Flood"));
	}

	@Test
	void defineStatesByScript()
	{
		PulsinatorFrame frame = startFrame();
		Project p = Project.getCurrentProject();
		StateManager sm = p.getStateManager();
		onEdt(() -> {
			sm.setMinWaterYear(2000);
			sm.setMaxWaterYear(2003);
			sm.newYearState("Dry", "", "2001");
		});
		StateEditorDialog dlg = openEditor(frame);
		onEdt(() -> {
			// In script mode the table lists only script states, so the year state Dry is not
			// shown.
			button(dlg, "Script").doClick();
			dlg._scriptArea.setText("storm years");
		});
		assertEquals(0, call(() -> dlg._table.getRowCount()));
		addRow(dlg, "Storm", "");
		click(dlg, "OK");
		awaitClosed(dlg);
		assertEquals(StateManager.STATE_DEFINED_BY_SCRIPT, sm.getStateDefinedBy());
		assertEquals("storm years", sm.getScript());
		assertEquals(State.SCRIPT_STATE, sm.getState("Storm").getStateType());
		// The year state Dry still exists beside the new script state.
		assertEquals(1, sm.getStates(StateManager.STATE_DEFINED_BY_YEAR).size());
		hec.rpt.model.System def = p.getSystemManager().getSystemList().get(0);
		assertEquals(List.of("Storm"), names(def.getStates()));
		// The system holds one year and one script reference, while getStates lists only the
		// script one.
		assertEquals(2, def.getStates(State.YEAR_STATE).size() + def.getStates(State.SCRIPT_STATE).size());

		// back to states by year: their period of record comes back, not the script states' years
		StateEditorDialog again = openEditor(frame);
		onEdt(button(again, "Water Year")::doClick);
		// Returning to Water Year shows the stored period 2000 to 2003 again.
		assertEquals("2000 to 2003", call(() -> again._minYearField.getText() + " to " + again._maxYearField.getText()));
		click(again, "OK");
		awaitClosed(again);
		assertEquals(2000, sm.getMinWaterYear());
		assertEquals(2003, sm.getMaxWaterYear());
	}

	@Test
	void blankOrDuplicateNamesAreRefused()
	{
		PulsinatorFrame frame = startFrame();
		StateManager sm = Project.getCurrentProject().getStateManager();
		StateEditorDialog dlg = openEditor(frame);
		click(dlg, "Assign Years...");
		// Assign Years needs a period of record when no state has years.
		assertEquals("The period of record cannot be empty when no state has years.", answer("Message", "OK"));
		addRow(dlg, "  ", "");
		click(dlg, "OK");
		assertEquals("The state name cannot be empty.", answer("Message", "OK"));
		onEdt(() -> dlg._table.setValueAt("Dry", 0, 0));
		// Dry and dry count as the same name, so the duplicate is refused.
		addRow(dlg, "dry", "");
		click(dlg, "Apply");
		assertTrue(answer("Message", "OK").startsWith("A state already exists with the name:\ndry"));
		// After a refused Apply the dialog stays open and nothing reaches the model.
		assertTrue(call(dlg::isShowing));
		assertTrue(sm.getStates().isEmpty());

		// Cancel drops the edits.
		click(dlg, "Cancel");
		awaitClosed(dlg);
		assertTrue(sm.getStates().isEmpty());
		StateEditorDialog again = openEditor(frame);
		assertEquals(0, call(() -> again._table.getRowCount()));
		// The second editor is closed by calling its cancel action directly.
		onEdt(again::cancelButtonAction);
	}
}
