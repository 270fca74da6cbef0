/*
 * Builds a percentile plot for one state of a system in the shared thumbnail plot. actionPerformed
 * keeps only the DSS links whose record units match the system's type definition, shows
 * QuantilePlotDialog, then moves each chosen percentile series so it starts at the water-year
 * start. It then adds these traces with their own colours, plus flow components, upper and lower
 * bands and thumbnail markers, in a viewport laid out for that type definition. Finally it stores
 * the generated plot command in the properties under a key for the current project.
 */
package hec.rpt.client.action;

import hec.data.Units;
import hec.geometry.Axis;
import hec.geometry.Scale;
import hec.gfx2d.AxisLabel;
import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.TimeSeriesDataSet;
import hec.gfx2d.Viewport;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.io.TimeSeriesContainer;
import hec.rpt.client.AllFlowComponentsTimeSeries;
import hec.rpt.client.BandFlowThumbnailPlotObject;
import hec.rpt.client.PlotControlPanel;
import hec.rpt.client.PulsinatorConstants;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorProperties;
import hec.rpt.client.QuantilePlotDialog;
import hec.rpt.client.QuantilePlotTimeSeries;
import hec.rpt.client.QuantilePlotTraceColors;
import hec.rpt.client.ThumbnailMarkerPlotObject;
import hec.rpt.client.ThumbnailPlot;
import hec.rpt.gfx2d.RptScale2;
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

import javax.swing.JFrame;

import rma.util.RMAIO;

public class QuantilePlotAction extends ThumbPlotAction
{
	/**
	 * System whose DSS links, type definition and state reference feed the plot; if null,
	 * actionPerformed does nothing.
	 */
	hec.rpt.model.System  _system = null;
	/**
	 * State whose name labels the action and plot title and whose index and state type select the
	 * markers.
	 */
	State _state = null;

	public QuantilePlotAction(ThumbnailPlot thumbPlot, State state, hec.rpt.model.System system)
	{
		super(thumbPlot);
		_system = system;
		_state = state;
		// The action's menu or button label is the state name.
		this.putValue(NAME, state.getName());
	}

