/*
 * Menu action that ends the application by calling exit on the main frame; when it is given a null
 * frame it does nothing.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorIcons;

import javax.swing.Action;

/**
 * Exit Pulsinator.
 */

public class ExitAction extends PulseFrameAction
{
	public ExitAction()
	{
		super();
		putValue(NAME, "Exit");
		putValue(Action.SMALL_ICON, PulsinatorIcons.EMPTY_ICON);
	}

	public void actionPerformed(PulsinatorFrame pFrame)
	{
		if (pFrame == null)
		{
			return;
		}
		pFrame.exit();
	}
}
