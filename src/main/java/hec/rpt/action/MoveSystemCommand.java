package hec.rpt.action;

import hec.rpt.client.ProjectTreeNode;
import hec.rpt.client.SystemTreeNode;
import hec.rpt.model.Pair;
import hec.rpt.model.TypeDefinition;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import rma.util.RMAIO;

/**
 * Adds system nodes of a source project to the tree of the current project. Only the tree
 * changes; the dialog imports the added systems when the user applies. Systems whose name the
 * project or the tree already has are skipped.
 */
public class MoveSystemCommand implements Command
{
	private JTree _tree;
	private ProjectTreeNode _root;
	private List<Pair<hec.rpt.model.System, TypeDefinition>> _systems;
	private List<SystemTreeNode> _inserted = new ArrayList<SystemTreeNode>();

	public MoveSystemCommand(JTree tree, ProjectTreeNode root, List<Pair<hec.rpt.model.System, TypeDefinition>> systems)
	{
		_tree = tree;
		_root = root;
		_systems = systems;
	}

	@Override
	public boolean doCommand()
	{
		DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
		_inserted.clear();
		StringBuilder skipped = new StringBuilder();
		for (Pair<hec.rpt.model.System, TypeDefinition> pair : _systems)
		{
			hec.rpt.model.System system = pair.getLeft();
			if (exists(system.getName()))
			{
				skipped.append("\n").append(system.getName());
				continue;
			}
			// The states are hidden before the system is set again, as in the rest of the dialog.
			SystemTreeNode node = new SystemTreeNode(system, pair.getRight());
			node.setShowStates(false);
			node.setSystem(system);
			model.insertNodeInto(node, _root, _root.getChildCount());
			_inserted.add(node);
		}
		if (skipped.length() > 0)
		{
			RMAIO.postWarning(_tree, "These systems already exist in the current project and were not imported:" + skipped, "Message");
		}
		return !_inserted.isEmpty();
	}

	@Override
	public void undoCommand()
	{
		DefaultTreeModel model = (DefaultTreeModel) _tree.getModel();
		for (SystemTreeNode node : _inserted)
		{
			model.removeNodeFromParent(node);
		}
		_inserted.clear();
	}

	private boolean exists(String name)
	{
		if (_root.getProject() != null && _root.getProject().getSystemManager().getSystem(name) != null)
		{
			return true;
		}
		for (int i = 0; i < _root.getChildCount(); i++)
		{
			Object child = _root.getChildAt(i);
			if (child instanceof SystemTreeNode && ((SystemTreeNode) child).getSystem().getName().equalsIgnoreCase(name))
			{
				return true;
			}
		}
		return false;
	}
}
