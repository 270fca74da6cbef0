package hec.rpt.client;

import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;
import hec.rpt.model.AxisMarkers;
import hec.rpt.model.IMarkerDataContainer;
import hec.rpt.model.Project;
import hec.rpt.model.State;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Plot data holding the axis markers of a state.
 */
public class MarkerPlotObject extends G2dData implements PropertyChangeListener {
    // private data

    WorldRect _bounds = null;
    Project _project;
    State _state;
    IMarkerDataContainer _dataContainer = null;


    public State getState() {
        return _state;
    }

    public IMarkerDataContainer getMarkerDataContainer() {
        return _dataContainer;
    }

    /**
     * Replacing the data drops the cached bounds so that getBounds recomputes them. Observers get
     * "reset data".
     */
    public void setData(Project project, State st, IMarkerDataContainer dataContainer) {
        _dataContainer = dataContainer;
        _project = project;
        _state = st;
        _bounds = null;
        setChanged();
        notifyObservers("reset data");
    }

    /**
     * get name of data.
     *
     * @return the name of this set.
     */
    @Override
    public String getName() {
        return "State Marker";
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
    }

    /**
     * set Bounds of the WorldRect on the fly
     * @param bounds 
     */
    public void setBounds(WorldRect bounds) {
        _bounds = bounds;
    }

    /**
     * Get Bounds where user can see data.
     *
     * @return the smallest rectangle I could fit around the data.
     */
    @Override
    public WorldRect getBounds() {
        // The bounds are cached until setData or setBounds replaces them.
        if (_bounds != null) {
            return _bounds;
        }

        if (_dataContainer == null) {
            _bounds = null;
            return null;
        }
        List stateMarkers = _dataContainer.getMarkerList();
        // An empty marker list is not cached, so it is checked again on every call.
        if (stateMarkers == null || stateMarkers.isEmpty()) {
            return null;
        }
        _bounds = new WorldRect();

        // NEGATIVE_INFINITY marks a side as unset. Only n and s are derived from the markers' y
        // ranges; e and w keep the sentinel.
        _bounds.e = _bounds.w = _bounds.n = _bounds.s = Double.NEGATIVE_INFINITY;


        for (int i = 0; i < stateMarkers.size(); i++) {
            AxisMarkers markers = (AxisMarkers) stateMarkers.get(i);
            double yMax = markers.getYAxisMaxValue();
            double yMin = markers.getYAxisMinValue();

            if (_bounds.n == Double.NEGATIVE_INFINITY || yMax > _bounds.n) {
                _bounds.n = yMax;
            }
            if (_bounds.s == Double.NEGATIVE_INFINITY || yMin < _bounds.s) {
                _bounds.s = yMin;
            }
        }
        return _bounds;
    }

    /**
     * Type of x axis.
     *
     * @return the type of the X Axis.
     */
    public int getXAxisType() {
        return 1;
    }

    /**
     * Type of Y axis.
     *
     * @return the type of the Y Axis.
     */
    public int getYAxisType() {
        return 100;
    }

    public String getYAxisName() {
        return "YAXIS";
    }

    public String getXAxisName() {
        return "minutes";
    }

    public void load() {
    }

    public void unload() {
    }
}
