/* Stand-in for the outside class rma.swing.list.RmaListCellRenderer (library not available): only the members this program calls. */
package rma.swing.list;

import javax.swing.DefaultListCellRenderer;

/** List cell renderer showing the text of each element. */
public class RmaListCellRenderer extends DefaultListCellRenderer
{
}
