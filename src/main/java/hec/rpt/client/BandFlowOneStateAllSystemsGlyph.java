/*
 * Thumbnail band flow glyph that copies the plot object's line properties once, at construction.
 * It draws only when the current project's THUMBNAIL_PLOT_FLOW_BANDING property reads "YES",
 * ignoring case, and a missing property counts as "YES". Unlike BandFlowGlyph.draw, its draw sets
 * no step style and draws no debug points.
 */
package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.Viewport;
import hec.rpt.model.Project;

import java.awt.Graphics;
import java.awt.Rectangle;

public class BandFlowOneStateAllSystemsGlyph extends BandFlowThumbnailGlyph
{

	
	public BandFlowOneStateAllSystemsGlyph(Viewport view, BandFlowOneStateAllSystemsPlotObject map, Scale scl)
	{
		super(view, map, scl);
		
        BandFlowPlotObject bfpo = ((BandFlowPlotObject)_g2dObject);
    	G2dLineProperties lineProps = bfpo.getLineProperties();
    	G2dLineProperties drawingProperities  = new G2dLineProperties(lineProps);

    	_line.getProperties().copyCurveProperties(drawingProperities);
		
	}
	
	public void draw(Graphics g)
	{
		
		//See if we are plotting the bands
		Project p = Project.getCurrentProject();
		String projKey[] = {p.getName()};
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		String key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_BANDING.format(projKey);
        String plotFlowBand = properties.getProperty(key, "YES");
        boolean bPlotFlowBand = ("YES".equalsIgnoreCase(plotFlowBand));
		
		if (!bPlotFlowBand) return;
	     // Each draw rebuilds the segments and fill areas from the plot object before the line
	     // fills and strokes them.
	     _line.clearLineData();
	     
	     for(int i = 0; i < ((BandFlowPlotObject)_g2dObject)._xarray.length; i++)
			{
			 	double[] times = ((BandFlowPlotObject)_g2dObject)._xarray[i];
			 	double[] values = ((BandFlowPlotObject)_g2dObject)._yarray[i];
			 	
			 	_line.addLineSegment(times, values, times.length);
			}
	     Rectangle rect = getVisibleRect();
	     boolean isStepped =  true;

	    	mFillAreas=((BandFlowPlotObject)_g2dObject).getBandFillAreas();

	    	((BandFlowLine)_line).setFillAreas(mFillAreas);
	    	_line.drawLine(g, rect);
	    	
	}
	
}
