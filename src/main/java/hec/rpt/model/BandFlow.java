package hec.rpt.model;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PropertiesSerializer;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.lang.RmaMath;
import rma.util.RMAIO;

/**
 * Observable model of an annual band: flow points keyed by day of year and kept in ascending day
 * order by addPoint. The bulk edits notify observers with "BAND_FLOW_CHANGED"; addPoint and
 * readData do not notify.
 */
public class BandFlow extends Observable {

    public static final String BEGIN_LINE_PROP = "LineProperties Begin";
    public static final String END_LINE_PROP = "LineProperties End";
    public static final String BAND_FLOW_BEGIN = "BandFlowBegin";
    public static final String BAND_FLOW_END = "BandFlowEnd";

    List<FlowPoint> _band;
    G2dLineProperties _lineProperties = null;

    /**
     * Ordering and equality use only dayOfYear, so time and flow play no part in comparing points.
     */
    private class FlowPoint implements Comparable<FlowPoint> {
	public int dayOfYear;
	public String time;
	public double flow;

	@Override
	public int compareTo (FlowPoint pt) {
	    if (pt == null) {
		throw new ClassCastException();
	    }
	    return Integer.signum(this.dayOfYear - pt.dayOfYear);
	}

	@Override
	public boolean equals (Object obj) {
	    return this.dayOfYear == ((FlowPoint)obj).dayOfYear;
	}

    }

    public BandFlow () {
	_band = new ArrayList<FlowPoint>();
    }

    /**
     * Reads data from a BufferedReader into the object starting at the current
     * location in the reader. Reading stops at "BandFlowEnd".
     * @param reader The reader containing band flow data
     * @return true
     * @throws IOException
     */
    public boolean readData (BufferedReader reader) throws IOException {
	// Old points are dropped before reading. Points are appended in file order without re-sorting,
	// so the file must list them by ascending day.
	this._band.clear();
	String line = reader.readLine();
	while (line != null) {
	    line = line.trim();
	    if (BandFlow.BAND_FLOW_END.equals(line)) {
		break;
	    }
	    String[] tokens = line.split("=");
	    if (tokens != null) {
		// Expected form is "Point=day:time:flow". Lines with other than three ':' fields are
		// ignored.
		if ("Point".equalsIgnoreCase(tokens[0])) {
		    tokens = tokens[1].split(":");
		    if (tokens != null && tokens.length == 3) {
			FlowPoint fp = new FlowPoint();
			try {
			    fp.dayOfYear = Integer.parseInt(tokens[0]);
			    fp.time = tokens[1];
			    fp.flow = Double.parseDouble(tokens[2]);
			} catch (NumberFormatException e) {
			    Logger.getLogger(this.getClass().getName())
				    .log(Level.WARNING, this.getClass().getName()
						    + ".readData() - "
						    + e.getMessage()
						    + " " + line);
			}
			this._band.add(fp);
		    }
		} else if (BandFlow.BEGIN_LINE_PROP.equalsIgnoreCase(tokens[0])) {
		    this._lineProperties = new G2dLineProperties();
		    // The nested reader consumes lines up to END_LINE_PROP, so this loop resumes after
		    // that block.
		    this._lineProperties.readProperties(reader, BandFlow.END_LINE_PROP);
		}
	    }
	    line = reader.readLine();
	}
	return true;
    }

