/*
 * Draws one band flow. The plot object's x and y arrays become the segments of a BandFlowLine,
 * which first fills the plot object's band regions with a translucent color or pattern and then
 * strokes a stepped line. Each draw call rebuilds the segments and fill areas from the plot
 * object, so the line keeps no data from one repaint to the next. The line's popup menu offers two
 * actions. Property editing writes the edited properties back to the upper or lower band flow of
 * the state reference, and band deletion goes through the plot object. A system property adds
 * squares that mark each band flow point, repeated in every calendar year of the visible axis
 * range.
 */
package hec.rpt.client;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.geometry.Scale;
import hec.geometry.WorldPt;
import hec.geometry.WorldRect;
import hec.geometry.WorldRegion;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLine;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.NoLegend;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.BandFlow;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import rma.swing.RmaJMenuLabel;
import rma.util.FillPatternFactory;

public class BandFlowGlyph extends G2dGlyph implements NoLegend
{
	
	/**
	 * Passes the scale to the superclass constructor unchanged.
	 */
	private static Scale createProxy(BandFlowPlotObject map, Scale scale)
	{
		return scale;
	}

	public BandFlowGlyph(Viewport v, BandFlowPlotObject g2dObj,
			Scale scale) 
	{
		super(v,  g2dObj, createProxy(g2dObj, scale));
	
	}
	
  
    /**
     * Rebuilds _bounds on each call as a new WorldRect initialized from the plot object's bounds.
     * It returns null when there is no plot object or the plot object has no bounds.
     */
    public WorldRect getBounds()
    {
		_bounds = null;
		WorldRect tempBounds = null;
		if (_g2dObject != null && (tempBounds = _g2dObject.getBounds()) != null)
		{
			_bounds = new WorldRect();
			_bounds.init(tempBounds);
		}
		return _bounds;
    }
	
    List<WorldRegion> mFillAreas = new ArrayList<WorldRegion>();
	public void draw(Graphics g)
	{
     // Clears the segments from the previous draw so a repaint does not stack old data under the
     // new.
     _line.clearLineData();
     
     for(int i = 0; i < ((BandFlowPlotObject)_g2dObject)._xarray.length; i++)
		{
		 	double[] times = ((BandFlowPlotObject)_g2dObject)._xarray[i];
		 	double[] values = ((BandFlowPlotObject)_g2dObject)._yarray[i];
		 	
		 	_line.addLineSegment(times, values, times.length);
		}
     Rectangle rect = getVisibleRect();
    
     boolean isStepped = true;
    	    	BandFlowPlotObject bfpo = (BandFlowPlotObject)_g2dObject;
    	    	G2dLineProperties lineProps = bfpo.getLineProperties();
    	    	// Works on a copy so that forcing step style 1 leaves the plot object's own line
    	    	// properties as they were.
    	    	G2dLineProperties drawingProperities  = new G2dLineProperties(lineProps);
    	    	drawingProperities._lineStepStyle = 1;
    	    	_line.getProperties().copyCurveProperties(drawingProperities);
    	   

    	    	// The line must have its fill areas before drawLine, because drawLine fills them
    	    	// before it strokes.
    	    	mFillAreas=((BandFlowPlotObject)_g2dObject).getBandFillAreas();

    	    	((BandFlowLine)_line).setFillAreas(mFillAreas);
    	    	_line.drawLine(g, rect);
    	    	
    	    // Boolean.getBoolean reads a JVM system property and is true only when that property
    	    // is set to "true".
    	    Boolean drawBands = Boolean.getBoolean("DEBUG_BANDFLOW_POINTS");
    	    if (drawBands == true)
    	    {
    	    	
				
				double minX = _scale.getAxis(0).getActMin();
				double maxX = _scale.getAxis(0).getActMax();
				int syear = new HecTime((int)minX, 1).year();
				int eyear = new HecTime((int)maxX, 1).year();
				BandFlow bf = ((BandFlowPlotObject)_g2dObject).getBandFlow();
				int width = 6;
				
				// Each band flow time is re-dated into every year from the axis start year to the
				// axis end year, keeping its month, day and minutes since midnight, so a seasonal
				// band repeats across a multi-year view.
				for (int year = syear; year <= eyear; year++)
	    	    {
	    	    	double[] flows = bf.getFlowArray();
	    	    	int[] times = bf.getTimeArray();
	    	    	
	    	    	for (int z = 0; z < times.length; z++)
	    	    	{
	    	    		HecTime hTime = new HecTime(times[z], 1);
	    	    		hTime.setYearMonthDay(year,hTime.month(), hTime.day(), hTime.minutesSinceMidnight());
	    	    		int t = hTime.value();
	    	    		int x = getScale().e2x(t);
	    	    		int y = getScale().n2y(flows[z]);
	    	    		
	    	    		// A square is drawn only where the plot object's state reports the
	    	    		// re-dated time as active; each square is 6 pixels wide and centered on
	    	    		// the point.
	    	    		if (((BandFlowPlotObject)_g2dObject).getState().isActive(hTime.value())){
	    	    			g.fillRect(x - (width / 2),y - (width / 2), width, width);
	    	    		}
	    	    		
	    	    		
	    	    	}
	    	    }
    	    }
	}
	 /**
	  * Registered by BandFlowLine.getOKListeners. Band type 1 sends the line's current properties
	  * to the upper band flow and any other type sends them to the lower one, then the state
	  * reference is marked modified.
	  */
	 class PropertiesOKListener implements ActionListener {

