/*
 * A base plot whose viewport is a PulsinatorViewport bound to this plot.
 */
package hec.rpt.client;

import hec.gfx2d.Viewport;

public class PulsinatorPlot extends BaseRptPlot {	
	protected Viewport createViewport(){
		return new PulsinatorViewport(this);
	}
}