    /**
     * Writes this BandFlow object to the BufferedWriter at the current location.
     * Terminates output with "BandFlowEnd"
     * @param writer The buffered writer to write to
     * @throws IOException
     */
    public void writeData (BufferedWriter writer) throws IOException {

	String tab = TabManager.getIndent();
	RMAIO.fout(writer,tab + "BandFlowBegin");
	tab = TabManager.increaseIndent();
	for (FlowPoint fp : this._band) {
	    // Same "Point=day:time:flow" layout that readData parses.
	    RMAIO.fout(writer,tab + "Point=" + fp.dayOfYear + ":" + fp.time + ":" + fp.flow);
	}
	if (this._lineProperties != null) {
	    // The serializer indent is static, so it is set for this block and reset to "" afterwards.
	    PropertiesSerializer.setIndent(tab);
	    RMAIO.fout(writer,tab + BEGIN_LINE_PROP);
	    this._lineProperties.writeProperties(writer, null);
	    RMAIO.fout(writer,tab + END_LINE_PROP);
	    PropertiesSerializer.setIndent("");
	}
	tab = TabManager.decreaseIndent();
	RMAIO.fout(writer,tab + "BandFlowEnd");

    }

    /**
     * Performs a deep-copy of the BandFlow object. Does not copy the line properties.
     * @return A copy of this BandFlow
     */
    public BandFlow copy () {
	BandFlow duplicate = new BandFlow();
	int time;
	double flow;
	for (int i = 0; i < size(); i++) {
	    // getTimeAt returns 1901 times and addPoint rebuilds day and time text from them, so the
	    // stored time strings are regenerated.
	    time = getTimeAt(i);
	    flow = getFlowAt(i);
	    duplicate.addPoint(time, flow);
	}
	return duplicate;
    }

    /**
     * The number of points in the band (not the number of band flow blocks!)
     * @return The number of points in the band
     */
    public int size () {
	return this._band.size();
    }

    /**
     * Determines if the band is empty
     * @return true if there are no points in the band, false otherwise
     */
    public boolean isEmpty () {
	return this._band.isEmpty();
    }

    /**
     * Clears all existing band flow values
     */
    public void clearValues () {
	this._band.clear();
	this.setChanged();
	this.notifyObservers("BAND_FLOW_CHANGED");
    }

    /**
     * Obtain the julian minute at the given index. The year component is
     * always 1901.
     * @param idx The index into the band
     * @return The time of the idx'th point, or Integer.MIN_VALUE if idx is
     *  less than zero, or greater than or equal to size()
     */
    public int getTimeAt (int idx) {
	if (idx >= 0 && idx < this.size()) {
	    int dayOfYear = this._band.get(idx).dayOfYear;
	    // The month and day are kept but the year is forced to 1901. A non-leap year makes every
	    // stored day map to the same calendar date.
	    FILTER_TIME.setJulian(dayOfYear,1);
	    FILTER_TIME.setYearMonthDay(1901, 
		    FILTER_TIME.month(), 
		    FILTER_TIME.day(), 
		    FILTER_TIME.minutesSinceMidnight());
	    // FILTER_TIME is shared by getTimeAt, addPoint and getIndex, so a call here overwrites any
	    // value a caller was holding in it.
	    return FILTER_TIME.value();
	} else {
	    return Integer.MIN_VALUE;
	}
    }

    /**
     * Obtain the flow value at the given index
     * @param idx The index into the band
     * @return The flow of the idx'th point, or Double.NEGATIVE_INFINITY if idx
     *  is less than zero, or greater than or equal to size()
     */
    public double getFlowAt (int idx) {
	
	if (idx >=0 && idx < this.size()) {
	    return this._band.get(idx).flow;
	} else {
	    return Double.NEGATIVE_INFINITY;
	}
    }

    public int[] getTimeArray () {
	int size = size();
	int[] times = new int[size()];
	for (int i = 0; i < this.size(); i++) {
	    times[i] = this.getTimeAt(i);
	}
	return times;
    }

    public double[] getFlowArray () {
	double[] flows = new double[size()];
	for (int i = 0; i < this.size(); i++) {
	    flows[i] = this.getFlowAt(i);
	}
	return flows;
    }

    HecTime FILTER_TIME = new HecTime();

