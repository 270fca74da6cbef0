/*
 * Renames the flow selected in the main frame through a name dialog, checking the new name against
 * the other flows of the selected state reference. On success it marks every viewport of the main
 * plot dirty and repaints the frame.
 */
package hec.rpt.client.action;

import hec.gfx2d.G2dPanel;
import hec.gfx2d.Viewport;
import hec.gui.NameDialog;
import hec.rpt.client.PlotControlPanel;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;
import hec.rpt.model.System;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import rma.util.RMAIO;

/**
 * Displays a dialog for renaming the selected flow. If another flow of the selected
 * state reference already has the new name, an error is shown and the dialog is displayed again.
 *
 */
public class RenameFlowAction extends ProjectAction {


	public RenameFlowAction(Project p) {
		super(p);
		putValue(Action.NAME, "Rename...");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Project project = getProject();
		if (project == null)
			return;
		
		PulsinatorFrame frame = PulsinatorFrame.getFrame();
		
		// The dialog is created before the selection checks, so it is built even when the action
		// then returns early.
		NameDialog nameDialog = new NameDialog(frame, "Rename Component",true, 0);
		
		System system = frame.getSelectedSystem();
		if (system == null)
			return;
		
		State state = frame.getSelectedState();
		
		// The state reference links the selected state to the selected system; without it there is
		// no flow list to check for clashes, so the action stops below.
		StateReference stateRef = system.getStateReference(state);
		
		Flow flow = frame.getSelectedFlow();
		
		if (flow == null)
			return;
		if (stateRef == null){
			return;
		}
		nameDialog.setName(flow.getName());
        nameDialog.setLocationRelativeTo(frame);
        nameDialog.setVisible(true);
        
        if(nameDialog.isCanceled()){
        	return;
        }
		String newName = nameDialog.getName();
		// A clash exists only when a different flow already holds the name; getting back this same
		// flow means the name is unchanged, which is allowed.
		Flow testFlow = stateRef.getFlow(newName);
		if((testFlow != null) && !(testFlow.equals(flow))){
			RMAIO.postError(frame, newName + " already exists!\nPlease select another name.", "Message");
			// Re-running the action reopens the dialog preset with the flow's unchanged name,
			// repeating until a free name is chosen or the dialog is canceled.
			actionPerformed(e);
			return;
		}
		flow.setName(newName);
		PlotControlPanel pcPanel = frame.getPlotControlPanel();
		G2dPanel plot = pcPanel.getMainPlot();
		Viewport[] viewports = plot.getViewports();
        // Each viewport of the main plot is flagged dirty before the frame repaint that follows.
        for(int i = 0; i< viewports.length; i++){
        	viewports[i].setDirty();
        }
        frame.repaint();
		return;
		
	}

}