	public void actionPerformed(ActionEvent e)
	{
		if (_system == null)
			return;
		if (_state == null)
			return;
		JFrame frame = PulsinatorFrame.getFrame();
		QuantilePlotDialog dlg = new QuantilePlotDialog(frame, "Percentile Plot Options", true);
		// The dialog may only offer links whose stored units fit the system's type definition; the
		// loop below builds that subset.
		List<DSSLink> dssLinkList = _system.getDssPathList();
		TypeDefinitionManager typeDefinitionManager = _system.getPulseManager().getProject().getTypeDefinitionManager();
		List<TypeDefinition> systemType = typeDefinitionManager.find(new TypeDefinitionNameQuery(_system.getTypeName()));
		List<DSSLink> filteredList = new ArrayList<DSSLink>();
		for (DSSLink dSSLink : dssLinkList) {
			HecTimeSeries htimeSeries = new HecTimeSeries(dSSLink.getDssFile());
			DSSPathname dp = new DSSPathname(dSSLink.getDssPath());
			stringContainer units = new stringContainer();
			stringContainer type = new stringContainer();
			StringBuilder builder = new StringBuilder();
			// The catalog filter names every pathname part except D, so records for all time
			// blocks of the path match.
			builder.append("A=\"").append(dp.aPart()).append("\" ");
			builder.append("B=\"").append(dp.bPart()).append("\" ");
			builder.append("C=\"").append(dp.cPart()).append("\" ");
			builder.append("E=\"").append(dp.ePart()).append("\" ");
			builder.append("F=\"").append(dp.fPart()).append("\"");
			String[] catalog = htimeSeries.getCatalog(false, builder.toString());
			if (catalog == null || catalog.length <= 0) {
				htimeSeries.close();
				continue;
			}
			// Units and type are read from the last catalog entry only, on the assumption that all
			// blocks of the path share units.
			int error = htimeSeries.getTSRecordInfo(catalog[catalog.length - 1], new HecTime(), new HecTime(), units,
					type);
			if (error != 0) {
				RMAIO.postError(frame,
						"Error occurred getting catalog information for:\n" + dSSLink.getDssPath() + "\n"
								+ dSSLink.getDssFile());
				htimeSeries.close();
				continue;
			}
			if (units.string == null || units.string.isEmpty())
				continue;
			// Units are accepted if they equal the type definition's English or metric units,
			// ignoring case; otherwise each side is resolved through Units aliases and compared
			// again.
			if (units.string.equalsIgnoreCase(systemType.get(0).getEnglishUnits())
					|| units.string.equalsIgnoreCase(systemType.get(0).getMetricUnits())) {
				filteredList.add(dSSLink);
			} else {
				String aliasDSSUnits = Units.getUnitsForAlias(units.string);
				String aliasTDEnglish = Units.getUnitsForAlias(systemType.get(0).getEnglishUnits());
				String aliasTDMetric = Units.getUnitsForAlias(systemType.get(0).getMetricUnits());
				if (aliasDSSUnits != null) {
					if (aliasDSSUnits.equalsIgnoreCase(aliasTDEnglish) || aliasDSSUnits.equalsIgnoreCase(aliasTDMetric)) {
						filteredList.add(dSSLink);
					}
				}
			}
			htimeSeries.close();
		}
		DSSLink[] links = new DSSLink[filteredList.size()];
		filteredList.toArray(links);
		dlg.setDssPathList(links);
		dlg.pack();
		dlg.setLocationRelativeTo(frame);
		// This runs after pack(), so the fixed 400 by 375 size replaces the packed size.
		dlg.setSize(400, 375);
		dlg.setVisible(true);
		if (dlg.isCanceled())
			return;
		DSSLink dssLink = dlg.getSelectedDssPath();
		TimeSeriesContainer[] selectedQuantiles = dlg.getSeletedQuantiles();
		// Nothing is cleared or redrawn if the user picked a path but no percentiles.
		if (selectedQuantiles == null || selectedQuantiles.length == 0) {
			return;
		}
		clearThumbnailPlot();
		ThumbnailPlot thumbnailPlot = getPlotPanel();
		List<G2dObject> g2dObjects = new ArrayList<G2dObject>();
		TypeDefinition systemTypeDefinition = Project.getCurrentProject().getTypeDefinitionManager()
				.find(new TypeDefinitionNameQuery(this._system.getTypeName()), TypeDefinitionManager.DEFAULT_FLOW_TYPE);
		HecTime waterYearStart = Project.getCurrentProject().getWaterYearStart();
		waterYearStart = PulsinatorConstants.setYear(waterYearStart, 1901);
		int waterYearStartMinutes = waterYearStart.value();
		// The rotation buffers are sized from the first selected series, and each copy uses that
		// length, so every selected series is expected to have the same number of points.
		int size = selectedQuantiles[0].times.length;
		int[] tempTime = new int[size];
		double[] tempValues = new double[size];
		HecTime FILTER_TIME = new HecTime();
		List<String> quantileParameters = new ArrayList<String>(); 
		List<G2dObject> selectedQuantileG2dObjects = new ArrayList<G2dObject>();
		List<G2dLineProperties> selectedQuantileColors = new ArrayList<G2dLineProperties>();
			for (int i = 0; i < selectedQuantiles.length; i++) {			
				quantileParameters.add(selectedQuantiles[i].parameter);
				System.arraycopy(selectedQuantiles[i].times, 0, tempTime, 0, size);
				System.arraycopy(selectedQuantiles[i].values, 0, tempValues, 0, size);
				// rotate the series so that it starts at the water year start
				int index = Arrays.binarySearch(tempTime, waterYearStartMinutes + 1440);
				if (index < 0) {
					index = -index - 1;
					if (index >= tempTime.length) {
						index = 0;
					}
				}
				// The tail from index onward moves to the front, and the head before index is
				// appended after it.
				System.arraycopy(tempTime, index, selectedQuantiles[i].times, 0, tempTime.length - index);
				System.arraycopy(tempValues, index, selectedQuantiles[i].values, 0, tempValues.length - index);
				System.arraycopy(tempTime, 0, selectedQuantiles[i].times, tempTime.length - index, index);
				System.arraycopy(tempValues, 0, selectedQuantiles[i].values, tempValues.length - index, index);
				// After rotation, any time smaller than the last non-decreasing time belongs to
				// the wrapped part and is moved into year 1902. In {30,40,10,20}, both 10 and 20
				// fall below 40 and are moved.
				int year = 1902, previousTime = -1;
				for (int z = 0; z < selectedQuantiles[i].times.length; z++) {
					if (selectedQuantiles[i].times[z] < previousTime){
						FILTER_TIME.set(selectedQuantiles[i].times[z]);
						FILTER_TIME = PulsinatorConstants.setYear(FILTER_TIME, year);
						selectedQuantiles[i].times[z] = FILTER_TIME.value();
					} else {
						previousTime = selectedQuantiles[i].times[z];
					}
				}
				// Each rotated container is wrapped for year 1901 with its y units cleared, and
				// its colour comes from its pathname.
				TimeSeriesDataSet tsdataset = new QuantilePlotTimeSeries(_system.getPulseManager().getProject(), 1901, selectedQuantiles[i]);
				tsdataset.yunits = null;
				selectedQuantileG2dObjects.add(tsdataset);
				DSSPathname dssPathName = new DSSPathname(selectedQuantiles[i].fullName);
				G2dLineProperties prop = new G2dLineProperties();
				prop.setLineColor(QuantilePlotTraceColors.getColor(dssPathName));
				prop.setLineWidth(2f);
				selectedQuantileColors.add(prop);
			}
		// The flow-components series gets its A part set from the state type: 1 gives
		// DEFINED_BY_SCRIPT, any other value gives DEFINED_BY_YEAR.
		StateReference sr = _system.getStateReference(_state);
			AllFlowComponentsTimeSeries object = new AllFlowComponentsTimeSeries(_system, sr);
			DSSPathname dssPath = new DSSPathname(object._timeSeries.fullName);
			dssPath.setAPart(_state.getStateType() == 1?"DEFINED_BY_SCRIPT":"DEFINED_BY_YEAR");
			object._timeSeries.fullName = dssPath.toString();
			g2dObjects.add(object);
		String code = null;
		// The stored command records the system, state, chosen link and the parameter names of the
		// selected percentiles.
		code = ThumbnailPlotCode.createQuantilePlotCmd(_system, _state, dssLink, quantileParameters.toArray());
		DataTypeFactory.getFactory().reset();
		// Line properties are generated only for the flow-components object. The nulls appended
		// below and inserted at index 0 keep dataStyles aligned one-to-one with g2dObjects.
		List dataStyles = DataTypeFactory.getFactory().getLineProperties(g2dObjects);
		BandFlowThumbnailPlotObject upperBandFlowObj = new BandFlowThumbnailPlotObject(_system, sr, 1);
		BandFlowThumbnailPlotObject lowerBandFlowObj = new BandFlowThumbnailPlotObject(_system, sr, 0);
		g2dObjects.add(upperBandFlowObj);
		g2dObjects.add(lowerBandFlowObj);
		dataStyles.add(null);
		dataStyles.add(null);
		
		// The plot stays hidden while objects, scales and labels change and is shown again at the
		// end.
		thumbnailPlot.setVisible(false);
		
		Project project = this._system.getPulseManager().getProject();
		ThumbnailPlotMarkerManager thumbnailPlotMarkerManager = project.getThumbnailPlotMarkerManager();
		// Markers are shown if they are percentile-plot markers for this exact state index, state
		// type and system index, or all-plot markers for this system's type definition.
		Predicate<ThumbnailPlotMarker> p1 = tpm -> ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.PERCENTILE_PLOTS.equals(tpm.getPlotType())
				&& tpm.getStateId() == this._state.getIndex() && tpm.getStateType() == this._state.getStateType() && tpm.getSystemId() == this._system.getIndex();
		Predicate<ThumbnailPlotMarker> p2 = tpm -> ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ALL_PLOTS.equals(tpm.getPlotType())
				&& tpm.getSystemTypeId() == systemTypeDefinition.getIndex();
		ThumbnailMarkerPlotObject plotObject = new ThumbnailMarkerPlotObject();
		plotObject.setData(project, new ThumbnailPlotMakerQueryDataContainer(thumbnailPlotMarkerManager, p1.or(p2)));
		// The marker object goes to the front of the list, with a null style at the same index.
		g2dObjects.add(0, plotObject); 
		dataStyles.add(0, null);
		
		Viewport[] viewports = thumbnailPlot.getViewports();
		thumbnailPlot.setTitle("Percentile Plot for " + _state.getName() + " State");
		// Percentile traces are added with their own colour list, separately from the objects
		// styled by DataTypeFactory.
		viewports[0].addG2dObjects(selectedQuantileG2dObjects, selectedQuantileColors);
		viewports[0].addG2dObjects(g2dObjects, dataStyles);

		// Every scale and the viewport's axis 2 take the system type definition, so values are
		// shown in its terms.
		for (Scale s : thumbnailPlot.getScales()) {
			((RptScale2) s).setTypeDefinition(systemTypeDefinition);
		}
		Axis viewportAxis = thumbnailPlot.getViewportAxis(viewports[0], 2);
		if(viewportAxis instanceof PlotControlPanel.TypeDefinitionAxis) {
			((PlotControlPanel.TypeDefinitionAxis)viewportAxis).setTypeDefinition(systemTypeDefinition);
		}
		AxisLabel viewportAxisLabel = thumbnailPlot.getViewportAxisLabel(viewports[0], 2);
		viewportAxisLabel.setText(systemTypeDefinition.getName() + " (%S)");
		viewportAxisLabel.repaint();
		// Data limits are recomputed after all objects are added, so the view fits the new traces.
		viewports[0].resetAllDataLimits(false);
		thumbnailPlot.setPlotScrollingMultiYear(false);
		thumbnailPlot.setVisible(true);
		String[] projName = new String[] { Project.getCurrentProject().getName() };
		// The key is formatted from the current project's name, so each project keeps its own last
		// plot command.
		String key = PulsinatorProperties.PROJECT_SELECTED_THUMBNAIL.format(projName);
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		properties.put(key, code);
	}
		
}
