/*
 * Supplies the base band editor with the currently displayed state's lower band flow, or null when
 * no state is displayed, so clicks edit the lower band.
 */
package hec.rpt.gfx2d;

import hec.gfx2d.G2dComponent;
import hec.gfx2d.G2dViewportEditComponent;
import hec.rpt.client.CurrentDisplayedSystem;
import hec.rpt.model.BandFlow;
import hec.rpt.model.StateReference;

public class G2dLBandAdapter extends G2dBandAdapter {

	public G2dLBandAdapter(G2dViewportEditComponent c, G2dComponent canvas) {
		super(c, canvas);
	}

	public BandFlow getBandFlow() {
		StateReference sr = CurrentDisplayedSystem.getCurrentState();
		if(sr ==null)
		{
			return null;
		}
		return sr.getLowerBandFlow();
	}
}
