/*
 * Renames the selected system and replaces its description from a name dialog. It refuses the
 * system named "<Default>" and any name already used by another system, ignoring case.
 */
package hec.rpt.client.action;

import hec.gui.NameDialog;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Project;
import hec.rpt.model.System;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Action;

import rma.util.RMAIO;

/**
 * Displays a dialog for renaming the selected system. 
 * 
 *
 */
public class RenameSystemAction extends ProjectAction {

	public RenameSystemAction(Project proj) {
		super(proj);
		putValue(Action.NAME, "Rename...");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Project project = getProject();
		if (project == null) {
			return;
		}
		
		PulsinatorFrame frame  = PulsinatorFrame.getFrame();
		NameDialog nameDialog = new NameDialog(frame, "Rename System",true);
		System system = frame.getSelectedSystem();
		
		if(system == null) {
			return;
		}
		
		// Only the name "<Default>", matched exactly, is protected; that system gets an error
		// message instead of the dialog.
		if (!system.getName().equals("<Default>")) {
			nameDialog.setName(system.getName());
			nameDialog.setDescription(system.getDescription());
			nameDialog.setLocationRelativeTo(frame);
			nameDialog.setVisible(true);
			
			if(nameDialog.isCanceled()){
				return;
			}
			String newName = nameDialog.getName();
			String newDesc = nameDialog.getDescription();
			
			// The clash check ignores case, so renaming to "MAIN" is refused when another system
			// is called "Main", unlike the exact-match check used for flows.
			List<System> sysList = project.getSystemManager().getSystemList().stream()
					.filter(s -> s.getName().equalsIgnoreCase(newName))
					.collect(Collectors.toList());
			
			// The first case-insensitive match is compared with this system; when it is this
			// system the rename goes ahead, so changing only the case or the description works.
			if(!sysList.isEmpty() && !sysList.get(0).equals(system)){
				RMAIO.postError(frame, newName + " already exists!\nPlease select another name.", "Message");
				// Re-running the action reopens the dialog with the unchanged name and description
				// until a free name is chosen or the dialog is canceled.
				actionPerformed(e);
				return;
			}
			system.setName(newName);
			system.setDescription(newDesc);
			frame.repaint();
		}
		else{
			RMAIO.postError(frame, "Cannot rename the default system", "Message");
		}
	}


}
