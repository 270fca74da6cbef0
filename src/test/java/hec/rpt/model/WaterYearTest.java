package hec.rpt.model;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.heclib.util.HecTime;
import hec.rpt.client.PulsinatorFrame;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.time.format.DateTimeParseException;
import java.util.List;

import org.junit.jupiter.api.Test;

import rma.swing.RmaJDateField;

/**
 * Define Water Year through the main window's menu, and the water-year rules: the ddMMM bounds a
 * project keeps, the calendar span a year state covers, and the water year a script state's time
 * is folded onto, on both sides of the boundary.
 */
class WaterYearTest
{
	private static int t(String date)
	{
		return new HecTime(date, "2400").value();
	}

	private static List<RmaJDateField> openDialog(PulsinatorFrame frame)
	{
		later(menuItem(frame, "Define Water Year...")::doClick);
		Window dlg = awaitWindow("Define Water Year");
		return call(() -> findAll(dlg, RmaJDateField.class));
	}

	@Test
	void defineWaterYear()
	{
		PulsinatorFrame frame = startFrame();
		Project p = Project.getCurrentProject();
		List<RmaJDateField> fields = openDialog(frame);
		assertEquals("01Oct", call(() -> fields.get(0).getText()));
		onEdt(() -> {
			fields.get(0).setText("01jan");
			fields.get(0).postActionEvent();
		});
		assertEquals("01Jan", call(() -> fields.get(0).getText()));
		assertEquals("31Dec", call(() -> fields.get(1).getText()));
		Window dlg = awaitWindow("Define Water Year");
		click(dlg, "OK");
		awaitClosed(dlg);
		assertEquals("01Jan", p.getWaterYearStartString());
		assertEquals("31Dec", p.getWaterYearEndString());
		assertTrue(p.isModified());

		// Closing the window drops the edit.
		List<RmaJDateField> closed = openDialog(frame);
		onEdt(() -> closed.get(0).setText("01Mar"));
		Window closing = awaitWindow("Define Water Year");
		onEdt(() -> closing.dispatchEvent(new WindowEvent(closing, WindowEvent.WINDOW_CLOSING)));
		awaitClosed(closing);
		assertEquals("01Jan", p.getWaterYearStartString());

		// Not a date: setWaterYear refuses it (the exception ends on the event thread) and nothing changes.
		List<RmaJDateField> again = openDialog(frame);
		onEdt(() -> again.get(0).setText("01Xyz"));
		dlg = awaitWindow("Define Water Year");
		click(dlg, "OK");
		awaitClosed(dlg);
		sleep(200);
		assertEquals("01Jan", p.getWaterYearStartString());
		assertEquals("31Dec", p.getWaterYearEndString());
		onEdt(frame::dispose);
	}

	@Test
	void boundsAreCheckedBeforeAnyIsStored()
	{
		Project p = new Project();
		p.setWaterYear("01jan", "31DEC");
		assertEquals("01Jan", p.getWaterYearStartString());
		assertEquals("31Dec", p.getWaterYearEndString());
		assertTrue(p.isModified());

		p.setModified(false);
		DateTimeParseException e = assertThrows(DateTimeParseException.class, () -> p.setWaterYear("01Oct", "30Sept"));
		assertTrue(e.getMessage().contains("End \"30Sept\""), e.getMessage());
		assertThrows(DateTimeParseException.class, () -> p.setWaterYear("1Oct", "30Sep"));
		assertEquals("01Jan", p.getWaterYearStartString());
		assertFalse(p.isModified());
	}

	@Test
	void yearStateSpansTheWaterYearEndingInItsYear()
	{
		Project p = new Project();
		State wet = p.getStateManager().newYearState("Wet", "", "2010");
		assertTrue(wet.isActive(t("01Oct2009")));
		assertTrue(wet.isActive("30Sep2010", null));
		assertFalse(wet.isActive(t("30Sep2009")));
		assertFalse(wet.isActive(t("01Oct2010")));

		// A new water year clears the cached spans: now the calendar year.
		p.setWaterYear("01Jan", "31Dec");
		assertFalse(wet.isActive(t("01Oct2009")));
		assertTrue(wet.isActive(t("01Jan2010")));
		assertTrue(wet.isActive(t("31Dec2010")));
		assertFalse(wet.isActive(t("31Dec2009")));
	}

	@Test
	void scriptTimesFoldOntoTheirWaterYear()
	{
		Project p = new Project();
		StateManager sm = p.getStateManager();
		sm.setStateDefinedBy(StateManager.STATE_DEFINED_BY_SCRIPT);
		State flood = sm.newScriptState("Flood", "");
		flood.addTime(t("01Oct2009"));
		flood.addTime(t("30Sep2009"));
		// 2008 is a leap year: its last water-year day is still in water year 2008.
		flood.addTime(t("30Sep2008"));
		assertArrayEquals(new int[] {2008, 2009, 2010}, flood.getScriptWaterYears());
		assertEquals(2008, sm.getMinWaterYear());
		assertEquals(2010, sm.getMaxWaterYear());
		assertTrue(flood.isActive(t("30Sep2009")));
		assertFalse(flood.isActive(t("29Sep2009")));

		p.setWaterYear("01Jan", "31Dec");
		assertArrayEquals(new int[] {2008, 2009}, flood.getScriptWaterYears());
	}
}
