package hec.rpt.client.action;

import hec.gfx2d.Viewport;
import hec.rpt.client.ThumbnailPlot;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;

/**
 * Base action for plots in the application's thumbnail plot.
 * Use clearThumbnailPlot to clear a plot's viewport.
 * 
 *
 */
public class ThumbPlotAction extends AbstractAction {

	ThumbnailPlot _plot = null;
	
	public ThumbPlotAction(ThumbnailPlot plot) {
		_plot = plot;
	}
	
	public void setPlotPanel(ThumbnailPlot panel){
		_plot=  panel;
	}
	
	public ThumbnailPlot getPlotPanel(){
		return _plot;
	}
	/**
	 * Clears the thumbnail plot's viewport. This currently removes all glyphs in the viewport
	 */
	public void clearThumbnailPlot(){
		ThumbnailPlot thumbnailPlot = getPlotPanel();
		Viewport[] viewports = thumbnailPlot.getViewports();
		// Only the first viewport is cleared; any other viewports keep their glyphs.
		if ((viewports == null) || (viewports.length == 0)) {
			return;
		}
		
		Vector glyphs = viewports[0].getGlyphVector();
		// The viewport's own glyph vector is emptied in place.
		glyphs.removeAllElements();
	}
	
	/**
	 * Intentionally does nothing.
	 */
	public void actionPerformed(ActionEvent e) {
		
		
	}

	
}
