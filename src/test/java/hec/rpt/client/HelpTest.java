/*
 * Exercises the Help menu of a frame started fresh before each test, with exit on close switched
 * off. Each test clicks a menu item and waits for the window it opens. It then checks what that
 * window shows: the installed sample project, the user guide text, the terms text and the build
 * version in the about box.
 */
package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static hec.rpt.client.ProjectFileTest.reply;
import static org.junit.jupiter.api.Assertions.*;

import hec.rpt.RPT;
import hec.rpt.model.Project;
import hec.rpt.tcu.TcuDialog;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Help menu: sample projects, user guide, terms of use and the about box.
 */
class HelpTest
{
	/**
	 * Target folder for the sample installation.
	 */
	@TempDir
	Path dir;

	PulsinatorFrame frame;

	@BeforeEach
	void start()
	{
		frame = startFrame();
		frame.setExitOnClose(false);
	}

	@Test
	void installSampleProjectsCopiesAndOpensTheSample() throws Exception
	{
		// Queued with later because the folder chooser blocks. chooseFile picks the directory and
		// returns the chooser so its closing can be awaited.
		later(menuItem(frame, "Install Sample Projects...")::doClick);
		awaitClosed(chooseFile(dir.toFile()));
		File eco = dir.resolve("SampleRiver.eco").toFile();
		// The sample opens asynchronously, so the test waits until the current project's file is
		// the copied .eco.
		awaitTrue(() -> eco.equals(Project.getCurrentProject().getFile()), "the change");
		assertEquals("Sample River", Project.getCurrentProject().getName());
		assertNotNull(Project.getCurrentProject().getSystemManager().getSystem("Lower Reach"));

		// an existing copy is kept when the user declines to overwrite it
		Files.writeString(eco.toPath(), "ProjectName=Mine\n");
		later(menuItem(frame, "Install Sample Projects...")::doClick);
		awaitClosed(chooseFile(dir.toFile()));
		// Declining the "already exists" question must leave the user's file byte for byte as
		// written.
		reply("already exists", "No");
		assertEquals("ProjectName=Mine\n", Files.readString(eco.toPath()));
	}

	@Test
	void userGuideShowsTheDocumentation()
	{
		// Clicked directly on the event thread. The call returns before the window is looked up,
		// so the guide window does not block.
		onEdt(menuItem(frame, "User Guide...")::doClick);
		Window w = awaitWindow("User Guide");
		JEditorPane pane = call(() -> find((Container) w, JEditorPane.class));
		// The guide text loads after the window appears, so the test waits for it.
		awaitTrue(() -> text(pane).contains("flow recommendations"), "the change");
		onEdt(w::dispose);
		onEdt(menuItem(frame, "User Guide...")::doClick);
		// Reopening after dispose returns the same window instance.
		assertSame(w, awaitWindow("User Guide"));
		onEdt(w::dispose);
	}

	@Test
	void termsAndAboutShowTheirDialogs() throws Exception
	{
		click(frame.getJMenuBar(), "View Terms and Conditions for Use");
		Window terms = awaitWindow(w -> w instanceof TcuDialog, "terms");
		assertTrue(call(() -> text(find((Container) terms, JEditorPane.class))).contains("These terms apply"));
		click(terms, "Close");
		awaitClosed(terms);

		// The about item is found by its action class, not by its text.
		JMenuItem about = call(() -> findAll(frame.getJMenuBar(), JMenuItem.class).stream()
				.filter(m -> m.getAction() instanceof AboutAction).findFirst().get());
		later(about::doClick);
		Window box = awaitWindow(w -> w instanceof AboutDialog, "about box");
		Properties build = new Properties();
		// The expected version comes from the version.properties resource loaded through
		// RPT.class.
		build.load(RPT.class.getResourceAsStream("version.properties"));
		String version = "Version " + build.getProperty("rpt.version.buildnumber.label");
		assertTrue(call(() -> findAll((Container) box, JEditorPane.class).stream().anyMatch(p -> text(p).contains(version))));
		click(box, "Close");
		awaitClosed(box);
	}
}
