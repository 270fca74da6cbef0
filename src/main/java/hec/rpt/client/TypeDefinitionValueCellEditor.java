/*
 * Edits numeric table cells whose stored value may be in a different unit system from the one
 * displayed, converting it with JEXL expressions taken from the table model's TypeDefinition.
 * getTableCellEditorComponent records the table so the delegate can reach its model. setValue
 * converts the stored number for display and formats it into the decimal field, and
 * getCellEditorValue converts an edited number back. Conversion happens only when the model
 * implements TypeDefintionTableModel and its unit system differs from the editor's display unit
 * system.
 */
package hec.rpt.client;

import hec.rpt.model.TypeDefinition;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

import rma.swing.RmaJDecimalField;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

public class TypeDefinitionValueCellEditor
  extends RmaCellEditor
{
  /**
   * Default-locale format used to show converted values; setDecimalForamt can replace it.
   */
  DecimalFormat _decimalFormat = (DecimalFormat)DecimalFormat.getInstance();
  JexlEngine jexl = new JexlBuilder().create();
  /**
   * Set in getTableCellEditorComponent; both delegate methods dereference it, so they rely on that
   * call having run first.
   */
  JTable _table;
  
  public TypeDefinitionValueCellEditor(final RmaJDecimalField textField)
  {
    editorComponent = textField;
    // Editing starts only on a double click.
    this.clickCountToStart = 2;
    this.delegate = new EditorDelegate()
      {
        public void setValue(Object value)
        {
          this.value = value;

          Object valueToRenderer = value;
          // A value RMAIO.parseDouble cannot read yields the negative-infinity default, which
          // sends control to the branch that clears the field.
          double parseValue = RMAIO.parseDouble(value, Double.NEGATIVE_INFINITY);
          if (parseValue!= Double.NEGATIVE_INFINITY){
            TableModel model = _table.getModel();
            if (model instanceof TypeDefintionTableModel){
              TypeDefinition td = ((TypeDefintionTableModel)model).getTypeDefinition();
              int dataUnitSystem = ((RmaTableModel)model).getUnitSystem();
              int displayUnitsSystem = getDisplayUnitSystem();
              // Example: if the model's unit system is 1 and the display system differs, a stored
              // 10 is bound as "English" and the English-to-metric expression's result is
              // formatted into the field.
              if (dataUnitSystem != displayUnitsSystem){
                JexlExpression e;
                JexlContext jc = new MapContext();
                if (dataUnitSystem == 1){
                  e = jexl.createExpression(td.getEnglishToMetricConversion());
                  jc.set("English", parseValue);
                } else {
                  e = jexl.createExpression(td.getMetricToEnglishConversion());
                  jc.set("Metric", parseValue);
                }
                valueToRenderer = e.evaluate(jc);
                textField.setText((valueToRenderer!= null)? _decimalFormat.format(RMAIO.parseDouble(valueToRenderer.toString())):"");
              } else  {
                textField.setText((valueToRenderer!= null)? _decimalFormat.format(RMAIO.parseDouble(valueToRenderer.toString())):"");
              }
            }
          }else {
            textField.setText("");
          }
          // Clearing the flag after loading lets getCellEditorValue tell a user edit from the text
          // set here.
          textField.setModified(false);
        }
        public Object getCellEditorValue()
        {
          // An untouched field hands back the original object, avoiding a round trip through
          // formatting and conversion that could change the value.
          if (!textField.isModified())
            return value;
          textField.setModified(false);

          Object returnValue = textField.getText();
          double parseValue = RMAIO.parseDouble(returnValue, Double.NEGATIVE_INFINITY);
          if (parseValue!= Double.NEGATIVE_INFINITY){
            TableModel model = _table.getModel();
            if (model instanceof TypeDefintionTableModel){
              TypeDefinition td = ((TypeDefintionTableModel)model).getTypeDefinition();
              int dataUnitSystem = ((RmaTableModel)model).getUnitSystem();
              int displayUnitsSystem = getDisplayUnitSystem();
              if (dataUnitSystem != displayUnitsSystem){
                JexlExpression e;
                JexlContext jc = new MapContext();
                // Unlike setValue, the branch here depends on the display unit system, because
                // typed text is in display units and must go back to the data system.
                if (displayUnitsSystem == 1){
                  e = jexl.createExpression(td.getEnglishToMetricConversion());
                  jc.set("English", parseValue);
                } else {
                  e = jexl.createExpression(td.getMetricToEnglishConversion());
                  jc.set("Metric", parseValue);
                }
                returnValue = e.evaluate(jc);
              }
            }
          }
          // Text that does not parse as a number is returned as the raw string, without
          // conversion.
          return returnValue;
        }
    };
    // Registers the delegate as the field's action listener, so the field's action events reach
    // the editor.
    textField.addActionListener(delegate);
  }
  @Override
  public Component getTableCellEditorComponent(JTable table, Object value,
                                               boolean isSelected, int row, int column){
    // Keeps the table so the delegate can read its model's type definition and unit system.
    _table = table;
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }
  
  public void setDecimalForamt(DecimalFormat df)
  {
    _decimalFormat = df;
  }
}
