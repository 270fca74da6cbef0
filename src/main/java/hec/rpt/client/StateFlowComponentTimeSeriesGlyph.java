/*
 * Draws a state's flow-component time series on a plot viewport. draw first paints a flow window
 * for each flow of the series' state reference, then draws the underlying line if the
 * recommendations setting allows it. Per-project settings, read again on every draw, decide which
 * parts of each window appear. The nested line class supplies a popup menu that shows or hides the
 * curve, removes the glyph and manages callouts at the clicked point. setLineVisible keeps
 * matching band-flow glyphs in step with this glyph, and getBounds stretches the vertical extent
 * so each flow's range and a label's height fit.
 */
package hec.rpt.client;

import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.geometry.WorldRect;
import hec.gfx2d.G2dLine;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import rma.swing.RmaJMenuLabel;

public class StateFlowComponentTimeSeriesGlyph extends PulsinatorTimeSeriesGlyph
{

	/**
	 * Constructs a new StateFlowComponentTimeSeriesGlyph instance.
	 * @param scl The Scale
	 */
	public StateFlowComponentTimeSeriesGlyph(Viewport view, StateFlowComponentTimeSeries map,
			Scale scl)
	{
		super( view,map, scl );
	}

	//////////////////////////////////////////////////////////
	//// Inner Classes

	protected class StateFlowCompG2dLine extends PulsinatorLine
	{

                /**
                 * Position saved by showPopup so that the Add Callout action, which runs only
                 * after the user picks it, knows where the click was; it is null until the first
                 * popup is shown.
                 */
                LocalPt _clickPoint;
                public StateFlowCompG2dLine()
                {
                        super();
                }

                public void showPopup(Component c, int x, int y) {
                    // Saved before the superclass handles the popup, because the menu actions read
                    // this field later.
                    _clickPoint = new LocalPt(x,y);
                    super.showPopup(c,x,y);
                }
                
                
		/**
		 * The labels of the two toggle items are chosen from the current curve and callout
		 * visibility when the menu is built, and they do not change afterwards.
		 */
		protected void createPopupMenu()
		{
			_popupMenu = new JPopupMenu( "Line Properties" );

			_nameMenuItem = new RmaJMenuLabel( "Line Properties" );
			Font f = _nameMenuItem.getFont();
			f = new Font( f.getName(), Font.ITALIC, f.getSize() );
			_nameMenuItem.setFont( f );
			_popupMenu.add( _nameMenuItem );

			_popupMenu.addSeparator();

			JMenuItem jm;
			// The key is stored as the item's component name, and the line itself is registered as
			// this item's action listener.
			String key = "EDIT_PROPERTIES";
			jm = new JMenuItem( "Edit Properties" );
			jm.setName( key );
			jm.addActionListener( this );
			_popupMenu.add( jm );

			_popupMenu.addSeparator();

                        String label = isVisible() ? "Hide Curve" : "Show Curve";
			jm = new JMenuItem( label );

			// Toggles through the outer glyph rather than the line alone, so matching band-flow
			// glyphs follow; the viewport is then marked dirty and its window repainted to show
			// the change.
			jm.addActionListener( (e) ->{ 
					StateFlowComponentTimeSeriesGlyph.this.setLineVisible( !isVisible() );
					StateFlowComponentTimeSeriesGlyph.this.getViewport().setDirty();
					java.awt.Window w = SwingUtilities.windowForComponent( StateFlowComponentTimeSeriesGlyph.this.getViewport() );w.repaint();
                        });
			_popupMenu.add( jm );

			jm = new JMenuItem( "Remove Curve" );

			jm.addActionListener((e) -> {
					// Removes the whole glyph from the panel; the repaint is skipped when the
					// viewport is not inside a window.
					StateFlowComponentTimeSeriesGlyph.this.getViewport().getG2dPanel().removeGlyph( StateFlowComponentTimeSeriesGlyph.this );
					Window w = SwingUtilities.windowForComponent( StateFlowComponentTimeSeriesGlyph.this.getViewport() );
					if ( w != null )
					{
						w.repaint();
					}
			});
                        _popupMenu.add(jm);
                        
                        // Callout menu items
                        _popupMenu.addSeparator();                        
                        jm = new JMenuItem("Add Callout");
                        // Uses the point that showPopup saved, in local coordinates.
                        jm.addActionListener( (e) -> { addCallout(_clickPoint); });
                        _popupMenu.add(jm);
                        label = isCalloutsVisible() ? "Hide Callouts" : "Show Callouts";
                        jm = new JMenuItem(label);
                        // As with the curve toggle, the viewport is marked dirty and its window
                        // repainted after the change.
                        jm.addActionListener((e)->{ setCalloutsVisible(!isCalloutsVisible()); StateFlowComponentTimeSeriesGlyph.this.getViewport().setDirty(); SwingUtilities.windowForComponent(StateFlowComponentTimeSeriesGlyph.this.getViewport()).repaint();});
                        _popupMenu.add(jm);
                        jm = new JMenuItem("Clear Callouts");
                        jm.addActionListener((e)->{ clearCallouts(); StateFlowComponentTimeSeriesGlyph.this.getViewport().setDirty(); SwingUtilities.windowForComponent(StateFlowComponentTimeSeriesGlyph.this.getViewport()).repaint();});
                        _popupMenu.add(jm);
                        
		}

	}

