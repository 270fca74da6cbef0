/* Stand-in for the outside class rma.swing.PercentageCellRenderer (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import hec.data.ParamDouble;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Shows a number that already is a percentage (45.3 means 45.3 %) with a fixed number of
 * decimals and a "%" sign; undefined or non-numeric cells show empty.
 */
public class PercentageCellRenderer extends DefaultTableCellRenderer
{
	private DecimalFormat _format = new DecimalFormat();
	private boolean _ignoreParameterRounding;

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
	 * When set, the precision a ParamDouble carries is ignored and this renderer's is used.
	 */
	public void setIgnoreParameterRounding(boolean ignore)
	{
		_ignoreParameterRounding = ignore;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		double d = value instanceof ParamDouble ? ((ParamDouble) value).getValue() : RMAIO.parseDouble(value, Double.NEGATIVE_INFINITY);
		String text = "";
		if (RMAConst.isValidValue(d) && !Double.isNaN(d))
		{
			if (value instanceof ParamDouble && !_ignoreParameterRounding && ((ParamDouble) value).isPrecisionSet())
			{
				text = RMAIO.setPrecision2(d, ((ParamDouble) value).getPrecision());
			}
			else
			{
				text = _format.format(d);
			}
			text += "%";
		}
		setText(text);
		return this;
	}
}
