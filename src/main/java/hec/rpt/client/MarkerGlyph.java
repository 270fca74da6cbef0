/*
 * Draws the axis markers held by a MarkerPlotObject onto a viewport. draw hands the object's
 * marker container to plotMarkers, which takes one of two paths depending on the state type. Type
 * 0 draws every marker across each active year's full water-year window. Other types split the
 * state's daily times into blocks of consecutive days and clip each marker to the part of each
 * block that falls inside each script water year. The clip on the caller's Graphics is saved first
 * and restored once the drawing is done.
 */
package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.AxisMarkers;
import hec.rpt.model.IMarkerDataContainer;
import hec.rpt.model.Project;
import hec.rpt.model.State;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import rma.util.RMAConst;

public class MarkerGlyph extends BaseMarkerGlyph {
    /**
     * Pulse-flow glyph in the same viewport whose plot object refers to the same State. It is
     * found on the first draw of a non-zero state type and reused afterwards; setData does not
     * clear it.
     */
    PulseFlowGlyph _pulseGlyph = null;

    /**
     * Draws the axis markers of a state.
     *
     * @param view (Viewport) the object, this object belongs to or is
     * viewed by.
     * @param map holds the data
     * @param scl Scales viewport to plot area
     *
     */
    public MarkerGlyph(Viewport view, MarkerPlotObject map, Scale scl) {
        super(view, map, scl);
    }

    /**
     * Draws nothing, so the markers leave no picture in a legend.
     */
    protected void drawLegendPict(Graphics g, G2dLineProperties prop,
            Dimension dim) {
    }

    /**
     * Moves observation from the old plot object to map, so only the current object's changes
     * reach this glyph. map must not be null, because addObserver is called on it.
     */
    public void setData(MarkerPlotObject map) {
        MarkerPlotObject obj = (MarkerPlotObject) getG2dObject();
        if (obj != null) {
            obj.deleteObserver(this);
        }
        _g2dObject = map;
        map.addObserver(this);
    }

    /**
     * Show what goes in tool tip.
     *
     * @return string to display in tool tip for mouse at point, pnt
     */
    @Override
    public String getToolTipText(MouseEvent e) {
        // No tooltip is offered for markers.
        return null;
    }

    /**
     * Anything other than a MarkerPlotObject, including null, draws nothing.
     */
    public void draw(Graphics g) {
        G2dObject gObj = getG2dObject();

        if (!(gObj instanceof MarkerPlotObject)) {
            return;
        }
        IMarkerDataContainer sr = ((MarkerPlotObject) gObj).getMarkerDataContainer();

        plotMarkers(g, sr);
    }

