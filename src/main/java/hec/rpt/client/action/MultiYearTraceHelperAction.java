/*
 * Fills a thumbnail plot with a multi-year trace for one state of a system: a flow-components
 * series, one series per year, two band-flow objects and a marker layer. It then stores a command
 * string describing the plot in the application properties. The constructor used sets _plotType,
 * which decides where the years come from: 0 takes the first _scrollingYears of the state's own
 * years, 1 takes a given water-year array. actionPerformed clears the plot, hides it while objects
 * are added and reordered, and shows it again after data limits are reset. Objects and their
 * styles are kept in two parallel lists that must keep the same length and order.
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
import hec.rpt.client.AllFlowComponentsTimeSeries;
import hec.rpt.client.BandFlowThumbnailPlotObject;
import hec.rpt.client.MultiYearTimeSeries;
import hec.rpt.client.MultiYearTraceColors;
import hec.rpt.client.PlotControlPanel;
import hec.rpt.client.PulsinatorProperties;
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
import java.util.List;
import java.util.function.Predicate;

public class MultiYearTraceHelperAction extends ThumbPlotAction
{
    /**
     * Seven shared line styles built once when the class loads: a plain solid line, a dashed line,
     * a dotted line and four point-symbol styles of one size.
     */
    private static final List TIME_SERIES_LINE_PROP = new ArrayList();

    /**
     * Stays -1 until a constructor runs: 0 is the scrolling mode and 1 is the explicit water-year
     * mode; at -1 actionPerformed stops right after building the flow-components object.
     */
    int _plotType = -1;
    hec.rpt.model.System _system = null;
    State _state = null;
    /**
     * Set only by the water-year constructor; it stays null in scrolling mode, where it is not
     * read.
     */
    int[] _waterYears = null;
    /**
     * Set only by the scrolling constructor: the count of leading state years to plot, further
     * capped at the state's year count.
     */
    int _scrollingYears = -1;
    DSSLink _dssLink;

    static
    {
        float symbolSize = 6.0f;

        //line
        G2dLineProperties prop = new G2dLineProperties();
        TIME_SERIES_LINE_PROP.add(prop);

        //dashed line
        prop = new G2dLineProperties();
        prop.setLinePattern(G2dLineProperties.DASH_STYLE_PATTERN);
        // The dashed, dotted and symbol styles turn on automatic point skipping; the solid style
        // keeps the defaults.
        prop.setAutoSkipPoints(true);
        TIME_SERIES_LINE_PROP.add(prop);

        //dotted line
        prop = new G2dLineProperties();
        prop.setAutoSkipPoints(true);
        prop.setLinePattern(G2dLineProperties.DOT_STYLE_PATTERN);
        TIME_SERIES_LINE_PROP.add(prop);

        // symbol styles
        prop = new G2dLineProperties();
        prop.setAutoSkipPoints(true);
        prop.setDrawPoints(true);
        prop.setSymbolSize(symbolSize);
        prop.setSymbolType(33);
        TIME_SERIES_LINE_PROP.add(prop);

        prop = new G2dLineProperties();
        prop.setDrawPoints(true);
        prop.setAutoSkipPoints(true);
        prop.setSymbolSize(symbolSize);
        prop.setSymbolType(10);
        TIME_SERIES_LINE_PROP.add(prop);

        prop = new G2dLineProperties();
        prop.setDrawPoints(true);
        prop.setAutoSkipPoints(true);
        prop.setSymbolSize(symbolSize);
        prop.setSymbolType(7);
        TIME_SERIES_LINE_PROP.add(prop);

        prop = new G2dLineProperties();
        prop.setDrawPoints(true);
        prop.setAutoSkipPoints(true);
        prop.setSymbolSize(symbolSize);
        prop.setSymbolType(18);
        TIME_SERIES_LINE_PROP.add(prop);
    }

    /**
     * Explicit-year mode: each entry of waterYears becomes one trace, and the array reference is
     * kept as given.
     */
    public MultiYearTraceHelperAction(ThumbnailPlot plotPanel,
            hec.rpt.model.System system, State state,
            int[] waterYears, DSSLink link)
    {
        super(plotPanel);
        _plotType = 1;
        _system = system;
        _state = state;
        _waterYears = waterYears;
        _dssLink = link;
    }

    /**
     * Scrolling mode: numScrollingYears is the count of the state's own years to draw, taken from
     * the start of its year array.
     */
    public MultiYearTraceHelperAction(ThumbnailPlot plotPanel,
            hec.rpt.model.System system, State state,
            int numScrollingYears, DSSLink link)
    {
        super(plotPanel);
        _plotType = 0;
        _system = system;
        _state = state;
        _scrollingYears = numScrollingYears;
        _dssLink = link;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Starts from an empty plot so a repeated action does not stack new objects on the
        // previous trace.
        clearThumbnailPlot();

        List<G2dObject> g2dObjects = new ArrayList<G2dObject>();

        ThumbnailPlot thumbnailPlot = getPlotPanel();

        // add the all flow components series
        StateReference sr = _system.getStateReference(_state);
        AllFlowComponentsTimeSeries object = new AllFlowComponentsTimeSeries(_system, sr);

        // Replace the A part of the object with something similar to
        // DEFINED_BY_YEAR
        // so the code does not try and retrieve AllFlowComponents information
        // and fail
        DSSPathname dssPath = new DSSPathname(object._timeSeries.fullName);
        // State type 1 gets the script marker and any other state type gets the year marker.
        dssPath.setAPart(_state.getStateType() == 1 ? "DEFINED_BY_SCRIPT"
                : "DEFINED_BY_YEAR");
        object._timeSeries.fullName = dssPath.toString();

        g2dObjects.add(object);

        // Both constructors set 0 or 1, so this return is reached only if the type was never set;
        // the plot is then left cleared and no command is stored.
        if (_plotType == -1)
        {
            return;
        }

        List timeSeriesObjects = new ArrayList();
        List timeSeriesColors = new ArrayList();

        String code;

        if (_plotType == 0)
        {
            int[] years = _state.getYears();

            // The colour index follows loop position, e.g. _scrollingYears 5 with a state of 3
            // years draws only years[0], years[1] and years[2], with colours 0, 1 and 2.
            for (int i = 0; i < _scrollingYears; i++)
            {
                if (i < years.length) // the state may have fewer years
                {
                    MultiYearTimeSeries timeSeries = new MultiYearTimeSeries(Project.getCurrentProject(), years[i],
                            _dssLink);
                    timeSeriesObjects.add(timeSeries);

                    G2dLineProperties prop = new G2dLineProperties();
                    prop.setLineColor(MultiYearTraceColors.getColor(i));
                    prop.setLineWidth(2);

                    timeSeriesColors.add(prop);
                }
            }

            thumbnailPlot.setState(_state);
            thumbnailPlot.setPlotScrollingMultiYear(true);

            // This mode passes null for the water years, while the explicit branch passes -1 for
            // the scrolling count.
            code = ThumbnailPlotCode.createMultiYearTraceCmd(_system, _state, _dssLink, _plotType, null,
                    _scrollingYears);
        }
        else
        {
            // If this is a normal MultiYearTrace plot, retrieve the actual
            // TimeSeries into the thumbnail.
            int[] years = _state.getYears();

            for (int i = 0; i < _waterYears.length; i++)
            {
                MultiYearTimeSeries timeSeries = new MultiYearTimeSeries(Project.getCurrentProject(), _waterYears[i],
                        _dssLink);
                timeSeriesObjects.add(timeSeries);

                // Set inside the loop, so an empty _waterYears leaves the plot's scrolling flag as
                // it was.
                thumbnailPlot.setPlotScrollingMultiYear(false);

                G2dLineProperties prop = new G2dLineProperties();
                boolean found = false;

                // look for index
                int index = -1;
                // Colours a water year by its position in the state's years, the same colour
                // scrolling mode gives that year; e.g. state years {1990, 1995, 2000} and water
                // year 2000 give colour 2.
                for (int z = 0; years != null && (z < years.length); z++)
                {
                    if (years[z] == _waterYears[i])
                    {
                        index = z;
                        break;
                    }
                }
                // E.g. a third water year absent from the state takes colour 2, which can repeat a
                // colour already given to a matching year.
                if (index == -1)
                {
                    // in case water years do not intersect with model years
                    index = i;
                }

                prop.setLineColor(MultiYearTraceColors.getColor(index));
                prop.setLineWidth(2);

                timeSeriesColors.add(prop);
            }

            code = ThumbnailPlotCode.createMultiYearTraceCmd(_system, _state, _dssLink, _plotType, _waterYears, -1);
        }

        // The factory is reset just before styles are requested for a list holding only the
        // flow-components object; the per-year styles are appended after it so both lists stay
        // index-aligned.
        DataTypeFactory.getFactory().reset();
        List dataStyles = DataTypeFactory.getFactory().getLineProperties(g2dObjects);
        g2dObjects.addAll(timeSeriesObjects);
        dataStyles.addAll(timeSeriesColors);

        // Suppress graphics repaint
        thumbnailPlot.setVisible(false);

        // reverse the order of the objects and their styles
        List<G2dObject> tempG2dObjects = new ArrayList<G2dObject>();
        List tempDataStyles = new ArrayList();
        // Pops from the end of both lists together so each object stays paired with its style;
        // afterwards the last year series comes first and the flow-components object last. Both
        // lists must be the same length, or removal from dataStyles fails once it runs out.
        while (!g2dObjects.isEmpty())
        {
            tempG2dObjects.add(g2dObjects.remove(g2dObjects.size() - 1));
            tempDataStyles.add(dataStyles.remove(dataStyles.size() - 1));
        }
        g2dObjects = tempG2dObjects;
        dataStyles = tempDataStyles;

        // add the 2 band flow plots after. Doing this way allows these to have
        // a better z-order.
        BandFlowThumbnailPlotObject upperBandFlowObj = new BandFlowThumbnailPlotObject(_system, sr, 1);
        BandFlowThumbnailPlotObject lowerBandFlowObj = new BandFlowThumbnailPlotObject(_system, sr, 0);
        // Two inserts at index 0 leave the lower band first and the upper band second; the null
        // styles keep the positions aligned.
        g2dObjects.add(0, upperBandFlowObj);
        g2dObjects.add(0, lowerBandFlowObj);
        dataStyles.add(0, null);
        dataStyles.add(0, null);

        Project project = _system.getPulseManager().getProject();

        TypeDefinition systemTypeDefinition = project.getTypeDefinitionManager().find(
                new TypeDefinitionNameQuery(_system.getTypeName()), TypeDefinitionManager.DEFAULT_FLOW_TYPE);
        ThumbnailPlotMarkerManager thumbnailPlotMarkerManager = project.getThumbnailPlotMarkerManager();

        // Matches markers made for this exact trace: multi-year trace type, this state's index,
        // state type 0 and this system's index.
        Predicate<ThumbnailPlotMarker> p1 = tpm -> ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.MULTI_YEAR_TRACE
                .equals(tpm.getPlotType())
                && tpm.getStateId() == _state.getIndex()
                && tpm.getStateType() == 0
                && tpm.getSystemId() == _system.getIndex();

        // Matches markers meant for all plots of systems whose type index equals that of
        // systemTypeDefinition, which is found by the system's type name with DEFAULT_FLOW_TYPE
        // also passed to find.
        Predicate<ThumbnailPlotMarker> p2 = tpm -> ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ALL_PLOTS
                .equals(tpm.getPlotType())
                && tpm.getSystemTypeId() == systemTypeDefinition.getIndex();

        ThumbnailMarkerPlotObject plotObject = new ThumbnailMarkerPlotObject();
        // The two predicates are ORed, so a marker satisfying either one is queried.
        plotObject.setData(project, new ThumbnailPlotMakerQueryDataContainer(thumbnailPlotMarkerManager, p1.or(p2)));
        // Inserted last at index 0, so the final order is marker object, lower band, upper band,
        // the reversed year series, then the flow-components object.
        g2dObjects.add(0, plotObject);
        dataStyles.add(0, null);

        Viewport[] viewports = thumbnailPlot.getViewports();
        thumbnailPlot.setTitle("Multi-Year Trace for " + _state.getName() + " State");
        // Only the first viewport receives the objects and styles.
        viewports[0].addG2dObjects(g2dObjects, dataStyles);

        Scale[] scales = thumbnailPlot.getScales();

        // Use the system type definition for the scales and axis label
        List<TypeDefinition> typeDefinitions = Project.getCurrentProject().getTypeDefinitionManager()
                .find(new TypeDefinitionNameQuery(_system.getTypeName()));
        // With no type definition matching the system's type name, the scales, axis and label are
        // left unchanged; otherwise the first match is used for all of them.
        if (!typeDefinitions.isEmpty())
        {
            // The cast assumes every scale of the thumbnail plot is an RptScale2.
            for (Scale s : scales)
            {
                ((RptScale2) s).setTypeDefinition(typeDefinitions.get(0));
            }

            // Axis and label 2 of the first viewport are the ones given the type definition; the
            // axis is updated only when it is a TypeDefinitionAxis.
            Axis viewportAxis = thumbnailPlot.getViewportAxis(viewports[0], 2);
            if (viewportAxis instanceof PlotControlPanel.TypeDefinitionAxis)
            {
                ((PlotControlPanel.TypeDefinitionAxis) viewportAxis).setTypeDefinition(typeDefinitions.get(0));
            }
            AxisLabel viewportAxisLabel = thumbnailPlot.getViewportAxisLabel(viewports[0], 2);
            viewportAxisLabel.setText(typeDefinitions.get(0).getName() + " (%S)");
            viewportAxisLabel.repaint();
        }

        // Data limits are recomputed from the newly added objects before the plot is shown again.
        viewports[0].resetAllDataLimits(false);

        // continue graphics
        thumbnailPlot.setVisible(true);

        // put the command text in properties
        String[] projName = { Project.getCurrentProject().getName() };
        // The key is built from the current project's name, so each project has its own stored
        // thumbnail command, which a later call replaces.
        String key = PulsinatorProperties.PROJECT_SELECTED_THUMBNAIL.format(projName);

        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        properties.put(key, code);
    }
}
