/*
 * Draws the axis markers of a ThumbnailMarkerPlotObject as a glyph, observing that object so it
 * hears when its data is reset. draw fetches the marker container. plotMarkers then builds a
 * water-year window from the current project and passes each AxisMarkers with that window to
 * drawMarker.
 */
package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.AxisMarkers;
import hec.rpt.model.IMarkerDataContainer;
import hec.rpt.model.Project;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.util.List;

public class ThumbnailMarkerGlyph extends BaseMarkerGlyph {

  PulseFlowGlyph _pulseGlyph = null;

  public ThumbnailMarkerGlyph(Viewport view, ThumbnailMarkerPlotObject map,
      Scale scl) {
    super(view, map, scl);
  }

  protected void drawLegendPict(Graphics g, G2dLineProperties prop,
      Dimension dim) {
  }

  public void setData(ThumbnailMarkerPlotObject map) {
    // Detaches from the previous plot object before observing the new one, so only the current
    // object's notifications reach this glyph.
    ThumbnailMarkerPlotObject obj = (ThumbnailMarkerPlotObject) getG2dObject();
    if (obj != null) {
      obj.deleteObserver(this);
    }
    _g2dObject = map;
    map.addObserver(this);
  }

  /**
   * Draw the glyph into the specified graphics context
   *
   * @param g the graphics context to draw the image into
   */
  public void draw(Graphics g) {
    G2dObject gObj = getG2dObject();
    if (!(gObj instanceof ThumbnailMarkerPlotObject)) {
      return;
    }
    IMarkerDataContainer sr = ((ThumbnailMarkerPlotObject) gObj).getMarkerDataContainer();
    plotMarkers(g, sr);
  }

  private void plotMarkers(Graphics g, IMarkerDataContainer sr) {
    if (sr == null) {
      return;
    }

    List stateMarkers = sr.getMarkerList();
    Shape oldClipRect = ((Graphics2D) g).getClip();
    Project p = Project.getCurrentProject();
    if (p == null) {
      return;
    }

    int[] years = {1902};

    for (int z = 0; z < years.length; ++z) {
      HecTime wYearEnd = p.getWaterYearEnd();
      HecTime wYearBegin = p.getWaterYearStart();
      wYearBegin = PulsinatorConstants.setYear(wYearBegin, years[z] - 1);
      wYearEnd = PulsinatorConstants.setYear(wYearEnd, years[z]);
      // For year 1902, the begin moves to 1901 and the end to 1902. If the project's water year
      // runs Jan 1 to Dec 31, the span is nearly two years and exceeds 527040 (366 × 1440), so the
      // end moves back to 1901. A water year starting in October keeps the end in 1902.
      if (wYearEnd.value() - wYearBegin.value() > 527040) { //  1 year
        wYearEnd = PulsinatorConstants.setYear(wYearEnd, years[z] - 1);
      }
      // Setting the end to 2400 on its date makes the window cover the whole final day.
      wYearEnd.set(wYearEnd.date(4), "2400");
      for (int i = 0; i < stateMarkers.size(); ++i) {
        AxisMarkers am = (AxisMarkers) stateMarkers.get(i);
        drawMarker(g, am, wYearBegin, wYearEnd);
      }
    }
    ((Graphics2D) g).setClip(oldClipRect);
  }
}
