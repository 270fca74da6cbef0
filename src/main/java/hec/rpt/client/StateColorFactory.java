/*
 * Hands out line styles for plot data so that a given state, or a given time series path, keeps
 * the same style across calls. getLineProperties reuses a style already set on the object or
 * cached in _stateColorList or _timeSeriesColorList, and asks the inherited DataTypeFactory for a
 * new one only when neither exists. COLOR_POS_INDEX counts the styles requested from the parent
 * and is stored in PulsinatorProperties under colorfactory.index, so the constructor can skip that
 * many colors in a later session. clearAll empties both caches and resets the parent.
 */
package hec.rpt.client;

import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.LocationIndex;
import hec.gfx2d.TimeSeriesDataSet;
import hec.heclib.dss.DSSPathname;
import hec.rpt.model.State;
import hec.rpt.model.StateContainer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import rma.util.RMAIO;

public class StateColorFactory extends DataTypeFactory{
	
	
	MessageFormat _stateKey = new MessageFormat("State Name = {0} -- State Defined By = {1}");
	Map _timeSeriesColorList = new HashMap();
	Map _stateColorList =new HashMap();
	
	final String COLOR_POS_PROPERTY = "colorfactory.index";
	/**
	 * Counts the styles taken from the parent, starting from the stored value read in the
	 * constructor.
	 */
	int COLOR_POS_INDEX = 0;

	public StateColorFactory() {
		super();
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		// A missing or unparsable property gives 0, so no colors are skipped.
		COLOR_POS_INDEX = RMAIO.parseInt(properties.getProperty(COLOR_POS_PROPERTY, "0"), 0);
		// advance past the colors already handed out in earlier sessions
		for(int i = 0; i < COLOR_POS_INDEX; ++i)
		{
			LocationIndex li = new LocationIndex("", "FLOW", i);
			super.getLocationList().add(li);
		}
	}
	
	
	/**
	 * Uses FLOW as the parameter, the same one the constructor's placeholder entries use.
	 */
	public Vector getLineProperties(List dataContainers, boolean useDataTypeStyles) {
		return getLineProperties(dataContainers, "FLOW", useDataTypeStyles);
	}
	/**
	 * Returns the styles in container order. A null list returns an empty Vector, but the counter
	 * is still stored.
	 */
	public Vector getLineProperties(List dataContainers, String param, boolean useDataTypeStyles) {
		

		
		Vector lineStyles = new Vector();
		Object obj = null;
		for (int i = 0; dataContainers != null && i < dataContainers.size(); i++) {
			obj = dataContainers.get(i);
			boolean colorFound = false;
			if (obj instanceof StateLineDrawPropertiesProvider) {
				
				G2dLineProperties colorObj = null;
				G2dLineProperties stateLineProperties = ((StateLineDrawPropertiesProvider) obj).getStateLineProperties();
				if (obj instanceof StateContainer) {
					State st = ((StateContainer) obj).getState();
					if (st != null ) {
						// state type 1 is script based
						String stateType = st.getStateType() == 1 ? "SCRIPT" : "YEARS";
						String[] params = {st.getName(), stateType};
						// Example: a script state named North gets the key "State Name = North --
						// State Defined By = SCRIPT", so a script state and a year-based state
						// with the same name get separate styles.
						String key = _stateKey.format(params);
						colorObj = (G2dLineProperties) _stateColorList.get(key);
						if (stateLineProperties == null && colorObj == null) {
							List dc2 = new ArrayList();
							dc2.add(obj);
							// The parent is given a one-element list so the new style belongs to
							// this object alone. The first style is cached and set on the object,
							// so later calls for it take the last branch.
							List ls2 = super.getLineProperties(dc2, param, useDataTypeStyles);
							COLOR_POS_INDEX++;
							lineStyles.addAll(ls2);
							_stateColorList.put(key, ls2.get(0));
							((StateLineDrawPropertiesProvider) obj).setStateLineProperties((G2dLineProperties) ls2.get(0));
							colorFound = true;
						}
						else if (stateLineProperties == null && colorObj != null){
							((StateLineDrawPropertiesProvider) obj).setStateLineProperties(colorObj);
							lineStyles.add(colorObj);
							colorFound = true;
						}
						else if (stateLineProperties != null && colorObj == null) {
							_stateColorList.put(key, stateLineProperties);
							lineStyles.add(stateLineProperties);
							colorFound = true;
						}
						else{
							lineStyles.add(stateLineProperties);
							colorFound = true;
						}

					}	
				}
				else if (obj instanceof TimeSeriesDataSet && !(obj instanceof MultiYearTimeSeries)) {
					String dssPath = ((TimeSeriesDataSet) obj)._timeSeries.fullName;
					if (dssPath != null) {
						G2dLineProperties tProperties = (G2dLineProperties) _timeSeriesColorList.get(formatDssPath(dssPath));
						if (stateLineProperties == null && tProperties == null) {
							List dc2 = new ArrayList();
							dc2.add(obj);
							List ls2 = super.getLineProperties(dc2, param, useDataTypeStyles);
							lineStyles.addAll(ls2);
							COLOR_POS_INDEX++;
							putTimeSeriesLineColors(dssPath, (G2dLineProperties) ls2.get(0));
							((StateLineDrawPropertiesProvider) obj).setStateLineProperties((G2dLineProperties) ls2.get(0));
							colorFound = true;
						}
						else if (stateLineProperties == null && tProperties != null){
							((StateLineDrawPropertiesProvider) obj).setStateLineProperties(tProperties);
							putTimeSeriesLineColors(dssPath, tProperties);
							lineStyles.add(tProperties);
							colorFound = true;
						}
						else if (stateLineProperties != null && tProperties == null) {
							putTimeSeriesLineColors(dssPath, stateLineProperties);
							lineStyles.add(stateLineProperties);
							colorFound = true;
						}
						else {
							lineStyles.add(tProperties);
							colorFound = true;
						}
					}
				}
			}
			
			// These containers get a fresh parent style that is never cached: non-providers,
			// StateContainers without a state, multi-year series, and series with a null path.
			if (colorFound == false) {
				List dc2 = new ArrayList();
				dc2.add(obj);
				List ls2 = super.getLineProperties(dc2, param, useDataTypeStyles);
				COLOR_POS_INDEX++;
				lineStyles.addAll(ls2);
			}
		}
		// The count is stored after each call so the next session's constructor skips these
		// colors.
		PulsinatorProperties.getPulsinatorProperties().put(COLOR_POS_PROPERTY, Integer.toString(COLOR_POS_INDEX));
		return lineStyles;
	}
	
