package hec.rpt.action;

import hec.rpt.client.BaseFlowTreeNode;
import hec.rpt.client.ChooseSystemStatePlotDialog;
import hec.rpt.client.FlowTreeNode;
import hec.rpt.client.ImportFlowComponentsDialog;
import hec.rpt.client.StateReferenceTreeNode;
import hec.rpt.model.Baseflow;
import hec.rpt.model.Flow;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import rma.util.RMAIO;

/**
 * Copies flow component nodes and the low flow node of a source state into a state of the target
 * tree.
 * Only the tree changes; the dialog writes the target tree to the model when the user applies.
 * Components whose name the target state already has are skipped; the low flows replace the
 * target's.
 */
public class MoveFlowComponent implements Command
{
	private JTree _tree;
	private StateReferenceTreeNode _target;
	private List _nodes;

	private List<FlowTreeNode> _inserted = new ArrayList<FlowTreeNode>();
	private BaseFlowTreeNode _baseNode = null;
	private Baseflow _oldBaseflow = null;
	private Object _oldUserObject = null;

	public MoveFlowComponent(JTree tree, StateReferenceTreeNode source, StateReferenceTreeNode target, List nodes)
	{
		_tree = tree;
		_target = target;
		_nodes = nodes;
	}

	@Override
	public boolean doCommand()
	{
		DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
		_inserted.clear();
		_baseNode = null;
		boolean skipped = false;
		for (Object obj : _nodes)
		{
			if (obj instanceof FlowTreeNode)
			{
				Flow flow = (Flow) ((FlowTreeNode) obj).getUserObject();
				if (flow == null || hasFlow(flow.getName()))
				{
					skipped = true;
					continue;
				}
				FlowTreeNode node = new FlowTreeNode(flow);
				// The low flow node stays the last child.
				BaseFlowTreeNode baseNode = findBaseFlowNode();
				int index = baseNode != null ? _target.getIndex(baseNode) : _target.getChildCount();
				model.insertNodeInto(node, _target, index);
				_inserted.add(node);
			}
			else if (obj instanceof BaseFlowTreeNode)
			{
				Baseflow baseflow = ((BaseFlowTreeNode) obj).getBaseflow();
				BaseFlowTreeNode baseNode = findBaseFlowNode();
				if (baseflow == null || baseNode == null || baseNode.getBaseflow() == baseflow)
				{
					continue;
				}
				_baseNode = baseNode;
				_oldBaseflow = baseNode.getBaseflow();
				_oldUserObject = baseNode.getUserObject();
				baseNode.setUserObject(baseflow);
				model.nodeChanged(baseNode);
				setBaseFlowComponentMoved();
			}
		}
		if (_inserted.isEmpty() && _baseNode == null)
		{
			if (skipped)
			{
				RMAIO.postWarning(_tree, "The selected component(s) already exist in state " + _target + ".", "Message");
			}
			return false;
		}
		TreePath path = new TreePath(_target.getPath());
		_tree.expandPath(path);
		_tree.setSelectionPath(path);
		return true;
	}

	@Override
	public void undoCommand()
	{
		DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
		for (FlowTreeNode node : _inserted)
		{
			model.removeNodeFromParent(node);
		}
		_inserted.clear();
		if (_baseNode != null)
		{
			// A non-Baseflow user object does not change the node's baseflow, so the old baseflow
			// is set first.
			_baseNode.setUserObject(_oldBaseflow);
			if (_oldUserObject != _oldBaseflow)
			{
				_baseNode.setUserObject(_oldUserObject);
			}
			model.nodeChanged(_baseNode);
			_baseNode = null;
		}
	}

	private boolean hasFlow(String name)
	{
		for (int i = 0; i < _target.getChildCount(); i++)
		{
			Object child = _target.getChildAt(i);
			if (child instanceof FlowTreeNode)
			{
				Flow f = (Flow) ((FlowTreeNode) child).getUserObject();
				if (f != null && f.getName().equals(name))
				{
					return true;
				}
			}
		}
		return false;
	}

	private BaseFlowTreeNode findBaseFlowNode()
	{
		for (int i = 0; i < _target.getChildCount(); i++)
		{
			if (_target.getChildAt(i) instanceof BaseFlowTreeNode)
			{
				return (BaseFlowTreeNode) _target.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Tells the dialog that low flows were moved, so it warns before they overwrite existing ones.
	 */
	private void setBaseFlowComponentMoved()
	{
		Window w = SwingUtilities.getWindowAncestor(_tree);
		if (w instanceof ImportFlowComponentsDialog)
		{
			((ImportFlowComponentsDialog) w).setBaseFlowComponentMoved(true);
		}
		else if (w instanceof ChooseSystemStatePlotDialog)
		{
			((ChooseSystemStatePlotDialog) w).setBaseFlowComponentMoved(true);
		}
	}
}