	/**
	 * Factory hook that makes this glyph's line the subclass with the callout-aware popup menu.
	 */
	protected G2dLine createG2dLine()
	{
		return new StateFlowCompG2dLine();
	}

        
        /**
         * Checked first in draw; while false, neither the flow windows nor the line are painted.
         */
        boolean lineVisible = true;
        /**
         * Applies the flag to each band-flow glyph in the same viewport whose plot object has the
         * same state name and system name (Objects.equals, so two nulls match), then passes it to
         * the superclass.
         */
        public void setLineVisible(boolean visible) 
        {
            lineVisible = visible;
            Vector glyphVector = getViewport().getGlyphVector();
            for(Object object : glyphVector)
            {
                if(!(object instanceof BandFlowGlyph))
                    continue;
                // Assumes that every band-flow glyph wraps a BandFlowPlotObject; any other object
                // would throw a ClassCastException here.
                BandFlowPlotObject bfpo = (BandFlowPlotObject)(((BandFlowGlyph)object).getG2dObject());
                StateFlowComponentTimeSeries g2dObject = (StateFlowComponentTimeSeries) getG2dObject();
                if(Objects.equals(bfpo.getStateName(), g2dObject.getState().getName())
                        && Objects.equals(bfpo.getSystemName(), g2dObject.getSystemName()))
                {
                   ((BandFlowGlyph)object).setLineVisible(visible); 
                }
            }
            super.setLineVisible(visible); 
        }
        
	///////////////////////////////////
	/// Override Methods

