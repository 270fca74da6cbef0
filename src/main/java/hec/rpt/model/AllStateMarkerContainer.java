/*
 * Names a marker that belongs to one system, and copies it along with that system; getName puts
 * the system's name after a fixed prefix, or gives just the prefix when no system is set.
 */
package hec.rpt.model;

/**
 * Marker graphic attached to a Report Cell
 *
 */
public class AllStateMarkerContainer extends ThumbnailMarkerContainer {

    System _system = null;

    public AllStateMarkerContainer(System system) {
        _system = system;
    }

    public System getSystem() {
        return _system;
    }

    public void setSystem(System system) {
        _system = system;
    }

    public ThumbnailMarkerContainer copyMarker() {
        // The copy shares this marker's system object; super.copy fills in the rest.
        AllStateMarkerContainer dupe = new AllStateMarkerContainer(_system);
        return super.copy(dupe);
    }

    @Override
    public String getName() {
        String sysName = "";
        if (_system != null) {
            sysName = _system.getName();
        }
        return "All States For One System - " + sysName;
    }

}
