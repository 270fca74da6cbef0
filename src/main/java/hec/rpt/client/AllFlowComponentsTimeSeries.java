/*
 * Wraps one state reference's combined flow-component curve as a plottable time series and keeps
 * it current. The constructor registers one weak listener on the state reference, each of its
 * flows, its state and the pulse manager's project, then computes the data. propertyChange
 * rebuilds the series through updateDataValues when a flow is deleted, a pulse flow or baseflow
 * changes, or the water year changes, and turns color changes into an observer notification.
 * updateDataValues names the curve with a pathname built from the system, type and state names,
 * and takes its units from the project's type definitions.
 */
package hec.rpt.client;

import hec.gfx2d.G2dLineProperties;
import hec.heclib.dss.DSSPathname;
import hec.io.TimeSeriesContainer;
import hec.rpt.model.CleanUp;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateContainer;
import hec.rpt.model.StateReference;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class AllFlowComponentsTimeSeries extends PulsinatorTimeSeries 
	implements PropertyChangeListener, CleanUp, StateLineDrawPropertiesProvider,
      StateContainer
{
  
  StateReference _sr = null;
  hec.rpt.model.System _system = null;
  Project _project = null;

	public AllFlowComponentsTimeSeries( hec.rpt.model.System system, StateReference sr )
	{
		// The base series starts with no data; updateDataValues supplies it later in this
		// constructor.
		super( null );
		_system = system;
		_sr = sr;
    // A single wrapper instance is shared by every registration made here.
    WeakPropertyChangeListener listener = new WeakPropertyChangeListener(this);
    _sr.addPropertyChanageListener(listener);
    List flowList = _sr.getFlowList();
    for(int i = 0; i < flowList.size(); ++i) {
      Flow f = (Flow)flowList.get(i);
      f.addPropertyChanageListener(listener);
    }
    State st = null;
    if((_sr != null) && ((st = _sr.getState()) != null))
      st.addPropertyChanageListener(listener);
    
    Project p = _system.getPulseManager().getProject();
    // _project must be set before updateDataValues, which reads units through it; the project
    // listener is added only afterwards.
    _project = p;
    updateDataValues();
    if(p != null) {
      p.addPropertyChanageListener(listener);
    }
	}

  public String getSystemName()
  {
    return _system.getName();
  }
  
  public State getState()
  {
    return _sr.getState();
  }
  
  public StateReference getStateReference()
  {
    return _sr;
  }
  
  public G2dLineProperties getStateLineProperties()
  {
    if(_sr == null)
      return null;
   State st = _sr.getState();
   return st != null ? st.getLineProperties() : null;
  }
  
  public void setStateLineProperties(G2dLineProperties properties)
  {
    if(_sr == null)
      return;
   State st = _sr.getState();
   if(st == null)
     return;
   st.setLineProperties(properties);
  }
  
  
  /**
   * Detaches from the state reference, from each flow it currently lists and from its state.
   */
  public void cleanUp()
  {
    _sr.removePropertyChanageListener(this);
    List flowList = _sr.getFlowList();
    for(int i = 0; i < flowList.size(); ++i) {
      Flow f = (Flow)flowList.get(i);
      f.removePropertyChanageListener(this);
    }
    State st = null;
    if((_sr != null) && ((st = _sr.getState()) != null))
      st.removePropertyChanageListener(this);
  }
  

  public void propertyChange(PropertyChangeEvent evt)
  {
    // Event names are compared case-insensitively. FlowAdded only starts listening to the new flow
    // and does not rebuild the curve, while FlowDeleted stops listening and does rebuild it.
    if("FlowAdded".equalsIgnoreCase(evt.getPropertyName())) {
      Flow f = (Flow)evt.getNewValue();
      f.addPropertyChanageListener(this);
    }
    else
    if("FlowDeleted".equalsIgnoreCase(evt.getPropertyName())) {
      Flow f = (Flow)evt.getOldValue();
      f.removePropertyChanageListener(this);
      updateDataValues();
    }
    else
    if("New Pulse Flow".equalsIgnoreCase(evt.getPropertyName()))
      updateDataValues();
    else
    if("BaseflowChanged".equalsIgnoreCase(evt.getPropertyName()))
      updateDataValues();
    else
    if("Color Change".equalsIgnoreCase(evt.getPropertyName())) {
      // A color change leaves the data as it is; observers get the ColorChange argument so they
      // can repaint.
      setChanged();
      notifyObservers("ColorChange");      
    }
    else
    if("NewWaterYearStart".equalsIgnoreCase(evt.getPropertyName()) ||
            "NewWaterYearEnd".equalsIgnoreCase(evt.getPropertyName()) ||
            "NewWaterYear".equalsIgnoreCase(evt.getPropertyName()))
      updateDataValues();
  }
  
  /**
   * Regenerates the full curve from the state reference, labels it and hands it to setData; called
   * on construction and after every data-affecting event.
   */
  private void updateDataValues()
  {
    // construct a dss path
    DSSPathname dssPath = new DSSPathname();
    dssPath.setAPart(_system.getName());
    dssPath.setCPart(_system.getTypeName());
    dssPath.setEPart("1DAY");
    // Pathname parts: A is the system name, C the type name, E the daily interval, F the state
    // name; the B part is not set here.
    dssPath.setFPart(_sr.getStateName());    
    TimeSeriesContainer tc = 
        _sr.generateAllFlowComponentCurve(true);
    tc.parameter = _system.getTypeName();
    // Type definitions are matched by exact, case-sensitive name against the system's type name.
    List<TypeDefinition> typeDefinitions = _project == null ? List.of() : _project.getTypeDefinitionManager().find((TypeDefinition td) -> {
        return _system.getTypeName().equals(td.getName());
       });
    String units = "";
    // With no project or no matching type definition the units stay empty. When several
    // definitions share the name, the first one wins.
    if(!typeDefinitions.isEmpty()) {
      TypeDefinition typeDefinition = typeDefinitions.get(0);
      // Any unit-system value other than 1, such as 2, selects the metric units.
      int unitSystem = _project.getUnitSytem();
      // unit system 1 is English
      units = unitSystem == 1 ? typeDefinition.getEnglishUnits() : typeDefinition.getMetricUnits();
    }
    tc.units = units;
    tc.watershed = dssPath.aPart();
    tc.location = dssPath.bPart();
    tc.version = dssPath.getFPart();
    tc.fullName = dssPath.toString();
    
    // The labels are filled in before setData, so the stored container already carries them.
    setData(tc);
    yunits = null; // reset the yunits;
  }
  
}