	        public PropertiesOKListener() 
	        {
	        }

			public void actionPerformed(ActionEvent e) {

				G2dLineProperties properties = _line.getProperties();
				BandFlowPlotObject bfpobj = ((BandFlowPlotObject)getG2dObject()); 
				
				if (bfpobj.getBandFlowType() == 1) bfpobj.mStateReference.getUpperBandFlow().setLineProperties(properties);
				else bfpobj.mStateReference.getLowerBandFlow().setLineProperties(properties);
				bfpobj.mStateReference.setModified(true);

			}

	}
	 
	 protected G2dLine createG2dLine() 
	 {
	        return new BandFlowLine();
	 }
	 
	 public void editLineProperties()
	  {
	  	super.editLineProperties();
	  }
	 
	 /**
	  * Line that draws with a step style and fills band regions; toLocalGeometry turns each
	  * segment into stepped geometry in pixel space.
	  */
	 protected class BandFlowLine extends G2dLine
	 {
		public BandFlowLine() 
		{
			super();
		}
		
		public BandFlowLine(G2dLineProperties prop) 
		{
		   super(prop);
		}

		
		
		/**
		 * Each segment is scaled to pixel space, expanded to stepped vertices, extended by one
		 * step interval at its open end, and turned into a JTS Point or LineString. buildGeometry
		 * then combines the results.
		 */
		protected Geometry toLocalGeometry()	
		{

			int linesegments = getNumLineSegments();
			List<Geometry> geometryList = new ArrayList<Geometry>();
			GeometryFactory gf = new GeometryFactory();
			
			for (int z = 0; z < linesegments; z++)
			{
				double[][] lineSegmentAt = getLineSegmentAt(z);
				double[] xdataD = lineSegmentAt[0];
				double[] ydataD = lineSegmentAt[1];
				int[] xdata = new int[xdataD.length];
				int[] ydata = new int[ydataD.length];
				
				//Scaling the line over to local, and out to pixel space
				scale(xdataD, ydataD, xdata, ydata, 0, xdata.length);
				// n points need 2n-1 step vertices, so 3 points give 5 and an empty segment gives
				// 0.
				int numPts = xdata.length > 0 ? (xdata.length * 2) - 1 : 0;	
				int[] tempXData = new int[numPts];
				int[] tempYData = new int[numPts];
				int periodType = getLineStepStyle();
				List<Coordinate> coordinateList = new ArrayList<Coordinate>();
				
				if (xdata.length < 1)
				{
					//No points
				}
				else
				{
					
					// For style 0, x becomes a,a,b,b,c and y becomes ya,yb,yb,yc,yc, so each value
					// rises at the previous time and runs to its own time. An extra point one step
					// interval before a then carries ya back.
					if (periodType == 0)
					{
						
						/*
						 *     X --- X                 X --- X
						 *               Line Pre ->  |     
						 *               Line Post     --- | 
						 */
						
						
						//Build out the line for all but the end point
						generateStepLine(xdata, tempXData, 0);//Controlling axis
						generateStepLine(ydata, tempYData, 1);
						
						int[] tempEopXData =  new int[tempXData.length + 1];
						int[] tempEopYData =  new int[tempXData.length + 1];
						System.arraycopy(tempXData, 0, tempEopXData, 1, tempXData.length);
						System.arraycopy(tempYData, 0, tempEopYData, 1, tempYData.length);
						
						//Using the tempEndOfPeriodXData forward one data item, set the start point
						//Start with the lowest data point and backup minus the period.
						tempEopXData[0] = tempXData[0] - (int)getStepInterval();
						//The y remains the same for the first point
						tempEopYData[0] = tempYData[0];

						tempXData = tempEopXData;
						tempYData = tempEopYData;
					
					}
					else
					{
						//Build the line
						generateStepLine(xdata, tempXData, 1);//Controlling axis
						generateStepLine(ydata, tempYData, 0);
						
						//Create the new end of period data
						int[] tempEopXData =  new int[tempXData.length + 1];
						int[] tempEopYData =  new int[tempXData.length + 1];
						System.arraycopy(tempXData, 0, tempEopXData, 0, tempXData.length);
						System.arraycopy(tempYData, 0, tempEopYData, 0, tempYData.length);
						//Find the end point and take the controlling axis to that value + the period
						tempEopXData[tempEopXData.length-1] = tempXData[tempXData.length - 1] + (int)getStepInterval();
						//previous Y data
						tempEopYData[tempEopXData.length-1] = tempYData[tempYData.length - 1];
						//Reset for outside the if
						tempXData = tempEopXData;
						tempYData = tempEopYData;
					}
				}//end else (ie there are points in the series)
			
				//build coords
				for (int zz = 0; zz < tempXData.length; zz++)
				{
					coordinateList.add(new Coordinate(tempXData[zz], tempYData[zz]));
				}
				
				Geometry o;
				// A segment that yields a single coordinate becomes a Point, because a LineString
				// needs more than one coordinate.
				if (coordinateList.size() == 1)
				{
					o = gf.createPoint(coordinateList.get(0));
				}
				else
				{
					o = gf.createLineString(coordinateList.toArray(new Coordinate[0]));
				}
				
				geometryList.add(o);
			}
			Geometry g = gf.buildGeometry(geometryList);
			return g;
		}

		
		/**
		 * Axis 0 writes each value twice, so a,b,c gives a,a,b,b,c. Axis 1 writes each value and
		 * then the next one, so a,b,c gives a,b,b,c,c. Writing stops once outArray is full, which
		 * trims the output to 2n-1 entries.
		 */
		private void generateStepLine(int[] dataArray, int[] outArray, int axis)
		{
			int rows = 0;
			for(int i = 0; i < dataArray.length; i++)
			{
				
				int data = dataArray[i];

				outArray[rows++] = data;
				
				
				if (axis == 0)
				{
					if (rows >= outArray.length) break;
					
					outArray[rows++] = data;
				}
				else
				{
					if (rows >= outArray.length) break;
					if (i + 1 >= dataArray.length) break;
					outArray[rows++] = dataArray[i + 1];
				
				}
				
				
			}
		
		
		}
		public G2dLineProperties getProperties(){
			return _properties;
		}
		
