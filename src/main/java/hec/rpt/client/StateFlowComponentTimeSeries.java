/*
 * Keeps a daily flow time series for one state and system in step with the model. It builds the
 * curve from the state reference's combined flow components and rebuilds it when a flow is added
 * or removed, a pulse flow or baseflow changes, or the water year changes. The constructor
 * registers one WeakPropertyChangeListener on the state reference, every flow, the state and the
 * state's project, building the first curve before registering on the project. Color changes are
 * passed on to observers unless suppressed, and the line style is always read from the state.
 */
package hec.rpt.client;

import hec.gfx2d.G2dLineProperties;
import hec.heclib.dss.DSSPathname;
import hec.io.TimeSeriesContainer;
import hec.rpt.model.CleanUp;
import hec.rpt.model.Flow;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.WeakPropertyChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class StateFlowComponentTimeSeries extends PulsinatorTimeSeries implements PropertyChangeListener, CleanUp, StateLineDrawPropertiesProvider{
	TypeDefinition _typeDefinition;
	StateReference _sr = null;
	State _state = null;
	String _systemName = null;
	
	boolean _showSystemNameInLegend = false;
	
	/**
	 * While true, "Color Change" events are not passed on to observers.
	 */
	boolean _ignoreColorChangeEvents = false;
	
	public StateFlowComponentTimeSeries(State state, StateReference sr, String systemName, TypeDefinition typeDef) {
		super(null);
		_sr = sr;
		_state = state;
		_systemName = systemName;
		_typeDefinition = typeDef;
		WeakPropertyChangeListener listener = new WeakPropertyChangeListener(this);
		_sr.addPropertyChanageListener(listener);
		List flowList = _sr.getFlowList();
		for (int i = 0; i < flowList.size(); i++) {
			Flow f = (Flow) flowList.get(i);
			f.addPropertyChanageListener(listener);
		}
		// listen for state property changes
		_state.addPropertyChanageListener(listener);
		// build the initial curve
		updateDataValues();
		_state.getPulseManager().getProject().addPropertyChanageListener(listener);
	}
	
	public String getYAxisName() {
		return "YAXIS";
	}
	
	public State getState() {
		return _state;
	}	
	
	public StateReference getStateReference() {
		return _sr;
	}
	
	public void setShowSystemNameInLegend(boolean b) {
		_showSystemNameInLegend = b;
	}
	
	/**
	 * @return the line properties of the state, or null without a state
	 */
	public G2dLineProperties getStateLineProperties() {
		return _state != null ? _state.getLineProperties() : null;
	}
	
	/**
	 * Does nothing; the line properties come from the state.
	 * @param properties ignored
	 */
	public void setStateLineProperties(G2dLineProperties properties) {
		
	}
	
	
	/**
	 * Detaches from the same sources the constructor used, taking the flows from the current flow
	 * list.
	 */
	public void cleanUp() {
		_sr.removePropertyChanageListener(this);
		List flowList = _sr.getFlowList();
		for (int i = 0; i < flowList.size(); i++) {
			Flow f = (Flow) flowList.get(i);
			f.removePropertyChanageListener(this);
		}
		_state.removePropertyChanageListener(this);	
		_state.getPulseManager().getProject().removePropertyChanageListener(this);
	}
	
	public void propertyChange(PropertyChangeEvent event){
		// A newly added flow is subscribed so that its own changes also rebuild the curve. A
		// deleted flow, which arrives as the event's old value, is unsubscribed.
		if(event.getPropertyName()== "FlowAdded") {
			Flow f = (Flow) event.getNewValue();
			f.addPropertyChanageListener(this);
			updateDataValues();
		}
		else if (event.getPropertyName() == "FlowDeleted") {
			Flow f = (Flow) event.getOldValue();
			f.removePropertyChanageListener(this);
			updateDataValues();
		}
		else if ("New Pulse Flow".equalsIgnoreCase(event.getPropertyName())) {
			updateDataValues();
		}
		else if ("BaseflowChanged".equalsIgnoreCase(event.getPropertyName())) {
			updateDataValues();
		}
		else if ("Color Change".equalsIgnoreCase(event.getPropertyName()) ) {
			if (!_ignoreColorChangeEvents) {
				// Observers receive the string "ColorChange" as the notification argument.
				this.setChanged();
				// tell observers that the color changed
				this.notifyObservers("ColorChange");
			}
		}
		else if ("NewWaterYearStart".equalsIgnoreCase(event.getPropertyName()) ||
				"NewWaterYearEnd".equalsIgnoreCase(event.getPropertyName()) || 
				"NewWaterYear".equalsIgnoreCase(event.getPropertyName())) {
			updateDataValues();
		}
	}
	
	public void setIgnoreColorChangeEvents(boolean b) {
		_ignoreColorChangeEvents = b;
	}
	
	/**
	 * Example: state North and system S1 give the full name "/North/North/FLOW//1DAY/S1/" with an
	 * empty D part. The series parameter and units come from the type definition, while the path
	 * keeps FLOW as its C part.
	 */
	private void updateDataValues() {
		DSSPathname dssPath = new DSSPathname();
		dssPath.setAPart(_state.getName());
		dssPath.setBPart(_state.getName());
		dssPath.setCPart("FLOW");
		dssPath.setEPart("1DAY");
		dssPath.setFPart(_systemName);
		
		
		TimeSeriesContainer tc = _sr.generateAllFlowComponentCurve(true);
		tc.watershed = dssPath.aPart();
		tc.location = dssPath.bPart();
		tc.parameter = _typeDefinition.getName();
		tc.units = _typeDefinition.getEnglishUnits();
		tc.fullName = dssPath.toString();	
		this.setData(tc);
		yunits=null;
	}
	
	public String getSystemName() {
		return _systemName;
	}
	/**
	 * Example: a legend name "North" with system S1 and the flag on becomes "North-S1".
	 */
	public String getName() {
		String name = super.getName();
		if (_showSystemNameInLegend) {
			name = name + "-" + _systemName;
		}
		return name;
	}
	
}
