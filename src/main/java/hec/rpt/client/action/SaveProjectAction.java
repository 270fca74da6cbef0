/*
 * Menu action labeled "Save" with the save icon; its frame-level handler calls saveProject on the
 * frame it is given.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorIcons;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 *
 * Saves the current project.
 */
public  class SaveProjectAction extends PulseFrameAction {
	public SaveProjectAction(){
		super();
		putValue(AbstractAction.NAME, "Save");
		putValue(Action.SMALL_ICON, PulsinatorIcons.SAVE_ICON);	
	}

	@Override
	public void actionPerformed(PulsinatorFrame frame) {
		frame.saveProject();
	}

	
}
