/*
 * Draws a MultiYearTimeSeries as a line and reacts to its notifications. A "ColorChange" recolors
 * the existing line in place; any other change clears the line data and lets the parent glyph's
 * update handle it.
 */
package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.Viewport;

import java.awt.Color;
import java.util.Observable;

/**
 * draw and hold lines using a G2dLine object.
 */
public class MultiYearTimeSeriesGlyph extends PulsinatorTimeSeriesGlyph {
     public MultiYearTimeSeriesGlyph(Viewport view, MultiYearTimeSeries map, Scale scl) {
         super(view, map, scl);
     }

     /**
       * update when observed data changes
       *
       * @param o the observed object
       * @param arg what changed?
       */
     @Override
     public void update(Observable o, Object arg) {
         // Only the color is copied, into the line, the symbol fill and the symbol outline; the
         // points stay as they are, and the viewport is marked dirty and repainted.
         if ("ColorChange".equals(arg)) {
            if (!(o instanceof StateLineDrawPropertiesProvider)){
                return;
            }
            G2dLineProperties newProperties = ((StateLineDrawPropertiesProvider)o).getStateLineProperties();
            if (newProperties != null){
                G2dLineProperties lineProp = _line.getProperties();
                Color c = newProperties.getLineColor();
                lineProp.setLineColor(c);
                lineProp.setSymbolFillColor(c);
                lineProp.setSymbolLineColor(c);
                _line.copyCurveProperties(lineProp);
                _viewport.setDirty();
                _viewport.repaint();
            }
            return;
         }
        // Old points are cleared first so the parent update starts from an empty line.
        _line.clearLineData();
        super.update(o, arg);

    }
}
