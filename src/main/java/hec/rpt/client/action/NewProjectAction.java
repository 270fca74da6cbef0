/*
 * Menu action labelled New, with the new-project icon, that asks the current frame to start a new
 * project.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorIcons;

import javax.swing.Action;

public class NewProjectAction extends PulseFrameAction
{
	public NewProjectAction()
    {
        putValue(Action.NAME, "New");
        putValue(Action.SMALL_ICON, PulsinatorIcons.NEW_ICON);
    }

    @Override
    public void actionPerformed(PulsinatorFrame frame)
    {
    	frame.newProject();
    }
}
