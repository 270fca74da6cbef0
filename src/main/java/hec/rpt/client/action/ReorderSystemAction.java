/*
 * Lets the user reorder the project's systems in a dialog and, unless canceled, hands the new
 * order back to the system manager. The dialog starts from the manager's current list, and its
 * result is copied into a new ArrayList before reorderSystemList receives it.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.ReorderObjectDialog;
import hec.rpt.model.Project;
import hec.rpt.model.System;
import hec.rpt.model.SystemManager;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;

public class ReorderSystemAction extends ProjectAction {

	public ReorderSystemAction(Project proj) {
		super(proj);
		putValue(Action.NAME, "Reorder...");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Project project = getProject();
		if (project == null) {
			return;
		}
		SystemManager systemManager = project.getSystemManager();
		List<System> systemList = systemManager.getSystemList();
		
		PulsinatorFrame frame = PulsinatorFrame.getFrame();
		// Being application-modal, setVisible blocks until the dialog closes, so isCanceled and
		// getObjects can be read right after it.
		ReorderObjectDialog<System> dialog = new ReorderObjectDialog<System>(frame, "Reorder System", Dialog.ModalityType.APPLICATION_MODAL);
		
		dialog.setObjectList(systemList);
		dialog.setSize(500,450);
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
		
		if(dialog.isCanceled()){
			return;
		}
		Collection<System> objects = dialog.getObjects();
		
		// The returned Collection is copied into an ArrayList in its iteration order.
		systemManager.reorderSystemList(new ArrayList<System>(objects));
		return;
		
	}

}
