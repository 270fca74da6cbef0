/*
 * Plot panel that builds its scales as RptScale2 and widens glyph removal. Removing a glyph whose
 * object is a StateFlowComponentTimeSeries or PulseFlowPlotObject first removes, from every
 * viewport, each BandFlowGlyph with the same state and system names. The glyph itself is removed
 * afterwards.
 */
package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.Viewport;
import hec.rpt.gfx2d.RptScale2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BaseRptPlot extends G2dPanel {
        
    public BaseRptPlot() {
        super();
    }
    
    protected Scale createScale(String scaleName){
        return new RptScale2(scaleName);
    }
    
    /** Removes the glyph along with the band flow glyphs of the same state and system */
    @Override
    public void removeGlyph(G2dGlyph g) {
	// State and system names stay empty for any other object type.
	G2dObject g2dObject = g.getG2dObject();
        String stateName = "";
        String systemName = "";
        if ( g2dObject instanceof StateFlowComponentTimeSeries )
        {
            StateFlowComponentTimeSeries flowCompTS = (StateFlowComponentTimeSeries)g2dObject;

            stateName = flowCompTS.getState().getName();
            systemName = flowCompTS.getSystemName();
        }
        else if ( g2dObject instanceof PulseFlowPlotObject )
        {
            PulseFlowPlotObject pfpo = (PulseFlowPlotObject)g2dObject;

            stateName = pfpo.getState().getName();
            systemName = pfpo.getStateReference().getSystem().getName();
        }
        Viewport[] viewports = getViewports();
        for (Viewport v: viewports) {
            List glyphVector = v.getGlyphVector();
            // A copy of each viewport's list is iterated, so removals made inside the loop cannot
            // disturb the walk.
            List glyphVectorCopy = new ArrayList(glyphVector);
            for (Object object : glyphVectorCopy) {
                if (!(object instanceof BandFlowGlyph)) {
                    continue;
                }
                BandFlowPlotObject bfpo = (BandFlowPlotObject) ((BandFlowGlyph)object).getG2dObject() ;
                // Objects.equals lets null names on either side compare without error and match
                // only other nulls.
                if ( Objects.equals(bfpo.getStateName(), stateName) && Objects.equals(bfpo.getSystemName(), systemName) ) {
                    super.removeGlyph((BandFlowGlyph) object);
                }
            }
        }
        super.removeGlyph(g);
    }
}
