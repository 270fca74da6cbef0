package hec.rpt.client;

import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import rma.swing.RmaJFrame;

/**
 * Header of a value column whose name holds "{0}" for the type name and "%S" for the units. Both
 * come from the table model's type definition, the units in the display unit system; "\n" breaks
 * the header into lines.
 */
public class TypeDefinitionHeaderRenderer extends DefaultTableCellRenderer
{
	public TypeDefinitionHeaderRenderer()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
	{
		TypeDefinition td = null;
		if (table != null && table.getModel() instanceof TypeDefintionTableModel)
		{
			td = ((TypeDefintionTableModel) table.getModel()).getTypeDefinition();
		}
		if (td == null)
		{
			td = TypeDefinitionManager.DEFAULT_FLOW_TYPE;
		}
		// Display unit system 1 is English, any other metric.
		String units = RmaJFrame.getUnitSystem() == 1 ? td.getEnglishUnits() : td.getMetricUnits();
		String text = value != null ? value.toString() : "";
		text = text.replace("{0}", td.getName()).replace("%S", units != null ? units : "");
		setText("<html><center>" + text.replace("\n", "<br>") + "</center></html>");

		JTableHeader header = table != null ? table.getTableHeader() : null;
		if (header != null)
		{
			setFont(header.getFont());
			setForeground(header.getForeground());
			setBackground(header.getBackground());
		}
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
