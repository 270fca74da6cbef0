/*
 * Menu action bound to one system of a project and labeled with that system's name. Each time it
 * fires it builds a new report window for the system, packs it, centers it over the main frame and
 * shows it with a generated title.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorTitleGenerator;
import hec.rpt.client.ReportFrame;
import hec.rpt.model.Project;
import hec.rpt.model.System;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Displays a ReportFrame.  The system associated with this action is 
 *   displayed in the report frame.
 * 
 *
 */
public class SystemReportAction extends AbstractAction {

	System _system = null;
	private final Project _project;
	
	public SystemReportAction(Project p,System system){
		_system = system;
		_project = p;
		// The label is read once at construction, so a later rename only shows once the action is
		// rebuilt, as the report menu does each time it opens.
		putValue(Action.NAME, _system.getName());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ReportFrame rf		= new ReportFrame(){
			@Override
			protected int getReportType() {
				return 1;
			}
			
		};	
		rf.buildSystemReport(_project, _system);	
		rf.pack();
		rf.setLocationRelativeTo(PulsinatorFrame.getFrame());
		String title = PulsinatorTitleGenerator.generateWindowTitle("System Report - "+_system.getName());
		rf.setTitle(title);
		rf.setVisible(true);
	}
	
	
}
