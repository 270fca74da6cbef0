/*
 * Builds its marker list on demand by filtering the manager's plot markers with the predicate and
 * taking each one's axis markers. It stores no markers itself, so setModified does nothing and
 * setMarkerList throws.
 */
package hec.rpt.model;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * This is a query that just lives in memory 
 * 
 */
public class ThumbnailPlotMakerQueryDataContainer implements IMarkerDataContainer
{

    ThumbnailPlotMarkerManager _mgr;
    Predicate<ThumbnailPlotMarker> _p;
    
    public ThumbnailPlotMakerQueryDataContainer(ThumbnailPlotMarkerManager mgr, Predicate<ThumbnailPlotMarker> p)
    {
        _mgr = mgr;
        _p = p;
    }

    @Override
    public void setModified(boolean modified)
    {
        
    }

    @Override
    public void setMarkerList(List<AxisMarkers> markerList)
    {
        throw new RuntimeException("ThumbnailPlotMakerQueryDataContainer.setMarkerList() not used");
    }

    @Override
    public List<AxisMarkers> getMarkerList()
    {
        // The filter runs again on each call and returns a new list, so adding to or removing from
        // the result does not change the manager.
        return _mgr.getPlotMakers().stream().filter(_p).
                map(tpm -> tpm.getAxisMarker()).collect(Collectors.toList());
        
    }

    @Override
    public TypeDefinition getTypeDefinition()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
