/*
 * Drives the File menu of a started frame and checks what each job leaves behind: the current
 * Project, the text of the written .eco file, the recent-file submenu and the stored properties.
 * Each test gets a fresh frame with exit-on-close turned off, and a temp folder for saved projects
 * and sample copies. Menu clicks that lead to a chooser or message box are queued with later, so
 * the test thread is free to answer that window next. Message boxes are answered by reply, which
 * first checks that their text contains the expected part.
 */
package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.rpt.model.Project;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The project file jobs of the File menu: new, open, save, save as, reopen recent, and the
 * unsaved-changes prompt on new and exit; and how opening and saving fail.
 */
class ProjectFileTest
{
	/**
	 * Holds every file a test writes, including the sample copies made by sample().
	 */
	@TempDir
	Path dir;

	/**
	 * Used by recentItems; gapsInRecentFileIndicesDoNotStopStartUp swaps in a second frame.
	 */
	PulsinatorFrame frame;

	@BeforeEach
	void start()
	{
		frame = startFrame();
		// exit() would end the JVM otherwise
		frame.setExitOnClose(false);
	}

	@Test
	void saveAsThenSaveWriteTheProjectFile() throws Exception
	{
		// Save As keeps this same Project object and only changes its file and name, so p stays
		// valid for the asserts below.
		Project p = Project.getCurrentProject();
		onEdt(() -> p.getSystemManager().newSystem("Upper Reach", "", "Flow"));
		later(menuItem(frame, "Save As")::doClick);
		// The chooser is given river.txt, yet the project lands in river.eco and is named river:
		// the extension is swapped for .eco and the name is taken from the base name.
		awaitClosed(chooseFile(new File(dir.toFile(), "river.txt")));
		File eco = dir.resolve("river.eco").toFile();
		assertEquals(eco, p.getFile());
		assertEquals("river", p.getName());
		assertTrue(call(frame::getTitle).endsWith("river"));
		assertFalse(p.isModified());
		assertTrue(text(eco).contains("Name=Upper Reach"));

		onEdt(() -> p.getSystemManager().newSystem("Lower Reach", "", "Flow"));
		onEdt(menuItem(frame, "Save")::doClick);
		assertTrue(text(eco).contains("Name=Lower Reach"));
		// After the second save the file still opens with the ProjectName line.
		assertTrue(text(eco).startsWith("ProjectName=river"));
		assertFalse(p.isModified());

		// onto an existing file: No asks again (cancelled here), Yes overwrites and renames
		File copy = dir.resolve("copy.eco").toFile();
		Files.writeString(copy.toPath(), "old");
		// The thumbnail plot property is keyed by project name, so after the save-as onto copy the
		// same value must show up under copy.thumbnailplot.
		PulsinatorProperties.getPulsinatorProperties().setProperty("river.thumbnailplot", "plot");
		later(menuItem(frame, "Save As")::doClick);
		awaitClosed(chooseFile(copy));
		reply("already exists", "No");
		// Answering No reopens the chooser; cancelling it with null leaves both the old file text
		// and the project name as they were.
		awaitClosed(chooseFile(null));
		assertEquals("old", text(copy));
		assertEquals("river", p.getName());
		later(menuItem(frame, "Save As")::doClick);
		awaitClosed(chooseFile(copy));
		reply("already exists", "Yes");
		// The overwrite and rename finish only after the queued dialog closes, so the test polls
		// instead of asserting at once.
		awaitTrue(() -> "copy".equals(p.getName()), "the change");
		assertTrue(text(copy).contains("Name=Lower Reach"));
		assertEquals("plot", PulsinatorProperties.getPulsinatorProperties().getProperty("copy.thumbnailplot"));
		// The newest saved path goes to the head of the recent list.
		assertEquals(copy.getAbsolutePath(), call(() -> recentItems().get(0)).getText());
	}

