/*
 * Plots one state across every system whose type name equals the given type definition's name.
 * Systems named "<Default>" and systems without a reference to the state are skipped. Each
 * remaining system gets a time series labelled with its system name, coloured by position from a
 * fixed palette, plus an upper and a lower band in the same colour. A marker object sits between
 * the bands and the series. The scales and axis 2 then take the type definition, and a code for
 * this plot is stored under a key built from the project name.
 */
package hec.rpt.client.action;

import hec.geometry.Axis;
import hec.geometry.Scale;
import hec.gfx2d.AxisLabel;
import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.Viewport;
import hec.heclib.dss.DSSPathname;
import hec.rpt.client.BandFlowOneStateAllSystemsPlotObject;
import hec.rpt.client.BandFlowThumbnailPlotObject;
import hec.rpt.client.PlotControlPanel;
import hec.rpt.client.PulsinatorProperties;
import hec.rpt.client.StateFlowComponentTimeSeries;
import hec.rpt.client.ThumbnailMarkerPlotObject;
import hec.rpt.client.ThumbnailPlot;
import hec.rpt.gfx2d.RptScale2;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;
import hec.rpt.model.SystemManager;
import hec.rpt.model.ThumbnailPlotMakerQueryDataContainer;
import hec.rpt.model.ThumbnailPlotMarker;
import hec.rpt.model.ThumbnailPlotMarkerManager;
import hec.rpt.model.TypeDefinition;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import rma.swing.RmaColor;

public class EachStateAllSystems extends ThumbPlotAction
{
    /**
     * Source of candidate systems, filtered by type name each time the action runs.
     */
    SystemManager _systemManager = null;
    State _state = null;
    TypeDefinition _typeDefinition;
    /**
     * Colours are picked by position modulo 8, so the ninth system wraps around to lightblue
     * again.
     */
    Color[] _colorList = 
    {
        RmaColor.lightblue, RmaColor.purple, RmaColor.gray, RmaColor.black, RmaColor.darkgreen, RmaColor.red, RmaColor.orange,RmaColor.blue
    };

    public EachStateAllSystems(String label, ThumbnailPlot plot, State state,
                               TypeDefinition typeDefinition, SystemManager systemManager) 
    {
        super(plot);
        _systemManager = systemManager;
        _state = state;
        _typeDefinition = typeDefinition;
        putValue(NAME, label);
    }

