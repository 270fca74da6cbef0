/*
 * Menu action labeled "Save As" with an empty icon; its frame-level handler calls saveAsProject on
 * the frame it is given.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorIcons;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 *
 * Saves a project with a new name.
 */
public class SaveAsProjectAction extends PulseFrameAction {

	public SaveAsProjectAction(){
		super();
		putValue(AbstractAction.NAME, "Save As");
		putValue(Action.SMALL_ICON, PulsinatorIcons.EMPTY_ICON);	
	}

	@Override
	public void actionPerformed(PulsinatorFrame frame) {
		frame.saveAsProject();
	}

	
}
