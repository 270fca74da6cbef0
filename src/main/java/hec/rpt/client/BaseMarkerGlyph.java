/*
 * Draws an enabled AxisMarkers region on a time-series plot, clamped to one water year and bounded
 * by any of the marker's four optional axis limits. The drawMarker overloads run the whole path:
 * findDate maps each x-limit date into the water year, the limits become pixels through the
 * glyph's Scale, and the region is built by intersecting rectangular Areas. The region is then
 * filled as a pattern, or its complement is filled. Border lines and an optional anchored label
 * follow. findDate and drawMarker share the mutable FILTER_TIME field, so drawMarker reads it
 * right after findDate has set it.
 */
package hec.rpt.client;

import hec.geometry.Scale;
import hec.gfx2d.G2dMarkerLine;
import hec.gfx2d.G2dMarkerProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.NoLegend;
import hec.gfx2d.Viewport;
import hec.heclib.util.HecTime;
import hec.rpt.model.AxisMarkers;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Area;

import rma.util.FillPatternFactory;
import rma.util.RMAConst;

/**
 * Base class for glyphs representing plot features
 */
public class BaseMarkerGlyph extends PulsinatorGlyph implements NoLegend {

    public BaseMarkerGlyph(Viewport view, G2dObject map, Scale scl) {
        super(view, map, scl);
    }

    /**
     * Returns the date timeValue moved into the water year from wYearBegin to wYearEnd, keeping
     * its month, day and minutes. defaultLow is true for a lower bound and false for an upper
     * bound.
     */
    protected int findDate(int timeValue, int wYear, HecTime wYearBegin, HecTime wYearEnd, boolean defaultLow) {
        // FILTER_TIME is created lazily and reused on every call, so its content is only valid
        // until the next findDate or drawMarker step overwrites it.
        if (FILTER_TIME == null) {
            FILTER_TIME = new HecTime();
        }

        FILTER_TIME.set(timeValue);
        // First try the date in wYear, the calendar year the caller passes (the begin year for
        // lower bounds, the end year for upper bounds).
        FILTER_TIME.setYearMonthDay(wYear, FILTER_TIME.month(), FILTER_TIME.day(), FILTER_TIME.minutesSinceMidnight());

        // Increment the water year until the date is within
        // the water year period.
        boolean incFromBelowWaterStart = true;

        // Example for a water year from October 2020 to September 2021: a March lower bound placed
        // in 2020 falls before the begin date, so one pass moves it to March 2021, inside the
        // range.
        while (FILTER_TIME.value() < wYearBegin.value()) {
            FILTER_TIME.setYearMonthDay(FILTER_TIME.year() + 1, FILTER_TIME.month(), FILTER_TIME.day(),
                FILTER_TIME.minutesSinceMidnight());
        }

        // Example for an upper bound: December placed in 2021 is past the September 2021 end, so
        // it is rebuilt from timeValue in 2020, and December 2020 lies inside the range.
        while (FILTER_TIME.value() > wYearEnd.value() && incFromBelowWaterStart) {
            FILTER_TIME.set(timeValue);
            FILTER_TIME.setYearMonthDay(wYear - 1, FILTER_TIME.month(), FILTER_TIME.day(),
                FILTER_TIME.minutesSinceMidnight());
        }

        //If using as upper bound and across water years, increment year.
        if (FILTER_TIME.value() < wYearBegin.value() && !defaultLow) {
            FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, FILTER_TIME.year() + 1);
        }

