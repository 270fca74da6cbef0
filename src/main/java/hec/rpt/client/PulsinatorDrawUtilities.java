package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.Gfx2dDrawUtil;
import hec.gfx2d.GfxLabelItem;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateManager;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import rma.util.IntVector;
import rma.util.RMAConst;
import rma.util.RmaDrawConst;

/**
 * Helpers that find dates in year-folded arrays and draw flow-window rectangles on a plot.
 */
public class PulsinatorDrawUtilities {
	
  /**
  * the stroke object for the FlowWindow stroke
  */
  public static BasicStroke  FLOW_WINDOW_STROKE = 
	new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, RmaDrawConst.DASH_STYLE_PATTERN, 0);
  /**
   * One shared time object is reassigned by every find call, so these calls must stay on a single
   * thread.
   */
  static HecTime FILTER_TIME = new HecTime();
  public static int find(double[] dates, double date){
	  return find( dates, date, PulsinatorConstants.BASE_YEAR);
  }
  /**
   * Folds the date into baseYear and binary-searches dates, which must be sorted ascending. If it
   * is not found, it tries baseYear+1 for dates that wrap into the next year. The result follows
   * Arrays.binarySearch: an index if found, otherwise a negative insertion point from the second
   * search.
   */
  public static int find(double[] dates, double date, int baseYear){
	  int index = -1;
	  FILTER_TIME.set((int)date);
	  FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, baseYear);
	  index = Arrays.binarySearch(dates, FILTER_TIME.value());
	  if(index >=0 ){
		  return index;
	  }
	  FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, baseYear+1);	  
	  return Arrays.binarySearch(dates, FILTER_TIME.value());
  }
    public static int find(int[] dates, int date){
  	  return find( dates, date, PulsinatorConstants.BASE_YEAR);
    }
    public static int find(int[] dates, int date, int baseYear){
  	  int index  = -1;
  	  FILTER_TIME.set(date);
  	  FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, baseYear);
  	  index =  Arrays.binarySearch(dates, FILTER_TIME.value());
  	  if(index >=0 ){
  		  return index;
  	  }
  	  FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, 
  			baseYear+1);
	  return Arrays.binarySearch(dates, FILTER_TIME.value());
  }
  /**
   * Returns null with no state. Type 0 returns the stored years directly. Otherwise a script year
   * is kept when the flow-window start, or the same time one day (1440 minutes) later, is an
   * active time. The result is an empty array when no year matches.
   */
  protected static int[] getActiveYears(State st, Flow f){
  	if(st==null){
  		return null;
  	}
  	if(st.getStateType() == 0){
  		return st.getYears();
  	}
  	int[] scriptYears = st.getScriptYears();
  	
  	if(f==null){
  		return scriptYears;
  	}
  	
  	
  	//--interval data	
  	String sStartTime = f.getStartTime(); 
  	HecTime flowWindowStart = 
  			PulsinatorConstants.isDefined(sStartTime)
  			?new HecTime(sStartTime+PulsinatorConstants.BASE_YEAR, "0000")
  			:new HecTime();
  	
  	int[] activeTimes = st.getTimes();	

  	//--since activeTimes has just the 12am time we need to 
  	//--check both interval start time and 24 hours later 
  	//--this is because we need to turn on the active year if we
  	//--see values for a time in one year but we need to grab
  	//--the flow window of another year.
  	
  	//--since we need water year data
  	//--get the water year and then get the 
  	//--year of the state year that matches but calc
  	//--the water year start and end time for that year. we then need to compare the active times
  	//--to see if we need to turn on that water year.  	
  	IntVector years = new IntVector();
  	
  	Project p = Project.getCurrentProject();
  	HecTime WATER_YEAR_START_TIME = p.getWaterYearStart();
  	for(int i=0; scriptYears!=null&&i < scriptYears.length; i++){  		
  		int waterYear = scriptYears[i];
  		flowWindowStart = PulsinatorConstants.setYear(flowWindowStart, waterYear);
  		int value = flowWindowStart.value();
  		//--check start time unaligned
  		if(Arrays.binarySearch(activeTimes, value)>= 0
  				//--check start time 12am align.  interval flows on boundaries
  				||Arrays.binarySearch(activeTimes, value+1440)>=0){
  			//--add the year
  			//--check if this in the dec31- jan range
  			if(WATER_YEAR_START_TIME.dayOfYear()>1){
  				if(flowWindowStart.dayOfYear() >= WATER_YEAR_START_TIME.dayOfYear()){
  					waterYear++;
  					flowWindowStart = PulsinatorConstants.setYear(flowWindowStart, waterYear);
  				}
  			}  			
  			years.add(waterYear);  			
  		}
  	}
  	if(years.size() == 0){
  		return new int[0]; 
  	}
  	return years.toArray();
	}
  public static void plotFlowWindow(Graphics g2, Viewport viewport, Scale s, Rectangle visibleRect, State st, Flow f, 
  		boolean drawWindow,
  		boolean autoDrawWindowLabel,
  		boolean drawWindowLabel, Function<Double,Double> function){
	  // Years may be null, which the overload treats as nothing to draw.
	  int[] stateYears = getActiveYears(st,f);
	  if(stateYears != null){
		  Arrays.sort(stateYears);
	  }
	  plotFlowWindow(g2, viewport,s, visibleRect, st,
				f, stateYears,	drawWindow,	autoDrawWindowLabel, drawWindowLabel,function);
  }
  public static void plotFlowWindow(
		  Graphics g2, 
		  Viewport viewport, 
		  Scale s, 
		  Rectangle visibleRect, 
		  State st,
		  Flow f, 
		  int[] stateYears,
		  boolean drawWindow,
		  boolean autoDrawWindowLabel,
		  boolean drawWindowLabel,
		  Function<Double,Double> function){
	  
	plotFlowWindow(
			  g2, 
			  viewport, 
			  s, 
			  visibleRect, 
			  st,
			  f, 
			  stateYears,
			  drawWindow,
			  autoDrawWindowLabel,
			  drawWindowLabel,
			  false,
			  function);
  }
  /**
   * plot the window if in thumbnail then don't do any logic to see what years
   * @param g2
   * @param s
   * @param visibleRect
   * @param st
   * @param f
   * @param stateYears
   * @param inThumbNail
   */
  
  public static void plotFlowWindow(Graphics g2,
		  Viewport viewport,
		  Scale s, 
		  Rectangle visibleRect, 
		  State st, Flow f, int[] stateYears, 
		  boolean drawWindow,
		  boolean autoDrawWindowLabel,
		  boolean drawWindowLabel,
		  boolean inThumbNail, 
		  Function<Double,Double> function){
	  // Nothing is drawn unless the flow, state, both window dates, both flow bounds and the years
	  // are all defined.
	  if(f==null){
		  return;
	  }
	  if(st==null){
		  return;
	  }	  
	  //--figure out the active years and then
	  //--create and array of rect objects for each active year
	  //--and then plot the rects
	  String fStartTimeStr = f.getStartTime();
	  HecTime startTime = PulsinatorConstants.isDefined(fStartTimeStr)?new HecTime(fStartTimeStr+PulsinatorConstants.BASE_YEAR, "0000")
			  :new HecTime();
	  String fEndTimeStr = f.getEndTime();
	  // The end uses 2400 so the window covers its whole last day.
	  HecTime endTime = PulsinatorConstants.isDefined(fEndTimeStr)?new HecTime(fEndTimeStr+PulsinatorConstants.BASE_YEAR, "2400")
			  :new HecTime();
	  
	  double minFlow = f.getMinimumFlow();
	  double maxFlow = f.getMaximumFlow();	  
	  
	  if(!startTime.isDefined()){
		  return;
	  }
	  if(!endTime.isDefined()){
		  return;
	  }
	  if(!RMAConst.isValidValue(minFlow)){
		  return;
	  }
	  if(!RMAConst.isValidValue(maxFlow)){
		  return;
	  }
	  if(stateYears==null){
		  return;
	  }
	  Project p = Project.getCurrentProject();
	  List<Rectangle> flowWindows = new ArrayList<Rectangle>();
	  // Type 1 states outside thumbnails draw one window per script year, and only when the day
	  // after the window start is active. A window whose end date comes before its start wraps
	  // into the next year.
	  if(st.getStateType()==1 && !inThumbNail){
		  Project.getCurrentProject().getWaterYearStart();
		  int[] times = st.getTimes();
		  int[] scriptYears = st.getScriptYears();
		  for(int scriptYear:scriptYears){
			  String sStartTime = f.getStartTime(); 
		  	  String sEndTime = f.getEndTime();
		  	  HecTime fStartTime = (sStartTime!=null&&!sStartTime.isEmpty())?
		  			  new HecTime(sStartTime+PulsinatorConstants.BASE_YEAR, "0000")
		  			  :new HecTime();
		  	  HecTime fEndTime =  (sEndTime!=null&&!sEndTime.isEmpty())?
		  			  new HecTime(sEndTime+PulsinatorConstants.BASE_YEAR, "2400")
		  			  :new HecTime();
		  	  HecTime fStartTime2400 = new HecTime();		  			  
		  	  if(fStartTime.isDefined() && fEndTime.isDefined()){
		  		  fStartTime = new HecTime(sStartTime+scriptYear, "0000");
		  		  fEndTime = new HecTime(sEndTime+scriptYear, "2400");
		  		if(fEndTime.lessThan(fStartTime)){
		  		  fEndTime = new HecTime(sEndTime+Integer.toString(scriptYear+1), "2400");				  
		  		}
		  		fStartTime2400.set(fStartTime);//--alias not!
		  		fStartTime2400.addDays(1);
		  		boolean startsAt24 = Arrays.binarySearch(times, fStartTime2400.value())>=0;
		  		//--the day after the start must be active, and either the start itself is not
		  		//--active or the start plus 24 hours is also active
		  		if(startsAt24
		  				&& (Arrays.binarySearch(times, fStartTime.value())<0
		  				|| Arrays.binarySearch(times, fStartTime.value()+1440)>=0)){
		  			fStartTime.showTimeAsBeginningOfDay(true);
		  			maxFlow = function.apply(f.getMaximumFlow());
		  			minFlow = function.apply(f.getMinimumFlow());		  		
		  			// x comes from the time in minutes through the scale; the max flow gives the
		  			// rectangle's top y.
		  			int y=s.n2y(maxFlow);
		  			int y2=s.n2y(minFlow);
		  			int x1=s.e2x(fStartTime.value()); 
		  			int x2=s.e2x(fEndTime.value());
		  			Rectangle r = new Rectangle(x1,y,x2-x1,y2-y);
		  			flowWindows.add(r);
		  		}
		  	  }
		  }
		  
	  }
	  else{
		  // Other states, and all thumbnails, draw one window per active year. Outside thumbnails,
		  // years outside the manager's min-max water-year range are skipped.
		  StateManager pulseManager = (StateManager)st.getPulseManager();
		  int maxWaterYear = pulseManager.getMaxWaterYear();
		  int minWaterYear = pulseManager.getMinWaterYear();
			//--do this for each of the active years
		  for(int i=stateYears.length-1; i >=0; i--){
			  //--create the time object
			  //--check if the state year is out of the days range
			  if(inThumbNail||(stateYears[i]>=minWaterYear&&stateYears[i]<=maxWaterYear)){
				  // Water year N starts in calendar year N-1. If that span exceeds 525600 minutes
				  // (365 days), the start moves into year N. For example, with a 01Jan start and a
				  // 31Dec end, 01Jan1950 to 31Dec1951 is too long, so the start becomes 01Jan1951.
				  HecTime startWaterYear = 
						  new HecTime(p.getWaterYearStartString()+Integer.toString(stateYears[i]-1), "0000");
				  startWaterYear.showTimeAsBeginningOfDay(true);
				  HecTime endWaterYear = 
						  new HecTime(p.getWaterYearEndString()+Integer.toString(stateYears[i]), "0000");
				  if(endWaterYear.value()-startWaterYear.value()>PulsinatorConstants.MIN_PER_YER){
					 //--the times are crossed
					 //--set the start year to the water year start.
					 startWaterYear = 
							 new HecTime(p.getWaterYearStartString()+Integer.toString(stateYears[i]), "0000");				 
					 startWaterYear.showTimeAsBeginningOfDay(true);
				  }
				  startTime = new HecTime(fStartTimeStr+Integer.toString(startWaterYear.year()), "0000");
				  endTime = new HecTime(fEndTimeStr+Integer.toString(startWaterYear.year()), "2400");
				  if(endTime.value() < startTime.value()){
					  //--window crosses water - year start
					  endTime = new HecTime(fEndTimeStr+Integer.toString(endTime.year()+1), "2400");
				  }
				  //--time is inside water year window. check that
				if(startTime.value()<startWaterYear.value()){
					//--set the year to the startWaterYear + 1
					startTime = new HecTime(fStartTimeStr+Integer.toString(startWaterYear.year()+1), "0000");
					endTime = new HecTime(fEndTimeStr+Integer.toString(startWaterYear.year()+1), "2400");
				}				
				// Pushes the end forward a year at a time until it is after the start.
				while(endTime.value()<=startTime.value()){
					endTime = PulsinatorConstants.setYear(endTime, endTime.year()+1);
				}
				//--plot the flow window
				maxFlow = function.apply(f.getMaximumFlow());
		  		minFlow = function.apply(f.getMinimumFlow());
		  		int y=s.n2y(maxFlow);
		  		int y2=s.n2y(minFlow);
		  		int x1=s.e2x(startTime.value()); 
			  	int x2=s.e2x(endTime.value());		  		
			  	//--add the rectangle to the list
			  	Rectangle r = new Rectangle(x1,y,x2-x1,y2-y);
			  	flowWindows.add(r);
			  }
		  }
	  }
	  //--create the viewport intersection rect since flowWindow may have edges outside the view
	  //--flows to DBL_MAX, etc...
	  Rectangle viewRect = visibleRect;
	  // Any exception or error while drawing is swallowed, and the windows after the failing one
	  // are not drawn.
	  try{
		  for(Rectangle r:flowWindows){
			  //--if it is intersecting the viewRect. find the intersection			  
			  if(drawWindow){
				  if(viewRect.contains(r)){
					  g2.drawRect(r.x,r.y,r.width, r.height);
				  }
				  // A rectangle fully inside the view also intersects it, so it is drawn a second
				  // time through this clipping path. Edges that touch the view border are pushed
				  // one pixel outward so the clipped side falls outside the visible area.
				  if(viewRect.intersects(r)){
					  r = viewRect.intersection(r);					  
					  if(r.x==viewRect.x)r.x--;
					  if(r.y==viewRect.y)r.y--;
					  if(r.x+r.width==viewRect.x+viewRect.width)r.width++;
					  if(r.y+r.height==viewRect.y+viewRect.height)r.height++;
					  g2.drawRect(r.x,r.y,r.width, r.height);
				  }
			  }
			  //--also draw Window Label if option set
			  String name = f.getName();
			  Font labelFont = g2.getFont();
			  FontMetrics fm = g2.getFontMetrics(labelFont);
			  // The label is centred over the window's top edge, using the clipped rectangle when
			  // drawWindow is set. It is shown only when that top lies within the view height and
			  // the text overlaps the view horizontally.
			  if(drawWindowLabel){
				  int strWidth = fm.stringWidth(name);
				  int windowMid = r.x + (r.width/2);
				  if((windowMid + strWidth) > viewRect.x &&
						  (windowMid - strWidth) < (viewRect.x+viewRect.width) &&
						  (r.y > viewRect.y && r.y <= (viewRect.y+viewRect.height))){
					  //--draw the windows labels
					  if(!autoDrawWindowLabel){
						  Gfx2dDrawUtil.drawString(viewport, g2, name, (windowMid - (strWidth/2)), r.y-fm.getDescent());	
					  }
					  else{
						  // The label is handed to the viewport's label list instead of being
						  // drawn at once.
						  GfxLabelItem label = new GfxLabelItem(name, windowMid, (r.y-fm.getDescent()),
								  2, 0, 1.0f,  
								  g2.getFont(), g2.getColor(),
				  					null, g2);
						  label.getLocalRect();	
						  viewport.addGraphLabelItem(label);
					  }
				  }				  
			  }
		  }
	  }
	  catch(Exception | Error e){
	  } 
  }
  
	
}
