/*
 * Lays the entries of a list model out row by row in a read-only two-column table, so list index =
 * row * 2 + column. It listens to the list and fires a full table data change on any add, remove
 * or content change. A null list gives zero rows and null cells.
 */
package hec.rpt.client;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.AbstractTableModel;

/**
 * Table model laying out the entries of a list model in two columns.
 */
public class StateLegendTableModel extends AbstractTableModel implements
		ListDataListener
{

	ListModel _stateListModel = null;

	public StateLegendTableModel( ListModel listModel )
	{
		_stateListModel = listModel;
		if ( _stateListModel != null )
		{
			_stateListModel.addListDataListener( this );
		}
	}

	//////////////////////////////////
	/// Interface methods
	public void intervalAdded( ListDataEvent e )
	{
		fireTableDataChanged();
	}

	public void intervalRemoved( ListDataEvent e )
	{
		fireTableDataChanged();
	}

	public void contentsChanged( ListDataEvent e )
	{
		fireTableDataChanged();
	}

	///////////////////////////////////////
	/// Implementation and/or overrides
	public int getColumnCount()
	{
		return 2;
	}

	public int getRowCount()
	{
		if ( _stateListModel == null )
		{
			return 0;
		}
		// Rounds up: 5 entries give 2.5, so 3 rows, and the last row's right cell is null.
		double numRows = _stateListModel.getSize() / 2.0;
		if ( numRows - (int) numRows == 0 )
		{
			return (int) numRows;
		}
		return (int) numRows + 1;
	}

	public Object getValueAt( int rowIndex, int columnIndex )
	{
		if ( _stateListModel == null )
		{
			return null;
		}
		// For example, row 1, column 1 maps to list index 3; an index outside the list returns
		// null.
		int listIndex = rowIndex * 2 + columnIndex;
		if ( listIndex >= 0 && listIndex < _stateListModel.getSize() )
		{
			return _stateListModel.getElementAt( listIndex );
		}

		return null;
	}

	public boolean isCellEditable( int row, int col )
	{
		return false;
	}

}
