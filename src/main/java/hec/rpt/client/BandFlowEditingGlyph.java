/*
 * Overlay glyph for editing a band flow: it draws the band being edited as connected points and,
 * when an end time is set, a dashed vertical marker with a cursor dot. Callers supply its state
 * through the setters (end-of-band time, band points in world units, mouse point, draw color), and
 * draw turns world values into pixels through the glyph's scale. Its data set is created with null
 * and hidden, so the glyph paints only this overlay.
 */
package hec.rpt.client;

import hec.geometry.Scale;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dObject;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.Viewport;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.List;

import rma.util.lookup.Lookup;

public class BandFlowEditingGlyph extends G2dGlyph
{

  /**
   * Last mouse position in world units (x time, y flow); used only to place the cursor dot on the
   * marker.
   */
  Point2D mPoint2D;
  public BandFlowEditingGlyph(Viewport viewport, Scale scale)
  {
    super(viewport, new TimeSeriesDataSet(null), scale);
    TimeSeriesDataSet g2dObject = (TimeSeriesDataSet)getG2dObject();
    g2dObject.setVisible(false);
  }

  /**
   * A negative value means there is no marker; draw paints it only when this is 0 or more.
   */
  double mEndOfBandMarkerTime = -1.0;
  List<Point2D> mBandFlow = null;
  Color mDrawColor = Color.red;

  /**
   * A null color is ignored and the previous one, red at first, is kept.
   */
  public void setDrawColor(Color c)
  {
    if (c != null)
    {
      mDrawColor = c;
    }

  }
  public void setEndOfBandTime(double timeValue)
  {
    mEndOfBandMarkerTime = timeValue;
  }

  public void setBandFlow(List<Point2D> bf)
  {
    mBandFlow = bf;
  }

 public void setMousePoint(Point2D point2D)
  {
    mPoint2D = point2D ;
  }


  /**
   * The dashed pattern draws 5 pixels and skips 2 at a width of 1, spanning the whole viewport
   * height at the marker time's x pixel. Nothing is drawn when the glyph has no scale.
   */
  private void drawEditBoundsMarker(Graphics2D g2d)
  {
    g2d.setColor(Color.BLACK);
    g2d.setStroke(new BasicStroke(1,
                                  BasicStroke.CAP_SQUARE,
                                  BasicStroke.JOIN_ROUND,
                                  1.0F,
                                  new float[]{5.0F, 2.0F},
                                  0));
    Scale scale = getScale();
    if (scale == null)
    {
      return;
    }
    int xloc = scale.e2x(mEndOfBandMarkerTime);
    int yLoc0 = 0;
    int yLoc1 = this.getViewport().getHeight();
    g2d.drawLine(xloc, yLoc0, xloc, yLoc1);
  }

  public void draw(Graphics g)
  {

    if (mEndOfBandMarkerTime >= 0.0)
    {
      // Each part draws on a copied Graphics that is disposed afterwards, so its color and stroke
      // changes don't reach later drawing.
      Graphics tempG = g.create();
      this.drawEditBoundsMarker((Graphics2D)tempG);
      // draw cursor on end marker
      if(mPoint2D != null && mPoint2D.getX() >mEndOfBandMarkerTime)
        this.drawCursorOnBoundsMarker((Graphics2D)tempG, mPoint2D);
      tempG.dispose();
    }

    if (mBandFlow != null)
    {
      Graphics tempG = g.create();
      this.drawBand((Graphics2D)tempG);
      tempG.dispose();
    }
  }

  /**
   * Walks the points in order, keeping the previous point's pixels in time1 and flow1. From the
   * second point on it draws a segment back to the previous point, and each point gets a 4x4
   * square centred on it with an offset of WIDTH/2 = 2. Three points give two segments and three
   * squares. mBandFlow must be non-null, which draw checks.
   */
  private void drawBand(Graphics2D g)
  {
    g.setColor(mDrawColor);
    int numPoints = mBandFlow.size();
    int flow1 = 0, flow0 = 0, time1 = 0, time0 = 0;
    final int WIDTH = 4;
    for (int i = 0; i < numPoints; i++)
    {
      flow1 = flow0;
      time1 = time0;
      flow0 = this.getScale().n2y(mBandFlow.get(i).getY());
      time0 = this.getScale().e2x(mBandFlow.get(i).getX());
      if (i > 0)
      {
        g.drawLine(time0, flow0, time1, flow1);
      }
      g.fillRect(time0 - WIDTH / 2, flow0 - WIDTH/2, WIDTH, WIDTH);
    }
  }
  private void drawCursorOnBoundsMarker(Graphics2D g2d, Point2D point2d)
  {
    // draw ellipse on the end of band marker
    int xValue = this.getScale().e2x(mEndOfBandMarkerTime);
    int yValue = this.getScale().n2y(point2d.getY());
    int width = 8;
    g2d.setColor(new Color(0xFF,0x4A,0x02,0x9F));
    g2d.fillOval(xValue - (width / 2), yValue - (width / 2), width, width);
    g2d.setColor(Color.black);
    g2d.drawOval(xValue - (width / 2), yValue - (width / 2), width, width);
  }

  /**
   * G2dObject with no data: empty x and y arrays, null bounds, a single curve, and load, unload
   * and default-value setters that do nothing.
   */
  private class DummyPlotObject implements G2dObject
  {

    @Override
    public String getName()
    {
      return "Band Flow Editing";
    }

    public String getXAxisName()
    {
      return "minutes";
    }

    public String getYAxisName()
    {
      return "YAXIS";
    }

    public int getXAxisType()
    {
      return 0;
    }

    public int getYAxisType()
    {
      return 100;
    }

    public void load()
    {

    }

    public void unload()
    {

    }

    @Override
    public WorldRect getBounds()
    {
      return null;
    }

    @Override
    public int getUnitSystem()
    {
      return 0;
    }

    @Override
    public int getXParameterId()
    {
      return 0;
    }

    @Override
    public int getYParameterId()
    {
      return 0;
    }

    public int getGmtOffset()
    {
      return 0;
    }

    public void setDefaultMaxYValue(double val)
    {

    }

    public void setDefaultMinYValue(double val)
    {

    }

    public double getDefaultMinYValue()
    {
      return 0.0;
    }

    public double getDefaultMaxYValue()
    {
      return 0.0;
    }

    public boolean hasDefaultMaxYValue()
    {
      return false;
    }

    public boolean hasDefaultMinYValue()
    {
      return false;
    }

    public String getLineStyleName()
    {
      return "";
    }

    public Lookup getLookup()
    {
      return Lookup.EMPTY;
    }

    public int getCurveCount()
    {
      return 1;
    }

    public double[] getXValues()
    {
      return new double[0];
    }

    public double[] getYValues(int curveNum)
    {
      return new double[0];
    }

    public boolean canSwapXYValues()
    {
      return false;
    }

    public boolean swapXYValues()
    {
      return true;
    }

    public void setSwapXYValues(boolean swapXYValues)
    {
    }
  }
  /**
   * Reports that this glyph shows no legend items.
   */
  public boolean isLegendItemsVisible()
  {
    return false;
  }
}
