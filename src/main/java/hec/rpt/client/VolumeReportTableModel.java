/*
 * Serves a fixed list of volume report rows to a table: the constructor copies the list, and each
 * cell is read from one row's fields, column 0 the state text and columns 1 to 3 its three values.
 */
package hec.rpt.client;

import java.util.ArrayList;
import java.util.List;

import rma.swing.table.AbstractRmaTableModel;

/**
 * Read-only rows of the volume report: state, then the trace, upper bound and lower bound volume
 * percentages.
 */
public class VolumeReportTableModel extends AbstractRmaTableModel
{
	private List<VolumeTrackReportFrame.Data> _data;

	public VolumeReportTableModel(List<VolumeTrackReportFrame.Data> data)
	{
		// The copy keeps later changes to the caller's list out of the rows.
		_data = new ArrayList<VolumeTrackReportFrame.Data>(data);
		m_columnNames = new String[] {"State", "Trace\nVolume (%)", "Upper Bound\nVolume (%)", "Lower Bound\nVolume (%)"};
	}

	@Override
	public Class getColumnClass(int columnIndex)
	{
		// Keep these types in step with the columns getValueAt returns.
		return columnIndex == 0 ? String.class : Double.class;
	}

	@Override
	public int getRowCount()
	{
		return _data.size();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		VolumeTrackReportFrame.Data d = _data.get(rowIndex);
		switch (columnIndex)
		{
			case 0:
				return d.stateStr;
			case 1:
				return d.val1;
			case 2:
				return d.val2;
			case 3:
				return d.val3;
			default:
				return null;
		}
	}
}