    public void actionPerformed(ActionEvent event) 
    {
        ThumbnailPlot thumbnailPlot = getPlotPanel();
        Viewport[] viewports = thumbnailPlot.getViewports();
        // Returns before clearing, so a plot without viewports keeps its contents.
        if (viewports == null || viewports.length == 0) {
            return;
        }
        super.clearThumbnailPlot();
        List<hec.rpt.model.System> systemList = _systemManager.getSystemList().stream().filter(
            (sys) -> _typeDefinition.getName().equals(sys.getTypeName())).collect(Collectors.toList());
        List<StateReference> stateReferences = new ArrayList<>();
        // Maps each reference back to its system for the series name and the band objects; the
        // stateReferences list keeps insertion order, and that order sets the colour each system
        // gets.
        Map<StateReference, hec.rpt.model.System> systemMap = new HashMap<>();
        for (int i = 0; i < systemList.size(); i++)
        {
            hec.rpt.model.System system = systemList.get(i);
            if (system != null && !"<Default>".equals(system.getName())) 
            {
                StateReference sr = system.getStateReference(_state);
                if(sr != null)
                {
                    stateReferences.add(sr);
                    systemMap.put(sr, system);
                }
            }
        }
        List<G2dObject> g2dObjects = new ArrayList<>();
        DSSPathname dssPath = new DSSPathname();
        dssPath.setAPart(_state.getName());
        dssPath.setCPart(_typeDefinition.getName());
        dssPath.setEPart("1DAY");

        List<G2dObject> bandFlowPlotObject = new ArrayList<>();
        List<G2dLineProperties> bandFlowDataStyles = new ArrayList<>();
        for (int i = 0; i < stateReferences.size(); i++)
        {
            StateReference sr = stateReferences.get(i);
            // The system name becomes the series' F part and legend label.
            String fPart = (String) systemMap.get(sr).getName();
            StateFlowComponentTimeSeries object = new StateFlowComponentTimeSeries(
                _state, sr, fPart, _typeDefinition);
            object.setShowSystemNameInLegend(true);
            object.setIgnoreColorChangeEvents(true);
            g2dObjects.add(object);
            // Replaces the A part of the series' full name with one of two fixed labels: state
            // type 1 gives the script label, and any other type gives the year label.
            dssPath = new DSSPathname(object._timeSeries.fullName);
            dssPath.setAPart(_state.getStateType() == 1 ? "DEFINED_BY_SCRIPT" : "DEFINED_BY_YEAR");             
            object._timeSeries.fullName = dssPath.toString(); 
        }
        // Reset before styles are generated, so the style list pairs index by index with the time
        // series only.
        DataTypeFactory.getFactory().reset();

        List dataStyles = 
            DataTypeFactory.getFactory().getLineProperties(g2dObjects);
        
        thumbnailPlot.setVisible(false) ;

        int idx = 0;
        // Every generated style is replaced by one with the palette colour for its position, step
        // style 1, and the line width of the first generated style when that is not null; with 10
        // systems, series 8 and 9 (0-based) get lightblue and purple again. idx always equals i.
        for (int i = 0 ; i < dataStyles.size() ; ++i) {
            Color clr = _colorList[idx % _colorList.length];
            G2dLineProperties defaultProp = (G2dLineProperties)dataStyles.get(0);
            G2dLineProperties properties = new G2dLineProperties();
            properties._lineColor = clr;
            properties.setLineStepStyle(1);
            if (defaultProp != null) {
                properties.setLineWidth(defaultProp.getLineWidth());
            }
            dataStyles.set(i, properties);
            ++idx ;
        }
        
     
        Project project = _state.getPulseManager().getProject();
        ThumbnailPlotMarkerManager thumbnailPlotMarkerManager = project.getThumbnailPlotMarkerManager();
        // Accepts markers for this plot type that match the state's index, the state type and the
        // type definition's index, or all-plots markers for the same type definition.
        Predicate<ThumbnailPlotMarker> p1 = (tpm) ->  ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ONE_STATE_ALL_SYSTEMS.equals(tpm.getPlotType()) && tpm.getStateId() == _state.getIndex()
            && tpm.getStateType() == _state.getStateType()
            && tpm.getSystemTypeId() == _typeDefinition.getIndex();
        Predicate<ThumbnailPlotMarker> p2 = (tpm) -> ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ALL_PLOTS.equals(tpm.getPlotType()) && tpm.getSystemTypeId() == _typeDefinition.getIndex();
        ThumbnailMarkerPlotObject plotObject = new ThumbnailMarkerPlotObject();
        plotObject.setData(project, new ThumbnailPlotMakerQueryDataContainer(thumbnailPlotMarkerManager, p1.or(p2)));
        // Inserting the marker at index 0 shifts the series styles up by one, which is why the
        // band loop reads its line width from dataStyles.get(1), the first series' style.
        g2dObjects.add(0, plotObject);
        dataStyles.add(0, null);
        
             
        // For system i, two bands are created with arguments 1 and 0, both in palette colour i, so
        // each band matches its own series line; fill type and transparency come from the first
        // band object's own properties, and the fill colour equals the line colour.
        for (int i = 0; i < stateReferences.size(); i++) {
            StateReference sr = stateReferences.get(i);
            BandFlowThumbnailPlotObject obj = new BandFlowOneStateAllSystemsPlotObject(systemMap.get(sr), sr, 1);
            bandFlowPlotObject.add(obj);
            // Needs to match the colors set in previous step
            // Copy the fill style as well from the original object.
            Color clr = _colorList[i % _colorList.length];
            G2dLineProperties defaultProp = (G2dLineProperties)dataStyles.get(1);
            G2dLineProperties properties = new G2dLineProperties();
            properties._lineColor = clr;            
            properties._fillType  = obj.getLineProperties().getFillType();
            properties._fillColor = clr;
            properties.setFillTransparency(obj.getLineProperties().getFillTransparency() );
            properties.setLineStepStyle(1);
            if (defaultProp != null) { 
                properties.setLineWidth(defaultProp.getLineWidth());
            }
            // Each band gets its own clone, so the two bands never share one properties object.
            bandFlowDataStyles.add(properties.clone() );
            obj = new BandFlowOneStateAllSystemsPlotObject(systemMap.get(sr), sr, 0);
            bandFlowPlotObject.add(obj);
            bandFlowDataStyles.add(properties.clone() );
        }
       // The final order is bands, then the marker, then the series; styles are prepended the same
       // way so every object keeps its paired style.
       g2dObjects.addAll(0, bandFlowPlotObject);
       dataStyles.addAll(0, bandFlowDataStyles);
        thumbnailPlot.setTitle(_state.getName() + " State for all Systems");

        viewports[0].addG2dObjects(g2dObjects, dataStyles);
        Scale[] scales = thumbnailPlot.getScales();
        // Every scale is cast to RptScale2 and given this type definition.
        for (Scale s : scales) {
            ((RptScale2)s).setTypeDefinition(_typeDefinition);
        }
        
        viewports[0].resetAllDataLimits(false);
        Axis viewportAxis = thumbnailPlot.getViewportAxis(viewports[0], 2);
        if (viewportAxis instanceof PlotControlPanel.TypeDefinitionAxis) {
            ((PlotControlPanel.TypeDefinitionAxis)viewportAxis).setTypeDefinition(_typeDefinition);
        }

        AxisLabel viewportAxisLabel = thumbnailPlot.getViewportAxisLabel(viewports[0], 2);
        viewportAxisLabel.setText(_typeDefinition.getName() + " (%S)");
        viewportAxisLabel.repaint();

        // Multi-year scrolling is turned off before the plot is shown again.
        thumbnailPlot.setPlotScrollingMultiYear(false);
        thumbnailPlot.setVisible(true);
        
        // The code records the state and the type definition name and is saved under a key
        // formatted with the current project's name.
        String code = ThumbnailPlotCode.createOneStateAllSystemsCode(_state, _typeDefinition.getName());
        String[] projName = {Project.getCurrentProject().getName()};
        String key = PulsinatorProperties.PROJECT_SELECTED_THUMBNAIL.format(projName);
        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        properties.put(key, code);
   }
}
