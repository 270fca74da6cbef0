/*
 * Edits a flow's pulse schedule as a four-column grid of date, duration, peak and a last day-count
 * column. setData copies each pulse into a row and adds ten blank rows. setValueAt normalizes
 * typed dates through a shared HecTime. commitEdits rebuilds the pulse flow from every row with a
 * filled date and stores it back on the flow. setData must run with a flow before any date edit,
 * because it creates that HecTime.
 */
package hec.rpt.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.util.HecTime;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.Pulseflow;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;

import java.util.Vector;

import rma.swing.table.RmaTableModel;
import rma.util.RMAIO;

public class PulseFlowTableModel extends RmaTableModel implements TypeDefintionTableModel  {


    /**
     * The flow being edited; while it is null, commitEdits does nothing.
     */
    Flow _flow = null;
    Pulseflow _pulseFlow = null;
    
    public PulseFlowTableModel() {
    	 super( 
    			 new String[]{ "Date\n(ddmmm)","Duration\n(Days)", "Peak\n(%S)", "D.O.P.\n(Days)" },
                 new Object[][] {},
                 new boolean[]{ true, true, true, true });
    }
    
 
    /**
     * Appends one row of empty strings and notifies listeners of just that new index.
     */
    protected void addRow(){
    	Vector newRow=new Vector();
    	for(int i=0; i< getColumnCount(); i++){
    		newRow.addElement("");
    	}
    	rows.addElement(newRow);
    	int index=rows.size()-1;
    	this.fireTableRowsInserted(index, index);
    }
    @Override
    public TypeDefinition getTypeDefinition(){
    	return _typeDefinition;
    }
    public void setTypeDefinition(TypeDefinition td){
    	_typeDefinition = td;
    }
    /**
     * Scratch time used to parse typed dates; it is only created inside setData.
     */
    HecTime filterTime = null;
     TypeDefinition  _typeDefinition = TypeDefinitionManager.DEFAULT_FLOW_TYPE;
    /**
     * Rows are cleared before the null check, so a null flow leaves an empty table, and the
     * finally block refreshes listeners on every path.
     */
    public void setData(Project project, Flow flow, TypeDefinition td){
    	_pulseFlow = null;
    	_flow = flow;
    	rows.clear();
    	_typeDefinition = (td!=null?td:TypeDefinitionManager.DEFAULT_FLOW_TYPE);
    	try{
	    	if(_flow == null){
	    		return ;
	    	}    	
	    	_pulseFlow = _flow.getPulseFlow();
	    	int unitSystem = project.getUnitSytem();
	    	super.setUnitSystem(unitSystem);
	    	filterTime = new HecTime();
	    	filterTime.showTimeAsBeginningOfDay(true);
	    	for(int row=0; _flow!=null && row < _pulseFlow.size(); row++){
	    		Vector vrow = new Vector();
	    		String time = _pulseFlow.getTimeAt(row);
	    		
	    		vrow.add(time);
	    		
	    		vrow.add(RMAIO.toTable(_pulseFlow.getDurationAt(row)));
	    		double peakflow = _pulseFlow.getPeakAt(row);
	    		
	    		
	    		vrow.add(peakflow);
	    		vrow.add(RMAIO.toTable(_pulseFlow.getDurationOfPeakAt(row)));
	    		rows.add(vrow);
	    	}	    	
	    	// Ten blank rows give room to type new pulses; commitEdits skips them while their date
	    	// stays empty.
	    	for(int i=0; i < 10; ++i){
	    		Vector vrow = new Vector();
	    		for(int j=0; j<getColumnCount(); j++){
	    			Class columnClass = getColumnClass(j);
	    			if(columnClass == ParamDouble.class){
	    				vrow.addElement(new ParamDouble(Double.NEGATIVE_INFINITY, Parameter.PARAMID_FLOW, getUnitSystem()));
	    			}
	    			else{
	    				vrow.addElement("");
	    			}
	    		}
	    		rows.add(vrow);
	    	}
    	}
    	finally{
    		this.fireTableDataChanged();
    	}
    }
    public void commitEdits(){
    	if(_flow==null){
    		return;
    	}
    	// Values are cleared first so that deleted rows disappear; the pulse list is then rebuilt
    	// in row order.
    	_pulseFlow.clearValues();
    	String strTime = null;
    	for(int i=0; i < getRowCount(); i++){
    		Object time = getValueAt(i,0);
    		Object duration  = getValueAt(i,1);
    		Object peak = getValueAt(i,2);
    		Object dop = getValueAt(i,3);
    		strTime = null;
    		// A row with a null or empty date is skipped, whatever its other cells hold.
    		if(time!=null&&!(strTime=time.toString()).isEmpty()){
    	    _pulseFlow.addValue(strTime,
    	    		RMAIO.parseInt(duration),
    	    		RMAIO.parseDouble(peak),
    	    		RMAIO.parseInt(dop));
    		}
    		
    	}    	
    	_flow.setPulseFlow(_pulseFlow);
    }

  public Class getColumnClass( int col ) {
	  if(col==0)
		  return String.class;
	  else if(col==2)
		  return Double.class;
	  return Double.class;
  }
  
  /**
   * Only the peak column is tagged as a flow parameter; every other column returns -1.
   */
  public int getColumnParameter( int col ) {
	  if(col==2)
		  return Parameter.PARAMID_FLOW;
	  else
		  return -1;
  }

  public Object getValueAt(int row, int col){
	  return super.getValueAt(row, col);
  }
  
  public void setValueAt(Object aValue,int row,int col){
	  // Dates are parsed with year 2001, which is not a leap year, so 29 Feb is turned into 1
	  // March before parsing.
	  if(col == 0 && aValue!=null && "29FEB".equalsIgnoreCase(aValue.toString())){
		  aValue = "01Mar";
	  }
	 if(col==0 && aValue !=null&&aValue.toString().isEmpty()){
		 super.setValueAt(aValue, row, col);
	 }
	else if(col == 0 && aValue != null){
		filterTime.showTimeAsBeginningOfDay(true);
		// Appends year 2001 and midnight to the typed day and month; if the result is undefined,
		// nothing is stored and the cell keeps its old value.
		filterTime.set(aValue.toString()+"2001", "0000");
		if(filterTime.isDefined()){
			//--use the filter time value to get the actual date
			aValue = filterTime.date(4).substring(0,5);
			super.setValueAt(aValue, row, col);
		}
	}else{
		super.setValueAt(aValue, row, col);
	}	
  }
	/**
	 * Uses the current project's unit system when a project is open, otherwise the model's own.
	 */
	public int getUnitSystem(){
		if(Project.getCurrentProject()==null){
			return super.getUnitSystem();
		}
		return Project.getCurrentProject().getUnitSytem();
	}
}
