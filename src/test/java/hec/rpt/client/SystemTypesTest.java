/*
 * Drives the system-type dialogs of the main window against the sample project and checks the
 * results through the current project's type manager. Each test starts the frame and opens a
 * dialog with typesMenu. It fills fields on the event thread, answers the message boxes, then
 * asserts on the TypeDefinition objects. addType puts a type straight into the manager, so a test
 * can start from a known state without going through a dialog. type looks a type up by exact name
 * and gives null when none matches, which the delete test relies on.
 */
package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.rpt.model.Project;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * System types: new, edit, view, switch, rename and delete a type, and the calculator
 * that writes the conversion equations.
 */
class SystemTypesTest
{
	/**
	 * JUnit makes a fresh directory for each test, and startWithSample works in it.
	 */
	@TempDir
	Path dir;

	/**
	 * The click is posted rather than awaited because the items open modal dialogs or message
	 * boxes; callers then wait for that window.
	 */
	private static void typesMenu(PulsinatorFrame f, String key)
	{
		later(menuItem(f, key)::doClick);
	}

	private static TypeDefinition type(String name)
	{
		// The match uses equals, so it is case-sensitive, and the null default means a missing
		// name yields null instead of an exception.
		return Project.getCurrentProject().getTypeDefinitionManager().find(td -> td.getName().equals(name), null);
	}

	private static TypeDefinition addType(String name)
	{
		// The fields are set before the add; only the add itself runs on the event thread. The
		// equations are a feet-to-metres pair with the factor 0.3048.
		TypeDefinition td = new TypeDefinition();
		td.setName(name);
		td.setEnglishUnits("ft");
		td.setMetricUnits("m");
		td.setEnglishToMetricConversion("English*0.3048");
		td.setMetricToEnglishConversion("Metric/0.3048");
		onEdt(() -> Project.getCurrentProject().getTypeDefinitionManager().addTypeDefinition(td));
		return td;
	}

	private static void selectSystem(PulsinatorFrame f, String name)
	{
		// The combo box holds System objects, so the name is first resolved through the system
		// manager.
		onEdt(() -> f.getSystemControlPanel()._systemComboBox.setSelectedItem(Project.getCurrentProject().getSystemManager().getSystem(name)));
	}

