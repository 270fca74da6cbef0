/*
 * A thumbnail plot panel whose viewports show a right-click menu for editing properties, editing
 * markers, opening the plot in a new window and, when multi-year scrolling is on, stepping "+1" or
 * "-1" year. The year steps move a shared index into the current state's year array. Each
 * viewport's multi-year series then get consecutive years starting at that index, and are
 * recoloured by that same position. Each viewport is frozen while it is updated, so its
 * resetDataLimits does nothing during the change. The whole panel is hidden during a step and then
 * shown and repainted.
 */
package hec.rpt.client;

import hec.geometry.Axis;
import hec.geometry.LocalPt;
import hec.geometry.Scale;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.Viewport;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;

import rma.util.RMAIO;

public class ThumbnailPlot extends BaseRptPlot {


	/**
	 * When false, the thumbnail menu stops after "Open in New Window" and the "+1"/"-1" items are
	 * not added.
	 */
	boolean _plotScrollingMultiYear = false;
	State _state = null;
	/**
	 * Index into the state's year array of the year given to the first multi-year series in each
	 * viewport; setPlotScrollingMultiYear resets it to 0.
	 */
	int _scrollingIndex = 0;

	@Override
	public void showPopupPlot() {
		// Popup events are enabled just for the super call so the new window opens even when this
		// plot ignores them; the earlier setting is then put back.
		boolean b = ignorePopupPlotEvent();
		setIgnorePopupPlotEvents(false);
	    super.showPopupPlot();
		setIgnorePopupPlotEvents(b);
	}

    @Override
    public void addPlotObject(G2dObject obj)
    {
        super.addPlotObject(obj);
    }
    
    /**
     * Needs at least one viewport, since it takes element 0 of getViewports().
     */
    protected void addThumbnailMenuItems(Container parent) {
		addThumbnailMenuItems(parent, this.getViewports()[0]);
	}
	
	protected void addThumbnailMenuItems(Container parent, final Viewport viewport) {
		JMenuItem popupAction;

		// With a null viewport the "Edit Properties" item is left out, but the other items are
		// still added.
		if(viewport != null) {
			JMenuItem propertiesMenuItem = new JMenuItem("Edit Properties");
			parent.add(propertiesMenuItem);
			final Viewport final_viewport = viewport;
			propertiesMenuItem.addActionListener(e->{final_viewport.editProperties();});
		}
		JMenuItem editMarkersMenuItem = new JMenuItem("Add/Edit Markers");
		parent.add(editMarkersMenuItem);
		editMarkersMenuItem.addActionListener(e->editMarkers());
		popupAction = new JMenuItem("Open in New Window");
		popupAction.addActionListener(e -> showPopupPlot());
		parent.add(popupAction);

		if(!_plotScrollingMultiYear) {
			return;
		}
		popupAction = new JMenuItem("+1");
		popupAction.addActionListener(e -> nextYearAction());
		parent.add(popupAction);

		popupAction = new JMenuItem("-1");
		popupAction.addActionListener(e -> previousYearAction());
		parent.add(popupAction);
	}

	private void postNoStateForMarkersError() {
		String message = "Please define states before adding markers.";
		RMAIO.postWarning(PulsinatorFrame.getFrame(), message, "Message");
	}
	
	/**
	 * Markers need a current project whose state manager has at least one state; otherwise a
	 * warning is posted and no dialog opens.
	 */
	private void editMarkers() {
		Project p = Project.getCurrentProject();
		if( p == null) {
			postNoStateForMarkersError();
			return;
		}
		StateManager stateManager = p.getStateManager();
		List stateList = stateManager.getStates();
		if( stateList == null || stateList.isEmpty() ) {
			postNoStateForMarkersError();
			return;
		}


		ThumbnailAxisMarkerDialog dialog = new ThumbnailAxisMarkerDialog(PulsinatorFrame.getFrame());
		// pack runs first so getPreferredSize returns a laid-out height; the width is then fixed
		// at 450.
		dialog.pack();
		Dimension d = dialog.getPreferredSize();
		d.width = 450;
		dialog.setSize( d );
		dialog.setLocationRelativeTo(this);
		dialog.fillForm();
		dialog.setVisible(true);
	}

