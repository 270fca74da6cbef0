/*
 * Extends the default graph glyph with a per-instance HecTime scratch object and a project field
 * for subclasses, and keeps the parent's popup menu unchanged.
 */
package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.DefaultG2dGlyph;
import hec.gfx2d.G2dObject;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.Project;

public class PulsinatorGlyph extends DefaultG2dGlyph{
  protected HecTime FILTER_TIME = null;
  protected Project _project = null;
  public PulsinatorGlyph(Viewport vp, G2dObject g2d, Scale scl){
    super(vp, g2d, scl);
    FILTER_TIME = new HecTime();
  }
  protected void createPopupMenu(){
    super.createPopupMenu();
  }
}
