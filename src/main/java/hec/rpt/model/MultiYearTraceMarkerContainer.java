/*
 * Marker container for a multi-year trace, tied to one system and one state reference. Its display
 * name joins both, using an empty string for whichever is null. copyMarker builds a new instance
 * on the same pair and passes it to the base class copy.
 */
package hec.rpt.model;

public class MultiYearTraceMarkerContainer extends ThumbnailMarkerContainer{

	StateReference _stateReference = null;
	System _system = null;
	
	public MultiYearTraceMarkerContainer(System system, StateReference state){
		this._system = system;
		this._stateReference = state;
	}

	public ThumbnailMarkerContainer copyMarker() {
		MultiYearTraceMarkerContainer newMarker = new MultiYearTraceMarkerContainer(_system,_stateReference);
		return super.copy(newMarker);
	}

	/**
	 * @param sys the system to set
	 */
	public void setSystem(System sys) {
		_system = sys;
	}
	
	/**
	 * @return the system
	 */
	public System getSystem() {
		return _system;
	}

	public StateReference getStateReference() {
		return _stateReference;
	}

	@Override
	public String getName() {
		// With a system named A and no state reference, this yields "Multi-Year Trace - A - ".
		String sr = (_stateReference != null ? _stateReference.getStateName() : "");
		String sys = (_system != null ? _system.getName() : "");
		return "Multi-Year Trace - " + sys + " - " + sr;
	}
	
}
