/*
 * Edits a state reference's base flow in a three-column table of day-month date, flow value and
 * description. setData or a BaseFlowChanged event loads the base flow into rows plus blank entry
 * rows. setValueAt normalizes typed dates, and commitEdits rebuilds the base flow from the rows
 * and hands it back to the state reference. While the model holds a base flow, it listens to it
 * for change events.
 */
package hec.rpt.client;

import hec.heclib.util.HecTime;
import hec.rpt.model.Baseflow;
import hec.rpt.model.Project;
import hec.rpt.model.StateReference;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

/**
 * Table model for table used to edit baseflow.
 */
public class BaseFlowTableModel extends RmaTableModel implements PropertyChangeListener, TypeDefintionTableModel {

    protected StateReference _stateRef;
    protected Baseflow _baseflow;
    private TypeDefinition _typeDefinition;
    
    
    public BaseFlowTableModel() {
        // setTypeDefinition replaces the value column's header with the type definition's name.
        super(new String[]{"Date\n(ddmmm)", "{0}\n(%S)", "Description"},new Object[][]{}, new boolean[]{true,true,true});
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent e){
        if ("BaseFlowChanged".equalsIgnoreCase(e.getPropertyName())) {
            setBaseflow(_baseflow, _typeDefinition);
        }
    }
    
    HecTime filterTime = null;

    protected void addRow() {
        Vector newRow = new Vector();
        for (int i = 0; i < getColumnCount(); i++) {
            newRow.addElement("");
        }
        rows.addElement(newRow);
        int index = rows.size() - 1;
        fireTableRowsInserted(index, index);
    }
    
    /**
     * Sets the state reference and loads its baseflow.
     * This method calls setBaseflow. 
     * @param stateRef
     * @param td
     * @see #setBaseflow(hec.rpt.model.Baseflow, hec.rpt.model.TypeDefinition) 
     */
    public void setData(StateReference stateRef, TypeDefinition td){
        // Any setData call made while commitEdits is pushing the base flow back to the state
        // reference is dropped, so the rows being committed cannot be replaced mid-call.
        if (IGNORE_BASEFLOW_EVENTS) return;
        
        _stateRef = stateRef;
        setBaseflow(_stateRef != null ? _stateRef.getBaseFlow() : null, td);
    }
    
    /**
     * Sets the type definition (the default flow type when null) and updates
     * the value column name.
     * @param td 
     */
    public void setTypeDefinition(TypeDefinition td) { 
        _typeDefinition = td != null ? td : TypeDefinitionManager.DEFAULT_FLOW_TYPE;
        setColumnName(1, _typeDefinition.getName() + "\n(%S)");
    }
    
    protected void setBaseflow(Baseflow bf, TypeDefinition td){
        // The listener moves from the old base flow to the new one, so only the loaded base flow
        // can trigger a reload.
        if (_baseflow != null) {
            _baseflow.removePropertyChanageListener(this);
        }
        setTypeDefinition(td);
        _baseflow = bf;
        rows.clear();
        if (_baseflow == null) {
            fireTableDataChanged();
            return;
        }    
        _baseflow.addPropertyChanageListener(this);
        filterTime = new HecTime();
        filterTime.showTimeAsBeginningOfDay(true);
        // The state reference must already be set when a non-null base flow is loaded.
        Project project = _stateRef.getProject();
        project.getUnitSytem();
        for (int row = 0; _baseflow != null && row < _baseflow.size(); row++) {
            Vector vrow = new Vector();
            filterTime.set((int) _baseflow.getTimeAt(row));
            // Shows the first five characters of HecTime's style 4 date, the day-month text the
            // Date column expects.
            vrow.add(filterTime.date(4).substring(0, 5));
            vrow.add(_baseflow.getFlowAt(row));
            vrow.add(_baseflow.getDescriptionAt(row));
            rows.add(vrow);
        }
        // blank rows for new entries
        for (int i = 0; i < 10; i++) {
            Vector vrow = new Vector();
            for (int j = 0; j < 3; j++) {
                vrow.addElement("");
            }
            rows.add(vrow);
        }
        fireTableDataChanged();
    }
    
    public Baseflow getBaseflow() {
        return _baseflow;
    }
    
    public void commitEdits() {
        if (_baseflow == null) return;
        
        // clear out old data.
        _baseflow.clearValues();
        String strTime = null;
        filterTime = new HecTime();
        filterTime.showTimeAsBeginningOfDay(true);
        for (int i = 0; i < getRowCount(); i++) {
            Object time = getValueAt(i, 0);
            Object flow = getValueAt(i, 1);
            Object desc = getValueAt(i, 2);
            
            strTime = null;
            // Rows with no date, such as the blank padding rows, add nothing.
            if (time == null || ((strTime=time.toString()).length() == 0)) {
                continue;
            }
            filterTime.set(strTime, "0000");
            _baseflow.addValue(filterTime.value(), RMAIO.parseDouble(flow), desc != null ? desc.toString() : null);
        }
        // The flag is raised only around setBaseFlow; see setData.
        IGNORE_BASEFLOW_EVENTS = true;
        _stateRef.setBaseFlow(_baseflow);
        IGNORE_BASEFLOW_EVENTS = false;
    }
    
    private boolean IGNORE_BASEFLOW_EVENTS = false;
    
    @Override
    public Class getColumnClass(int col) {
        if (col == 0 || col == getColumnCount()-1) {
        return String.class;
        }
        return Double.class;
    }
    
    public int getColumnParameter(int col) {
        return -1;
    }
   
    @Override
    public Object getValueAt(int row, int col) {
        return super.getValueAt(row, col);
    }
    
    @Override
    public void setValueAt(Object aValue, int row, int col) {
        // An empty string is stored as is, which lets a user clear a cell.
        if (aValue != null && aValue.toString().isEmpty()) {
            super.setValueAt(aValue, row, col);
            return;
        }
        
        if (col == 0 && aValue != null) {
            // Typed day-month text gets the year 2001 appended so HecTime can parse it. For the
            // input "15mar" the parser sees "15mar2001", and the cell keeps the first five
            // characters of its style 4 date. Text that does not parse leaves the cell unchanged.
            filterTime.set(aValue.toString() + "2001", "0000");
            if (filterTime.isDefined()) {
                aValue = filterTime.date(4).substring(0,5);
                super.setValueAt(aValue, row, col);
            }
        } else {
            super.setValueAt(aValue, row, col);
        }

    }
    
    @Override
    public int getUnitSystem () {
        Project _project = Project.getCurrentProject();
        // Falls back to unit system 1 when no project is open.
        int unitSystem = (_project != null) ? _project.getUnitSytem() : 1;
        return unitSystem;
    }

    @Override
    public TypeDefinition getTypeDefinition() {
        return _typeDefinition;
    }

}
