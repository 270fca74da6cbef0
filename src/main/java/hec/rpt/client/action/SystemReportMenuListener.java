/*
 * Fills a menu with one report action per system of the project given to setProject, skipping the
 * system named "<Default>". The menu is rebuilt from scratch on every selection; cancel and
 * deselect events do nothing.
 */
package hec.rpt.client.action;

import hec.rpt.model.Project;
import hec.rpt.model.System;
import hec.rpt.model.SystemManager;

import java.util.List;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Populates a JMenu with system report actions.
 * 
 *
 */
public class SystemReportMenuListener implements MenuListener {

	Project _project = null;
	
	public void setProject(Project p){
		_project = p;
	}
	
	public void menuCanceled(MenuEvent e) {
		return;
		
	}

	public void menuDeselected(MenuEvent e) {
		return;
		
	}

	public void menuSelected(MenuEvent e) {
		JMenu menu = (JMenu)e.getSource();
		// Clearing before the null checks keeps entries from piling up across openings and leaves
		// the menu empty when no project or system manager is available.
		menu.removeAll();
		
		if(_project == null){
			return;
		}
		SystemManager systemManager = _project.getSystemManager();
		if(systemManager == null){
			return;
		}
		List systemList = systemManager.getSystemList();
		for(int i = 0; i < systemList.size(); ++i){
			System system = (System)systemList.get(i);
			if(!system.getName().equals("<Default>")) {
				menu.add(new SystemReportAction(_project,system));
			}
		}
		
	}

}