	/** A click on the label, posted to the event thread, as the calculator dialog it opens is modal. */
	private static void clickLater(JComponent label)
	{
		// A single click (count 1) at (1,1) is dispatched straight to the label.
		later(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
	}

	/** Blank, duplicate and unparsable entries are refused; the calculator writes the equation. */
	@Test
	void newTypeWithCalculator()
	{
		PulsinatorFrame f = startWithSample(dir);
		typesMenu(f, "00005");
		TypeDefinitionDialog d = (TypeDefinitionDialog) awaitWindow("New System Type");
		// OK with every field empty is refused first, before any name check.
		click(d, "OK");
		assertTrue(answer("Message", "OK").startsWith("System type names and unit names must have at least one character"));
		onEdt(() -> d._definitionName.setText("flow"));
		click(d, "OK");
		// "flow" is refused as a name that already exists.
		assertEquals("A system type already exists with the name:\nflow\nPlease choose a new name.", answer("Message", "OK"));
		onEdt(() -> {
			d._definitionName.setText("Stage");
			d._englishUnitsName.setText("ft");
			d._metricUnitsName.setText("m");
			d._metricToEnglish.setText("Metric/0.3048");
		});
		clickLater(d.englishImageButton);
		Window calc = awaitWindow("Set Equation for Units Conversion");
		// Each press appends: VAR gives "English", and "+/-" before "5" gives "-5". So the
		// sequence builds "English*(0.3-5" with the parenthesis left open.
		for (String b : new String[] { "VAR", "*", "(", "0", ".", "3", "+/-", "5" })
		{
			click(calc, b);
		}
		click(calc, "OK");
		awaitClosed(calc);
		assertEquals("English*(0.3-5", call(d._englishToMetric::getText));
		click(d, "OK");
		assertTrue(answer("Message", "OK").startsWith("A parse exception occurred when parsing the English to Metric conversion on\nLine: 1"));
		clickLater(d.englishImageButton);
		Window calc2 = awaitWindow("Set Equation for Units Conversion");
		// The reopened calculator carries on from the current text, so ")" completes
		// "English*(0.3-5)".
		click(calc2, ")");
		click(calc2, "OK");
		awaitClosed(calc2);
		click(d, "OK");
		awaitClosed(d);
		TypeDefinition stage = type("Stage");
		assertEquals("English*(0.3-5)", stage.getEnglishToMetricConversion());
		assertEquals("Metric/0.3048", stage.getMetricToEnglishConversion());
		assertEquals("m", stage.getMetricUnits());
		assertEquals(3, stage.getIndex());
	}

	/** An edit is saved into the type in place; Flow and the details view are read-only. */
	@Test
	void editAndViewTypes()
	{
		PulsinatorFrame f = startWithSample(dir);
		TypeDefinition stage = addType("Stage");
		typesMenu(f, "00006");
		TypeDefinitionDialog d = (TypeDefinitionDialog) awaitWindow("Edit System Type");
		onEdt(() -> d._typeDefinitionList.setSelectedItem(TypeDefinitionManager.DEFAULT_FLOW_TYPE));
		// The default Flow type can be shown but not saved, so OK is disabled while it is
		// selected.
		assertFalse(call(() -> button(d, "OK").isEnabled()));
		onEdt(() -> d._typeDefinitionList.setSelectedItem(stage));
		// a blank unit name is refused when the edit is kept on switching to another type, too
		onEdt(() -> d._englishUnitsName.setText(""));
		// Leaving Stage with a blank unit first asks whether to keep the edit. Yes then runs the
		// same check as OK, which refuses it and leaves the model's "ft" unchanged.
		onEdt(() -> d._typeDefinitionList.setSelectedItem(TypeDefinitionManager.DEFAULT_FLOW_TYPE));
		answer("Warning", "Yes");
		assertTrue(answer("Message", "OK").startsWith("System type names and unit names"));
		assertEquals("ft", stage.getEnglishUnits());
		onEdt(() -> d._englishUnitsName.setText("yd"));
		click(d, "OK");
		awaitClosed(d);
		assertEquals("yd", stage.getEnglishUnits());
		assertTrue(Project.getCurrentProject().isModified());

		later(button(menuItem(f, "00004"), "New...")::doClick);
		Window newSystem = awaitWindow("New System");
		click(newSystem, "Details");
		// Matched on the exact title "System Type".
		TypeDefinitionDialog view = (TypeDefinitionDialog) awaitWindow(w -> title(w).equals("System Type"), "System Type");
		assertEquals("cfs", call(view._englishUnitsName::getText));
		// The details view opened from New System is read-only: its field cannot be edited and OK
		// is disabled.
		assertFalse(call(() -> view._englishUnitsName.isEditable() || button(view, "OK").isEnabled()));
		click(view, "Cancel");
		awaitClosed(view);
		click(newSystem, "Cancel");
		awaitClosed(newSystem);
	}

	/** Switch the selected system's type, rename it (with its systems), delete an unused type. */
	@Test
	void switchRenameAndDeleteTypes()
	{
		PulsinatorFrame f = startWithSample(dir);
		addType("Stage");
		selectSystem(f, "<Default>");
		typesMenu(f, "00007");
		// The default system cannot have its type switched, so only an error box appears.
		assertEquals("Please choose a system other than the default system.", answer("Error", "OK"));

		selectSystem(f, "Lower Reach");
		typesMenu(f, "00007");
		SwitchSystemTypeDialog sw = (SwitchSystemTypeDialog) awaitWindow("Switch System Type");
		onEdt(() -> sw.systemTypeComboBox.setSelectedItem(type("Stage")));
		click(sw, "OK");
		awaitClosed(sw);
		hec.rpt.model.System reach = Project.getCurrentProject().getSystemManager().getSystem("Lower Reach");
		assertEquals("Stage", reach.getTypeName());
		// The component label follows the new type name right away.
		assertEquals("Components - Stage", call(f.getSystemControlPanel()._componentLabel::getText));

		typesMenu(f, "00008");
		RenameSystemTypeDialog rn = (RenameSystemTypeDialog) awaitWindow("Rename System Type");
		onEdt(() -> rn.systemTypeLabelComboBox.setSelectedItem(TypeDefinitionManager.DEFAULT_FLOW_TYPE));
		// The default Flow type is not selectable for renaming, so the selection stays null.
		assertNull(call(rn.systemTypeLabelComboBox::getSelectedItem));
		onEdt(() -> rn.systemTypeLabelComboBox.setSelectedItem(type("Stage")));
		click(rn, "OK");
		// The name field is still blank, so OK is refused with the name-length message.
		assertTrue(answer("Message", "OK").startsWith("System type names and unit names"));
		onEdt(() -> rn.defintionNameTextField.setText("ELEVATION"));
		click(rn, "OK");
		assertEquals("A system type already exists with the name:\nELEVATION\nPlease choose a new name.", answer("Message", "OK"));
		onEdt(() -> rn.defintionNameTextField.setText("Depth"));
		click(rn, "OK");
		awaitClosed(rn);
		// Renaming the type also renames it on every system that uses it, as the Lower Reach check
		// shows.
		assertEquals("Depth", reach.getTypeName());
		assertNotNull(type("Depth"));
		assertEquals("Components - Depth", call(f.getSystemControlPanel()._componentLabel::getText));

		typesMenu(f, "00009");
		// No type can be deleted yet, so the menu only warns; adding the unused Spare lets the
		// dialog open.
		assertTrue(answer("Warning", "OK").startsWith("Can only delete system types that are not referenced by a system."));
		addType("Spare");
		typesMenu(f, "00009");
		Window del = awaitWindow("Delete System Type");
		@SuppressWarnings("unchecked")
		JComboBox<TypeDefinition> box = call(() -> find(del, JComboBox.class));
		onEdt(() -> box.setSelectedItem(type("Depth")));
		// Depth is used by Lower Reach, so it cannot be selected for deletion.
		assertNull(call(box::getSelectedItem));
		onEdt(() -> box.setSelectedItem(type("Spare")));
		click(del, "OK");
		awaitClosed(del);
		assertNull(type("Spare"));
		assertNotNull(type("Depth"));
	}
}
