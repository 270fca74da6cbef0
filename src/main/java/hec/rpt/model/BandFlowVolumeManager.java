package hec.rpt.model;

import hec.rpt.client.PulsinatorProperties;
import hec.rpt.concurrent.RptThreadFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BandFlowVolumeManager implements PropertyChangeListener {

    /**
     * Single shared listener. The executor below serializes background recomputations.
     */
    private static final BandFlowVolumeManager INSTANCE = new BandFlowVolumeManager();

    private ExecutorService _bfVolTrkES;

    private BandFlowVolumeManager () {
    }

    public static BandFlowVolumeManager instance () {
	return INSTANCE;
    }

    @Override
    public void propertyChange (PropertyChangeEvent event) {

	// only act when volume tracking is active for the current project
	PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
	Project project = Project.getCurrentProject();
	// Recomputes only when the project's volume-tracking property is exactly "YES".
	String key = PulsinatorProperties.ACTIVE_VOLTRK.format(new String[]{project.getName()});
	Object value = properties.get(key);
	if (!"YES".equals(value)) {
	    return;
	}

	// handle Water Year change
	if ("NewWaterYearStart".equalsIgnoreCase(event.getPropertyName())
		|| "NewWaterYearEnd".equalsIgnoreCase(event.getPropertyName())
		|| "NewWaterYear".equalsIgnoreCase(event.getPropertyName())) {
	    BandFlowVolumeCallable bfVolumeCallable = new BandFlowVolumeCallable();
	    try {
		// Runs synchronously on the event thread, and any exception is reported.
		bfVolumeCallable.call();
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    // handle change of volume tracking file or band flows (assign volume values)
	} else if ("VolumnTrackDssChanged".equals(event.getPropertyName())
		|| "UPPER_BAND_FLOW_CHANGED".equals(event.getPropertyName())
		|| "LOWER_BAND_FLOW_CHANGED".equals(event.getPropertyName())) {
	    startBandFlowVolumeThread();
	}
    }

    public void startBandFlowVolumeThread () {
	try {
	    BandFlowVolumeCallable bfVolumeCallable = new BandFlowVolumeCallable();
	    if (this._bfVolTrkES == null) {
		// A single long-lived worker thread runs calculations one after another, so a newer
		// calculation never overlaps an older one.
		this._bfVolTrkES = Executors.newFixedThreadPool(1, new RptThreadFactory("BandFlowVolumeManager"));
	    }
	    _bfVolTrkES.submit(bfVolumeCallable);
	} catch (Exception e) {
	}
    }
}
