/*
 * Passes the parent system, state reference and band type unchanged to its superclass and adds no
 * behavior of its own.
 */
package hec.rpt.client;

import hec.rpt.model.StateReference;

public class BandFlowOneStateAllSystemsPlotObject extends BandFlowThumbnailPlotObject
{
	public BandFlowOneStateAllSystemsPlotObject(hec.rpt.model.System parent,
			StateReference ref, int bandType) 
	{
		super(parent, ref, bandType);

	}

}
