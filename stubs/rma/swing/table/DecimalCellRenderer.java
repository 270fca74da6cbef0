/* Stand-in for the outside class rma.swing.table.DecimalCellRenderer (library not available): only the members this program calls. */
package rma.swing.table;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import hec.data.ParamDouble;
import rma.swing.RmaJFrame;

/** Shows numbers (Number, ParamDouble or numeric text) right aligned with a fixed number of decimals. */
public class DecimalCellRenderer extends DefaultTableCellRenderer
{
	/** display unit system */
	protected int _unitSystem = RmaJFrame.getUnitSystem();
	private int _precision;
	private DecimalFormat _decimalFormat;
	private boolean _ignoreParameterRounding;

	public DecimalCellRenderer(int precision)
	{
		_precision = precision;
		setHorizontalAlignment(RIGHT);
	}

	/** Format used instead of the precision. */
	public void setDecimalFormat(DecimalFormat decimalFormat)
	{
		_decimalFormat = decimalFormat;
	}

	/** When false, a ParamDouble with its own precision is shown with that precision. */
	public void setIgnoreParameterRounding(boolean ignore)
	{
		_ignoreParameterRounding = ignore;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		Component c = super.getTableCellRendererComponent(table, format(value), isSelected, hasFocus, row, column);
		// Subclasses read _unitSystem before this call: after a change of the display unit system
		// the table is painted again with the new value.
		int unitSystem = RmaJFrame.getUnitSystem();
		if (unitSystem != _unitSystem)
		{
			_unitSystem = unitSystem;
			table.repaint();
		}
		return c;
	}

	private String format(Object value)
	{
		NumberFormat format = _decimalFormat;
		double d;
		if (value instanceof ParamDouble)
		{
			ParamDouble pd = (ParamDouble) value;
			d = pd.getValue();
			if (!_ignoreParameterRounding && pd.isPrecisionSet())
			{
				format = precisionFormat(pd.getPrecision());
			}
		}
		else if (value instanceof Number)
		{
			d = ((Number) value).doubleValue();
		}
		else if (value == null)
		{
			return "";
		}
		else
		{
			try
			{
				d = Double.parseDouble(value.toString().trim());
			}
			catch (NumberFormatException e)
			{
				return value.toString();
			}
		}
		if (Double.isNaN(d) || Double.isInfinite(d))
		{
			return "";
		}
		return (format != null ? format : precisionFormat(_precision)).format(d);
	}

	private static NumberFormat precisionFormat(int precision)
	{
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMinimumFractionDigits(precision);
		format.setMaximumFractionDigits(precision);
		return format;
	}
}
