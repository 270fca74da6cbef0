/*
 * Drives the left panel of a frame loaded with the sample project and checks that each edit
 * reaches the model objects. show selects a system and state in the panel's boxes, and stateRef
 * looks up the live StateReference, so asserts read the model and not the form. Field edits are
 * made with typeAndLeave, and table edits with editCell. The last test saves the project and reads
 * the low-flow lines back from SampleRiver.eco.
 */
package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.rpt.model.Baseflow;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.Pulseflow;
import hec.rpt.model.StateReference;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The left panel: navigation with the remembered selection, the component fields and
 * pulse table, the low-flow table, line type and description, and the state legend.
 */
class SystemControlPanelTest
{
	@TempDir
	Path dir;

	static StateReference stateRef(String system, String state)
	{
		// Looked up on each call, so it always returns the current project's object.
		return Project.getCurrentProject().getSystemManager().getSystem(system).getStateReference(state);
	}

	/** Selects the system and the state in the panel's boxes (the last selection is remembered across tests). */
	static void show(PulsinatorFrame f, String system, String state)
	{
		onEdt(() -> {
			// The combo box holds System objects, so the system is fetched by name first.
			f.getSystemControlPanel()._systemComboBox.setSelectedItem(Project.getCurrentProject().getSystemManager().getSystem(system));
			f.setSelectedState(state);
		});
	}

	private static String text(JTextComponent c)
	{
		return call(c::getText);
	}

	/** Opens the text dialog behind the icon button beside a description field and enters the text. */
	private static void describe(JTextComponent field, String text)
	{
		// The icon button is the first JButton in the field's parent.
		JButton icon = call(() -> find(field.getParent(), JButton.class));
		later(icon::doClick);
		Window dlg = awaitWindow("Enter Description");
		onEdt(() -> find(dlg, JTextArea.class).setText(text));
		click(dlg, "OK");
		awaitClosed(dlg);
	}

	/** The form follows system and state, the state is remembered across systems, the legend lists the states. */
	@Test
	void navigationAndLegend()
	{
		PulsinatorFrame f = startWithSample(dir);
		SystemControlPanel p = f.getSystemControlPanel();
		show(f, "Lower Reach", "Dry");
		assertEquals("Components - Flow", call(p._componentLabel::getText));
		assertEquals("Spring pulse", call(f::getSelectedFlow).getName());
		assertEquals("Spawning cue", text(p._descriptionField));
		assertEquals("15Mar", text(p._startDateField));
		assertEquals("30Apr", text(p._endDateField));
		assertEquals("2000", text(p._maxFlowField));
		assertEquals("20Mar", call(() -> p._flowTableModel.getValueAt(0, 0)));
		assertEquals("01Oct", call(() -> p._baseFlowTableModel.getValueAt(0, 0)));
		assertTrue(call(p._steppedRadioButton::isSelected));

		onEdt(() -> f.setSelectedState("Wet"));
		assertEquals("Winter flood", call(f::getSelectedFlow).getName());
		assertTrue(call(p._linearRadioButton::isSelected));
		assertEquals("Low flows of wet years", text(p._baseFlowDescription));
		assertEquals("Low flows of wet years", stateRef("Lower Reach", "Wet").getBaseFlow().getDescription());
		assertFalse(call(f::isModified));

		// Index 0 is a system with no selected flow; going back to index 1 brings back Wet, the
		// remembered state.
		onEdt(() -> p._systemComboBox.setSelectedIndex(0));
		assertNull(call(f::getSelectedFlow));
		onEdt(() -> p._systemComboBox.setSelectedIndex(1));
		assertEquals("Wet", call(f::getSelectedState).getName());
		assertSame(stateRef("Lower Reach", "Wet"), call(() -> CurrentDisplayedSystem.getCurrentState()));

		// The legend has one row with one column per state, each cell rendered with the name and
		// an icon.
		assertEquals(1, call(p.stateLegendTable::getRowCount));
		for (int col = 0; col < 2; col++)
		{
			int c = col;
			JLabel entry = call(() -> (JLabel) p.stateLegendTable.prepareRenderer(p.stateLegendTable.getCellRenderer(0, c), 0, c));
			assertEquals(c == 0 ? "Dry" : "Wet", call(entry::getText));
			assertNotNull(call(entry::getIcon));
		}
	}

