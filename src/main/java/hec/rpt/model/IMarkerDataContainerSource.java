package hec.rpt.model;

import java.util.List;

/**
 * Objects that can provide list of IMarkerDataContainer objects would implement
 * this interface
 */
public interface IMarkerDataContainerSource {
   /**
    * Returns the marker containers this source offers, listed under the name from getName().
    */
   public List<IMarkerDataContainer> getMarkerDataContainers();
   /*
   * User identified name
   */
   public String getName();
}
