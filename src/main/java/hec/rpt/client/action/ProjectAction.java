/*
 * Base for actions that work on a project held in a field replaceable after construction;
 * subclasses return early when it is null.
 */
package hec.rpt.client.action;

import hec.rpt.model.Project;

import javax.swing.AbstractAction;

public abstract class ProjectAction extends AbstractAction
{
	 Project _project = null;
	 
	public ProjectAction(Project p)
	{
		_project = p;
	}
	
	public void setProject(Project project)
	{
		_project = project;
	}
	
	public Project getProject()
	{
		return _project;
	}

}