		public void setProperties(G2dLineProperties prop){
			_properties = prop;	
	    }
		
		/**
		 * Adds PropertiesOKListener to the base listeners so that accepting the properties dialog
		 * also updates the model.
		 */
		protected List getOKListeners(){
    		List l = super.getOKListeners();
    		l.add(new PropertiesOKListener());
    		return l;
    	}
		
		List<WorldRegion> fillAreas = new ArrayList<WorldRegion>();

    	public void drawLine(Graphics g, Rectangle clipRect)
    	{	
	    	// Filling happens first so the line stroked afterwards lies on top of the fill.
	    	int FILL_TYPE = _properties.getFillType();
	    	
	    		if (FILL_TYPE != 0)
	    		{

	    			Color fillColor = _properties.getFillColor();
	    			int transparency = _properties.getFillTransparency();
	    			
	    			// Transparency is a percentage turned into alpha. For example, 25 gives
	    			// 255*0.75 = 191.25, which is cast to 191 and placed in the top byte of the
	    			// fill color's RGB.
	    			transparency = (int)(255 * ((double)(100 - transparency)/100.0)); 
	    			int rgba = (fillColor.getRGB() & 0xFFFFFF) | (transparency << 24);
	    			Color transParentColor = new Color(rgba, true);
	    			
	    			// A separate graphics copy holds the fill color and composite and is disposed
	    			// after all regions are drawn, which leaves g unchanged.
	    			Graphics2D areaGfx = (Graphics2D)g.create();
	    			areaGfx.setColor(transParentColor);
			          
	    			boolean isStepped = _properties.getLineStepStyle() == 1;
	    			for(int i = 0; i < fillAreas.size(); i++)
	    		 {
	    		 	WorldRegion wr = fillAreas.get(i);
	    		 	
	    		 	if (wr == null) continue;
	    		 	if (wr.pts == null) continue;
	    		 	if (wr.pts.isEmpty()) continue;
	    		 	// In step mode each region point yields two vertices, so the polygon has twice
	    		 	// as many vertices as the region has points.
	    		 	int scale = isStepped ? 2 : 1;
					int[] xvalues = new int[wr.pts.size() * scale];
					int[] yvalues = new int[wr.pts.size() * scale];
					
					if (isStepped)
					{
						for (int z = 0; z < wr.pts.size(); z++)
						{
							WorldPt wp0 = (WorldPt) wr.pts.get(z == 0 ? 0 : z -1);
							WorldPt wp1 = (WorldPt) wr.pts.get(z);
							
							// Where east does not decrease, the pair is a horizontal run at the
							// current level from the previous x to the current x; for example,
							// (0,10) then (5,20) gives (0,20),(5,20). The first point is paired
							// with itself. Where east decreases, the pair is a vertical drop at
							// the current x from the previous level to the current one.
							int idx0 = (z * 2);
							int idx1 = (z * 2) + 1;
							
							//Bottom right
							if (wp1.e >= wp0.e)
							{
								xvalues[idx1] = BandFlowGlyph.this._scale.e2x(wp1.e);
								yvalues[idx1] = BandFlowGlyph.this._scale.n2y(wp1.n);
								//Top left
								xvalues[idx0] = BandFlowGlyph.this._scale.e2x(wp0.e);
								yvalues[idx0] = BandFlowGlyph.this._scale.n2y(wp1.n);
							}
							else
							{
								xvalues[idx1] = BandFlowGlyph.this._scale.e2x(wp1.e);
								yvalues[idx1] = BandFlowGlyph.this._scale.n2y(wp1.n);
								//Top left
								xvalues[idx0] = BandFlowGlyph.this._scale.e2x(wp1.e);
								yvalues[idx0] = BandFlowGlyph.this._scale.n2y(wp0.n);
							}

						}
					}
					else
					{
						for (int z = 0; z < wr.pts.size(); z++)
						{
							WorldPt wp = (WorldPt) wr.pts.get(z);
							xvalues[z] = BandFlowGlyph.this._scale.e2x(wp.e);
							yvalues[z] = BandFlowGlyph.this._scale.n2y(wp.n);
						}
					}
					
					int fillPattern = _properties.getFillPattern();
					if (fillPattern == 0)
					{
						areaGfx.fillPolygon(xvalues, yvalues, xvalues.length);
					}
					else
					{
						// Pattern fills use a pattern built from the translucent color, drawn with
						// 50% source-over alpha. The composite and paint are then restored so the
						// next region starts from the plain color.
						Composite oldac = areaGfx.getComposite();
						AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
						Paint op = areaGfx.getPaint();
						
						Paint tp =
							FillPatternFactory.createFillPattern(fillPattern,
									transParentColor);
						areaGfx.setPaint(tp);
						areaGfx.setComposite(ac);
						areaGfx.fillPolygon(xvalues, yvalues, xvalues.length);
						areaGfx.setComposite(oldac);
						areaGfx.setPaint(op);
					}
				
	    		 }
	    			areaGfx.dispose();
			}
	    	// Saving the fill type lets it be set to 0 for the base stroke and restored
	    	// afterwards, so the properties keep their fill setting for the next draw.
	    	FILL_TYPE = _properties.getFillType(); 

			// Draw the line itself without fill, then restore the fill type
			_properties.setFillType(0);
			Graphics tempG = g.create();
			super.drawLine(g, clipRect);
			tempG.dispose();
			_properties.setFillType(FILL_TYPE);
		
    	}

