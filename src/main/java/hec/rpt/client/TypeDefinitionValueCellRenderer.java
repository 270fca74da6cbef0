/*
 * Renders numeric cells after converting them from the model's stored unit system to this
 * renderer's _unitSystem. The conversion uses the JEXL expressions of the model's TypeDefinition,
 * and the result is passed to DecimalCellRenderer for formatting. Non-numeric values render blank.
 * Values from models that do not implement TypeDefintionTableModel, or whose unit system already
 * matches, pass through unchanged.
 */
package hec.rpt.client;

import hec.rpt.model.TypeDefinition;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

import rma.swing.table.AbstractRmaTableModel;
import rma.swing.table.DecimalCellRenderer;
import rma.util.RMAIO;

public class TypeDefinitionValueCellRenderer
  extends DecimalCellRenderer
{

  /**
   * Each renderer owns one engine; the conversion expression is parsed again on every render call.
   */
  JexlEngine jexl = new JexlBuilder().create();

    
  public TypeDefinitionValueCellRenderer(int precision)
  {
    super(precision);
  }
  @Override
  public Component getTableCellRendererComponent(JTable table,
                                                 Object value, 
                                                 boolean isSelected,
                                                 boolean hasFocus, 
                                                 int row,
                                                 int column)
  {
    Object valueToRenderer = value;
    // Unparseable values fall back to negative infinity, which is treated as "not a number" and
    // shown as blank.
    double parseValue = RMAIO.parseDouble(value, Double.NEGATIVE_INFINITY);
    if (parseValue!= Double.NEGATIVE_INFINITY){
    TableModel model = table.getModel();
    if (model instanceof TypeDefintionTableModel){
      TypeDefinition td = ((TypeDefintionTableModel)model).getTypeDefinition();
      int dataUnitSystem = ((AbstractRmaTableModel)model).getUnitSystem();
      int displayUnitsSystem = _unitSystem;
      if (dataUnitSystem != displayUnitsSystem){
        JexlExpression e;
        JexlContext jc = new MapContext();
        // Example: data system 1 with a different display system binds the value as "English" and
        // renders the English-to-metric result.
        if (dataUnitSystem == 1){
          e = jexl.createExpression(td.getEnglishToMetricConversion());
          jc.set("English", parseValue);
        } else {
          e = jexl.createExpression(td.getMetricToEnglishConversion());
          jc.set("Metric", parseValue);
        }
        // The expression result, which need not be a Double, replaces the cell value passed on to
        // the superclass.
        valueToRenderer = e.evaluate(jc);
      }
    }
    }else {
      valueToRenderer = "";
    }
    return super.getTableCellRendererComponent(table, valueToRenderer, isSelected, hasFocus, row, column);
  }
  
}
