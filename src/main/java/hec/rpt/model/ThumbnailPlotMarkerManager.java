/*
 * Keeps the list of thumbnail plot markers, hands out increasing marker indexes and tracks whether
 * the set has changed since it was last read or written. createNewMarker and deleteMakers change
 * the list and raise the modified flag, and readData and writeData clear it after a full pass. The
 * saved block holds NextMarkerIndex followed by one BeginMarker…EndMarker block per marker.
 * readData restores both the counter and the markers, so new markers keep numbering after the
 * saved ones.
 */
package hec.rpt.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAIO;

public class ThumbnailPlotMarkerManager
{

    /**
     * getName gives the token stored in files and getLabel the display text: ALL_PLOTS has name
     * AllPlots and label All Plots, while Enum.name() would give ALL_PLOTS.
     */
    public enum ThumbnailPlotMarkerType
    {
        ALL_PLOTS("AllPlots", "All Plots"),
        ALL_STATES_ONE_SYSTEM("AllStatesOneSystem", "All States For One System"),
        CHOOSE_SYSTEM_STATES("ChooseSystemStates", "Choose Systems and States"),
        MULTI_YEAR_TRACE("MultiYearTrace", "Multi-Year Trace"),
        ONE_STATE_ALL_SYSTEMS("OneStateAllSystems", "One State For All Systems"),
        PERCENTILE_PLOTS("PercentilePlots", "Percentile Plots");

        private ThumbnailPlotMarkerType(String name, String label)
        {
            this.name = name;
            this.label = label;
        }


        public String getLabel()
        {
            return this.label;
        }

        public String getName()
        {
            return this.name;
        }

        String name;
        String label;
    }

    private static final String THUMBNAIL_PLOT_MARKER_MANAGER_END = "ThumbnailPlotMarkerManagerEnd";


    public static final String THUMBNAIL_PLOT_MARKER_MANAGER_BEGIN = "ThumbnailPlotMarkerManagerBegin";

    private static final String NEXT_MARKER_INDEX = "NextMarkerIndex";
    private static final String DELIM = "=";

    /**
     * Index for the next created marker; it only grows, so deleting a marker never frees its index
     * for reuse.
     */
    private int _nextMarkerIndex = 1;

    List<ThumbnailPlotMarker> _plotMarkers = new ArrayList<>();

    private boolean _modified;

    public ThumbnailPlotMarkerManager()
    {
    }

    /**
     * Takes the current counter and then increments it: with the counter at 4 the marker gets
     * index 4 and the counter becomes 5.
     */
    public ThumbnailPlotMarker createNewMarker()
    {
        ThumbnailPlotMarker marker = new ThumbnailPlotMarker();
        marker.setIndex(_nextMarkerIndex++);
        _plotMarkers.add(marker);
        _modified = true;
        return marker;
    }

    public boolean isModified()
    {

        return _modified;
    }

    /**
     * Read-only view of the live list; edits made through a marker's own setters do not raise the
     * modified flag.
     */
    public List<ThumbnailPlotMarker> getPlotMakers()
    {
        return Collections.unmodifiableList(_plotMarkers);
    }

    public void deleteMakers(Predicate<ThumbnailPlotMarker> p)
    {
        // removeIf reports whether anything matched, so a predicate that matches nothing leaves
        // the flag as it was.
        if (_plotMarkers.removeIf(p))
        {
            _modified = true;
        }
    }

    public boolean readData(BufferedReader reader)
            throws IOException
    {
        String line = null;
        try
        {
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                if (THUMBNAIL_PLOT_MARKER_MANAGER_END.equalsIgnoreCase(line))
                {
                    return true;
                }
                String type = RMAIO.getType(line, DELIM).trim();
                String param = RMAIO.getParam(line, DELIM);
                if (NEXT_MARKER_INDEX.equalsIgnoreCase(type))
                {
                    // A value that cannot be parsed falls back to 1.
                    _nextMarkerIndex = RMAIO.parseInt(param, 1);
                }
                else if (ThumbnailPlotMarker.BEGIN_MARKER.equalsIgnoreCase(type))
                {
                    // Markers read from the file are appended to the current list, which is not
                    // cleared first, and each keeps the index stored in its block.
                    ThumbnailPlotMarker marker = new ThumbnailPlotMarker();
                    marker.readData(reader);
                    _plotMarkers.add(marker);
                }
            }
        }
        catch (IOException e)
        {
            //problem reading data log it.
            Logger.getLogger(ThumbnailPlotMarkerManager.class
                    .getName()).log(Level.SEVERE, "Error reading data in Thumbnail PlotMarker Manager", e);
            // Rethrown after logging, so callers see either true or the exception, and on failure
            // the flag keeps its old value.
            throw e;
        }
        // After loading, the data matches the file.
        _modified = false;
        return true;
    }

    public boolean writeData(BufferedWriter writer)
            throws IOException
    {
        String indent = TabManager.getIndent();
        RMAIO.fout(writer, indent + THUMBNAIL_PLOT_MARKER_MANAGER_BEGIN);
        TabManager.increaseIndent();
        RMAIO.fout(writer, TabManager.getIndent() + NEXT_MARKER_INDEX + DELIM + _nextMarkerIndex);
        for (int i = 0; i < _plotMarkers.size(); i++)
        {
            ThumbnailPlotMarker get = _plotMarkers.get(i);
            // Null entries are skipped rather than written.
            if (get != null)
            {
                get.writeData(writer);
            }
        }
        indent = TabManager.decreaseIndent();
        RMAIO.fout(writer, indent + THUMBNAIL_PLOT_MARKER_MANAGER_END);
        // Reached only when every marker was written, so a failed write leaves _modified set.
        _modified = false;
        return true;
    }
}
