/*
 * Plots a state's pulse-flow values in a viewport as a step line, and draws each flow's time
 * window as a dashed overlay. The constructor and setData both go through plotState, which clears
 * the line and rebuilds its segments from the plot object's x/y arrays, either one segment per
 * year or from script-year flow windows, depending on the state manager's mode. update answers
 * observer notices: a color change swaps the line properties, and a data change replots and
 * re-zooms the axes while keeping any zoom the user had set. draw reads per-project settings to
 * choose what to render. The inner PulsinatorLine supplies the popup menu and turns the step line
 * into a JTS geometry in local coordinates.
 */
package hec.rpt.client;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import hec.geometry.Axis;
import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.geometry.WorldPt;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dDialog;
import hec.gfx2d.G2dLine;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateManager;
import hec.rpt.model.StateReference;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Observable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import rma.swing.RmaJMenuLabel;
import rma.util.DoubleVector;
import rma.util.RMAIO;
import rma.util.RmaDrawConst;

public class PulseFlowGlyph extends PulsinatorGlyph
{
    /**
     * Returns the given scale as is, so the superclass gets exactly the caller's scale.
     */
    private static Scale createProxy(PulseFlowPlotObject map, Scale scale) {
        return scale;
    }

    /**
     * One-pixel dashed stroke, with butt caps and miter joins limited to 10, using RmaDrawConst's
     * dash pattern; draw applies it to the flow window overlays only.
     */
    BasicStroke _dashStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, RmaDrawConst.DASH_STYLE_PATTERN, 0.0f);
    /**
     * The superclass must store the plot object first, because plotState reads it through
     * getG2dObject; a null state leaves the line empty.
     */
    public PulseFlowGlyph(Viewport view, PulseFlowPlotObject map, Scale scl)
    {
        super(view, map, createProxy(map, scl));
        // Initial plotState. 
        State state = ((PulseFlowPlotObject)getG2dObject()).getState();
        plotState(null, state);
    }

    /**
     * Stops observing the old plot object before observing the new one, so updates from a replaced
     * object no longer reach this glyph; the line is then rebuilt for the new state.
     */
    public void setData(PulseFlowPlotObject plotObject) {
        if (_g2dObject != null)
        {
            ((PulseFlowPlotObject)_g2dObject).deleteObserver(this);
        }
        _g2dObject = plotObject;
        plotObject.addObserver(this);
        State state = ((PulseFlowPlotObject)getG2dObject()).getState();
        plotState(null, state);
    }
    
    /**
     * Supplies a PulsinatorLine, whose popup menu, OK listener and geometry are defined in the
     * inner class below.
     */
    protected G2dLine createG2dLine()
    {
        return new PulsinatorLine();
    }
    
    public void editLineProperties()
    {
        super.editLineProperties();
    }

    /**
     * A "ColorChange" notice is honoured only from a StateLineDrawPropertiesProvider. A notice
     * from the plot object, or a "reset data" argument, triggers a full replot and axis rescale.
     * Anything else goes to the superclass.
     */
    public void update(Observable o, Object arg)
    {
        if("ColorChange".equals(arg))
        {
            if(!(o instanceof StateLineDrawPropertiesProvider))
            {
                return;
            }
            _line.setProperties(((StateLineDrawPropertiesProvider)o).getStateLineProperties());
            _viewport.setDirty();
            _viewport.repaint();
            return;
        }
        else if(o instanceof PulseFlowPlotObject || "reset data".equals(arg))
        {
            State state = ((PulseFlowPlotObject)getG2dObject()).getState();
            plotState(null, state);
            //recompute the array region extents. 
            Container c = _viewport.getParent();
            // The parent container stays hidden while the axes are reset and re-zoomed, and is
            // shown again once the new range is in place.
            c.setVisible(false);
            Axis yAxis = _scale.getAxis(1);
            Axis xAxis = _scale.getAxis(0);

            //these steps will allow the Scale AxisRegion to be recomputed with 
            //new dataset being loaded. 
            _scale.setParameterId(((G2dObject)o).getXParameterId(), 0);
            _scale.setParameterId(((G2dObject)o).getYParameterId(), 1);
            
            // Both the full data extent (act) and the visible range (min/max) are read before
            // invalidateRegionExtents, so the old zoom can be compared with the old full extent.
            double actMinX = xAxis.getActMin();
            double actMaxX = xAxis.getActMax();
            //get the current extents
            double origMaxX = xAxis.getMax();
            double origMinX = xAxis.getMin();
            
            //get the current extents
            double origMaxY = yAxis.getMax();
            double origMinY = yAxis.getMin();
            
            //getting max and min Y
            double actMinY = yAxis.getActMin();
            double actMaxY = yAxis.getActMax();
            
            _scale.invalidateRegionExtents();
            _viewport.resetAllDataLimits(false);
            //keep the previous visible range where it differs from the full extents
            //by more than +/- .000001, otherwise use the newly computed extents
            //For Y
            double vMaxY = 0;
            double vMinY = 0;
            double vMinX = 0;
            double vMaxX = 0;
            // Example: old full max 100 and visible max 80 differ by 20, so 80 is kept because the
            // user had zoomed. If the visible max was also 100, the axis max just recomputed from
            // the new data is used instead.
            if(Math.abs(origMaxY - actMaxY) > 0.000001)
                vMaxY = origMaxY;
            else
                vMaxY = yAxis.getMax();
            if(Math.abs(origMinY - actMinY) > 0.000001)
                vMinY = origMinY;
            else
                vMinY = yAxis.getMin();
            //For X
            if(Math.abs(origMinX - actMinX) > 0.000001)
                vMinX = origMinX;
            else
                vMinX = xAxis.getMin();
            if(Math.abs(origMaxX - actMaxX) > 0.000001)
                vMaxX = origMaxX;
            else
                vMaxX = xAxis.getMax();
            //Now we will Rezoom if the bounds are not what they originally were
            xAxis.zoomIn(vMinX, vMaxX);
            yAxis.zoomIn(vMinY, vMaxY);
            c.setVisible(true);
            _viewport.setDirty();
            _viewport.repaint();
            c.repaint();
        }
        else
            super.update(o,arg);
    }
    
    /**
     * When false, draw returns at once, hiding both the flow windows and the step line.
     */
    boolean lineVisible= true;
    
    /**
     * Also shows or hides every BandFlowGlyph in the same viewport whose state name and system
     * name match this glyph's. Objects.equals lets two null names count as equal.
     */
    @Override
    public void setLineVisible(boolean visible){
        
        this.lineVisible=visible;
        
        List  glyphVector = getViewport().getGlyphVector();
        
        for(Object object:glyphVector) {
            
            if(!(object instanceof BandFlowGlyph))
                continue;
            
             BandFlowPlotObject bfpo = (BandFlowPlotObject) ((BandFlowGlyph)object).getG2dObject();
             PulseFlowPlotObject g2dObject = (PulseFlowPlotObject) getG2dObject();
             
             
             if(Objects.equals(bfpo.getStateName(), g2dObject.getState().getName())
                && Objects.equals(bfpo.getSystemName(),g2dObject.getStateReference().getSystem().getName())
             ){
                 ((BandFlowGlyph)object).setLineVisible(visible);
             }     
        }
        
        
        super.setLineVisible(visible);
    }
    
    
    /**
     * Each setting is keyed by the current project's name, with these defaults: flow windows YES,
     * flow names YES, automatic flow names NO, recommendations YES.
     */
    public void draw(Graphics g)
    {
        if(!lineVisible)
            return;
        _project = ((PulseFlowPlotObject)getG2dObject()).getProject();
        PulseFlowPlotObject data = (PulseFlowPlotObject)getG2dObject();
        List flowList = data.getFlowList();
        
        State state = ((PulseFlowPlotObject)getG2dObject()).getState();
        // Setting keys come from the global current project, while the recommendation check below
        // uses the project held by the plot object.
        Project p = Project.getCurrentProject();
        String[] projKey ={p.getName()};
        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        String key = PulsinatorProperties.PLOT_FLOW_COMPONENT_WINDOW.format(projKey);
        String plotFlowWindow = properties.getProperty(key, "YES");
        boolean bPlotFlowWindow = "YES".equalsIgnoreCase(plotFlowWindow);
        
        key = PulsinatorProperties.PLOT_FLOW_COMPONENT_NAME.format(projKey);
        String plotFlowName = properties.getProperty(key, "YES");
        boolean bPlotFlowName = "YES".equalsIgnoreCase(plotFlowName);
        
        
        key = PulsinatorProperties.AUTO_PLOT_FLOW_COMPONENT_NAME.format(projKey);
        String autoPlotFlowName = properties.getProperty(key, "NO");
        boolean bAutoPlotFlowName  = "YES".equalsIgnoreCase(autoPlotFlowName);
        
         //Draw the window of each flow. 
        for(int i=0; flowList!=null && i<flowList.size(); i++)
        {
                // Each flow is drawn on its own copy of the Graphics, so the line color and dashed
                // stroke do not leak into later drawing; the finally block disposes the copy even
                // after an exception.
                Flow f = (Flow)flowList.get(i);
                
                Graphics g2 = null;
                try{
                    g2 = g.create();
                    g2.setColor(_line.getLineColor());
                    if(g2 instanceof Graphics2D)
                    {
                        ((Graphics2D)g2).setStroke(_dashStroke);
                    }

                    // The final lambda hands each value back unchanged.
                    PulsinatorDrawUtilities.plotFlowWindow(g2, getViewport(), getScale(), getVisibleRect(), state, f, bPlotFlowWindow, bAutoPlotFlowName, bPlotFlowName, (fd)-> fd);
                }catch(Exception e){
                    //if the copied Graphics fails to execute or add a component to the view port then catch any exceptions thrown. 
                    //this block is to prevent PulseFlowGlyph execution from aborting. Do Not Remove.
                    e.printStackTrace();
                }finally{
                    if(g2 != null)
                        g2.dispose();
                }
        }
        
        
        // Flow windows are drawn even when there is no series data; only the step line needs the x
        // arrays.
        if(data._xarray == null) return;
        if(data._xarray.length == 0) return;
        
        _line.setLineStepStyle("step");
        // If the plot object has no project, this stays null and the YES test fails, so the step
        // line is not drawn.
        String plotRecomendation = null;
        if(_project != null)
        {
            key = PulsinatorProperties.PLOT_FLOW_RECOMMENDATIONS.format(projKey);
            plotRecomendation = properties.getProperty(key, "YES");
        }
        if("YES".equalsIgnoreCase(plotRecomendation))
            _line.drawLine(g, getVisibleRect()); //If this line is not drawn, the Pulse Flows will not render.
    }
    
    /**
     * Returns the same array it was given; plotStateByYear and getBounds route values through
     * here.
     */
    private double[] convertValues(double[] inputValues)
    {
        return inputValues;
    }

    /**
     * Clears the line before refilling it, so a replot replaces the old segments rather than
     * adding to them. Any mode other than "DEFINED_BY_YEAR" is treated as script-defined.
     */
    private void plotState(Graphics g, State st) {
        if(st==null)return;
        StateManager stateManager = (StateManager)st.getPulseManager();
        // Need to be able to replot.
        _line.clearLineData();
        if(stateManager.getStateDefinedBy().equals("DEFINED_BY_YEAR"))
        {
            plotStateByYear(st);
        }
        else
        {
            // Defined by Script
            plotStateByScript(st);
        }
    }
    
    /**
     * Builds the line from the first series only. It starts from the state's active times, adds
     * every day covered by a qualifying flow window in each script year, then splits the sorted
     * times into segments wherever there is a gap of more than one day.
     */
    private void plotStateByScript(State st) {
        _line.clearLineData(); 

        PulseFlowPlotObject data = (PulseFlowPlotObject)getG2dObject();
        
        if(data._xarray == null) return;
        if(data._xarray.length == 0) return;
        
        DoubleVector baseXData = new DoubleVector();
        DoubleVector baseYData = new DoubleVector();
        
        StateReference sr = ((PulseFlowPlotObject)_g2dObject).getStateReference();
        List<Flow> flowList = sr.getFlowList();

        // flow window
        int[] activeYears = st.getScriptYears();
        
        // Sorts the returned array in place, so years are handled in ascending order.
        if(activeYears != null)
            Arrays.sort(activeYears);
        
        // Works on a copy, so days inserted for earlier flows never affect the membership tests
        // below, which check only the state's own times. Those binary searches expect the state's
        // times to be sorted.
        int origActiveTimes[] = st.getTimes();
        int[] activeTimes = new int[origActiveTimes.length];
        System.arraycopy(origActiveTimes, 0, activeTimes, 0, origActiveTimes.length);
        
        int index = 0;
        
        double[] times = data._xarray[0];
        double[] values = data._yarray[0];
        
        // look to see if any time windows are within active times
        for(int i=0; flowList!=null && i<flowList.size(); i++)
        {
            Flow f = (Flow)flowList.get(i);
            // check all active years for flow wind
            for(int z=0; activeYears != null && z<activeYears.length; z++)
            {
                //ignore the year if one of flow's start or end times is null or empty
                String sTime = f.getStartTime();
                String eTime = f.getEndTime();
                // A flow with a missing start or end is skipped; the check sits inside the year
                // loop, so it runs again for each year.
                if(sTime == null || sTime.isEmpty() || eTime == null || eTime.isEmpty())
                    continue;
                
                // The start is 0000 on the start day and the end is 2400 on the end day, so the
                // window covers whole days.
                HecTime fStartTime = new HecTime(f.getStartTime() + activeYears[z], "0000");
                HecTime fEndTime = new HecTime(f.getEndTime() + Integer.toString(activeYears[z]), "2400");
                
                // A window that wraps past the year end ends in the next year. Example: start
                // 01Dec and end 15Jan with year 2000 gives an end of 15Jan2000, which is before
                // the start, so the end becomes 15Jan2001.
                if(fStartTime.value() > fEndTime.value())
                {
                    fEndTime = new HecTime(f.getEndTime() + Integer.toString(activeYears[z]+1), "2400");
                }

                HecTime fStartTime2400 = new HecTime();
                index = -1;
                fStartTime2400.set(f.getStartTime() + activeYears[z], "2400");
                // only fill in the flow window when its first day is an active time
                if(Arrays.binarySearch(origActiveTimes,  fStartTime2400.value()) >= 0  ) {
                        if( (index = Arrays.binarySearch(origActiveTimes,  fStartTime.value())) < 0 
                           || (index = Arrays.binarySearch(origActiveTimes, fStartTime.value() + 1440)) >= 0 ) {
                            //go through the times
                            for(int zz = fStartTime.value(); zz <= fEndTime.value(); zz += 1440)
                            {
                                // A negative binarySearch result encodes -(insertion point) - 1.
                                // Example: activeTimes [100, 300] and zz 200 give -2, so the
                                // insertion index is 1 and the result is [100, 200, 300].
                                if((index = Arrays.binarySearch(activeTimes, zz) ) < 0 )
                                {
                                    index = ((-1) * index) - 1;
                                    activeTimes = PulsinatorConstants.insertValue(activeTimes, index, zz);
                                }
                            }
                        }
                }
            }
        }
        
        // No active times and no window days means nothing is plotted.
        if(activeTimes.length == 0)
        {
            return;
        }
        
        index = Arrays.binarySearch(times, activeTimes[0]);
        double lastTime = activeTimes[0];
        
        // The first point gets a partner one day earlier with the same value, so the step shows
        // that value across the whole day ending at the first time. A first time with no matching
        // data time gets no point here.
        if(index >= 0){
            // add to line begin and end for day back and forward
            baseXData.add(activeTimes[0]-1440);
            baseYData.add(values[index]);
            baseXData.add(activeTimes[0]);
            baseYData.add(values[index]);
        }
        
        for(int i=1; i<activeTimes.length; i++)
        {
            // check to see if greater than one day since last time. 
            // if it is then add last times so processed. 
            if((activeTimes[i]-lastTime) > 1440)
            {
                _line.addLineSegment(baseXData.toArray(), baseYData.toArray(), baseXData.size());
                
                baseXData.clear();
                baseYData.clear();
            }
            
            index = Arrays.binarySearch(times, activeTimes[i]);
            if(index >= 0)
            {
                // A new segment, after a flush or after a missing first match, also gets a leading
                // point one day earlier.
                if(baseXData.size() == 0)
                {
                    baseXData.add(activeTimes[i]-1440);
                    baseYData.add(values[index]);
                }
                
                baseXData.add(activeTimes[i]);
                baseYData.add(values[index]);
            }
            // Advances even when the time has no data, so a missing day counts toward the gap that
            // splits segments.
            lastTime  = activeTimes[i];
        }
        
        
            // Flushes whatever the loop collected after its last gap.
            _line.addLineSegment(baseXData.toArray(), baseYData.toArray(), baseXData.size());
            
            
            baseXData.clear();
            baseYData.clear();
        
    }
    
    /**
     * Adds one segment per year, taking the i-th x/y series. Years past the end of the x arrays,
     * or any year when there are none, are skipped. The line is not cleared here, because
     * plotState already cleared it.
     */
    private void plotStateByYear(State st) {
        int years[] = st.getYears();
        if(years == null) return;
        
        PulseFlowPlotObject data = (PulseFlowPlotObject)getG2dObject();
        for(int i=0; i<years.length; i++)
        {
            if(data._xarray == null) continue;
            if(i >= data._xarray.length) continue;
            double[] xdata = data._xarray[i];
            double[] ydata = convertValues(data._yarray[i]);
            _line.addLineSegment(xdata, ydata, xdata.length);
        }
        
        _line.setLineStepStyle("step");
        _line.setClipLineToBounds(true);
    }

    //------------------------------------------------------ drawLegendPict( )
    /**
     * Draws a picture representing the curve in the legend.
     */
    public void drawLegendPict(Graphics g, int curveIndex, Dimension dim)
    {
        super.drawLegendPict(g, curveIndex, dim);
    }

    /**
     * Recomputed on each call from the plot object's bounds, and null when there is no object or
     * no bounds. The north edge is then raised by the font height plus descent; for example, a
     * height of 15 and a descent of 4 add 19.
     */
    public WorldRect getBounds()
    {
        _bounds = null;
        WorldRect tempBounds = null;
        if(_g2dObject != null)
        {
            if((tempBounds = _g2dObject.getBounds()) != null)
            {
                _bounds = new WorldRect();
                _bounds.init(tempBounds);
                
                double[] values = {_bounds.s, _bounds.n};
                values = convertValues(values);
                
                _bounds.s = values[0];
                _bounds.n = values[1];
            }
        }

        if (_bounds != null)
        {
            // Used only to read font metrics and disposed right away; if the viewport has no
            // Graphics, no margin is added.
            Graphics g = getViewport().getGraphics();

            FontMetrics fm = null;
            if (g != null)
            {
                fm = g.getFontMetrics();
                g.dispose();
            }

            int fontHeight = 0;
            if (fm != null)
            {
                fontHeight = fm.getHeight() + fm.getDescent();
            }
            _bounds.n += fontHeight;
        }
        return _bounds;
    }
    
    public boolean objectPopupMenu(LocalPt pt, int modifiers)
    {
        return super.objectPopupMenu(pt, modifiers);
    }
    
    /**
     * Shows a tooltip only when the mouse is on the line. The nearest point's x is shown as a
     * HecTime date and time, and its y is rounded to two places.
     */
    public String getToolTipText(MouseEvent e)
    {
        if( e == null )
        {
            return null;
        }

        LocalPt pt = new LocalPt( e.getX(), e.getY() );
        G2dObject obj = getG2dObject();
        if( _line.contains( pt ) )
        {
            WorldPt wp = new WorldPt();
            double distance = _line.getNearestLocation( pt, wp );
            // NEGATIVE_INFINITY means no nearest location was found.
            if( distance != Double.NEGATIVE_INFINITY )
            {                     
                HecTime hTime = new HecTime();
                hTime.set((int)wp.e);
                String xvalstr = hTime.dateAndTime();
 
                double yVal;
                try{
                    // No unit conversion is done when the object has no y parameter or either unit
                    // system is 0. If the conversion throws, the raw value is shown instead.
                    if(obj.getYParameterId() == -1 || obj.getUnitSystem() == 0 ||  this._scale.getDisplayUnitSystem() == 0)
                        yVal = wp.n;
                    else
                        yVal = this._scale.covertUnitSystems(obj.getUnitSystem(), this._scale.getDisplayUnitSystem(), 
                            obj.getYParameterId(), wp.n); 
                    return "<html>"+obj.getName() + "<br>[" + xvalstr + ", " + RMAIO.setPrecision2(yVal, 2)+"]"+"</html>";
                }catch (Exception exp){
                    return "<html>"+obj.getName() + "<br>[" + xvalstr + ", " + RMAIO.setPrecision2(wp.n, 2)+"]"+"</html>";
                }
            }
        }

        return null;
    }

    /**
     * When the line properties dialog is accepted, stores the line's current properties on the
     * state.
     */
    class PropertiesOKListener implements ActionListener
    {
        public PropertiesOKListener()
        {
        }

        public void actionPerformed(ActionEvent e)
        {
            G2dLineProperties properties = _line.getProperties();
            PulseFlowPlotObject pobj = (PulseFlowPlotObject)getG2dObject();
            State state = pobj.getState();
            state.setLineProperties(properties);
        }  
    }

    /**
     * Step line type used by this glyph. It adds the state-saving OK listener, replaces the popup
     * menu and exposes its properties for direct get and set.
     */
    protected class PulsinatorLine extends  G2dLine
    {
        /**
         * Set by showPopup and read by the Add Callout action, so the callout goes where the menu
         * was opened.
         */
        LocalPt _clickPoint;
        
        public PulsinatorLine()
        {
            super();
        }

        public PulsinatorLine(G2dLineProperties prop)
        {
            super(prop);
        }
        
        /**
         * Adds the state-saving listener to the list returned by the superclass.
         */
        protected List getOKListeners()
        {
            List l = super.getOKListeners();
            l.add(new PropertiesOKListener());
            return l;
        }
        
        public G2dLineProperties getProperties() 
        { 
            return _properties; 
        }
        
        public void setProperties(G2dLineProperties prop)
        {
            _properties = prop;
        }
        
        public void showPopup(Component c, int x, int y)
        {
            _clickPoint = new LocalPt(x, y);
            super.showPopup(c, x, y);
        }
        
        /**
         * Menu labels such as Hide/Show are fixed when the menu is built, reflecting the state at
         * that time. Edit Properties reaches this line's own actionPerformed under the name
         * EDIT_PROPERTIES.
         */
        protected void createPopupMenu()
        {
            _popupMenu  = new JPopupMenu("Line Properties");
            _nameMenuItem = new RmaJMenuLabel("Line Properties");
            Font f = _nameMenuItem.getFont();
            f = new Font(f.getName(), Font.ITALIC, f.getSize());
            _nameMenuItem.setFont(f);
            _popupMenu.add(_nameMenuItem);
            _popupMenu.addSeparator();
            
            JMenuItem jm = new JMenuItem("Edit Properties");
            jm.setName("EDIT_PROPERTIES");
            jm.addActionListener(this);
            _popupMenu.add(jm);
            _popupMenu.addSeparator();

            // check to see if the parent window is a g2d dialog
            // if so, then there isn't the same ability to edit
            
            Window windowForComponent = SwingUtilities.windowForComponent(PulseFlowGlyph.this.getViewport().getG2dPanel());
            // Hide, Show and Remove Curve are offered only when the panel sits in a G2dDialog; the
            // callout items are always added.
            if(windowForComponent instanceof G2dDialog)
            {
                jm = new JMenuItem(isVisible() ? "Hide Curve" : "Show Curve");
                jm.addActionListener(e -> { 
                    // Goes through the glyph's setLineVisible, so matching band glyphs toggle as
                    // well.
                    PulseFlowGlyph.this.setLineVisible(!isVisible());
                    PulseFlowGlyph.this.getViewport().setDirty();
                    SwingUtilities.windowForComponent(PulseFlowGlyph.this.getViewport()).repaint();
                    });
                _popupMenu.add(jm);
                
                jm = new JMenuItem("Remove Curve");
                jm.addActionListener(e ->{
                    PulseFlowGlyph.this.getViewport().getG2dPanel().removeGlyph(PulseFlowGlyph.this);
                    Window w = SwingUtilities.windowForComponent(PulseFlowGlyph.this.getViewport());
                    if(w != null)
                        w.repaint();
                });
                _popupMenu.add(jm);
                _popupMenu.addSeparator();
            }
            
            jm = new JMenuItem("Add Callout");
            jm.addActionListener(e -> addCallout(_clickPoint));
            _popupMenu.add(jm);
            jm = new JMenuItem(isCalloutsVisible() ? "Hide Callouts" : "Show Callouts");
            jm.addActionListener(e -> {
                setCalloutsVisible(!isCalloutsVisible());
                PulseFlowGlyph.this.getViewport().setDirty();
                SwingUtilities.windowForComponent(PulseFlowGlyph.this.getViewport()).repaint();
            });
            _popupMenu.add(jm);
            jm = new JMenuItem("Clear Callouts");
            jm.addActionListener(e -> { 
                clearCallouts();
                PulseFlowGlyph.this.getViewport().setDirty();
                SwingUtilities.windowForComponent(PulseFlowGlyph.this.getViewport()).repaint();
            });
            _popupMenu.add(jm);
        }
        
        /**
         * Scales each segment to local ints and expands it into step vertices, with one extra
         * point of one step interval at the open end. Each segment becomes a JTS Point or
         * LineString, and buildGeometry merges them: one part stays as it is, and several become a
         * multi-geometry or collection.
         */
        protected Geometry toLocalGeometry(){
            
            int linesegments = this.getNumLineSegments();
            List<Geometry> geometryList = new ArrayList<>();
            GeometryFactory gf = new GeometryFactory();
            for(int z = 0; z < linesegments; z++)
            {
                double[][] lineSegmentAt = getLineSegmentAt(z);
                double[] xdataD = lineSegmentAt[0];
                double[] ydataD = lineSegmentAt[1];

                int[] xdata = new int[xdataD.length];
                int[] ydata = new int[ydataD.length];

                scale(xdataD, ydataD, xdata, ydata, 0,xdata.length);
                //a step line through n points has 2n - 1 points
                int numPts = xdata.length > 0 ? (xdata.length * 2) -1 : 0;
                int[] tempXData = new int[numPts];
                int[] tempYData = new int[numPts];
                int periodType = getLineStepStyle();                        
                List<Coordinate> coordinateList = new ArrayList<>();
                
                if(xdata.length < 1)
                    continue;
                    
                // Style 0 steps up at each x and holds the new value to the next x. Example: x
                // 10,20,30 and y a,b,c give (10,a) (10,b) (20,b) (20,c) (30,c), and then (10 -
                // step, a) is put in front.
                if(periodType == 0)
                {
                    generateStepLine(xdata, tempXData, 0);
                    generateStepLine(ydata, tempYData, 1);
                    //attach a point one step before the first point to the start of the geometry . 
                    int[] tempEopXData = new int[tempXData.length + 1];
                    int[] tempEopYData = new int[tempXData.length + 1];

                    System.arraycopy(tempXData, 0, tempEopXData, 1, tempXData.length);
                    System.arraycopy(tempYData, 0, tempEopYData, 1, tempYData.length);

                    tempEopXData[0] = tempXData[0] - (int) this.getStepInterval();
                    tempEopYData[0] = tempYData[0]; 

                    tempXData = tempEopXData;
                    tempYData = tempEopYData;
                    
                } else {
                    // Other styles hold each value up to the next x, then step. The same input
                    // gives (10,a) (20,a) (20,b) (30,b) (30,c), and then (30 + step, c) is added
                    // at the end.
                    generateStepLine(xdata, tempXData, 1);
                    generateStepLine(ydata, tempYData, 0);
                    
                    //attach a point one step after the last point to the end of the geometry
                    int[] tempEopXData = new int[tempXData.length + 1];
                    int[] tempEopYData = new int[tempXData.length + 1];
                    System.arraycopy(tempXData, 0, tempEopXData, 0, tempXData.length);
                    System.arraycopy(tempYData, 0, tempEopYData, 0, tempYData.length);

                    tempEopXData[tempEopXData.length-1] = tempXData[tempXData.length-1] + (int)this.getStepInterval();
                    tempEopYData[tempEopXData.length-1] = tempYData[tempYData.length-1];

                    tempXData = tempEopXData;
                    tempYData = tempEopYData;
                }
                
                for(int zz = 0; zz < tempXData.length; zz++) {
                    coordinateList.add(new Coordinate(tempXData[zz],tempYData[zz]));
                }//end for loop for adding coordinates from the step Geometry 
                
               //for each line segment that has at least 1 coordinate add it to the geometry list
                if(!coordinateList.isEmpty()){
                    Geometry o;
                    // A single coordinate becomes a Point, because a LineString needs at least
                    // two.
                    if(coordinateList.size() == 1)
                        o = gf.createPoint(coordinateList.get(0)); 
                    else
                        o = gf.createLineString(coordinateList.toArray(new Coordinate[0]));
                    
                    geometryList.add(o);    
                }
                
            }//END for each line Segment 
            
            Geometry g = gf.buildGeometry(geometryList);
            return g;
        }//end toLocal Geometry
        
        /**
         * Axis 0 writes each value twice, with the bounds check stopping the repeat after the last
         * one. Any other axis writes each value followed by the next one, and the last value gets
         * no follower. Example: 10,20,30 become 10,10,20,20,30 for axis 0 and 10,20,20,30,30 for
         * axis 1.
         */
        private void generateStepLine(int[] dataArray, int[] outArray, int axis){
                int rows = 0;
                for (int i = 0; i < dataArray.length; i++) {
                    int data = dataArray[i];
                    
                    outArray[rows++] = data;
                    if(axis == 0){ //repeat the current value
                        if(rows < outArray.length){
                            outArray[rows++] = data;
                        } 
                    }else{//take the next value
                        //don't add the point if it's the last and it does not have a next point I.E. last row
                        if(rows < outArray.length && (i + 1 < dataArray.length)){
                            outArray[rows++] = dataArray[i+1];
                        } 
                    }
                }//end for data 
            
        }//end generate step Line
    }
    
}
