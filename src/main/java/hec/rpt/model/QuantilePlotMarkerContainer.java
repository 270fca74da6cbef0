/*
 * Marker container tied to one System and one StateReference. Its display name is built from both,
 * and copyMarker passes the same two references to a new container before super.copy fills in the
 * rest.
 */
package hec.rpt.model;

/**
 * Marker container for the percentile plots of one State within a System.
 */
public class QuantilePlotMarkerContainer extends ThumbnailMarkerContainer
{
	StateReference _stateReference = null;
	/**
	 * Refers to the same-package System class, not java.lang.System.
	 */
	System _system = null;
	
	public QuantilePlotMarkerContainer(System system, StateReference state)
	{
		_system = system;
		_stateReference = state;
	}
	
	/**
	 * Creates a copy of this object
	 */
	public ThumbnailMarkerContainer copyMarker()
	{
		QuantilePlotMarkerContainer duplicate = new QuantilePlotMarkerContainer(_system, _stateReference);
		return super.copy(duplicate);
	}

	public StateReference getStateReference()
	{
		return _stateReference;
	}
	
	public System getSystem()
	{
		return _system;
	}
	
	public void setSystem(System system)
	{
		_system = system;
	}
	
	@Override
	public String getName()
	{
		// A missing state or system leaves its part of the name empty. For example, with no system
		// the result is "Percentile Plots -  - " followed by the state name.
		String stateName = _stateReference != null ? _stateReference.getStateName() : "";
		String systemName = _system != null ? _system.getName() : "";
		
		return "Percentile Plots - " + systemName + " - "+ stateName;
	}	
}