    /**
     * Adds a point to the band flow
     * @param time A time in julian minutes, rounded up to a whole day
     * @param flow The flow at the given time
     */
    public void addPoint (int time, double flow) {
	// Rounds up to the next whole day. For example, 04JAN2000 1100 is k*1440 + 660 minutes, which
	// becomes (k+1)*1440, the 2400 end of that day. A time already on a day boundary is unchanged.
	time = 1440 * (int) Math.ceil((time / 1440.0));
	FlowPoint pt = new FlowPoint();
	FILTER_TIME.set(time);
	FILTER_TIME.setYearMonthDay(1901, FILTER_TIME.month(), FILTER_TIME.day(), FILTER_TIME.minutesSinceMidnight());
	pt.dayOfYear = FILTER_TIME.dayOfYear();
	pt.time = FILTER_TIME.date(4).substring(0,5);
	pt.flow = flow;
	boolean[] exists = new boolean[1];
	// Uses the rounded original-year time. getIndex removes the leap day itself, so 01MAR2000 and
	// 01MAR1901 land on the same slot.
	int index = getIndex(time, exists);
	if (exists[0]) {
	    // A point on an existing day replaces it, so there is never more than one point per day.
	    this._band.set(index, pt);
	} else {
	    this._band.add(index, pt);
	}
    }

    /**
     * Obtains the correct index for given time, and whether dayOfYear already
     * exists in the band.
     * @param time The time to find
     * @param existsFlag a Boolean array of length 1 to receive whether the time
     *  component exists in the band
     * @return The correct index for Point corresponding to time
     */
    private int getIndex (int time, boolean[] existsFlag) {

	FILTER_TIME.set(time);
	// Captured before the loop because getTimeAt below overwrites FILTER_TIME.
	int testDayOfYear = FILTER_TIME.dayOfYear();
	// After February in a leap year the day is shifted down by one. For example, 01MAR2000 (day
	// 61) becomes 60, matching 01MAR1901. 29 Feb keeps day 60 and so shares a slot with 1 Mar.
	if (HecTime.isLeap(FILTER_TIME.year()) && (FILTER_TIME.month() > 2)) {
	    // skip Feb 29 in leap years
	    testDayOfYear--;
	}
	int dayOfYear;

	// Linear scan that returns the first point whose day is at or after the target, or size() if
	// the target is later than every point.
	for (int i = 0; i < this.size(); i++) {
	    FILTER_TIME.set(this.getTimeAt(i));

	    dayOfYear = FILTER_TIME.dayOfYear();
	    if (HecTime.isLeap(FILTER_TIME.year()) && (FILTER_TIME.month() > 2)) {
		// skip Feb 29 in leap years
		dayOfYear--;
	    }
	    if (testDayOfYear < dayOfYear) {
		existsFlag[0] = false;
		return i;
	    }
	    if (testDayOfYear == dayOfYear) {
		existsFlag[0] = true;
		return i;
	    }

	}
	existsFlag[0] = false;
	return this.size();
    }

