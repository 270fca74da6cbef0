/*
 * Draws the thumbnail plot for one all-flow-components series: a flow window for each of the state
 * reference's flows, then the inherited recommendation curve. Per-project YES/NO settings, read
 * from PulsinatorProperties on every draw, decide what appears. Hiding or showing the line also
 * toggles the matching band-flow glyphs in the same viewport, and getBounds widens the inherited
 * bounds so each flow's range fits.
 */
package hec.rpt.client;

import hec.geometry.Scale;
import hec.geometry.WorldRect;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

public class AllFlowComponentsTimeSeriesGlyph extends PulsinatorTimeSeriesGlyph {

	public AllFlowComponentsTimeSeriesGlyph(Viewport view, AllFlowComponentsTimeSeries map, Scale scl) {
		super(view, map, scl);
	}

  /**
   * Set by setLineVisible; while false, draw paints nothing at all.
   */
  boolean lineVisible = true;
  
  @Override
  public void setLineVisible(boolean visible ) {
    lineVisible = visible;
    /*
     * Show or hide every BandFlowGlyph in the viewport whose plot object has the same
     * state name and system name as this thumbnail's plot object.
     */
    Vector glyphVector = getViewport().getGlyphVector();
    for(Object object : glyphVector){
      if(!(object instanceof BandFlowGlyph)) continue;
      
      BandFlowPlotObject bfpo = (BandFlowPlotObject)(((BandFlowGlyph)object).getG2dObject());
      AllFlowComponentsTimeSeries g2dObject = (AllFlowComponentsTimeSeries) this.getG2dObject();
      
      // Only band glyphs for the same state name and system name are toggled; Objects.equals lets
      // two null names match.
      if(!Objects.equals(bfpo.getStateName(), g2dObject.getState().getName())) continue;
      if(!Objects.equals(bfpo.getSystemName(), g2dObject.getSystemName())) continue;
      
      ((BandFlowGlyph)object).setLineVisible(visible);
    }
    
    super.setLineVisible(visible);
  }
  
  @Override
  public void draw(Graphics g)
  {
    if(!lineVisible)
      return;
    // Each setting key is made by formatting the current project's name into a key pattern. The
    // window, name and recommendation settings default to YES and automatic naming to NO. A
    // current project is required.
    Project p = Project.getCurrentProject();
    String[] projKey = {p.getName()};
    PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
    String key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_COMPONENT_WINDOW.format(projKey);
    String plotFlowWindow = properties.getProperty(key, "YES");
    boolean bPlotFlowWindow = "YES".equalsIgnoreCase(plotFlowWindow);
    key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_COMPONENT_NAME.format(projKey);
    String plotFlowName = properties.getProperty(key, "YES");
    boolean bPlotFlowName = "YES".equalsIgnoreCase(plotFlowName);
    key = PulsinatorProperties.THUMBNAIL_AUTO_PLOT_FLOW_COMPONENT_NAME.format(projKey);
    String autoPlotFlowName = properties.getProperty(key, "NO");
    boolean bAutoPlotFlowName = "YES".equalsIgnoreCase(autoPlotFlowName);
    key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_BANDING.format(projKey);
    String plotFlowBand = properties.getProperty(key, "YES");
    boolean bPlotFlowBand = "YES".equalsIgnoreCase(plotFlowBand);
    AllFlowComponentsTimeSeries g2dObject = 
      (AllFlowComponentsTimeSeries)getG2dObject();
    StateReference sr = g2dObject.getStateReference();
    State state = sr.getState();
    List<Flow> flowList = sr.getFlowList();
    
    int stateYears[] = {1902};
    // If the water year spans more than 365 days (in minutes), the state years need to be 1901
    HecTime waterYearStart = new HecTime(p.getWaterYearStartString()+"1901", "0000");
    HecTime waterYearEnd = new HecTime(p.getWaterYearEndString()+Integer.toString(1902), "0000");
    // Both times come from the project's water-year start and end strings with the years 1901 and
    // 1902 appended. For example, a difference of 525600 minutes or less keeps 1902, while 525601
    // or more selects 1901.
    long dt = waterYearEnd.value()  - waterYearStart.value();
    if(dt > 525600)
      stateYears[0] = 1901;
      
    for(int i = 0; flowList != null && i < flowList.size(); ++i) {
      Flow f = flowList.get(i);
      try {
        
        // Each flow draws on its own copy of the graphics, so the color and stroke set here don't
        // carry over to other flows or to super.draw. The copy is disposed in finally, and an
        // exception from one flow is printed and skips only that flow.
        Graphics g2 = g.create();
        try {
          g2.setColor(_line.getLineColor());
          if(g2 instanceof Graphics2D)
            ((Graphics2D)g2).setStroke(PulsinatorDrawUtilities.FLOW_WINDOW_STROKE);
          PulsinatorDrawUtilities.plotFlowWindow(g2, 
            getViewport(), getScale(), 
            getVisibleRect(), state, f, stateYears, 
            bPlotFlowWindow, bAutoPlotFlowName, bPlotFlowName, true, fd -> fd);
        }
        finally {
          g2.dispose();
        }
      }
      catch(Exception e) {
        e.printStackTrace();
      }
    }
    
    String plotRecomendation = null;
    key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_RECOMMENDATIONS.format(projKey);
    plotRecomendation = properties.getProperty(key, "YES");
    // The inherited recommendation curve is drawn last, on top of the flow windows, and only when
    // this setting is YES.
    if("YES".equalsIgnoreCase(plotRecomendation)) {
      super.draw(g);
    }
  }
  
  @Override
  public WorldRect getBounds()
  {
    // When the inherited bounds are null nothing is widened; otherwise the field _bounds is
    // widened in place and returned.
    WorldRect bounds = super.getBounds();
    if(bounds == null)
      return null;
    AllFlowComponentsTimeSeries g2dObject = 
      (AllFlowComponentsTimeSeries)getG2dObject();
    StateReference sr = g2dObject.getStateReference();
    List<Flow> flowList = sr.getFlowList();
    Graphics g = getViewport().getGraphics();
    FontMetrics fm = g != null ? g.getFontMetrics() : null;
    // fontHeight is the viewport font's height plus its descent, or 0 when no graphics or metrics
    // are available; the graphics object obtained here is disposed right away.
    int fontHeight = 0;
    if(fm != null)
      fontHeight = fm.getHeight() + fm.getDescent();
    if(g != null)
      g.dispose();
    for(int i = 0; flowList != null && i < flowList.size(); ++i) {
      Flow f = flowList.get(i);
      if(f != null) {
        // Negative infinity counts as unset. Example: north 500, a flow maximum of 800 and a
        // fontHeight of 15 give north 815; south 100 and a flow minimum of 50 give south 50.
        if(_bounds.n == Double.NEGATIVE_INFINITY || _bounds.n < f.getMaximumFlow() + fontHeight) {
          _bounds.n = f.getMaximumFlow()  + fontHeight;
        }
        if(_bounds.s == Double.NEGATIVE_INFINITY || _bounds.s > f.getMinimumFlow()) {
          _bounds.s = f.getMinimumFlow();
        }
      }
    }
    return _bounds;
  }
}