        public void draw(Graphics g)
        {
            if(!lineVisible)
                return;
            Project p = Project.getCurrentProject();
            // Each property key is a pattern filled with the current project's name, so these
            // settings are stored per project.
            String[] projKey  =  {p.getName()};
            PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();

            String key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_COMPONENT_WINDOW.format(projKey);
            // A missing setting defaults to YES, except automatic naming, which defaults to NO;
            // any value other than YES, ignoring case, counts as off.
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

            
            StateFlowComponentTimeSeries g2dObject = (StateFlowComponentTimeSeries) getG2dObject();
            StateReference sr = g2dObject.getStateReference();
            State state = sr.getState();
            List<Flow> flowList = sr.getFlowList();

            // One-element year array passed to the flow-window plot. The water year start is moved
            // into 1901 and its end into 1902; if their HecTime values differ by more than 525600,
            // the year used is 1901 instead of 1902.
            int[] stateYears = {1902};
            HecTime waterYearStart = PulsinatorConstants.setYear(p.getWaterYearStart(), 1901);
            HecTime waterYearEnd = PulsinatorConstants.setYear(p.getWaterYearEnd(), 1902);
            if ((waterYearEnd.value() - waterYearStart.value()) > 525600) {
                stateYears[0] = 1901;
            }

            // A null flow list draws no windows.
            for (int i = 0; flowList != null && i < flowList.size(); i++) {
                Flow f   = flowList.get(i);
                
                try
                {
                    // Each flow gets its own Graphics copy, so color and stroke changes do not
                    // leak into later flows or the line; dispose in finally frees the copy even
                    // when plotting throws.
                    Graphics g2 = g.create();
                    try
                    {
                        g2.setColor(_line.getLineColor());
                        if(g2 instanceof Graphics2D)
                            ((Graphics2D)g2).setStroke(PulsinatorDrawUtilities.FLOW_WINDOW_STROKE);
                        // The final lambda returns the flow data unchanged.
                        PulsinatorDrawUtilities.plotFlowWindow(g2, getViewport(), getScale(), getVisibleRect(), state, f, stateYears,
                                bPlotFlowWindow, bAutoPlotFlowName, bPlotFlowName, true, fd -> fd);
                    }
                    finally
                    {
                        g2.dispose();
                    }
                }
                catch (Exception e)
                {
                    // A failure on one flow is printed, and the loop moves on to the next flow.
                    e.printStackTrace();
                }
            }
            String plotRecomendation = null;
            // Show recommendations in thumbnails
            key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_RECOMMENDATIONS.format(projKey);
            plotRecomendation = properties.getProperty(key, "YES"); 
            // The line is drawn only when the recommendations setting is on and the series exists
            // and is visible.
            if("YES".equalsIgnoreCase(plotRecomendation))
            {    
                if (g2dObject == null || !g2dObject.isVisible())
                {
                    return;
                }

                Rectangle rect = this.getVisibleRect();

                // The step style is EOP for end-of-period data and BOP otherwise.
                String periodStepStyle = g2dObject.isEndOfPeriodData() ? "EOP"
                        : "BOP";
                _line.setPeriodStepStyle(periodStepStyle);

                _line.drawLine(g, rect);
            }
        }

	/**
	 * Returns null when the superclass has no bounds or when both east and west are zero.
	 * Otherwise it widens the _bounds field and returns that field, not the local bounds.
	 */
	public WorldRect getBounds()
	{
		WorldRect bounds = super.getBounds();
		if(bounds == null)
                    return null;
                if(bounds.e == 0d && bounds.w == 0d)
                    return null;
                StateFlowComponentTimeSeries g2dObject = (StateFlowComponentTimeSeries) getG2dObject();
             
                
                StateReference sr = g2dObject.getStateReference();
                    List<Flow> flowList = sr.getFlowList();

                // Text height is the viewport font's height plus its descent; with no Graphics
                // available it stays 0, so the bounds cover only the flow range.
                Graphics g = getViewport().getGraphics();
                FontMetrics fm = g != null ? g.getFontMetrics() : null;
                int fontHeight = 0;
                if(fm != null) {
                    fontHeight = fm.getHeight() + fm.getDescent();
                }
                if(g != null) {
                    // The Graphics object from getGraphics is disposed once the metrics have been
                    // read.
                    g.dispose();
                }
                for (int i = 0; flowList != null && i < flowList.size(); i++) {
                    Flow f   = flowList.get(i);
                    if(f != null)
                    {
                        // North rises to the largest flow maximum plus the text height; for
                        // example, with a height of 20 and maxima of 300 and 500 it becomes 520,
                        // unless it is already higher.
                        if(_bounds.n == Double.NEGATIVE_INFINITY || _bounds.n < f.getMaximumFlow()+fontHeight) {
                            _bounds.n = f.getMaximumFlow()+fontHeight;
                        }
                        // South drops to the smallest flow minimum; a value of negative infinity
                        // is always replaced.
                        if(_bounds.s == Double.NEGATIVE_INFINITY || _bounds.s > f.getMinimumFlow()) {
                            _bounds.s = f.getMinimumFlow();
                        }
                    }
                }
                return _bounds;
    }
   
}
