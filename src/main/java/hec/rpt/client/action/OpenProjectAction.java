/*
 * Menu action labelled Open, with the open icon, that asks the current frame to open a project.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorIcons;

import javax.swing.Action;

public class OpenProjectAction extends PulseFrameAction
{
	public OpenProjectAction()
    {
        putValue(Action.NAME, "Open");
        putValue(Action.SMALL_ICON, PulsinatorIcons.OPEN_ICON);
    }

    @Override
    public void actionPerformed(PulsinatorFrame frame)
    {
    	frame.openProject();
    }
}
