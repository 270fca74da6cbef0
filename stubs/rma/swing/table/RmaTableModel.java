/* Stand-in for the outside class rma.swing.table.RmaTableModel (library not available): only the members this program calls. */
package rma.swing.table;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;

/** Table model keeping its cells in a Vector of row Vectors. */
public class RmaTableModel extends AbstractRmaTableModel
{
	protected Vector rows = new Vector();
	private boolean[] _editable;

	public RmaTableModel(String[] columnNames, Object[][] data, boolean[] editable)
	{
		m_columnNames = columnNames;
		_editable = editable;
		for (Object[] row : data)
		{
			rows.addElement(new Vector(Arrays.asList(row)));
		}
	}

	/** numRows empty rows; the column parameter ids (null from the callers) are not kept. */
	public RmaTableModel(String[] columnNames, int numRows, boolean[] editable, int[] columnParameters)
	{
		m_columnNames = columnNames;
		_editable = editable;
		for (int i = 0; i < numRows; i++)
		{
			Vector row = new Vector();
			row.setSize(columnNames.length);
			rows.addElement(row);
		}
	}

	/** Appends an empty row; subclasses fill it their own way. */
	protected void addRow()
	{
		Vector row = new Vector();
		row.setSize(getColumnCount());
		rows.addElement(row);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	/** Lets a table outside this package append a row through addRow(). */
	public void appendRow()
	{
		addRow();
	}

	/** Renames a column; tables showing this model update their header without losing their columns. */
	public void setColumnName(int col, String name)
	{
		m_columnNames[col] = name;
		for (TableModelListener l : getTableModelListeners())
		{
			if (l instanceof JTable)
			{
				JTable table = (JTable) l;
				int viewCol = table.convertColumnIndexToView(col);
				if (viewCol >= 0)
				{
					table.getColumnModel().getColumn(viewCol).setHeaderValue(name);
					if (table.getTableHeader() != null)
					{
						table.getTableHeader().repaint();
					}
				}
			}
		}
	}

	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public boolean isCellEditable(int row, int col)
	{
		return _editable != null && col < _editable.length && _editable[col];
	}

	@Override
	public Object getValueAt(int row, int col)
	{
		return ((Vector) rows.elementAt(row)).elementAt(col);
	}

	@Override
	public void setValueAt(Object value, int row, int col)
	{
		((Vector) rows.elementAt(row)).setElementAt(value, col);
		fireTableCellUpdated(row, col);
	}
}