	/**
	 * First sets cached styles on providers that have none, then takes parent styles for the whole
	 * list. Each slot is filled from the object's own or cached style, and the remaining parent
	 * styles go in order to the slots still empty. State styles here are keyed by plain state
	 * name, not by the _stateKey format that getLineProperties uses.
	 */
	public Vector getLineProperties2(List dataContainers, String param, boolean useDataTypeStyles) {
		List dataContainersNoLineStyles = new ArrayList();
		List tempLineStyles = new ArrayList();
		Object obj = null;
		for (int i = 0; dataContainers != null && i < dataContainers.size(); i++) {
			obj = dataContainers.get(i);
			if (obj instanceof StateLineDrawPropertiesProvider) {
				if (obj instanceof StateContainer) {
					State st = ((StateContainer) obj).getState();
					Object colorObj = null;
					if (st != null && (colorObj = _stateColorList.get(st.getName())) != null) {
						if (((StateLineDrawPropertiesProvider) obj).getStateLineProperties() == null) {
							((StateLineDrawPropertiesProvider) obj).setStateLineProperties((G2dLineProperties) colorObj);
						}
					}	
				}
				else if (obj instanceof TimeSeriesDataSet && !(obj instanceof MultiYearTimeSeries)) {
					String dssPath = ((TimeSeriesDataSet) obj)._timeSeries.fullName;
					if (dssPath != null) {
						G2dLineProperties tProperties = (G2dLineProperties) _timeSeriesColorList.get(formatDssPath(dssPath));
						if (tProperties != null) {
							if(((StateLineDrawPropertiesProvider) obj).getStateLineProperties() == null)
								((StateLineDrawPropertiesProvider) obj).setStateLineProperties(tProperties);
						}
					}
				}
				if (((StateLineDrawPropertiesProvider) obj).getStateLineProperties() == null) {
					dataContainersNoLineStyles.add(obj);
					tempLineStyles.add(null);
				}
				else
					tempLineStyles.add(((StateLineDrawPropertiesProvider) obj).getStateLineProperties());
			}
		}
		
		

		// This replaces the list built in the first loop with parent styles for every container.
		tempLineStyles = super.getLineProperties(dataContainers, param, useDataTypeStyles);
		
		List tempDataContainers = dataContainers.subList(0, dataContainers.size());
		
		Vector lineStyles = new Vector();
		// Prefilling with nulls lets set(i, ...) work at every index and marks the slots still
		// unassigned.
		for(int i = 0; i < tempDataContainers.size(); ++i)
			lineStyles.add(null);
		
		for(int i = 0; i < tempDataContainers.size(); ++i) {
			G2dObject obj1 = (G2dObject) tempDataContainers.get(i);
			if (obj1 != null && obj1 instanceof StateLineDrawPropertiesProvider) {
				G2dLineProperties lProperties = null;

				lProperties = ((StateLineDrawPropertiesProvider) obj1).getStateLineProperties();
				// For plain series the cached path style wins over the object's style. With no
				// cache entry, the object's style, possibly null, is stored under the path.
				if (obj1 instanceof TimeSeriesDataSet && !(obj1 instanceof MultiYearTimeSeries)
						&& !(obj1 instanceof hec.rpt.model.StateContainer)) {
					String dssPath = ((TimeSeriesDataSet) obj1)._timeSeries.fullName;
					if (dssPath != null) {
						G2dLineProperties tProperties = (G2dLineProperties) _timeSeriesColorList.get(formatDssPath(dssPath));
						if (tProperties != null) {
							lProperties = tProperties;
						}
						else{
							putTimeSeriesLineColors(dssPath, lProperties);
						}
					}
				}
				if (lProperties != null) {
					// Removing a parent style that is already in use stops it from being handed
					// out again below.
					if(tempLineStyles.contains(lProperties))
						tempLineStyles.remove(lProperties);
					lineStyles.set(i, lProperties);
				}
			}
		}
		
		// Example: with three containers where only slot 1 is filled and the leftover styles are
		// [p0, p1, p2], slot 0 gets p0 and slot 2 gets p1. If the leftover styles run out, later
		// slots stay null.
		for(int i = 0; i < tempDataContainers.size(); ++i) {
			if (lineStyles.get(i) != null)
				continue;
			if(tempLineStyles.isEmpty())
				return lineStyles;
			Object lProperties = tempLineStyles.remove(0);
			lineStyles.set(i, lProperties);
			Object obj1 = tempDataContainers.get(i);
			if(obj1 instanceof StateLineDrawPropertiesProvider){
				((StateLineDrawPropertiesProvider) obj1).setStateLineProperties((G2dLineProperties) lProperties);
				if (obj1 instanceof TimeSeriesDataSet) {
					String dssPath = ((TimeSeriesDataSet) obj1)._timeSeries.fullName;
					if (dssPath != null) {
							putTimeSeriesLineColors(dssPath, (G2dLineProperties) lProperties);
					}
				}
				else if (obj1 instanceof PulseFlowPlotObject) {
					State st = ((PulseFlowPlotObject) obj1).getState();
					if (st != null) {
						_stateColorList.put(st.getName(), lProperties);
					}
				}
			}
		}

		return lineStyles;
	}
	
	public void putTimeSeriesLineColors(String tsPath, G2dLineProperties lProperties) {
		_timeSeriesColorList.put(formatDssPath(tsPath), lProperties);
	}
	
	// key time series colors by path without the D part
	private String formatDssPath(String dssPath) {
		if (dssPath != null) {
			// Example: "/A/B/FLOW/X/1DAY/F/" becomes "/A/B/FLOW//1DAY/F/", so paths that differ
			// only in the D part share one style.
			DSSPathname dssPathname = new DSSPathname(dssPath);
			dssPathname.setDPart("");
			dssPath = dssPathname.toString();
		}
		return dssPath;
	}
	
	public void clearAll() {
		// Clears the parent's state together with both caches, so styles are handed out afresh.
		super.reset();
		_stateColorList.clear();
		_timeSeriesColorList.clear();
	}
	
	// keeps the assigned colors; use clearAll() to reset them
	public void reset() {
	}
	
	
}
