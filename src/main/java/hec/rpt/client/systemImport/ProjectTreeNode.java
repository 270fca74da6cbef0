/*
 * A Swing tree node type with no members of its own: it behaves exactly like
 * DefaultMutableTreeNode and differs only in its type, which instanceof checks can tell apart.
 */
package hec.rpt.client.systemImport;

import javax.swing.tree.DefaultMutableTreeNode;

public class ProjectTreeNode extends DefaultMutableTreeNode
{
}
