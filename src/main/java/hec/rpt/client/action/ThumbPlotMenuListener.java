/*
 * Refills the thumbnail plot's submenus each time the plot menu is opened, from the current
 * project's systems, states and type definitions. Each listed system gets an all-states action
 * plus a multi-year and a quantile submenu holding one action per state it references. Each
 * project state then gets a submenu with one action per distinct system type name collected along
 * the way. setProject must be called first, otherwise the submenus stay empty.
 */
package hec.rpt.client.action;

import hec.rpt.client.ThumbnailPlot;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateManager;
import hec.rpt.model.StateReference;
import hec.rpt.model.System;
import hec.rpt.model.SystemManager;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;
import hec.rpt.model.TypeDefinitionNameQuery;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Adds actions to the plot menu in the thumbnail panel.
 * 
 *
 */
public class ThumbPlotMenuListener implements MenuListener {

	Project _project = null;
	ThumbnailPlot _plot = null;
	public ThumbPlotMenuListener(ThumbnailPlot panel){
		_plot = panel;
	}
	
	public void setProject(Project project){
		_project = project;
	}
	/**
	 * We want the plot menu to change dynamically. So each time the menu it selected
	 *   (clicked on), we clear it, and rebuild it for each of its submenus. The MultiYear menu
	 *   needs to be rebuilt because different states will be added or removed to and from the project.
	 */
	public void menuSelected(MenuEvent e) {
		// The casts expect index 1 to hold the all-states submenu, 2 the each-state submenu, 5 the
		// multi-year submenu and 6 the quantile submenu; moving items in the plot menu breaks
		// them.
		JMenu plotMenu = (JMenu)e.getSource();
		/*
		 * The submenus are referenced by their index in the plot menu.
		 */
		JMenu allStates = (JMenu)plotMenu.getMenuComponent(1);
		JMenu eachState = (JMenu)plotMenu.getMenuComponent(2);
		JMenu multiYear = (JMenu)plotMenu.getMenuComponent(5);
		JMenu quantilePlot = (JMenu)plotMenu.getMenuComponent(6);
		
		// All four submenus are emptied before the null checks, so a missing project or plot
		// leaves them empty rather than showing stale actions.
		multiYear.removeAll();
		allStates.removeAll();
		eachState.removeAll();
		quantilePlot.removeAll();
		
		if(_project == null){
			return;
		}
		if(_plot == null){
			return;
		}
		
		SystemManager systemManager = _project.getSystemManager();
		StateManager stateManager = _project.getStateManager();
		TypeDefinitionManager typeDefinitionManager = _project.getTypeDefinitionManager();
		// Multi-year plots are enabled only when the project's states are defined by year,
		// compared ignoring case.
		multiYear.setEnabled(stateManager.getStateDefinedBy().equalsIgnoreCase("DEFINED_BY_YEAR"));
		
		List<System> systemList=systemManager.getSystemList();
	    if(systemList==null||systemList.isEmpty())
		return;
		
		// A TreeSet keeps each type name once and in sorted order, so the each-state submenus list
		// types alphabetically without duplicates.
		Set<String> typeSet = new TreeSet<>();
		// Boolean.getBoolean reads the JVM system property SHOW_DEFAULT_SYSTEM; unless it is
		// "true", the system named "<Default>" and its type name are left out.
		boolean SHOW_DEFAULT_SYSTEM = Boolean.getBoolean("SHOW_DEFAULT_SYSTEM");
		
		for(int i = 0; i < systemList.size(); i++){
			System system = systemList.get(i);
			if(!SHOW_DEFAULT_SYSTEM && system.getName().equals("<Default>")) {
				continue;
			}
			typeSet.add(system.getTypeName());
			List<TypeDefinition> typeDefinitions = typeDefinitionManager.find(new TypeDefinitionNameQuery(system.getTypeName()));
			// A type name with no matching definition falls back to the default flow type.
			TypeDefinition td = typeDefinitions.isEmpty() ? TypeDefinitionManager.DEFAULT_FLOW_TYPE: typeDefinitions.get(0);
			AllStatePerSystemAction action = new AllStatePerSystemAction(_plot,system,td);
			allStates.add(action);
			List<StateReference>stateRefs= system.getStates();
			JMenu systemMenu = new JMenu(system.getName());
			JMenu quantileSystemMenu = new JMenu(system.getName());
			multiYear.add(systemMenu);
			quantilePlot.add(quantileSystemMenu);
			
			// These submenus list only the states this system references, whereas the each-state
			// submenu below covers every state in the project.
			for(int z = 0; z < stateRefs.size(); ++z){
				StateReference sr = stateRefs.get(z);
				State st = sr.getState();
				systemMenu.add(new MultiYearTraceAction(_plot,st,system));
				quantileSystemMenu.add(new QuantilePlotAction(_plot,st,system));
			}
			
		}
		
		// If every system was skipped, typeSet is empty and each state submenu ends up with no
		// entries.
		List<State> stateList = stateManager.getStates();
		for(int z= 0;z < stateList.size(); ++z){
			State stateRef = stateList.get(z);
			JMenu stateMenu = new JMenu(stateRef.getName());
			eachState.add(stateMenu);
			
			typeSet.forEach(type -> {
				// The definition lookup depends only on the type, so the same result is found
				// again for every state.
				List<TypeDefinition> typeDefinitions1 = typeDefinitionManager.find(new TypeDefinitionNameQuery(type));
				TypeDefinition td1 = typeDefinitions1.isEmpty() ? TypeDefinitionManager.DEFAULT_FLOW_TYPE : typeDefinitions1.get(0);
				EachStateAllSystems eAction = new EachStateAllSystems(type, _plot, stateRef, td1, systemManager);
				stateMenu.add(eAction);
			});
		}
		
	}

	public void menuCanceled(MenuEvent e) {
		return;
		
	}

	public void menuDeselected(MenuEvent e) {
		return;
		
	}

}