    /**
     * Modifies a portion of the band flow
     * @param times An int[] containing dates for new band flow points
     * @param flows A double[] containing flow values for the new band flow
     *  points
     */
    public void addBandSection (int[] times, double[] flows) {
	// times must be in calendar order, possibly crossing the year end. flows needs at least
	// times.length entries.
	if (times == null) {
	    return;
	}
	if (times.length == 0) {
	    return;
	}
	if (flows == null) {
	    return;
	}
	if (flows.length == 0) {
	    return;
	}
	// find the range in the existing arrays, and overwrite
	boolean[] existsLeft = new boolean[1];
	int idxLeft = this.getIndex(times[0], existsLeft);
	boolean[] existsRight = new boolean[1];
	int idxRight = this.getIndex(times[times.length - 1], existsRight);
	if (idxLeft > idxRight) {
	    // wrapped around the end of the band (append, then remove from front)
	    idxRight = this._band.size() + idxRight;
	} else if (idxLeft == idxRight) {
	    // both ends map to the same index; check whether the section wraps
	    HecTime t0 = new HecTime(times[0],1);
	    HecTime t1 = new HecTime(times[times.length - 1],1);
	    int t1DayOfYear = t1.dayOfYear();
	    if (HecTime.isLeap(t1.year()) && (t1.month() > 2)) {
		// skip Feb 29 in leap years
		t1DayOfYear--;
	    }
	    int t0DayOfYear = t0.dayOfYear();
	    if (HecTime.isLeap(t0.year()) && (t0.month() > 2)) {
		// skip Feb 29 in leap years
		t0DayOfYear--;
	    }
	    if (t0DayOfYear > t1DayOfYear) {
		// section wraps around the year end
		idxRight = this._band.size() + idxRight;
	    }
	}
	// The check uses the shrinking current size. Once the tail past idxLeft is gone, further
	// removals take index 0.
	for (int i = idxLeft; i < idxRight; i++) {
	    // convert index above band length to index starting at 0
	    if (idxLeft < this._band.size()) {
		// The point at idxRight is not removed here. If its day is in the section, addPoint
		// replaces it.
		this._band.remove(idxLeft);
	    } else {
		this._band.remove(0);
	    }
	}
	// Added points find their own sorted positions, so this removal and insertion order keeps the
	// band sorted.
	for (int i = 0; i < times.length; i++) {
	    this.addPoint(times[i], flows[i]);
	}
	// Observers are notified once, after the whole section is in place.
	this.setChanged();
	this.notifyObservers("BAND_FLOW_CHANGED");
    }

    /**
     * Adds the specified band flow block
     * @param section The flow band to add to this band flow
     */
    public void addBandSection (BandFlow section) {
	if (section.isEmpty()) {
	    return;
	}
	// find the range in the existing arrays, and overwrite
	boolean[] existsLeft = new boolean[1];
	int idxLeft = this.getIndex(section.getTimeAt(0), existsLeft);
	boolean[] existsRight = new boolean[1];
	int idxRight = this.getIndex(section.getTimeAt(section.size() - 1), existsRight);
	// There is no year-end handling here: if the section's last day maps before its first, nothing
	// is removed.
	for (int i = idxLeft; i < idxRight; i++) {
	    this._band.remove(idxLeft);
	}
	for (int i = 0; i < section.size(); i++) {
	    this.addPoint(section.getTimeAt(i), section.getFlowAt(i));
	}
	this.setChanged();
	this.notifyObservers("BAND_FLOW_CHANGED");
    }

    /**
     * Removes all points at or after the given time's day of year
     * @param time
     */
    public void removeTimesAfter (int time) {
	// Observers are notified even when no point is removed.
	int index = getIndex(time, new boolean[1]);
	while (index < this._band.size()) {
	    this._band.remove(index);
	}
	this.setChanged();
	this.notifyObservers("BAND_FLOW_CHANGED");       
    }

    /**
     * Converts this BandFlow object into a TimeSeriesContainer in a generic
     * year.
     * @return A daily TimeSeriesContainer starting at the first point and
     * ending one year later.
     */
    public TimeSeriesContainer asTimeSeriesContainer () {
	return asTimeSeriesContainer(false);
    }

