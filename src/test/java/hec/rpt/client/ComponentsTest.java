/*
 * Drives the running main window through the component menu and the Import Component dialog, then
 * checks the sample project's model directly. Each test starts a frame on the sample in a
 * temporary directory and selects a system and state through SystemControlPanelTest. Clicks that
 * open a dialog are queued with later, and awaitWindow then picks up the dialog. Widget reads and
 * writes go through call and onEdt on the event thread. Flow names are read in list order, so the
 * assertions also check where new and duplicated components land.
 */
package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.gui.NameDialog;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.StateReference;

import java.awt.Window;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Flow components: new, rename, duplicate, delete, and the Import Component dialog
 * that copies components and low flows between states.
 */
class ComponentsTest
{
	/**
	 * JUnit gives each test its own fresh directory, which is handed to startWithSample.
	 */
	@TempDir
	Path dir;

	/**
	 * Clicks the entry with the given text inside the menu looked up as "00010". The click is
	 * queued with later because each entry opens a dialog that the test has to find and answer
	 * afterwards.
	 */
	private static void componentMenu(PulsinatorFrame f, String text)
	{
		later(button(menuItem(f, "00010"), text)::doClick);
	}

	/**
	 * Names in the state's flow list order, so a new or duplicated component shows up at the end,
	 * for example "Fall pulse" after "Spring pulse".
	 */
	private static List<String> names(StateReference sr)
	{
		return sr.getFlowList().stream().map(Flow::getName).collect(Collectors.toList());
	}

	/**
	 * Waits for the name dialog with this title and sets its text on the event thread. The caller
	 * still chooses the type and presses OK.
	 */
	private static NameDialog nameDialog(String title, String name)
	{
		NameDialog d = (NameDialog) awaitWindow(title);
		onEdt(() -> d.setName(name));
		return d;
	}

	/** New, rename, duplicate and delete on the selected system and state; a rename onto an existing name is refused and asked again. */
	@Test
	void newRenameDuplicateDelete()
	{
		PulsinatorFrame f = startWithSample(dir);
		SystemControlPanelTest.show(f, "<Default>", "Dry");
		// <Default>/Dry has no components, so Delete shows a message instead of the delete dialog.
		componentMenu(f, "Delete...");
		assertEquals("There are no pulse flows or flood flows to delete.", answer("Message", "OK"));
		SystemControlPanelTest.show(f, "Lower Reach", "Dry");
		StateReference dry = SystemControlPanelTest.stateRef("Lower Reach", "Dry");

		componentMenu(f, "New...");
		NameDialog d = nameDialog("New Component", "Fall pulse");
		// Choosing Flood gives flow type 1, which is checked after the dialog closes.
		click(d, "Flood");
		click(d, "OK");
		awaitClosed(d);
		assertEquals(List.of("Spring pulse", "Fall pulse"), names(dry));
		assertEquals(1, dry.getFlow("Fall pulse").getFlowType());
		assertSame(dry.getFlow("Fall pulse"), call(f::getSelectedFlow));

		componentMenu(f, "Rename...");
		d = nameDialog("Rename Component", "Spring pulse");
		click(d, "OK");
		// A name already in the list is refused. The rename dialog then reopens, still holding the
		// old name "Fall pulse".
		assertEquals("Spring pulse already exists!\nPlease select another name.", answer("Message", "OK"));
		NameDialog again = (NameDialog) awaitWindow("Rename Component");
		assertEquals("Fall pulse", call(again::getName));
		onEdt(() -> again.setName("Fall flood"));
		click(again, "OK");
		awaitClosed(again);
		assertEquals(List.of("Spring pulse", "Fall flood"), names(dry));

		componentMenu(f, "Duplicate...");
		d = (NameDialog) awaitWindow("Duplicate Component");
		// Duplicate proposes "Copy of " plus the selected name, and the copy keeps the flood type.
		assertEquals("Copy of Fall flood", call(d::getName));
		click(d, "OK");
		awaitClosed(d);
		assertEquals(List.of("Spring pulse", "Fall flood", "Copy of Fall flood"), names(dry));
		assertEquals(1, dry.getFlow("Copy of Fall flood").getFlowType());

		componentMenu(f, "Delete...");
		Window del = awaitWindow("Delete Component");
		// The combo box holds Flow objects, so the item is chosen by the model object, not by its
		// name.
		onEdt(() -> find(del, JComboBox.class).setSelectedItem(dry.getFlow("Fall flood")));
		click(del, "OK");
		awaitClosed(del);
		assertEquals(List.of("Spring pulse", "Copy of Fall flood"), names(dry));
		assertSame(dry.getFlow("Copy of Fall flood"), call(f::getSelectedFlow));
		assertEquals(2, call(f.getSystemControlPanel()._flowListModel::getSize));
	}