	@Test
	void recentFilesKeepTheFiveLatestWithoutDuplicates() throws Exception
	{
		// Six files are opened, then files[2] again, so the expected list is 2, 5, 4, 3, 1: at
		// most five entries, a reopened file moves to the front with no second copy, and the
		// oldest (0) drops out.
		File[] files = new File[6];
		for (int i = 0; i < files.length; i++)
		{
			files[i] = sample(i + ".eco");
			File f = files[i];
			onEdt(() -> frame.openProject(f));
		}
		onEdt(() -> frame.openProject(files[2]));
		List<String> paths = call(() -> recentItems().stream().map(JMenuItem::getText).toList());
		assertEquals(List.of(files[2], files[5], files[4], files[3], files[1]).stream().map(File::getAbsolutePath).toList(), paths);
	}

	@Test
	void anOpenChangedStateEditorIsAskedAboutFirst()
	{
		Project p = Project.getCurrentProject();
		onEdt(menuItem(frame, "Define/Edit States...")::doClick);
		// The editor is left open with an unapplied edit: its first text field set to 1990.
		Window editor = awaitWindow(w -> w instanceof StateEditorDialog, "state editor");
		onEdt(() -> find((Container) editor, JTextField.class).setText("1990"));
		later(menuItem(frame, "New")::doClick);
		// New asks about the open editor first; Yes applies its edit to the old project, which the
		// 1990 minimum water year below confirms, and No then drops saving that project.
		reply("Define/Edit States window is open", "Yes");
		reply("This project has been modified", "No");
		awaitTrue(() -> Project.getCurrentProject() != p, "the change");
		assertEquals(1990, p.getStateManager().getMinWaterYear());
		assertFalse(call(editor::isShowing));
	}

	@Test
	void newOpenAndRecentLoadTheProject() throws Exception
	{
		File eco = sample("sample.eco");
		later(menuItem(frame, "Open")::doClick);
		awaitClosed(chooseFile(eco));
		Project opened = Project.getCurrentProject();
		assertEquals("Sample River", opened.getName());
		assertNotNull(opened.getSystemManager().getSystem("Lower Reach"));
		// Opening records the file's folder as RecentDirectory.
		assertEquals(eco.getParentFile().getAbsolutePath(), PulsinatorProperties.getPulsinatorProperties().getProperty("RecentDirectory"));

		onEdt(menuItem(frame, "New")::doClick);
		Project fresh = Project.getCurrentProject();
		assertNotSame(opened, fresh);
		// A new project starts with exactly one system.
		assertEquals(1, fresh.getSystemManager().getSystemList().size());

		JMenuItem recent = call(() -> recentItems().get(0));
		assertEquals(eco.getAbsolutePath(), recent.getText());
		onEdt(recent::doClick);
		assertNotSame(fresh, Project.getCurrentProject());
		assertEquals("Sample River", Project.getCurrentProject().getName());
		assertEquals(eco.getAbsolutePath(), PulsinatorProperties.getPulsinatorProperties().getProperty("RecentFile0"));
	}

	@Test
	void unsavedChangesArePromptedOnNewAndExit() throws Exception
	{
		Project p = Project.getCurrentProject();
		onEdt(() -> p.getSystemManager().newSystem("Upper Reach", "", "Flow"));
		later(menuItem(frame, "New")::doClick);
		// Cancel leaves the modified project in place.
		reply("This project has been modified", "Cancel");
		assertSame(p, Project.getCurrentProject());

		// Yes saves, through Save As for a project without a file, then starts the new project
		later(menuItem(frame, "New")::doClick);
		// A project with no file yet is saved through the Save As chooser before the new project
		// starts.
		reply("This project has been modified", "Yes");
		awaitClosed(chooseFile(new File(dir.toFile(), "kept.eco")));
		awaitTrue(() -> Project.getCurrentProject() != p, "the change");
		assertTrue(text(dir.resolve("kept.eco").toFile()).contains("Name=Upper Reach"));

		// a main-plot marker, as the marker dialog adds it, is a change too
		Project q = Project.getCurrentProject();
		onEdt(() -> q.getMainPlotMarkerManager().createNewMarker());
		// Closing the window raises the same prompt as Exit, and Cancel keeps the frame showing.
		later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		reply("This project has been modified", "Cancel");
		assertTrue(call(frame::isShowing));
		later(menuItem(frame, "Exit")::doClick);
		// No closes without saving, so q still has no file.
		reply("This project has been modified", "No");
		awaitClosed(frame);
		assertNull(q.getFile());
	}

