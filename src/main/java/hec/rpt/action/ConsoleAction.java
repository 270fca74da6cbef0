/*
 * Action whose label and icon are set once, and which on each firing shows the console window and
 * raises it.
 */
package hec.rpt.action;

import hec.io.Console;
import hec.rpt.client.PulsinatorIcons;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Shows the console window, which holds the program's output.
 */
public class ConsoleAction extends AbstractAction
{
	public ConsoleAction()
	{
		putValue(Action.NAME, "Console");
		putValue(Action.SMALL_ICON, PulsinatorIcons.CONSOLE_ICON);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Console console = Console.getConsole();
		console.setVisible(true);
		// Raises a console that is already open behind other windows.
		console.toFront();
	}
}