    /**
     * Converts this BandFlow object into a TimeSeriesContainer.
     * @param inLeapYear Whether the series should be in a leap year
     * @return The TimeSeriesContainer
     */
    public TimeSeriesContainer asTimeSeriesContainer (boolean inLeapYear) {
	TimeSeriesContainer tsc = new TimeSeriesContainer();
	tsc.numberValues = 0;
	tsc.times = new int[0];
	tsc.values = new double[0];

	int s = this.size();
	// An empty band yields a zero-length container with no interval, start or end set.
	if (s == 0) {
	    return tsc;
	}

	int[] times = this.getTimeArray();
	double[] flows = this.getFlowArray();

	// repeat the first point one year later
	if (times != null && times.length > 0) {
	    int[] tempTimes = times;
	    double[] tempFlows = flows;
	    times = new int[times.length + 1];
	    flows = new double[flows.length + 1];
	    // copy values
	    java.lang.System.arraycopy(tempTimes, 0, times, 0, tempTimes.length);
	    java.lang.System.arraycopy(tempFlows, 0, flows, 0, tempFlows.length);
	    HecTime hTime;
	    hTime = new HecTime(times[0], 1);
	    // The year is bumped and the month and day kept. A 1901 start therefore ends in 1902, 365
	    // days later.
	    hTime.setYearMonthDay(hTime.year() + 1, hTime.month(), hTime.day(), 0);
	    times[times.length - 1] = hTime.value();
	    flows[times.length - 1] = flows[0];
	}

	if (inLeapYear) {
	    int theYear = 2000;
	    HecTime hTime = new HecTime(times[0], 1);
	    // The band is sorted, so the first point is the earliest day. Either way, 29 Feb falls
	    // between the first point and its repeat.
	    if (hTime.month() > 2) {
		// starts after February, so the following February falls in 2000
		theYear = 1999;
	    }
	    for (int i = 0; i < times.length - 1; i++) {
		hTime = new HecTime(times[i], 1);
		hTime.setYearMonthDay(theYear, hTime.month(), hTime.day(), 0);
		times[i] = hTime.value();
	    }
	    // put the end in the next year
	    hTime = new HecTime(times[times.length - 1], 1);
	    hTime.setYearMonthDay(theYear + 1, hTime.month(), hTime.day(), 0);
	    times[times.length - 1] = hTime.value();
	}

	// daily values
	int len = ((times[times.length - 1] - times[0]) / 1440) + 1;
	tsc.numberValues = len;
	tsc.interval = 1440;
	tsc.times = new int[len];
	tsc.values = new double[len];
	int interval = 1440;
	int idx0 = 0;
	int idx1 = 1;
	if (idx1 >= times.length) {
	    idx1 = 0;
	}
	for (int i = 0; i < len; i++) {
	    int time = times[0] + (interval * i);
	    // Points are whole days at least one day apart and the step is one day, so advancing one
	    // segment per step is enough.
	    if (time > times[idx1]) {
		idx0++;
		idx1++;
	    }
	    while (times[idx0] == times[idx1]) {
		// ignore vertical lines
		idx1++;
		if (idx1 >= times.length) {
		    idx1 = 0;
		    break;
		}
	    }
	    // Wraps indices past the array end back to 0, so the last interpolation pair stays within
	    // bounds.
	    if (idx0 >= times.length) {
		idx0 = 0;
	    }
	    if (idx1 >= times.length) {
		idx1 = 0;
	    }
	    double flow = RmaMath.linearInterpolate(times[idx0], flows[idx0],
		    times[idx1], flows[idx1], time);
	    tsc.times[i] = time;
	    tsc.values[i] = flow;
	}
	if (this.size() > 0) {
	    tsc.startTime = tsc.times[0];
	    tsc.endTime = tsc.times[len - 1];
	}
	// If unit lookup fails, units stay unset and the series is still returned.
	tsc.type = "PER-AVER";
	tsc.parameter = Parameter.getParamString(-1);
	try {
	    tsc.units = Parameter.getUnitsStringForSystem(tsc.parameter, 1);
	} catch (DataSetIllegalArgumentException e) {
	}
	return tsc;
    }

