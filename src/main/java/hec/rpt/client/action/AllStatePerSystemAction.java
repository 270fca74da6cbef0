/*
 * Builds a thumbnail plot of every state in one system. For each state reference it creates a
 * flow-components time series and two band objects, one with argument 1 and one with 0. It then
 * puts the band objects first, a marker object next and the time series last, keeping the style
 * list in step with that order. It applies the type definitions to the scales and to axis 2, and
 * stores a code for this plot under a key made from the project name.
 */
package hec.rpt.client.action;

import hec.geometry.Axis;
import hec.geometry.Scale;
import hec.gfx2d.AxisLabel;
import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.Viewport;
import hec.rpt.client.AllFlowComponentsTimeSeries;
import hec.rpt.client.BandFlowThumbnailPlotObject;
import hec.rpt.client.PlotControlPanel;
import hec.rpt.client.PulsinatorProperties;
import hec.rpt.client.ThumbnailMarkerPlotObject;
import hec.rpt.client.ThumbnailPlot;
import hec.rpt.gfx2d.RptScale2;
import hec.rpt.model.Project;
import hec.rpt.model.StateReference;
import hec.rpt.model.ThumbnailPlotMakerQueryDataContainer;
import hec.rpt.model.ThumbnailPlotMarker;
import hec.rpt.model.ThumbnailPlotMarkerManager;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;
import hec.rpt.model.TypeDefinitionNameQuery;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class AllStatePerSystemAction extends ThumbPlotAction
{
    /**
     * Supplies the menu name, the plot title, the states to plot, the marker filter and the stored
     * plot code.
     */
    hec.rpt.model.System _system = null;
    /**
     * Used only for axis 2 and its label; the scales instead get the definition found by the
     * system's type name.
     */
    TypeDefinition _typeDefinition;

    public AllStatePerSystemAction(ThumbnailPlot plot,
                                   hec.rpt.model.System system,
                                   TypeDefinition typeDefinition) 
    {
        super(plot);
        _system = system;
        _typeDefinition = typeDefinition;
        putValue(NAME, _system.getName());
    }

    public void actionPerformed(ActionEvent e) 
    {
        ThumbnailPlot thumbnailPlot = getPlotPanel();
        thumbnailPlot.setTitle("All States for the " + _system.getName() + " System");
        Viewport[] viewports = thumbnailPlot.getViewports();
        // Returns before the plot is cleared, so a plot without viewports keeps its current
        // contents.
        if (viewports == null || viewports.length == 0) {
            return;
        }
        super.clearThumbnailPlot();
        List stateReferences = _system.getStates();
        List<G2dObject> g2dObjects = new ArrayList<>();
        List<G2dObject> bandFlowPlotObject = new ArrayList<>();
        List<G2dLineProperties> bandFlowDataStyles = new ArrayList<>();
        // Each state gives one time series and two band objects, each band with a null style so
        // the band and style lists stay the same length; three states give 3 series, 6 bands and 6
        // null styles.
        for (int i = 0; i < stateReferences.size(); i++) {
        	StateReference sr = (StateReference)stateReferences.get(i);
        	G2dObject obj = new AllFlowComponentsTimeSeries(_system, sr);
        	g2dObjects.add(obj);
        	obj = new BandFlowThumbnailPlotObject(_system, sr, 1);
        	bandFlowPlotObject.add(obj);
        	bandFlowDataStyles.add(null);
        	obj = new BandFlowThumbnailPlotObject(_system, sr, 0);
        	bandFlowPlotObject.add(obj);
        	bandFlowDataStyles.add(null);
        }
        
        thumbnailPlot.setPlotScrollingMultiYear(false);
        // Hidden while it is rebuilt and shown again only after the axes and labels are set.
        thumbnailPlot.setVisible(false);
        // The factory is reset before styles are generated, so the returned list pairs index by
        // index with g2dObjects, which at this point holds only the time series.
        DataTypeFactory.getFactory().reset();
        List dataStyles = DataTypeFactory.getFactory().getLineProperties(g2dObjects);

        Project project = _system.getPulseManager().getProject();
        String typeName = _system.getTypeName();
        // Falls back to the default flow type when no definition matches the system's type name;
        // p2 below uses its index.
        TypeDefinition systemTypeDef = project.getTypeDefinitionManager().find(new TypeDefinitionNameQuery(typeName), 
                                                                               TypeDefinitionManager.DEFAULT_FLOW_TYPE);
        // Add marker plot object at beginning
        ThumbnailPlotMarkerManager thumbnailPlotMarkerManager = project.getThumbnailPlotMarkerManager();
        // Accepts markers for this plot type that belong to this system, or all-plots markers
        // whose system type matches; the two are joined with or.
        Predicate<ThumbnailPlotMarker> p1 = (tpm) ->  ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ALL_STATES_ONE_SYSTEM.equals(tpm.getPlotType()) && tpm.getSystemId() == _system.getIndex();
        Predicate<ThumbnailPlotMarker> p2 = (tpm) -> ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ALL_PLOTS.equals(tpm.getPlotType()) && tpm.getSystemTypeId() == systemTypeDef.getIndex();
        ThumbnailMarkerPlotObject plotObject = new ThumbnailMarkerPlotObject();
        plotObject.setData(project, new ThumbnailPlotMakerQueryDataContainer(thumbnailPlotMarkerManager, p1.or(p2)));
        // The marker goes to index 0 and the bands are then prepended in front of it, giving the
        // order bands, marker, series; each insert is mirrored in dataStyles so objects and styles
        // keep the same index.
        g2dObjects.add(0, plotObject);
        dataStyles.add(0, null);    
        g2dObjects.addAll(0, bandFlowPlotObject);
        dataStyles.addAll(0, bandFlowDataStyles);

        viewports[0].addG2dObjects(g2dObjects, dataStyles);

        Scale[] scales = thumbnailPlot.getScales();
        // Looks the definition up in the current project; if nothing matches, the scales keep
        // their existing definition.
        List<TypeDefinition> typeDefinitions = Project.getCurrentProject().getTypeDefinitionManager().find(new TypeDefinitionNameQuery(_system.getTypeName()));
        if (!typeDefinitions.isEmpty()) {
            for (Scale s : scales) {
                ((RptScale2)s).setTypeDefinition(typeDefinitions.get(0));
            }
        }
        viewports[0].resetAllDataLimits(false);
        Axis viewportAxis = thumbnailPlot.getViewportAxis(viewports[0], 2);
        // Axis 2 is retyped only when it is a TypeDefinitionAxis; any other axis is left as it is.
        if (viewportAxis instanceof PlotControlPanel.TypeDefinitionAxis) {
            ((PlotControlPanel.TypeDefinitionAxis)viewportAxis).setTypeDefinition(_typeDefinition);
        }

        AxisLabel viewportAxisLabel = thumbnailPlot.getViewportAxisLabel(viewports[0], 2);
        viewportAxisLabel.setText(_typeDefinition.getName() + " (%S)");

        thumbnailPlot.setVisible(true);
        
        // Storing the code under a key formatted with the project name keeps a separate selected
        // thumbnail for each project.
        String code = ThumbnailPlotCode.createAllStatesOneSystemCode(_system);
        String[] projName = {Project.getCurrentProject().getName()};
        String key = PulsinatorProperties.PROJECT_SELECTED_THUMBNAIL.format(projName);
        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        properties.put(key, code);
   }
}
