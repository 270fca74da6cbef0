/*
 * Glyph that draws a StateTimeSeriesDataSet, using the parent time series glyph's behavior
 * unchanged.
 */
package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.Viewport;

public class StateTimeSeriesGlyph extends PulsinatorTimeSeriesGlyph
{

	public StateTimeSeriesGlyph( Viewport view, StateTimeSeriesDataSet map, Scale scl)
	{
		super( view, map, scl);
	}

}
