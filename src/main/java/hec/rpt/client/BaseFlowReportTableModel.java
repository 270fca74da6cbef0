/*
 * A read-only variant of the base flow table that shows only the base flow's own rows and stops
 * listening for its change events. On commit it writes back just the description column, then
 * fires a base flow change.
 */
package hec.rpt.client;

import hec.heclib.util.HecTime;
import hec.rpt.model.Baseflow;
import hec.rpt.model.TypeDefinition;

public class BaseFlowReportTableModel extends BaseFlowTableModel {

  
    @Override
    public int getRowCount() {
        // Counting only the base flow's entries hides the ten blank rows the parent appends for
        // new input.
        return _baseflow != null ? _baseflow.size() : 0;
    }
    
    @Override
    protected void setBaseflow(Baseflow bf, TypeDefinition td){
        super.setBaseflow(bf, td);
        if (bf != null) {
            bf.removePropertyChanageListener(this);
        }
    }
    
   
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public void commitEdits() {
        if (_baseflow == null) return;
        
        String strTime = null;
        filterTime = new HecTime();
        for (int i = 0; i < getRowCount(); i++) {
            Object desc = getValueAt(i, 2);
            
            if (desc != null) 
            {
            	_baseflow.setDescriptionAt(i, desc.toString());
            }
        }
        _baseflow.fireBaseFlowChanged();

    }

}
