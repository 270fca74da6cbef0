/*
 * Draws a percentile plot directly from a DSS link and a given list of percentile names, without
 * asking the user anything. actionPerformed reads the whole record and normalises its units. It
 * runs a cyclic analysis on that record and keeps each result whose parameter appears in the list.
 * Each kept result is rotated to start at the water-year start and drawn as a coloured trace. When
 * both a system and a state are set, it also adds flow components, bands and markers, and it then
 * stores the plot command like the dialog-driven action does.
 */
package hec.rpt.client.action;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.data.Units;
import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.Viewport;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.hecmath.TimeSeriesMath;
import hec.io.TimeSeriesContainer;
import hec.rpt.client.AllFlowComponentsTimeSeries;
import hec.rpt.client.BandFlowThumbnailPlotObject;
import hec.rpt.client.PulsinatorConstants;
import hec.rpt.client.PulsinatorProperties;
import hec.rpt.client.QuantilePlotTimeSeries;
import hec.rpt.client.QuantilePlotTraceColors;
import hec.rpt.client.ThumbnailMarkerPlotObject;
import hec.rpt.client.ThumbnailPlot;
import hec.rpt.model.DSSLink;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;
import hec.rpt.model.ThumbnailPlotMakerQueryDataContainer;
import hec.rpt.model.ThumbnailPlotMarker;
import hec.rpt.model.ThumbnailPlotMarkerManager;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;
import hec.rpt.model.TypeDefinitionNameQuery;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

import rma.util.RMAIO;

public class QuantilePlotQuickPlotAction extends AbstractAction
{
	ThumbnailPlot _thumbPlot = null;
	hec.rpt.model.System  _system = null;
	State _state = null;
	/**
	 * DSS file and path of the record the percentiles are computed from.
	 */
	DSSLink _dssLink = null;
	/**
	 * Percentile parameter names to draw, compared with each analysis result's parameter by
	 * equals.
	 */
	List _quantiles = null;

	public QuantilePlotQuickPlotAction(ThumbnailPlot thumbPlot, hec.rpt.model.System  system, State state, DSSLink link, List quantiles)
	{
		_thumbPlot  = thumbPlot;
		_system = system;
		_state = state;
		_dssLink = link;
		_quantiles = quantiles;
	}

