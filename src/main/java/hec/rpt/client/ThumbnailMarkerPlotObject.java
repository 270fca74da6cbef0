/*
 * Holds a project and a marker container for a thumbnail plot, and reports world bounds taken from
 * the markers' y-axis limits. setData replaces both, clears the cached bounds and notifies
 * observers such as ThumbnailMarkerGlyph with a reset message, and the glyph then draws from
 * getMarkerDataContainer.
 */
package hec.rpt.client;

import hec.geometry.WorldRect;
import hec.gfx2d.G2dData;
import hec.rpt.model.AxisMarkers;
import hec.rpt.model.IMarkerDataContainer;
import hec.rpt.model.Project;

import java.util.List;

/**
 * Plot object that contains marker data that spans to min and max domain axis of a plot
 */
public class ThumbnailMarkerPlotObject extends G2dData {

  Project _project;
  WorldRect _bounds = null;

  // implements the marker interface
  IMarkerDataContainer _dataContainer = null;

  public ThumbnailMarkerPlotObject() {
    super();
  }

  public IMarkerDataContainer getMarkerDataContainer() {
    return _dataContainer;
  }

  /**
   * Set the data for this object
   *
   * @param project The project currently being edited
   * @param dataContainer IMarkerDataContainer that holds AxisMarkers
   */
  public void setData(Project project, IMarkerDataContainer dataContainer) {
    _project = project;
    _bounds = null;
    _dataContainer = dataContainer;
    setChanged();
    notifyObservers("reset data");
  }

  /**
   * An explicit rect replaces the cache, and getBounds returns it until the next setData.
   */
  public void setBounds( WorldRect rect ) {
    _bounds = rect;
  }

  @Override
  public WorldRect getBounds() {
    // Computed bounds are cached, and setData clears the cache so the next call recomputes them.
    if( _bounds != null ) {
      return _bounds;
    }
    if (_project == null) {
      _bounds = null;
      return _bounds;
    }

    List markerList = _dataContainer.getMarkerList();

    // An empty or missing list returns null without caching, so the check repeats on every call.
    if (markerList == null || markerList.isEmpty()) {
      return null;
    }

    // Only n and s are filled: n is the largest y maximum and s the smallest y minimum over all
    // markers. For example, markers with y ranges 0 to 10 and -5 to 4 give s = -5 and n = 10,
    // while w and e stay at negative infinity.
    _bounds = new WorldRect();
    _bounds.s = Double.NEGATIVE_INFINITY;
    _bounds.n = Double.NEGATIVE_INFINITY;
    _bounds.w = Double.NEGATIVE_INFINITY;
    _bounds.e = Double.NEGATIVE_INFINITY;
    for (int i = 0; i < markerList.size(); ++i) {
      AxisMarkers m = (AxisMarkers) markerList.get(i);

      double yMax = m.getYAxisMaxValue();
      double yMin = m.getYAxisMinValue();

      if (_bounds.n == Double.NEGATIVE_INFINITY || yMax > _bounds.n) {
        _bounds.n = yMax;
      }

      if (_bounds.s == Double.NEGATIVE_INFINITY || yMin < _bounds.s) {
        _bounds.s = yMin;
      }
    }

    return _bounds;
  }

  public int getXAxisType() {
    return 1;
  }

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