    /**
     * Demo: it fills a band, overwrites a section that crosses the year end, and prints the daily
     * series.
     */
    public static void main (String[] args) {
	
	BandFlow band = new BandFlow();

	HecTime time1 = new HecTime("04JAN2000, 1100");
	band.addPoint(time1.value(), 601.0);

	time1 = new HecTime("22MAR2000, 1200");
	band.addPoint(time1.value(), 701.0);

	time1 = new HecTime("16MAY2000, 1300");
	band.addPoint(time1.value(), 801.0);

	time1 = new HecTime("23JUN2000, 0000");
	band.addPoint(time1.value(), 614.0);

	time1 = new HecTime("05JUL2000, 2400");
	band.addPoint(time1.value(), 501.0);

	time1 = new HecTime("08SEP2000, 2400");
	band.addPoint(time1.value(), 501.0);

	time1 = new HecTime("13DEC2000, 2400");
	band.addPoint(time1.value(), 501.0);

	HecTime time2 = new HecTime();
	for (int i = 0; i < band.size(); i++) {
	    int t = band.getTimeAt(i);
	    time2.set(t);
	    double f = band.getFlowAt(i);
	    java.lang.System.out.println(t + " " + time2 + " " + f);
	}

	java.lang.System.out.println("*******");

	int[] times = new int[3];
	double[] flows = new double[3];
	time1 = new HecTime("14NOV2000,2400");
	times[0] = time1.value();
	flows[0] = 610.0;
	time1 = new HecTime("01JAN2001,2400");
	times[1] = time1.value();
	flows[1] = 620.0;
	time1 = new HecTime("27FEB10,2400");
	times[2] = time1.value();
	flows[2] = 710.0;

	band.addBandSection(times, flows);

	for (int i = 0; i < band.size(); i++) {
	    int t = band.getTimeAt(i);
	    time2.set(t);
	    double f = band.getFlowAt(i);
	    java.lang.System.out.println(t + " " + time2 + " " + f);
	}

	java.lang.System.out.println("*******");

	TimeSeriesContainer tsc = band.asTimeSeriesContainer();
	for (int i = 0; i < tsc.numberValues; i++) {
	    time2.set(tsc.times[i]);
	    java.lang.System.out.println(time2 + " " + tsc.values[i]);
	}
    }

    public static void main2 (String[] args) {
	
	BandFlow band = new BandFlow();

	HecTime time1 = new HecTime("01Jun2000, 1100");
	band.addPoint(time1.value(), 601.0);

	time1 = new HecTime("01Jul2000, 1200");
	band.addPoint(time1.value(), 701.0);

	time1 = new HecTime("01Aug2000, 1300");
	band.addPoint(time1.value(), 801.0);

	time1 = new HecTime("15Jun2000, 0000");
	band.addPoint(time1.value(), 614.0);

	time1 = new HecTime("01May2000, 2400");
	band.addPoint(time1.value(), 501.0);

	HecTime time2 = new HecTime();
	for (int i = 0; i < band.size(); i++) {
	    int t = band.getTimeAt(i);
	    time2.set(t);
	    double f = band.getFlowAt(i);
	    java.lang.System.out.println(t + " " + time2 + " " + f);
	}

	java.lang.System.out.println("*******");

	int[] times = new int[3];
	double[] flows = new double[3];
	time1 = new HecTime("10Jun2010,2400");
	times[0] = time1.value();
	flows[0] = 610.0;
	time1 = new HecTime("20Jun2010,2400");
	times[1] = time1.value();
	flows[1] = 620.0;
	time1 = new HecTime("10Jul2010,2400");
	times[2] = time1.value();
	flows[2] = 710.0;

	band.addBandSection(times, flows);

	for (int i = 0; i < band.size(); i++) {
	    int t = band.getTimeAt(i);
	    time2.set(t);
	    double f = band.getFlowAt(i);
	    java.lang.System.out.println(t + " " + time2 + " " + f);
	}

	java.lang.System.out.println("*******");

	TimeSeriesContainer tsc = band.asTimeSeriesContainer();
	for (int i = 0; i < tsc.numberValues; i++) {
	    time2.set(tsc.times[i]);
	    java.lang.System.out.println(time2 + " " + tsc.values[i]);
	}
    }

    public void setLineProperties (G2dLineProperties lineProperties) {
	this._lineProperties = lineProperties;
	this.setChanged();
	this.notifyObservers("LINE_PROPERTIES_CHANGED");
    }

    public G2dLineProperties getLineProperties () {
	return this._lineProperties;
    }


}
