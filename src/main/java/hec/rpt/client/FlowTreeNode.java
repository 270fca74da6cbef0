/*
 * Swing tree node that carries a Flow as its user object and keeps a typed copy in _flow.
 */
package hec.rpt.client;

import hec.rpt.model.Flow;

import javax.swing.tree.DefaultMutableTreeNode;

public class FlowTreeNode extends DefaultMutableTreeNode {
	
	Flow _flow =null;
	public FlowTreeNode(){
		super();
	}
	
	public FlowTreeNode(Flow flow){
		super(flow);
		this._flow = flow;
	}

	/**
	 * Values that are not a Flow, including null, are ignored, so this setter keeps _flow and the
	 * user object matched.
	 */
	public void setUserObject(Object userObject){
		if(!(userObject instanceof Flow)){
			return;
		}

		this._flow = (Flow) userObject;

		super.setUserObject(userObject);
	}

}