    private void plotMarkers(Graphics g, IMarkerDataContainer sr) {
        if (sr == null) {
            return;
        }

        State st = ((MarkerPlotObject) getG2dObject()).getState();
        List stateMarkers = sr.getMarkerList();
        // The active years are sorted ascending so that type 0 draws year by year in calendar
        // order.
        int[] years = PulsinatorDrawUtilities.getActiveYears(st, null);
        Arrays.sort(years);
        // The original clip is kept so it can be put back after the clipped drawing of the
        // non-zero state types.
        Shape oldClipRect = ((Graphics2D) g).getClip();

        Project p = Project.getCurrentProject();
        if (p == null) {
            return;
        }
        // Type 0 draws each marker over a whole water year for every active year, with no clipping
        // to the state's times.
        if (st.getStateType() == 0) {
            for (int z = 0; z < years.length; z++) {
                HecTime wYearEnd = p.getWaterYearEnd();
                HecTime wYearBegin = p.getWaterYearStart();

                // The water year labelled years[z] runs from the start date in the previous year
                // to the end date in that year. If that span exceeds 527040, the start is moved
                // into the same year as the end instead.
                wYearBegin = PulsinatorConstants.setYear(wYearBegin, years[z] - 1);
                wYearEnd = PulsinatorConstants.setYear(wYearEnd, years[z]);
                if (wYearEnd.value() - wYearBegin.value() > 527040) {
                    wYearBegin = PulsinatorConstants.setYear(wYearBegin, years[z]);
                }
                // The end is set to 2400 of its date so the window includes the whole last day.
                wYearEnd.set(wYearEnd.date(4), "2400");

                for (int i = 0; i < stateMarkers.size(); i++) {
                    drawMarker(g, (AxisMarkers) stateMarkers.get(i), wYearBegin, wYearEnd);
                }
            }
        } else {
            //get time set
            int[] activeWaterYears = st.getScriptWaterYears();
            // The state's times are split into blocks of consecutive days, and each block is
            // prefixed with the time one day before its first entry. Example: times T, T+1440,
            // T+2880, T+5000 give the blocks [T-1440, T, T+1440, T+2880] and [T+3560, T+5000].
            // Every block is strictly ascending, which the binary searches further down rely on.
            int[] activeTimes = st.getTimes();

            List activeTimesList = new ArrayList();
            if (activeTimes != null && activeTimes.length >= 2) {
                int startIdx = 0;
                int endIdx = 0;
                for (int zz = 0; zz < activeTimes.length - 1; zz++) {
                    if (activeTimes[zz + 1] - activeTimes[zz] == 1440) {
                        endIdx = zz + 1;
                    } else { //greater than a difference of 1 day - need to break time blocks apart
                        // A gap closes the current block at endIdx, and the next block begins at
                        // the time after the gap.
                        int numItems = endIdx - startIdx + 1;
                        int[] temp = new int[numItems + 1];
                        temp[0] = activeTimes[startIdx] - 1440;
                        System.arraycopy(activeTimes, startIdx, temp, 1, numItems);
                        activeTimesList.add(temp);
                        startIdx = zz + 1;
                        endIdx = zz + 1;

                    }
                }//for
                // capture the last block of times, including a block of a single day
                int numItems = endIdx - startIdx + 1;
                // The loop only closes a block when it meets a gap, so the block still open is
                // added here.
                int[] temp = new int[numItems + 1];
                temp[0] = activeTimes[startIdx] - 1440; //subtract a day to make extra line
                System.arraycopy(activeTimes, startIdx, temp, 1, numItems);
                activeTimesList.add(temp);

            } else { //times has a length of 1 or 0
                // A single time t becomes the two-element block [t-1440, t]. Null or empty times
                // are added as they are and skipped by the drawing loop.
                if (activeTimes != null && activeTimes.length > 0) {
                    int[] temp = new int[activeTimes.length + 1];
                    temp[0] = activeTimes[0] - 1440;
                    System.arraycopy(activeTimes, 0, temp, 1, activeTimes.length);
                    activeTimesList.add(temp);
                } else {
                    activeTimesList.add(activeTimes);
                }
            }
            // Without script water years there is no year window to clip against, so nothing is
            // drawn.
            if (activeWaterYears == null || activeWaterYears.length == 0) {
                return;
            }
            // Looks up, once, the pulse-flow glyph whose state is the same object as this one's.
            // Its line is used while drawing, and without such a glyph nothing is drawn.
            if (_pulseGlyph == null) {
                Viewport v = getViewport();
                Vector list = v.getGlyphVector();
                for (int i = 0; list != null && i < list.size() && _pulseGlyph == null; i++) {
                    G2dGlyph glyph = (G2dGlyph) list.get(i);
                    if (glyph instanceof PulseFlowGlyph) {
                        PulseFlowPlotObject po = (PulseFlowPlotObject) glyph.getG2dObject();
                        if (po.getStateReference().getState()
                                == ((MarkerPlotObject) getG2dObject()).getState()) {
                            _pulseGlyph = (PulseFlowGlyph) glyph;
                        }
                    }
                }
            }
            if (_pulseGlyph == null) {
                return;
            }
            //use the line of the matching pulse flow glyph
            _line = _pulseGlyph.getLine();
            _line.getNumLineSegments();
            //create a rect object to reuse for each clip area
            Rectangle visibleRect = getVisibleRect();
            Rectangle clipRect = new Rectangle(visibleRect);

            //set up scales to transform times to line coordinates
            Scale scl = getScale();

            HecTime wYearEnd = new HecTime(p.getWaterYearEnd());
            HecTime wYearBegin = new HecTime(p.getWaterYearStart());
            // startOnJan sets how a water-year number maps to calendar years. A 01JAN start puts
            // the year's begin in that same year; any other start puts it in the year before.
            boolean startOnJan = false;
            String date = Project.getCurrentProject().
                    getWaterYearStart().date(4).substring(0, 5);
            startOnJan = (date != null && date.toUpperCase().startsWith("01JAN"));

            //draw the markers within each active time block
            for (int i = 0; i < activeTimesList.size(); i++) {
                int[] lineTimeValues = (int[]) activeTimesList.get(i);
                if (lineTimeValues == null || lineTimeValues.length == 0) {
                    continue;
                }
                for (int zz = 0; zz < stateMarkers.size(); zz++) {
                    // The clip spans the block from its first time to its last, widened by one
                    // pixel on the left and clamped at zero.
                    clipRect.x = scl.e2x(lineTimeValues[0]) - 1;
                    if (clipRect.x < 0) {
                        clipRect.x = 0;
                    }
                    clipRect.width = scl.e2x(lineTimeValues[lineTimeValues.length - 1]) - clipRect.x + 1;
                    ((Graphics2D) g).setClip(clipRect);
                    // first line check to see if markers are in bounds

                    if (clipRect.x + clipRect.width < 0
                            || clipRect.x > visibleRect.x + visibleRect.width
                            || clipRect.y + clipRect.height < 0
                            || clipRect.y > visibleRect.y + visibleRect.height) {
                        // A block whose clip lies wholly outside the visible area is skipped for
                        // this marker.
                        continue;
                    }

                    // When the TEST_MARKERS system property is true, the marker's own line color
                    // is overwritten with the pulse-flow line's color. This changes the stored
                    // marker properties, not just this draw.
                    if (Boolean.getBoolean("TEST_MARKERS")) {
                        ((AxisMarkers) stateMarkers.get(zz)).getMarkerProperties().lineColor
                                = _line.getLineColor();
                    }
                    // Per-year clips are set on a copy of the Graphics, so the clip on g stays the
                    // block clip. The copy is disposed after all water years of this marker are
                    // drawn.
                    Graphics2D g2dTemp = (Graphics2D) g.create();
                    for (int jj = 0; jj < activeWaterYears.length; jj++) {
                        //adjust water year to use project date times
                        //find active water years and test for start and end
                        if (startOnJan) {
                            // With a January start, water year 2005 begins in 2005 and its end is
                            // built from the begin with year 2006. Otherwise it begins in 2004 and
                            // ends in 2005.
                            wYearBegin = PulsinatorConstants.setYear(wYearBegin, activeWaterYears[jj]);
                            wYearEnd = PulsinatorConstants.setYear(wYearBegin, activeWaterYears[jj] + 1);
                        } else {
                            wYearBegin = PulsinatorConstants.setYear(wYearBegin, activeWaterYears[jj] - 1);
                            wYearEnd = PulsinatorConstants.setYear(wYearBegin, activeWaterYears[jj]);
                        }
                        //check that times are valid for scales otherwise we bomb out
                        if (wYearEnd.value() <= lineTimeValues[0]
                                || wYearBegin.value() > lineTimeValues[lineTimeValues.length - 1]) {
                            // A water year ending at or before the block's first time, or starting
                            // after its last time, shares no days with the block.
                            continue;
                        }

                        // When the water year starts or ends inside the block, the clip is
                        // narrowed so the marker covers only that year's part of the block.
                        if (lineTimeValues[0] < wYearBegin.value()) {
                            clipRect.x = scl.e2x(wYearBegin.value());
                            clipRect.width = scl.e2x(lineTimeValues[lineTimeValues.length - 1]) - clipRect.x;
                        }
                        if (lineTimeValues[lineTimeValues.length - 1] > wYearEnd.value()) {
                            clipRect.width = scl.e2x(wYearEnd.value()) - clipRect.x;
                        }
                        g2dTemp.setClip(clipRect);
                        //find final location to draw xBounds
                        //left
                        boolean drawLowerXBounds = true;
                        boolean drawUpperXBounds = true;
                        // Each valid x bound is mapped by findDate into this water year and looked
                        // up among the block's times. A bound is drawn only when it matches a
                        // block time exactly.
                        double lowerXBounds = ((AxisMarkers) stateMarkers.get(zz)).getXAxisMinValue();
                        double upperXBounds = ((AxisMarkers) stateMarkers.get(zz)).getXAxisMaxValue();
                        if (RMAConst.isValidValue(lowerXBounds)) {
                            lowerXBounds = findDate((int) lowerXBounds, wYearBegin.year(), wYearBegin, wYearEnd, true);
                            // The lower bound is also not drawn when it matches the block's last
                            // time.
                            int lowerXBndsIdx = Arrays.binarySearch(lineTimeValues, (int) lowerXBounds);
                            drawLowerXBounds = lowerXBndsIdx >= 0
                                    && lowerXBndsIdx != (lineTimeValues.length - 1);
                        }
                        if (RMAConst.isValidValue(upperXBounds)) {
                            // The upper bound is taken at 2400 of its day before mapping. It is
                            // not drawn when it matches index 0, the extra day added before the
                            // block.
                            FILTER_TIME.set((int) upperXBounds);
                            FILTER_TIME.set(FILTER_TIME.date(4), "2400");
                            upperXBounds = findDate(FILTER_TIME.value(), wYearEnd.year(), wYearBegin, wYearEnd, false);
                            int upperXBoundsIdx = Arrays.binarySearch(lineTimeValues, (int) upperXBounds);
                            drawUpperXBounds = upperXBoundsIdx > 0;
                        }
                        drawMarker(g2dTemp, (AxisMarkers) stateMarkers.get(zz), wYearBegin, wYearEnd, false, drawLowerXBounds, drawUpperXBounds);
                    }
                    g2dTemp.dispose();
                }
            }
        }
        ((Graphics2D) g).setClip(oldClipRect);
    }
}
