/* Stand-in for the outside class rma.swing.table.AbstractRmaTableModel (library not available): only the members this program calls. */
package rma.swing.table;

import javax.swing.table.AbstractTableModel;

/** Table model whose column names come from m_columnNames and whose data are in one unit system. */
public abstract class AbstractRmaTableModel extends AbstractTableModel
{
	protected String[] m_columnNames;
	/** unit system of the values held (1 English, 2 metric) */
	private int _unitSystem = 1;

	@Override
	public int getColumnCount()
	{
		return m_columnNames == null ? 0 : m_columnNames.length;
	}

	@Override
	public String getColumnName(int col)
	{
		return m_columnNames[col];
	}

	public int getUnitSystem()
	{
		return _unitSystem;
	}

	public void setUnitSystem(int unitSystem)
	{
		_unitSystem = unitSystem;
	}
}
