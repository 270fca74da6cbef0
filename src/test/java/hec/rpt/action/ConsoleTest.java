/*
 * Checks that the Console menu item opens a window whose text area holds lines printed to standard
 * output and to standard error.
 */
package hec.rpt.action;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.rpt.client.PulsinatorFrame;

import java.awt.Container;
import java.awt.Window;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/**
 * Reports ▸ Console shows the console window with what the program printed.
 */
class ConsoleTest
{
	@Test
	void consoleShowsWhatWasPrinted()
	{
		PulsinatorFrame frame = startFrame();
		System.out.println("console test line");
		System.err.println("console test error");
		onEdt(menuItem(frame, "Console")::doClick);
		Window console = awaitWindow("Console");
		JTextArea area = call(() -> find((Container) console, JTextArea.class));
		// Polls up to 100 times at 50 ms, about 5 s, since the error line may reach the area after
		// the window shows.
		for (int i = 0; i < 100 && !call(area::getText).contains("console test error"); i++)
		{
			sleep(50);
		}
		assertTrue(call(area::getText).contains("console test line"));
		assertTrue(call(area::getText).contains("console test error"));
		onEdt(console::dispose);
	}
}