	/**
	 * Walks down from the root, matching each name against a child's toString and taking the first
	 * match. A name with no match leaves a null child, which TreePath rejects with an exception.
	 */
	private static TreePath path(JTree tree, String... names)
	{
		TreeNode node = (TreeNode) tree.getModel().getRoot();
		TreePath p = new TreePath(node);
		for (String name : names)
		{
			TreeNode parent = node;
			node = null;
			// The loop stops at the first match because node is no longer null.
			for (int i = 0; i < parent.getChildCount() && node == null; i++)
			{
				node = name.equals(parent.getChildAt(i).toString()) ? parent.getChildAt(i) : null;
			}
			p = p.pathByAddingChild(node);
		}
		return p;
	}

	private static void select(JTree tree, String... names)
	{
		// Sets the selection on the event thread, so the dialog's selection listeners update its
		// buttons as a user click would.
		onEdt(() -> tree.setSelectionPath(path(tree, names)));
	}

	/** Add only between systems of one type, Undo, Add All with the low flow, the overwrite question on OK. */
	@Test
	void importComponentBetweenStates()
	{
		PulsinatorFrame f = startWithSample(dir);
		SystemControlPanelTest.show(f, "Lower Reach", "Wet");
		// Giving <Default> a different type from Lower Reach makes the right-hand <Default>/Dry an
		// invalid target, so Add stays disabled.
		Project.getCurrentProject().getSystemManager().getSystem("<Default>").setTypeName("Elevation");
		componentMenu(f, "Import...");
		ImportFlowComponentsDialog d = (ImportFlowComponentsDialog) awaitWindow("Import Component");
		select(d._systemTreeLeft, "Lower Reach", "Dry", "Spring pulse");
		select(d._systemTreeRight, "<Default>", "Dry");
		assertFalse(call(d._addButton::isEnabled));
		select(d._systemTreeRight, "Lower Reach", "Wet");
		click(d, "Add >");
		TreeNode wetNode = (TreeNode) call(() -> path(d._systemTreeRight, "Lower Reach", "Wet").getLastPathComponent());
		// The added copy goes after the existing flow and before the Low Flows node.
		assertEquals("[Winter flood, Spring pulse, Low Flows]", call(() -> java.util.Collections.list(wetNode.children()).toString()));
		click(d, "Undo");
		assertEquals(2, call(wetNode::getChildCount));
		assertFalse(call(d._undoButton::isEnabled));

		select(d._systemTreeLeft, "Lower Reach", "Dry");
		select(d._systemTreeRight, "Lower Reach", "Wet");
		click(d, "Add All >");
		// Add All from a state node also carries the low flow, which is what triggers the
		// overwrite question on OK.
		assertTrue(call(d::isBaseFlowCompMoved));
		click(d, "OK");
		assertEquals("This will overwrite existing low flow entries.", answer("Message", "No"));
		// Answering No keeps the dialog open, so OK can be pressed again.
		assertTrue(call(d::isShowing));
		click(d, "OK");
		answer("Message", "Yes");
		awaitClosed(d);

		StateReference dry = SystemControlPanelTest.stateRef("Lower Reach", "Dry");
		StateReference wet = SystemControlPanelTest.stateRef("Lower Reach", "Wet");
		assertEquals(List.of("Winter flood", "Spring pulse"), names(wet));
		// The import copies: the Wet flow is a separate object that keeps the Dry start time.
		assertNotSame(dry.getFlow("Spring pulse"), wet.getFlow("Spring pulse"));
		assertEquals("15Mar", wet.getFlow("Spring pulse").getStartTime());
		assertNotSame(dry.getBaseFlow(), wet.getBaseFlow());
		// The low flow is copied as well: three entries, the first being 150.
		assertEquals(3, wet.getBaseFlow().size());
		assertEquals(150.0, wet.getBaseFlow().getFlowAt(0));
		// the shown state's low-flow description is the imported one, and stays when the state is left
		assertEquals("Low flows of dry years", call(f.getSystemControlPanel()._baseFlowDescription::getText));
		SystemControlPanelTest.show(f, "Lower Reach", "Dry");
		assertEquals("Low flows of dry years", wet.getBaseFlow().getDescription());
		// The source state keeps its component, so the import copies rather than moves.
		assertEquals(List.of("Spring pulse"), names(dry));
	}
}