	/** Description, window dates (a date that does not exist is undone), flow range and the pulse table. */
	@Test
	void componentFieldsAndPulseTable()
	{
		PulsinatorFrame f = startWithSample(dir);
		SystemControlPanel p = f.getSystemControlPanel();
		show(f, "Lower Reach", "Dry");
		Flow pulse = stateRef("Lower Reach", "Dry").getFlow("Spring pulse");

		describe(p._descriptionField, "Spawning and rearing");
		assertEquals("Spawning and rearing", text(p._descriptionField));
		// Lowercase 01apr is stored and shown as 01Apr.
		typeAndLeave(p._startDateField, "01apr");
		assertEquals("Spawning and rearing", pulse.getDescription());
		assertEquals("01Apr", pulse.getStartTime());
		assertEquals("01Apr", text(p._startDateField));
		// 31Apr does not exist, so the end date stays 30Apr in both the model and the field.
		typeAndLeave(p._endDateField, "31Apr");
		assertEquals("30Apr", pulse.getEndTime());
		assertEquals("30Apr", text(p._endDateField));
		typeAndLeave(p._minFlowField, "600");
		typeAndLeave(p._maxFlowField, "2500");
		assertEquals(600.0, pulse.getMinimumFlow());
		assertEquals(2500.0, pulse.getMaximumFlow());

		// Row 1 is a new pulse; 29feb is stored as 01Mar, while 31feb on row 0 is undone and
		// leaves 20Mar.
		editCell(p._pulseTable, 1, 0, "29feb");
		editCell(p._pulseTable, 1, 1, "4");
		editCell(p._pulseTable, 1, 2, "900");
		editCell(p._pulseTable, 1, 3, "2");
		editCell(p._pulseTable, 0, 0, "31feb");
		Pulseflow pf = pulse.getPulseFlow();
		assertEquals(2, pf.size());
		assertEquals("20Mar", pf.getTimeAt(0));
		assertEquals("01Mar", pf.getTimeAt(1));
		assertEquals(4, pf.getDurationAt(1));
		assertEquals(900.0, pf.getPeakAt(1));
		assertEquals(2, pf.getDurationOfPeakAt(1));
	}

	/** A new low-flow row, the line type and the low-flow description reach the state. */
	@Test
	void lowFlowTableLineTypeAndDescription() throws Exception
	{
		PulsinatorFrame f = startWithSample(dir);
		SystemControlPanel p = f.getSystemControlPanel();
		show(f, "Lower Reach", "Dry");
		StateReference dry = stateRef("Lower Reach", "Dry");

		// Row 3 follows the three existing lows and adds a fourth.
		editCell(p._baseFlowTable, 3, 0, "01jul");
		editCell(p._baseFlowTable, 3, 1, "90");
		editCell(p._baseFlowTable, 3, 2, "late summer");
		Baseflow bf = dry.getBaseFlow();
		assertEquals(4, bf.size());
		assertEquals(90.0, bf.getFlowAt(3));
		assertEquals("late summer", bf.getDescriptionAt(3));
		// Row 0 of the parsed array holds the times and row 1 the flows, so the flow is found at
		// the index of the 01Jul time.
		double[][] lows = dry.parseBaseFlow();
		int jul1 = new hec.heclib.util.HecTime("01Jul1902", "2400").value();
		assertEquals(90.0, lows[1][java.util.Arrays.binarySearch(lows[0], jul1)]);

		click(p, "Linear");
		assertTrue(call(() -> dry.getBaseFlow().isLinear()));
		assertTrue(call(f::isModified));
		describe(p._baseFlowDescription, "Dry-year lows");
		// Switching state and back shows that the new row and the Linear choice were kept on Dry.
		onEdt(() -> f.setSelectedState("Wet"));
		assertEquals("Dry-year lows", dry.getBaseFlow().getDescription());
		onEdt(() -> f.setSelectedState("Dry"));
		assertEquals("01Jul", call(() -> p._baseFlowTableModel.getValueAt(3, 0)));
		assertTrue(call(p._linearRadioButton::isSelected));
		// saved, the edited low-flow days keep the base year 1901
		onEdt(menuItem(f, "Save")::doClick);
		String saved = Files.readString(dir.resolve("SampleRiver.eco"));
		// Each saved low-flow line holds the day as a number, the flow and the description,
		// separated by colons.
		assertTrue(saved.contains("BaseFlow=920160:150.0:fall\n") && saved.contains("BaseFlow=787680:90.0:late summer\n"), saved);
	}
}
