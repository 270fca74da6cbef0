package hec.rpt.model;

import java.util.List;

/**
 * Interface intended for objects that have a 1..M Markers assinged to them
 */
public interface IMarkerDataContainer {

    /**
     * Marks this object as modified; needs to be set to true if any changes
     * to the markers are made
     * @param m Boolean value for modified
     */
    public void setModified(boolean m);

    /**
     * Set the markers for this object
     * @param alist List of markers
     */
    public void setMarkerList(List<AxisMarkers> alist);

    /**
     * Get the markers for this object
     * @return List of markers
     */
    public List<AxisMarkers> getMarkerList();
    
    /**
     * Implementations may throw UnsupportedOperationException here, as
     * MainPlotMakerQueryDataContainer does.
     */
    public TypeDefinition getTypeDefinition();
   
}
