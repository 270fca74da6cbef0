package hec.rpt.client;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.geometry.Axis;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;

import java.nio.file.Path;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import rma.swing.RmaJFrame;

/**
 * Display units and displayed decimals. The sample project stores English
 * units (cfs) and shows no decimals.
 */
class UnitsAndDecimalsTest
{
	@TempDir
	Path dir;

	private static String cell(JTable table, int row, int col)
	{
		return call(() -> {
			// the first painting after a switch of units takes up the new unit system
			table.prepareRenderer(table.getCellRenderer(row, col), row, col);
			return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, col), row, col)).getText();
		});
	}

	/** SI shows and takes values through the type's equations, the choice is stored; English converts back. */
	@Test
	void switchDisplayUnits()
	{
		// the window starts in English units
		assertEquals("Range (cfs):", call(startFrame().getSystemControlPanel()._parameterlabel::getText));
		PulsinatorFrame f = startWithSample(dir);
		SystemControlPanel p = f.getSystemControlPanel();
		SystemControlPanelTest.show(f, "Lower Reach", "Dry");
		Flow pulse = call(f::getSelectedFlow);

		onEdt(menuItem(f, "00014")::doClick);
		assertTrue(call(() -> f._siMenuItem.isSelected() && !f._englishMenuItem.isSelected()));
		assertEquals(2, RmaJFrame.getUnitSystem());
		PulsinatorProperties props = PulsinatorProperties.getPulsinatorProperties();
		assertEquals("Metric", props.getProperty("Sample River.Display.UnitSystem"));
		assertEquals("2", props.getProperty("DisplayUnits"));
		assertEquals("Range (cms):", call(p._parameterlabel::getText));
		assertEquals("57", call(p._maxFlowField::getText));
		assertEquals("42", cell(p._pulseTable, 0, 2));
		assertEquals("4", cell(p._baseFlowTable, 0, 1));
		JTable lows = p.getBaseFlowTable();
		TableColumn flowColumn = call(() -> lows.getColumnModel().getColumn(1));
		assertEquals("<html><center>Flow<br>(cms)</center></html>", call(() -> ((JLabel) flowColumn.getHeaderRenderer()
				.getTableCellRendererComponent(lows, flowColumn.getHeaderValue(), false, false, -1, 1)).getText()));

		editCell(p._pulseTable, 0, 2, "50");
		assertEquals(50 * 35.314666212661, pulse.getPulseFlow().getPeakAt(0), 1e-9);
		typeAndLeave(p._maxFlowField, "60");
		assertEquals(60 * 35.314666212661, pulse.getMaximumFlow(), 1e-9);

		// saved and opened again, the project is shown in SI and the main plot keeps its range
		sleep(300);
		Axis y = call(() -> MainPlotTest.mainViewport(f).getScale().getAxis(1));
		double[] range = call(() -> new double[] {y.getActMin(), y.getActMax()});
		onEdt(menuItem(f, "Save")::doClick);
		onEdt(menuItem(f, "New")::doClick);
		onEdt(() -> f.openProject(dir.resolve("SampleRiver.eco").toFile()));
		sleep(300);
		Axis reopened = call(() -> MainPlotTest.mainViewport(f).getScale().getAxis(1));
		assertArrayEquals(range, call(() -> new double[] {reopened.getActMin(), reopened.getActMax()}), 1e-6);
		SystemControlPanelTest.show(f, "Lower Reach", "Dry");

		onEdt(menuItem(f, "00015")::doClick);
		assertEquals(1, RmaJFrame.getUnitSystem());
		assertEquals("2119", call(p._maxFlowField::getText));
		assertEquals("1766", cell(p._pulseTable, 0, 2));
		assertEquals("Range (cfs):", call(p._parameterlabel::getText));
	}

	/** The decimals menu sets the project's count and fields and tables show that many decimals. */
	@Test
	void displayedDecimals()
	{
		PulsinatorFrame f = startWithSample(dir);
		SystemControlPanel p = f.getSystemControlPanel();
		SystemControlPanelTest.show(f, "Lower Reach", "Dry");
		assertTrue(call(f._zeroDecimalsMenuItem::isSelected));
		onEdt(button(menuItem(f, "00016"), "0.00")::doClick);
		Project project = Project.getCurrentProject();
		assertEquals(2, project.getViewNumberDecimals());
		assertTrue(project.isModified());
		assertTrue(call(f._twoDecimalsMenuItem::isSelected));
		assertEquals("1500.00", cell(p._pulseTable, 0, 2));
		assertEquals("150.00", cell(p._baseFlowTable, 0, 1));
		assertEquals("2000.00", call(p._maxFlowField::getText));
	}
}
