/*
 * Marker container for one state applied across all systems. Its name appends the state's name,
 * and copyMarker copies it onto a new instance with the same state.
 */
package hec.rpt.model;

public class OneStateForAllSystemMarkerContainer extends ThumbnailMarkerContainer {

	State _state = null;
	
	public OneStateForAllSystemMarkerContainer(State state) {
		_state = state;
	}

	public ThumbnailMarkerContainer copyMarker() {
		OneStateForAllSystemMarkerContainer newMarker = new OneStateForAllSystemMarkerContainer(_state);
		return super.copy(newMarker);
	}

	@Override
	public String getName() {
		return "One State For All Systems - " +_state.getName();
	}

	
}
