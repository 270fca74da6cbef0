package hec.rpt.pluggin;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.appInterface.AppDaddy;
import hec.geometry.Axis;
import hec.gfx2d.DataTypeFactory;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Project;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rma.swing.RmaJFrame;

/**
 * The plug-in in a host program: its menu action opens the workspace's project, or a new one,
 * in a main window that only hides when closed.
 */
class PluginTest
{
	@TempDir
	Path workspace;

	@AfterEach
	void clear()
	{
		System.clearProperty("workspace.path");
		System.clearProperty("workspace.title");
	}

	@Test
	void theHostMenuActionOpensTheWorkspaceProject() throws Exception
	{
		File eco = workspace.resolve("rpt/basin.eco").toFile();
		eco.getParentFile().mkdirs();
		copySample(eco);
		// a new host process has no line style factory of the program's yet
		DataTypeFactory.setFactory(null);
		PulsinatorFrame frame = launch("basin");
		assertEquals("Sample River", Project.getCurrentProject().getName());
		assertFalse(Project.getCurrentProject().isModified());
		// the states have their colours and the thumbnail spans a water year, as on the program's own start
		assertNotNull(Project.getCurrentProject().getStateManager().getState("Dry").getLineProperties());
		Axis time = call(() -> PulsinatorFrame.FRAME.getPlotControlPanel().getThumbnailPlot().getViewports()[0].getScale().getAxis(0));
		assertEquals(365 * 1440, call(() -> time.getActMax() - time.getActMin()));

		// closing only hides the window (the host keeps running); no save prompt for an unchanged project
		onEdt(menuItem(frame, "00014")::doClick);
		later(menuItem(frame, "Exit")::doClick);
		awaitClosed(frame);
		// the action shows the same window again, in the display units chosen before
		onEdt(lastToolsItem()::doClick);
		assertTrue(call(frame::isShowing));
		assertSame(frame, PulsinatorFrame.FRAME);
		assertEquals(2, RmaJFrame.getUnitSystem());
		onEdt(frame::dispose);

		// a workspace without a project file gets a new project
		frame = launch("other");
		assertNull(Project.getCurrentProject().getFile());
		assertEquals(1, Project.getCurrentProject().getSystemManager().getSystemList().size());
		onEdt(frame::dispose);
	}

	private PulsinatorFrame launch(String title)
	{
		System.setProperty("workspace.path", workspace.toString());
		System.setProperty("workspace.title", title);
		PulsinatorFrame old = PulsinatorFrame.FRAME;
		onEdt(ResSimPluggin::new);
		JMenuItem item = lastToolsItem();
		assertTrue(item.isEnabled());
		onEdt(item::doClick);
		assertNotSame(old, PulsinatorFrame.FRAME);
		assertTrue(call(PulsinatorFrame.FRAME::isShowing));
		return PulsinatorFrame.FRAME;
	}

	/** The item the latest plug-in added to the host's menu. */
	private static JMenuItem lastToolsItem()
	{
		return call(() -> {
			JMenu tools = ((JFrame) AppDaddy.getFrame()).getJMenuBar().getMenu(0);
			return (JMenuItem) tools.getMenuComponent(tools.getMenuComponentCount() - 1);
		});
	}
}
