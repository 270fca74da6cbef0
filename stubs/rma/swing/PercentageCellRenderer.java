/* Stand-in for the outside class rma.swing.PercentageCellRenderer (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import rma.util.RMAConst;

/**
 * Shows a number that already is a percentage (45.3 means 45.3 %) with a fixed number of
 * decimals and a "%" sign; undefined or non-numeric cells show empty.
 */
public class PercentageCellRenderer extends DefaultTableCellRenderer
{
	private DecimalFormat _format = new DecimalFormat();

	public PercentageCellRenderer(int precision)
	{
		setHorizontalAlignment(RIGHT);
		_format.setGroupingUsed(false);
		setPrecision(precision);
	}

	public void setDecimalFormat(DecimalFormat format)
	{
		_format = format;
	}

	public void setPrecision(int precision)
	{
		_format.setMinimumFractionDigits(precision);
		_format.setMaximumFractionDigits(precision);
	}

	/**
	 * Only true is passed: the precision a ParamDouble carries is always ignored.
	 */
	public void setIgnoreParameterRounding(boolean ignore)
	{
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		double d = RmaJTable.number(value);
		setText(RMAConst.isValidValue(d) ? _format.format(d) + "%" : "");
		return this;
	}
}
