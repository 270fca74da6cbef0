/*
 * Tree node for a state reference, with one child node per flow followed by one base-flow node.
 * setStateReference rebuilds the children. save writes changes back to the reference: it adds
 * copies of child flows whose names are missing from it, and it stores a copy of the base flow
 * when the node's base flow is not the reference's own object.
 */
package hec.rpt.client;

import hec.rpt.model.Flow;
import hec.rpt.model.StateReference;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class StateReferenceTreeNode extends DefaultMutableTreeNode {

	StateReference _stateReference = null;

	public StateReferenceTreeNode() {
	}

	public StateReferenceTreeNode(StateReference sr) {
		setStateReference(sr);
	}

	public void setStateReference(StateReference sr) {
		// Children are cleared before the null check, so a null reference leaves a node with no
		// children.
		removeAllChildren();
		_stateReference = sr;
		setUserObject(sr);

		if (_stateReference == null) {
			return;
		}

		List<Flow> flowList = _stateReference.getFlowList();
		// Requires a non-null flow list from the reference.
		for (int i = 0; i < flowList.size(); i++) {
			Flow f = flowList.get(i);
			add(new FlowTreeNode(f));
		}

		add(new BaseFlowTreeNode(_stateReference.getBaseFlow()));
	} 

	public void save() {
		for (int i = 0; i < getChildCount(); i++) {
			Object obj = getChildAt(i);
			if (obj instanceof FlowTreeNode) {
				FlowTreeNode node = (FlowTreeNode) obj;
				Flow f = node._flow;
				// A flow already present under the same name is left untouched.
				if (_stateReference.getFlow(f.getName()) == null) {
					_stateReference.addFlow(f.copy());
				}
			} else if (obj instanceof BaseFlowTreeNode) {
				BaseFlowTreeNode node = (BaseFlowTreeNode) obj;
				// The base flows are compared by identity, not equality; the node's display object
				// is then set from its base flow's text.
				if (node._baseflow != _stateReference.getBaseFlow()) {
					_stateReference.setBaseFlow(((BaseFlowTreeNode) obj)._baseflow.copy());
                                        node.setUserObject(((BaseFlowTreeNode) obj)._baseflow.toString());
				}

			}
		}
	}

}
