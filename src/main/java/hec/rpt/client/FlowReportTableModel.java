/*
 * Presents a list of Flow objects as a seven-column Swing table showing window name, start and end
 * times, low and high values, peak count and description. Rows are replaced by setFlows, appended
 * by addFlow and emptied by clearFlows. Each of these keeps _descriptionBuffer index-aligned with
 * _flowList and fires the matching table event. Descriptions passed to setValueAt stay in the
 * buffer and reach the flows only when commitEdits runs.
 */
package hec.rpt.client;

import hec.data.ParamDouble;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;

import java.util.ArrayList;
import java.util.List;

import rma.swing.table.AbstractRmaTableModel;
import rma.util.RMAIO;

@SuppressWarnings({"unchecked"})
public class FlowReportTableModel extends AbstractRmaTableModel implements TypeDefintionTableModel {
	List _flowList = new ArrayList();
	// One instance serves both the low and high columns, and each getValueAt call overwrites it,
	// so a caller must read the returned value before requesting another cell.
	private ParamDouble filterDouble = new ParamDouble(0.0,-1,1);

	Project _project = null;
	// Pending description per row, parallel to _flowList; written to the flows by commitEdits()
	List _descriptionBuffer = new ArrayList();
       TypeDefinition _typeDefinition = TypeDefinitionManager.DEFAULT_FLOW_TYPE;       

        public FlowReportTableModel(TypeDefinition t)
        {
            String lowValue ="Low " + t.getName();
            String highValue = "High " + t.getName();
            _typeDefinition = t;
            // The low and high headers take the type's name, so a type named "Flow" gives "Low
            // Flow" and "High Flow". These seven names must line up with the cases in
            // getColumnClass and getValueAt.
            m_columnNames = new String [] {"Window", "Start Date", "End Date", lowValue, highValue, "# Peaks", "Description"};
                                        
        }
	
	public Class getColumnClass(int columnIndex){
		switch(columnIndex){
			case 0:
				return String.class;
			case 1:
				return String.class;
			case 2:
				return String.class;
			case 3:
				return Double.class;
			case 4:
				return Double.class;
			case 5:
				return Integer.class;
			case 6:
				return String.class;
                        default:
                            return String.class;
		}
	}

	public int getRowCount() 
	{		
		return this._flowList.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) 
	{
            
            if((rowIndex < 0) || (rowIndex >= this.getRowCount()))
             return null;
            
            if((columnIndex < 0) || (columnIndex >= this.getColumnCount()))
                return null;
            
		Flow flow = (Flow)_flowList.get(rowIndex);
		if(flow == null)
			return null;
		Object out;
		
		String startTime;
		String endTime;
            // The project is looked up again on every call, and unit system 1 is used when no
            // project is current.
            _project = Project.getCurrentProject();
            int unitSystem = (_project != null) ? _project.getUnitSytem(): 1;
            
		switch(columnIndex){
			case 6:
				// A null buffered entry falls back to the description stored on the flow itself.
				out = this._descriptionBuffer.get(rowIndex);
				if(out != null){
					return out;
				}else{			
					return flow.getDescription(); 
				}
			case 0:
				return flow.getName();
			case 1:
				startTime = flow.getStartTime();		
				if(PulsinatorConstants.isDefined(startTime))
                                {
                                  out = startTime;
                                }
                                else
                                {
                                    out = null;
                                }
				return out;
			case 2:
				endTime = flow.getEndTime();
				
				if(PulsinatorConstants.isDefined(endTime))
				{
                                    
					out = endTime;
                                    
                                }
				else
                                {
					out = null;
                                }
				return out;
			case 5:
				return RMAIO.toTable(flow.getPulseFlow().size());
			case 3:
				this.filterDouble.setValue(flow.getMinimumFlow());
                this.filterDouble.setUnitSystem((unitSystem));
				return this.filterDouble;
			case 4:
				this.filterDouble.setValue(flow.getMaximumFlow());
                this.filterDouble.setUnitSystem(unitSystem);
				return this.filterDouble;
		}
		
		
		return null;
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex){
            // No cell is editable through the table UI, so descriptions change only through direct
            // calls to setValueAt.
            return false;
        }
	
	public void setValueAt(Object aValue, int rowIndex, int columnIndex){
		// Only the last column (description, index 6) is buffered; any other column or an
		// out-of-range row is ignored.
		if(columnIndex!=this.getColumnCount()-1)
                    return;
                
                if((rowIndex < 0) || (rowIndex >= this.getRowCount()))
             return;
		
		this._descriptionBuffer.set(rowIndex, aValue);
	}
	
	public void setFlows(List<Flow> flows){
		// A null list leaves the current rows in place instead of clearing them.
		if(flows==null)
			return;
		
		_flowList.clear();
		_flowList.addAll(flows);
             
		// Seeding the buffer from each flow keeps it the same length as _flowList, which
		// getValueAt and commitEdits index by row.
		this._descriptionBuffer.clear();
		for(int i=0;i<this._flowList.size();i++){
			this._descriptionBuffer.add(((Flow)this._flowList.get(i)).getDescription());
		}
		fireTableDataChanged();
	}
	
  public void addFlow(Flow flow){
	  if(flow == null)
		  return;
	  
	  // The index is taken before the add, so with three rows the new flow becomes row 3 and the
	  // insert event covers only that row.
	  int row = this.getRowCount();
	  _flowList.add(flow);
	  this._descriptionBuffer.add(flow.getDescription());
	  
	  fireTableRowsInserted(row,row);
	  }
  
	
	public void clearFlows(){
		this._flowList.clear();
		this._descriptionBuffer.clear();
		fireTableDataChanged();
	}
	
	public int setColumnParameters(int column){
		return -1;
	}

    public boolean commitEdits() {
        for(int i=0;i<this._flowList.size();i++){
            Object descriptionObj = this._descriptionBuffer.get(i);
            // Null entries are skipped and leave that flow's description unchanged; other entries
            // are written through toString, and the method returns true in every case.
            if(descriptionObj!=null){
                Flow flow = (Flow)this._flowList.get(i);
                flow.setDescription(descriptionObj.toString());
            }
        }
        
        return true;
    }

    public TypeDefinition getTypeDefinition() {
       return _typeDefinition;
    }
	
}
