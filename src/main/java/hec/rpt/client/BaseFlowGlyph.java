package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.Viewport;

import java.awt.Graphics;

/**
 * Glyph for a BaseFlowPlotObject.
 */
public class BaseFlowGlyph extends PulsinatorGlyph {

    
    /**
     * create a BaseFlowGlyph
     * @param view
     * @param map
     * @param scl
     */
    public BaseFlowGlyph(Viewport view, BaseFlowPlotObject map, Scale scl) {
        super(view, map, scl);
    }
    
    public void draw(Graphics g) {
        _line.clearLineData();
        // This cast holds because the constructor only accepts a BaseFlowPlotObject.
        BaseFlowPlotObject data = (BaseFlowPlotObject) getG2dObject();
        data.getXValues();
        data.getYValues(0);

    }

}