        return FILTER_TIME.value();
    }

    /**
     * Draws the marker clipped to the water year with both vertical x borders enabled.
     */
    protected void drawMarker(Graphics g, AxisMarkers marker, HecTime wYearBegin, HecTime wYearEnd) {
        drawMarker(g, marker, wYearBegin, wYearEnd, true, true, true);
    }

    /**
     * clipToWaterYear chooses the water-year strip or the whole visible rectangle as the outer
     * clip. The two border flags suppress the left or right vertical line, but the fill and label
     * are unaffected.
     */
    protected void drawMarker(Graphics g, AxisMarkers marker, HecTime wYearBegin, HecTime wYearEnd, boolean clipToWaterYear, boolean drawLowerXBorder, boolean drawUpperXBorder) {
        if (marker == null) {
            return;
        }

        if (!marker.isEnabled()) {
            return;
        }

        double lowerXBounds = marker.getXAxisMinValue();
        double lowerYBounds = marker.getYAxisMinValue();
        double upperXBounds = marker.getXAxisMaxValue();
        double upperYBounds = marker.getYAxisMaxValue();

        // A marker with no valid limit on any axis has nothing to bound, so nothing is drawn.
        if (!RMAConst.isValidValue(lowerXBounds) && !RMAConst.isValidValue(lowerYBounds) && !RMAConst.isValidValue(upperXBounds) && !RMAConst.isValidValue(upperYBounds)) {
            return;
        }

        //FIND CORRECT DATES
        if (RMAConst.isValidValue(lowerXBounds)) {
            lowerXBounds = findDate((int) lowerXBounds, wYearBegin.year(), wYearBegin, wYearEnd, true);
        }
        if (RMAConst.isValidValue(upperXBounds)) {
            upperXBounds = findDate((int) upperXBounds, wYearEnd.year(), wYearBegin, wYearEnd, false);
        }

        // A lower date later than the upper date means the span wraps past the water-year end, for
        // example November to February, so the upper date is pushed one year forward. This reads
        // FILTER_TIME, which findDate has just set for the upper bound.
        if (lowerXBounds > upperXBounds && RMAConst.isValidValue(lowerXBounds) && RMAConst.isValidValue(upperXBounds)) {
            FILTER_TIME.set((int) upperXBounds);
            upperXBounds = PulsinatorConstants.setYear(FILTER_TIME, FILTER_TIME.year() + 1).value();
        }

        Scale s = getScale();
        Rectangle visibleRect = getVisibleRect();

        // A missing x limit becomes Integer.MIN_VALUE. A missing y limit falls back to the visible
        // rectangle's bottom or top edge, so the region spans the full height.
        int iLowerXBounds = RMAConst.isValidValue(lowerXBounds) ? s.e2x(lowerXBounds) : Integer.MIN_VALUE;
        int iLowerYBounds = RMAConst.isValidValue(lowerYBounds) ? s.n2y(lowerYBounds) : visibleRect.y + visibleRect.height;
        int iUpperXBounds = RMAConst.isValidValue(upperXBounds) ? s.e2x(upperXBounds) : Integer.MIN_VALUE;
        int iUpperYBounds = RMAConst.isValidValue(upperYBounds) ? s.n2y(upperYBounds) : visibleRect.y;

        // Don't bother drawing stuff that is above the visible range
        if (((iLowerYBounds < 0) && (iUpperYBounds < 0))) {
            return;
        }

        // Pixel coordinates above the top edge or left of the left edge are pulled to 0, so lines
        // and rectangles start at the panel edge.
        if (RMAConst.isValidValue(iUpperYBounds) && iUpperYBounds < 0) {
            iUpperYBounds = 0;
        }

        if (RMAConst.isValidValue(iLowerXBounds) && iLowerXBounds < 0) {
            iLowerXBounds = 0;
        }

        // The visible rectangle is narrowed horizontally to the pixel span between the water-year
        // begin and end.
        Rectangle waterYearRect = new Rectangle(visibleRect);
        waterYearRect.x = s.e2x(wYearBegin.value());
        waterYearRect.width = s.e2x(wYearEnd.value()) - waterYearRect.x;
        Area visibleArea = new Area(clipToWaterYear ? waterYearRect : visibleRect);
        Rectangle tempRect = new Rectangle();
        Area lowerBoundedArea = null;
        // The lower x limit keeps everything from that pixel to the water-year end.
        if (RMAConst.isValidValue(iLowerXBounds)) {
            tempRect.setBounds(visibleRect);
            tempRect.x = iLowerXBounds;
            tempRect.width = s.e2x(wYearEnd.value()) - iLowerXBounds;
            lowerBoundedArea = new Area(tempRect);
        }
        
        Area upperXBoundedArea = null;
        if (RMAConst.isValidValue(iUpperXBounds)) {
            tempRect.setBounds(visibleRect);
            // When the upper x pixel is at or right of 0, the kept strip runs from the water-year
            // start to it. A negative pixel instead gives a strip from that pixel to x = 0, for
            // example -40 gives x -40 with width 40.
            if(iUpperXBounds>=0){
                tempRect.x = s.e2x(wYearBegin.value());
                tempRect.width = iUpperXBounds - tempRect.x;
            }
            else{
                tempRect.x=iUpperXBounds;
                tempRect.width=-1*iUpperXBounds;
            }
            upperXBoundedArea = new Area(tempRect);
        }
        Area upperYBoundedArea = null;

        if (RMAConst.isValidValue(iUpperYBounds)) {
            tempRect.setBounds(visibleRect);
            // The upper y limit keeps everything from that pixel downward for the visible
            // rectangle's height.
            tempRect.y = iUpperYBounds;
            upperYBoundedArea = new Area(tempRect);
        }

        Area lowerYBoundedArea = null;
        if (RMAConst.isValidValue(iLowerYBounds)) {
            tempRect.setBounds(visibleRect);
            // The lower y limit keeps the band from the top (y 0) down to its pixel. A negative
            // pixel gives a band ending at 0.
            if(iLowerYBounds>=0){
                tempRect.y=0;
                tempRect.height=iLowerYBounds-tempRect.y;
            }
            else{
                tempRect.y=iLowerYBounds;
                tempRect.height=-1*iLowerYBounds;
            }
            lowerYBoundedArea = new Area(tempRect);
        }
        // The shaded region is the outer clip intersected with every limit that is present. An
        // absent limit leaves the region unbounded on that side.
        Area drawingArea = new Area(visibleArea);
        if (lowerBoundedArea != null) {
            drawingArea.intersect(lowerBoundedArea);
        }
        if (upperXBoundedArea != null) {
            drawingArea.intersect(upperXBoundedArea);
        }
        if (upperYBoundedArea != null) {
            drawingArea.intersect(upperYBoundedArea);
        }
        if (lowerYBoundedArea != null) {
            drawingArea.intersect(lowerYBoundedArea);
        }

        Graphics2D g2d = (Graphics2D) g;

        // The stroke and paint are saved so the caller's Graphics state is restored after the
        // lines. The paint is read after setColor, so restoring it keeps the line colour.
        Stroke oldStroke = g2d.getStroke();
        G2dMarkerProperties properties = marker.getMarkerProperties();
        g2d.setColor(properties.lineColor);
        BasicStroke bs = new BasicStroke(properties.lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, properties.lineStylePattern, 0f);
        g2d.setStroke(bs);

        // labelRect starts as the water-year strip and shrinks to the marker's edges as each
        // border line is drawn, giving the area the label is placed in.
        Rectangle labelRect = new Rectangle(waterYearRect);

        //Let's fill first.
        Paint oldPaint = g2d.getPaint();
        // Fill type 0 draws no fill, 1 fills the bounded region, and 2 fills everything outside
        // it. Any other value draws no fill.
        if (properties.getFillType() != 0) {
            if (properties.getFillType() == 1) {
                Paint tp = FillPatternFactory.createFillPattern(properties.fillPattern, properties.fillColor);
                ((Graphics2D) g).setPaint(tp);
                ((Graphics2D) g).fill(drawingArea);
            } else if (properties.getFillType() == 2) {
                // The bounded region lies inside visibleArea, so the XOR leaves visibleArea minus
                // the region. This mutates visibleArea in place, and the result is further cut to
                // the current clip before filling.
                visibleArea.exclusiveOr(drawingArea);
                Paint tp = FillPatternFactory.createFillPattern(properties.fillPattern, properties.fillColor);
                ((Graphics2D) g).setPaint(tp);
                Area shape = new Area(visibleArea);
                if (g.getClip() != null) {
                    Area clip = new Area(g.getClip());
                    shape.intersect(clip);
                }

                ((Graphics2D) g).fill(shape);
            }
        }

        g2d.setPaint(oldPaint);
        Rectangle clipBounds = g2d.getClipBounds();

        // Draw lines
        if (drawLowerXBorder && RMAConst.isValidValue(iLowerXBounds) && RMAConst.isValidValue(lowerXBounds) && properties.lineWidth > 0 && (clipBounds == null || iLowerXBounds != clipBounds.x)) {
            int y1 = RMAConst.isValidValue(iLowerYBounds) ? iLowerYBounds : waterYearRect.y + waterYearRect.height;
            int y2 = RMAConst.isValidValue(iUpperYBounds) ? iUpperYBounds : 0;
            g2d.drawLine(iLowerXBounds, y1, iLowerXBounds, y2);
            // Move the label area's left edge to the border while keeping its right edge, for
            // example x 100 and width 500 with a border at 160 gives x 160 and width 440.
            int diff = iLowerXBounds - labelRect.x;
            labelRect.x = iLowerXBounds;
            labelRect.width -= diff;
        }

        // The right border is drawn only strictly inside the clip's horizontal span. It then sets
        // the label area's right edge.
        if (drawUpperXBorder && RMAConst.isValidValue(iUpperXBounds) && RMAConst.isValidValue(upperXBounds) && properties.lineWidth > 0 && (clipBounds == null || (iUpperXBounds < (clipBounds.x + clipBounds.width) && iUpperXBounds > clipBounds.x))) {
            int y1 = RMAConst.isValidValue(iLowerYBounds) ? iLowerYBounds : waterYearRect.y + waterYearRect.height;
            int y2 = RMAConst.isValidValue(iUpperYBounds) ? iUpperYBounds : 0;
            g2d.drawLine(iUpperXBounds, y1, iUpperXBounds, y2);
            labelRect.width = iUpperXBounds - labelRect.x;
        }

        // Horizontal lines check the data value as well as the pixel, because the pixel always
        // holds the fallback edge when the limit is missing. Without this check a missing limit
        // would draw a line along the plot edge.
        if (RMAConst.isValidValue(iUpperYBounds) && RMAConst.isValidValue(upperYBounds) && properties.lineWidth > 0) {
            int x1 = RMAConst.isValidValue(iLowerXBounds) ? iLowerXBounds : waterYearRect.x;
            int x2 = RMAConst.isValidValue(iUpperXBounds) ? iUpperXBounds : waterYearRect.x + waterYearRect.width;
            g2d.drawLine(x1, iUpperYBounds, x2, iUpperYBounds);
            int diff = iUpperYBounds - labelRect.y;
            labelRect.y = iUpperYBounds;
            labelRect.height -= diff;
        }

        if (RMAConst.isValidValue(iLowerYBounds) && RMAConst.isValidValue(lowerYBounds) && properties.lineWidth > 0) {
            int x1 = RMAConst.isValidValue(iLowerXBounds) ? iLowerXBounds : waterYearRect.x;
            int x2 = RMAConst.isValidValue(iUpperXBounds) ? iUpperXBounds : waterYearRect.x + waterYearRect.width;
            g2d.drawLine(x1, iLowerYBounds, x2, iLowerYBounds);
            labelRect.height = iLowerYBounds - labelRect.y;
        }

        g2d.setStroke(oldStroke);

        //labelPosition stays NaN if no bound matches the anchor position.
        if (properties.drawLabel && labelRect.width > 0) {
            double labelPosition = Double.NaN;
            boolean showHorizontal = false;
            // The anchor string selects which limit carries the label. North and South give
            // horizontal labels at a y value, and East and West give vertical labels at an x
            // value.
            if (RMAConst.isValidValue(lowerYBounds) && "South".equalsIgnoreCase(marker.getAnchorPosition())) {
                labelPosition = lowerYBounds;
                showHorizontal = true;
            }

            if (RMAConst.isValidValue(iUpperXBounds) && "East".equalsIgnoreCase(marker.getAnchorPosition())) {
                labelPosition = upperXBounds;
                showHorizontal = false;
            }

            if (RMAConst.isValidValue(upperYBounds) && "North".equalsIgnoreCase(marker.getAnchorPosition())) {
                labelPosition = upperYBounds;
                showHorizontal = true;
            }

            if (RMAConst.isValidValue(iLowerXBounds) && "West".equalsIgnoreCase(marker.getAnchorPosition())) {
                labelPosition = lowerXBounds;
                showHorizontal = false;
            }

            if (Double.isNaN(labelPosition)) {
                return;
            }

            // A clone is used so the marker's own properties are untouched. With drawLine off,
            // G2dMarkerLine renders only the label at labelPosition inside labelRect.
            G2dMarkerProperties p2 = properties.clone();
            p2.drawLine = false;
            p2.markerValue = labelPosition;
            p2.drawOnAxis = showHorizontal ? 1 : 0;
            G2dMarkerLine line = new G2dMarkerLine(p2, s);
            line.setViewport(getViewport());
            line.drawLine(g2d, labelRect);
        }
    }
}
