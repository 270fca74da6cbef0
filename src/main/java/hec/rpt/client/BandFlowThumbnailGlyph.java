package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.Viewport;
import hec.rpt.model.Project;

import java.awt.Graphics;

/**
 * Band flow glyph for thumbnail plots. Draws only when flow banding is
 * enabled for the current project's thumbnail plot.
 */
public class BandFlowThumbnailGlyph extends BandFlowGlyph 
{

    /**
     * create a BandFlowThumbnailGlyph
     *
     * @param view
     * @param map
     * @param scl
     */
    public BandFlowThumbnailGlyph(Viewport view, BandFlowThumbnailPlotObject map, Scale scl) 
    {
        super(view, map, scl);
    }
    
    @Override
    public void draw(Graphics g) 
    {
        // This requires a current project. The property key is per project name. A missing
        // property counts as YES and case is ignored, so banding is drawn by default.
        Project p = Project.getCurrentProject();
        String[] projKey = {p.getName()};
        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        String key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_BANDING.format(projKey);
        String plotFlowBand = properties.getProperty(key, "YES");
        boolean bPlotFlowBand = "YES".equalsIgnoreCase(plotFlowBand);
        if (!bPlotFlowBand)
            return;
        
        super.draw(g);
    }
}
