/*
 * Gives a live, filtered view of a MainPlotMarkerManager's markers as an IMarkerDataContainer.
 * getMarkerList re-applies the predicate to the manager's current markers on each call, while
 * setModified ignores its argument and the two setters of list and type throw.
 */
package hec.rpt.model;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class MainPlotMakerQueryDataContainer implements IMarkerDataContainer {

    MainPlotMarkerManager _mgr;
    Predicate<MainPlotMarker> _p;

    public MainPlotMakerQueryDataContainer(MainPlotMarkerManager mgr, Predicate<MainPlotMarker> p) {
        _mgr = mgr;
        _p = p;
    }

    @Override
    public void setModified(boolean modified) {

    }

    @Override
    public void setMarkerList(List<AxisMarkers> alist) {
        throw new RuntimeException("MainPlotMakerQueryDataContainer.setMarkerList() not used");
    }

    @Override
    public List<AxisMarkers> getMarkerList() {
        // A new list is built on each call, so markers added to or deleted from the manager show
        // up at the next call; adding to the returned list does not reach the manager.
        return _mgr.getPlotMakers().stream().filter(_p).map(tpm -> tpm.getAxisMarker()).collect(Collectors.toList());
    }

    @Override
    public TypeDefinition getTypeDefinition() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