	public void setState(State st) {
		_state = st;
	}
	public void setPlotScrollingMultiYear(boolean b) {
		_scrollingIndex = 0;
		_plotScrollingMultiYear = b;
	}

	private void previousYearAction() {
		// The finally block makes the panel visible again and repaints it even after an early
		// return.
		setVisible(false);
		try {
			if(_state == null) {
				return;
			}
			if(_scrollingIndex == 0) {
				return;
			}
			Viewport[] views =  this.getViewports();
			// Each viewport starts from the same index, so decrements do not add up across
			// viewports. Math.min keeps the lowest result; for example, start 3, one viewport goes
			// to 2, another with no multi-year series stays at 3, giving 2.
			int start = _scrollingIndex;
			int newIndex = start;
			for (int i = 0; i < views.length; i++) {
				_scrollingIndex = start;
				previousYearForViewport(views[i]);
				newIndex = Math.min(newIndex, _scrollingIndex);
			}
			_scrollingIndex = newIndex;
		} finally {
			setVisible(true);
			repaint();
		}
	}

	private void previousYearForViewport( Viewport view )
	{
		ThumbnailViewport thumb = null;
		if( view instanceof ThumbnailViewport ) {
			thumb = (ThumbnailViewport)view;
			thumb.freeze(true);
		}
		try{
			if(_scrollingIndex == 0) {
				return;
			}
			int[] years = _state.getYears();
			if(years == null || years.length ==0) {
				return;
			}
			List multiYearList = new ArrayList();
			Vector glyphs = view.getGlyphVector();
			List multiYearGlyphList = new ArrayList();
			for (int i = 0; i < glyphs.size(); i++) {
				G2dGlyph glyph = (G2dGlyph) glyphs.get(i);
				Object obj = glyph.getG2dObject();
				if(obj instanceof MultiYearTimeSeries)
				{
					multiYearList.add(obj);
					multiYearGlyphList.add(glyph);
				}
			}
			int numObjects = multiYearList.size();
			if( numObjects == 0 ) {
				return;
			}
			// Example: ten years, three series, index 2 becomes 1; the series get years[1],
			// years[2] and years[3] and colours 1, 2 and 3.
			_scrollingIndex--;
			if(_scrollingIndex < 0){
				_scrollingIndex = 0;
				return;
			}
			// The run of numObjects consecutive years from the new index must fit inside the
			// array.
			if(_scrollingIndex + (numObjects-1) >= years.length) {
				return;
			}

			for (int i = 0; i < numObjects; i++) {
				int year = years[i+_scrollingIndex];
				MultiYearTimeSeries ts = (MultiYearTimeSeries)multiYearList.get(i);
				ts.setWaterYear(year);
				G2dGlyph glyph = (G2dGlyph)multiYearGlyphList.get(i);
				G2dLineProperties prop = glyph.getLine().getProperties();
				prop.setLineColor(MultiYearTraceColors.getColor(i+_scrollingIndex));
				glyph.getLine().setProperties(prop);
			}
			view.setDirty();
			System.out.println("DECREMENT - "  + years[_scrollingIndex]);
		} finally {
			if( thumb != null ) {
				thumb.freeze(false);
			}
		}
	}

	private void nextYearAction() {
		setVisible(false);
		try {
			if(_state == null) {
				return;
			}
			Viewport[] views =  this.getViewports();
			// Same per-viewport reset as the previous-year action, but Math.max keeps the highest
			// index any viewport reached.
			int start = _scrollingIndex;
			int newIndex = start;
			for (int i = 0; i < views.length; i++) {
				_scrollingIndex = start;
				nextYearForViewport(views[i]);
				newIndex = Math.max(newIndex, _scrollingIndex);
			}
			_scrollingIndex = newIndex;
		} finally {
			setVisible(true);
			repaint();
		}
	}

