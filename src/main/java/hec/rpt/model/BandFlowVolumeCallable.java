/*
 * Works out, for each state of the currently displayed system, how much of the tracked volume its
 * upper and lower band flows make up, and stores each as a percentage on the state. The tracked
 * series is read from the volume-tracking DSS record over the time span of the state's upper band
 * flow series. Without a volume-tracking link, every state's percentages are reset to zero.
 */
package hec.rpt.model;

import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.client.CurrentDisplayedSystem;

import java.util.List;
import java.util.concurrent.Callable;

import rma.util.RMAConst;

public class BandFlowVolumeCallable implements Callable<Object> {

    @Override
    public Object call () throws Exception {

	// System resolves to the model class in this package rather than java.lang.System, which is
	// why the status message below names java.lang.System in full.
	System currentSystem = CurrentDisplayedSystem.getCurrentSystem();
	DSSLink vtrkDss = currentSystem.getVolTrkDss();
	List<StateReference> stateRefList = currentSystem.getStates();
	if (vtrkDss == null) {
	    for (StateReference stRef : stateRefList) {
		stRef.setUpperBoundVolumePercent(0.);
		stRef.setLowerBoundVolumePercent(0.);
	    }
	    return null;
	}
	double[] ubValues = null;
	double[] lbValues = null;
	double[] tsValues = null;
	for (StateReference stRef : stateRefList) {
	    TimeSeriesContainer tscUpperBF = stRef.getUpperBandFlowTimeSeries();
	    TimeSeriesContainer tscLowerBF = stRef.getLowerBandFlowTimeSeries();

	    HecTimeSeries hec1 = new HecTimeSeries();
	    hec1.setPathname(vtrkDss.getDssPath());
	    hec1.setDSSFileName(vtrkDss.getDssFile());
	    // The read window runs from the first to the last time of the upper band series, so that
	    // series must be non-empty; the lower series is expected to share its length, as the
	    // asserts below check.
	    HecTime hecTime = new HecTime(tscUpperBF.times[0], 1);
	    hec1.setStartTime(hecTime);
	    hecTime = new HecTime(tscUpperBF.times[tscUpperBF.times.length - 1], 1);
	    hec1.setEndTime(hecTime);
	    TimeSeriesContainer tsc = new TimeSeriesContainer();
	    int status = hec1.read(tsc, false);
	    hec1.close();
	    // A failed read ends the whole call, so later states keep whatever percentages they held
	    // before.
	    if (status < 0) {
		java.lang.System.out.println("status < 0: " + status);
		return null;
	    }
	    ubValues = tscUpperBF.values;
	    lbValues = tscLowerBF.values;
	    tsValues = tsc.values;
	    double denominatorSumUpper = 0.;
	    double denominatorSumLower = 0.;
	    double upperBandSum = 0.;
	    double lowerBandSum = 0.;
	    assert tsValues.length == ubValues.length;
	    assert tsValues.length == lbValues.length;
	    boolean upperValid = false;
	    boolean lowerValid = false;
	    // Only indices where both values are valid count; e.g. band 2 and 3 over tracked 4 and 6
	    // gives 5/10*100 = 50 percent.
	    for (int j = 0; j < tsValues.length; j++) {
		if (RMAConst.isValidValue(tsValues[j]) && RMAConst.isValidValue(ubValues[j])) {
		    upperBandSum += ubValues[j];
		    denominatorSumUpper += tsValues[j];
		    upperValid = true;
		}
	    }
	    for (int j = 0; j < tsValues.length; j++) {
		if (RMAConst.isValidValue(tsValues[j]) && RMAConst.isValidValue(lbValues[j])) {
		    lowerBandSum += lbValues[j];
		    denominatorSumLower += tsValues[j];
		    lowerValid = true;
		}
	    }
	    if (denominatorSumUpper == 0.0) {
		stRef.setUpperBoundVolumePercent(0.0);
	    }
	    if (denominatorSumLower == 0.0) {
		stRef.setLowerBoundVolumePercent(0.0);
	    }
	    // With no valid pairs both sums are zero, so both percentages were already set to zero
	    // above.
	    if (!upperValid && !lowerValid) {
		continue;
	    }
	    double pctVolume = 0.0;
	    if (upperValid && denominatorSumUpper != 0.0) {
		pctVolume = (upperBandSum / denominatorSumUpper) * 100.;
		stRef.setUpperBoundVolumePercent(pctVolume);
	    }
	    if (lowerValid && denominatorSumLower != 0.0) {
		pctVolume = (lowerBandSum / denominatorSumLower) * 100.;
		stRef.setLowerBoundVolumePercent(pctVolume);
	    }
	}
	return null;
    }
}
