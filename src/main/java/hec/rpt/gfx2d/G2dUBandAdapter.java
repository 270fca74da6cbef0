/*
 * Supplies the base band editor with the currently displayed state's upper band flow, or null when
 * no state is displayed, so clicks edit the upper band.
 */
package hec.rpt.gfx2d;

import hec.gfx2d.G2dComponent;
import hec.gfx2d.G2dViewportEditComponent;
import hec.rpt.client.CurrentDisplayedSystem;
import hec.rpt.model.BandFlow;
import hec.rpt.model.StateReference;

public class G2dUBandAdapter extends G2dBandAdapter {

	public G2dUBandAdapter(G2dViewportEditComponent c, G2dComponent canvas) {
		super(c, canvas);
	}

	@Override
	public BandFlow getBandFlow() {
		StateReference sr = CurrentDisplayedSystem.getCurrentState();
		if(sr ==null)
		{
			return null;
		}
		return sr.getUpperBandFlow();
	}
}