	private void nextYearForViewport( Viewport view )
	{
		ThumbnailViewport thumb = null;
		if( view instanceof ThumbnailViewport ) {
			thumb = (ThumbnailViewport)view;
			thumb.freeze(true);
		}
		try{
			int[] years = _state.getYears();
			if(years == null || years.length ==0) {
				return;
			}
			if(_scrollingIndex >= years.length) {
				return;
			}
			List multiYearList = new ArrayList();
			Vector glyphs = view.getGlyphVector();
			List multiYearGlyphList = new ArrayList();
			for (int i = 0; i < glyphs.size(); i++) {
				G2dGlyph glyph = (G2dGlyph) glyphs.get(i);
				Object obj = glyph.getG2dObject();
				if(obj instanceof MultiYearTimeSeries)
				{
					multiYearList.add(obj);
					multiYearGlyphList.add(glyph);
				}
			}
			int numObjects = multiYearList.size();
			if( numObjects == 0 ) {
				return;
			}
			// Example: five years, three series, index 2 becomes 3; 3 + 2 = 5 is not below 5, so
			// the step is undone and the series keep years[2] to years[4].
			_scrollingIndex++;
			if(_scrollingIndex >= years.length){
				_scrollingIndex--;
				return;
			}
			if(_scrollingIndex + (numObjects-1) >= years.length) {
				_scrollingIndex--;
				return;
			}

			for (int i = 0; i < numObjects; i++) {
				int year = years[i+_scrollingIndex];
				MultiYearTimeSeries ts = (MultiYearTimeSeries)multiYearList.get(i);
				ts.setWaterYear(year);
				G2dGlyph glyph = (G2dGlyph)multiYearGlyphList.get(i);
				G2dLineProperties prop = glyph.getLine().getProperties();
				prop.setLineColor(MultiYearTraceColors.getColor(i+_scrollingIndex));
				glyph.getLine().setProperties(prop);
			}
			System.out.println("INCREMENT- " + years[_scrollingIndex]);
			view.setDirty();
		} finally {
			if( thumb != null ) {
				thumb.freeze(false);
			}
		}
	}
	
	/**
	 * Every viewport this plot creates is a ThumbnailViewport that uses the panel's own transfer
	 * handler.
	 */
	protected Viewport createViewport() {
		Viewport v = new ThumbnailViewport(this);
		v.setTransferHandler(getTransferHandler());
		return v;
	}

	/**
	 * Viewport that paints inside a clip, shows the plot's thumbnail menu and can be frozen
	 * against data-limit resets.
	 */
	private class ThumbnailViewport extends Viewport {
		public ThumbnailViewport(){
			super();
		}
		public ThumbnailViewport(G2dPanel p) {
            super(p);
        }
        @Override
        public void paintGfx2(Graphics g){
			// Drawing uses a copy of the Graphics, so the clip set here stays off the caller's
			// context; the copy is disposed after painting.
			Graphics2D g2d = ( Graphics2D )g.create();
			if( getWidth() > 0 && getHeight() > 0 ){
				// The clip stops one pixel short of the right and bottom edges, and it is skipped
				// when the viewport has zero width or height.
				g2d.setClip( 0, 0, getWidth()-1, getHeight()-1 );
			}
			super.paintGfx2( g2d );
			g2d.dispose();
        }
        public void createPopupMenu() {
            //no standard plot popup menu is needed
        }
        @Override
        public boolean objectPopupMenu(LocalPt pt, int modifiers) {
    		// The base menu is replaced by the plot's thumbnail menu before the base class handles
    		// the click.
    		_popupMenu = ThumbnailPlot.this.createThumbnailPopupMenu();
        	return super.objectPopupMenu(pt,modifiers);
        }
        /**
         * Set by the plot's year-step methods around each update and cleared in their finally
         * blocks.
         */
        private boolean mFreeze = false;
        public void freeze(boolean bFreeze) {
        	mFreeze = bFreeze;
        }
        @Override
        public void zoomByFactor( double factor ){

        	Axis x1 = this.getAxis("X1");
			double xmax = x1.getActMax();
			double xmin = x1.getActMin();
			Axis y1 = this.getAxis("Y1");
			Axis x2 = this.getAxis("X2");
			Axis y2 = this.getAxis("Y2");
        	super.zoomByFactor( factor );
        	xmax = x1.getActMax();
        	xmin = x1.getActMin();
        }

        public void resetDataLimits( Scale scl){
        	// While frozen the call is ignored; otherwise it forwards to the two-argument overload
        	// with false.
        	if( !mFreeze) {
        		resetDataLimits( scl, false );
        	}
        }
    }
}