	@Test
	void openAndSaveErrorsKeepTheCurrentProject() throws Exception
	{
		Project p = Project.getCurrentProject();
		// a recent file that is gone
		File gone = sample("gone.eco");
		// Opening first puts gone.eco at the head of the recent list; deleting it afterwards makes
		// that entry point at a missing file.
		onEdt(() -> frame.openProject(gone));
		Project opened = Project.getCurrentProject();
		assertTrue(gone.delete());
		later(call(() -> recentItems().get(0))::doClick);
		reply("gone.eco", "OK");
		assertSame(opened, Project.getCurrentProject());

		// a malformed band point line
		File bad = dir.resolve("bad.eco").toFile();
		// Emptying one band Point line makes the file fail to load.
		Files.writeString(bad.toPath(), text(sample("ok.eco")).replace("Point=60:01Mar:900.0", "Point="));
		later(menuItem(frame, "Open")::doClick);
		awaitClosed(chooseFile(bad));
		// An empty text part matches any message, so only the box's presence is checked.
		reply("", "OK");
		assertSame(opened, Project.getCurrentProject());
		assertNotSame(p, opened);

		// saving into a folder that no longer exists
		File sub = dir.resolve("sub").toFile();
		assertTrue(sub.mkdir());
		// The project is pointed into sub, then sub is removed, so Save must fail, name x.eco, and
		// keep the project marked as modified.
		onEdt(() -> opened.setFile(new File(sub, "x.eco")));
		assertTrue(sub.delete());
		onEdt(() -> opened.getSystemManager().newSystem("Upper Reach", "", "Flow"));
		later(menuItem(frame, "Save")::doClick);
		reply("x.eco", "OK");
		assertTrue(opened.isModified());
	}

	@Test
	void gapsInRecentFileIndicesDoNotStopStartUp() throws Exception
	{
		File a = sample("a.eco"), c = sample("c.eco");
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		// The properties object is shared with the other tests, so every RecentFile key and the
		// recent list are cleared before and after.
		properties.keySet().removeIf(k -> k.toString().startsWith("RecentFile"));
		properties.getRecentFileList().clear();
		String keys = "RecentFile0=" + a.getPath() + "\nRecentFile2=" + c.getPath() + "\n";
		// Backslashes are doubled because Properties.load reads a backslash as an escape, which
		// would mangle Windows paths.
		properties.load(new ByteArrayInputStream(keys.replace("\\", "\\\\").getBytes()));
		try
		{
			frame = startFrame();
			frame.setExitOnClose(false);
			List<JMenuItem> items = call(this::recentItems);
			// Only indices 0 and 2 exist, yet start-up lists both, c second.
			assertEquals(2, items.size());
			assertEquals(c.getAbsolutePath(), items.get(1).getText());
		}
		finally
		{
			properties.keySet().removeIf(k -> k.toString().startsWith("RecentFile"));
			properties.getRecentFileList().clear();
		}
	}

	private List<JMenuItem> recentItems()
	{
		// The recent-file submenu is the menu-bar button with the text 00002.
		return findAll((JMenu) button(frame.getJMenuBar(), "00002"), JMenuItem.class);
	}

	private File sample(String name)
	{
		return copySample(dir.resolve(name).toFile());
	}

	private static String text(File f) throws Exception
	{
		return Files.readString(f.toPath());
	}

	/** Answers the message box, whose text must contain the given part. */
	static void reply(String textPart, String button)
	{
		// answer presses the button in the window titled Message and returns its text, which the
		// assert shows on failure.
		String message = answer("Message", button);
		assertTrue(message.contains(textPart), message);
	}
}