	public void actionPerformed(ActionEvent e)
	{
		List<G2dObject> g2dObjects = new ArrayList<G2dObject>();
		HecTimeSeries timeSeries = new HecTimeSeries();
		timeSeries.setPathname(_dssLink.getDssPath());
		timeSeries.setDSSFileName(_dssLink.getDssFile());
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		// The whole record is read into tsc before any units handling.
		timeSeries.read(tsc, false);
		timeSeries.close();
		
		// Alias resolution replaces the units. If the alias is unknown, the units come from the
		// parameter for unit system 1; if that throws, units stay null and no conversion happens.
		tsc.units = Units.getUnitsForAlias(tsc.units);
		if(tsc.units == null) {
			try {
				tsc.units = Parameter.getUnitsStringForSystem(tsc.parameter, 1);
			} catch(DataSetIllegalArgumentException dsiaex) {}					
		}
		if(tsc.units != null) {
			HecDataConversion.convertUnits(tsc, Project.getCurrentProject().getUnitSytem());
		}
		TimeSeriesMath tsMath = new TimeSeriesMath();
		HecMath[] selectedQuantiles = null;
		try {
			tsMath.setData(tsc);		
			// Cyclic analysis of the converted series produces one result per statistic. Any
			// HecMathException shows an error and stops before the plot is changed.
			selectedQuantiles = tsMath.cyclicAnalysis(RMAIO.toString(1901));
		} catch (HecMathException exc) {
			RMAIO.postError(new JFrame(), exc.getMessage(), "Message");
			return;			
		}
		List<String> quantileParameters = new ArrayList<String>(); 
		
		HecTime waterYearStart = Project.getCurrentProject().getWaterYearStart();
		waterYearStart = PulsinatorConstants.setYear(waterYearStart, 1901);
		int waterYearStartMinutes = waterYearStart.value();

		HecTime FILTER_TIME = new HecTime();
		List<G2dObject> selectedQuantileG2dObjects = new ArrayList<G2dObject>();
		List<G2dLineProperties> selectedQuantileColors = new ArrayList<G2dLineProperties>();
		// A result that cannot give a container is reported and skipped. A name listed twice in
		// _quantiles adds the same trace twice.
		for(int i = 0; selectedQuantiles != null && i < selectedQuantiles.length; i++) {
			try {
				tsc = (TimeSeriesContainer)selectedQuantiles[i].getData();
			} catch (Exception exc) {
				RMAIO.postError(new JFrame(), exc.getMessage(), "Message");
				continue;			
			}
			for (int zz = 0; zz < _quantiles.size(); zz++) {
				if(tsc.parameter != null && tsc.parameter.equals(_quantiles.get(zz))) {
					// Buffers are sized from this container, so series of different lengths are
					// handled one at a time.
					int[] tempTime = new int[tsc.times.length];
					double[] tempValues = new double[tsc.values.length];
					System.arraycopy(tsc.times, 0, tempTime, 0, tsc.times.length);
					System.arraycopy(tsc.values, 0, tempValues, 0, tsc.values.length);
					// rotate the series so that it starts at the water year start
					int index = Arrays.binarySearch(tempTime, waterYearStartMinutes);
					if (index < 0) {
						index = index * -1 - 1;
						if (index >= tempTime.length) {
							index = 0;
						}
					}
					System.arraycopy(tempTime, index, tsc.times, 0, tempTime.length - index);
					System.arraycopy(tempValues, index, tsc.values, 0, tempValues.length - index);
					System.arraycopy(tempTime, 0, tsc.times, tempTime.length - index, index);
					System.arraycopy(tempValues, 0, tsc.values, tempValues.length - index, index);
					// Times that drop below the last non-decreasing time are the wrapped part and
					// move into year 1902. For example, {50,60,5,15} has 5 and 15 moved.
					int year = 1902, previousTime = -1;
					for (int z = 0; z < tsc.times.length; z++) {
						if (tsc.times[z] < previousTime){
							FILTER_TIME.set(tsc.times[z]);
							FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, year);
							tsc.times[z] = FILTER_TIME.value();
						} else {
							previousTime = tsc.times[z];
						}
					}
					TimeSeriesDataSet tsds = new QuantilePlotTimeSeries(_system.getPulseManager().getProject(), 1901, tsc);
					tsds.yunits = null;
					selectedQuantileG2dObjects.add(tsds);
					DSSPathname dssPathName = new DSSPathname(tsc.fullName);
					G2dLineProperties prop = new G2dLineProperties();
					prop.setLineColor(QuantilePlotTraceColors.getColor(dssPathName));
					prop.setLineWidth(2f);
					selectedQuantileColors.add(prop);
				}
			}					
		}
		// Each insert at 0 pushes earlier entries down, so the final order is marker, lower band,
		// upper band, then flow components. The percentile traces are added with their own colours.
		if (_system != null && _state != null) {
			StateReference sr = _system.getStateReference(_state);
			AllFlowComponentsTimeSeries object = new AllFlowComponentsTimeSeries(_system, sr);
			DSSPathname dssPath = new DSSPathname(object._timeSeries.fullName);
			dssPath.setAPart(_state.getStateType() == 1?"DEFINED_BY_SCRIPT":"DEFINED_BY_YEAR");
			object._timeSeries.fullName = dssPath.toString();
			g2dObjects.add(object);
			BandFlowThumbnailPlotObject upperBandFlowObj = new BandFlowThumbnailPlotObject(_system, sr, 1);
			BandFlowThumbnailPlotObject lowerBandFlowObj = new BandFlowThumbnailPlotObject(_system, sr, 0);
			g2dObjects.add(0, upperBandFlowObj);
			g2dObjects.add(0, lowerBandFlowObj);
			Project project = this._system.getPulseManager().getProject();
			TypeDefinition systemTypeDefinition = project.getTypeDefinitionManager().find(new TypeDefinitionNameQuery(this._system.getTypeName()), TypeDefinitionManager.DEFAULT_FLOW_TYPE);
			ThumbnailPlotMarkerManager thumbnailPlotMarkerManager = project.getThumbnailPlotMarkerManager();
			
			Predicate<ThumbnailPlotMarker> p1 = tpm -> ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.PERCENTILE_PLOTS.equals(tpm.getPlotType())
					&& tpm.getStateId() == this._state.getIndex() && tpm.getStateType() == this._state.getStateType() && tpm.getSystemId() == this._system.getIndex();
			Predicate<ThumbnailPlotMarker> p2 = tpm -> ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ALL_PLOTS.equals(tpm.getPlotType())
					&& tpm.getSystemTypeId() == systemTypeDefinition.getIndex();
			ThumbnailMarkerPlotObject plotObject = new ThumbnailMarkerPlotObject();
			plotObject.setData(project, new ThumbnailPlotMakerQueryDataContainer(thumbnailPlotMarkerManager, p1.or(p2)));
			g2dObjects.add(0, plotObject);
		}
		String code = null;
		// The command uses the full requested list rather than only the names that matched a
		// result.
		code = ThumbnailPlotCode.createQuantilePlotCmd(_system, _state, _dssLink, _quantiles.toArray());
		DataTypeFactory.getFactory().reset();
		// Here styles are generated for every object, including bands and markers.
		List dataStyles = DataTypeFactory.getFactory().getLineProperties(g2dObjects);		
		_thumbPlot.setVisible(false);
		Viewport[] viewports = _thumbPlot.getViewports();
		_thumbPlot.setTitle("Percentile Plot for " + _state.getName() + " State");
		viewports[0].addG2dObjects(selectedQuantileG2dObjects, selectedQuantileColors);
		viewports[0].addG2dObjects(g2dObjects, dataStyles);
		// Limits are reset after both object groups are added, so the view covers every trace.
		viewports[0].resetAllDataLimits(false);
		_thumbPlot.setPlotScrollingMultiYear(false);
		_thumbPlot.setVisible(true);
		String[] projName = new String[] { Project.getCurrentProject().getName() };
		// The same per-project key as the dialog action is used, so whichever plot ran last is the
		// one recorded.
		String key = PulsinatorProperties.PROJECT_SELECTED_THUMBNAIL.format(projName);
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		properties.put(key, code);
	}	
}