    	public void setFillAreas(List<WorldRegion> fillAreas)
    	{
    	    this.fillAreas = fillAreas;
    	}
    	  /**
    	   * The menu holds a label, an Edit Properties item named EDIT_PROPERTIES with this line
    	   * as its action listener, and a Delete Band item.
    	   */
    	  protected void createPopupMenu()
    		{
    			_popupMenu = new JPopupMenu("Line Properties");
    			_nameMenuItem = new RmaJMenuLabel("Line Properties");
    			_popupMenu.add(_nameMenuItem);
    			_popupMenu.addSeparator();
    			JMenuItem jm = new JMenuItem("Edit Properties");
    			jm.setName("EDIT_PROPERTIES");
    			jm.addActionListener(this);
    			_popupMenu.add(jm);
    			

    		    jm = new JMenuItem(new DeleteBandAction());
    			_popupMenu.add(jm);

    		  

    		}

	 }
	 /**
	  * Deletes the band through the plot object, which decides what the deletion changes.
	  */
	 private class DeleteBandAction extends AbstractAction
	 {
		 public DeleteBandAction()
		 {
			 super();
			 this.putValue(NAME, "Delete Band");

		 }
		
		public void actionPerformed(ActionEvent e) 
		{
			((BandFlowPlotObject)_g2dObject).deleteBand();
			
		 
		}
		 
	 }
}
