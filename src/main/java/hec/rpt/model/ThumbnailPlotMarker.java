/*
 * Holds the settings of one thumbnail plot marker and saves and loads them as a block of key=value
 * lines. The settings are an index, a ThumbnailPlotMarkerType, state and system ids with their
 * types, and an AxisMarkers block. writeData emits the block between BeginMarker and EndMarker,
 * with the axis markers nested inside. readData consumes the lines after BeginMarker up to
 * EndMarker and fills the fields back in. ThumbnailPlotMarkerManager creates these markers,
 * numbers them and drives the reading and writing of each block in turn.
 */
package hec.rpt.model;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAIO;

public class ThumbnailPlotMarker
{

    private int _index;
    private ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType _plotType;
    /**
     * The ids and types start at -1 and are written out exactly as stored, so a value that was
     * never set is saved and read back as -1.
     */
    private long _stateId = -1;
    private int _stateType = -1;
    private long _systemId = -1;
    private int _systemTypeId = -1;

    AxisMarkers _axisMarker = new AxisMarkers();

    /**
     * Package-private, so code outside hec.rpt.model gets markers through the manager or through
     * copy.
     */
    ThumbnailPlotMarker()
    {
    }


    public ThumbnailPlotMarker copy()
    {
        // Each field is copied into a new marker, and the axis markers go through AxisMarkers.copy
        // so the copy does not share that object with this marker.
        ThumbnailPlotMarker copy = new ThumbnailPlotMarker();
        copy._index = _index;
        copy._plotType = _plotType;
        copy._stateId = _stateId;
        copy._stateType = _stateType;
        copy._systemId = _systemId;
        copy._systemTypeId = _systemTypeId;
        copy._axisMarker = _axisMarker.copy();
        return copy;
    }

    public int getIndex()
    {
        return _index;
    }

    public void setIndex(int _index)
    {
        this._index = _index;
    }

    public ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType getPlotType()
    {
        return _plotType;
    }

    public void setPlotType(ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType plotType)
    {
        this._plotType = plotType;
    }

    public long getStateId()
    {
        return _stateId;
    }

    public void setStateId(long _stateId)
    {
        this._stateId = _stateId;
    }

    public int getStateType()
    {
        return _stateType;
    }

    public void setStateType(int _stateType)
    {
        this._stateType = _stateType;
    }

    public long getSystemId()
    {
        return _systemId;
    }

    public void setSystemId(long _systemId)
    {
        this._systemId = _systemId;
    }

    public int getSystemTypeId()
    {
        return _systemTypeId;
    }

    public void setSystemTypeId(int _systemTypeId)
    {
        this._systemTypeId = _systemTypeId;
    }

    public AxisMarkers getAxisMarker()
    {
        return _axisMarker;
    }

    public void setAxisMarker(AxisMarkers axisMarker)
    {
        this._axisMarker = axisMarker;
    }

    public static final String BEGIN_MARKER = "BeginMarker";
    private static final String DELIM = "=";

    private static final String INDEX = "Index";
    private static final String END_MARKER = "EndMarker";

    //this is the beginning of the line with BeginMarker on it
    public boolean readData(BufferedReader reader)
    {
        // Declared outside the try so the log message can show the line that was being read when
        // the failure happened.
        String line = null;
        try
        {
            // Reads until a line equal to EndMarker, ignoring case and surrounding spaces; if the
            // stream ends first it still returns true with whatever fields were read.
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                if (END_MARKER.equalsIgnoreCase(line))
                {
                    return true;
                }
                // Each line is split at "=" into a trimmed key and a value; keys are matched
                // ignoring case, and lines with an unknown key are skipped.
                String type = RMAIO.getType(line, DELIM).trim();
                String param = RMAIO.getParam(line, DELIM);
                if (INDEX.equalsIgnoreCase(type))
                {
                    setIndex(RMAIO.parseInt(param));
                }
                else if ("PlotType".equalsIgnoreCase(type))
                {
                    // The value is matched against each type's file name, not its label, ignoring
                    // case, so "allplots" gives ALL_PLOTS; a value matching no type leaves
                    // _plotType as it was.
                    for (ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType tpmt : ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.values())
                    {
                        if (tpmt.getName().equalsIgnoreCase(param))
                        {
                            _plotType = tpmt;
                        }
                    }
                }
                else if ("StateId".equalsIgnoreCase(type))
                {
                    // State and system ids are parsed as int and widened to long.
                    _stateId = RMAIO.parseInt(param);
                }
                else if ("StateType".equalsIgnoreCase(type))
                {
                    _stateType = RMAIO.parseInt(param);
                }
                else if ("SystemId".equalsIgnoreCase(type))
                {
                    _systemId = RMAIO.parseInt(param);
                }
                else if ("SystemTypeId".equalsIgnoreCase(type))
                {
                    _systemTypeId = RMAIO.parseInt(param);
                }
                else if ("MarkerBegin".equalsIgnoreCase(type))
                {
                    // A fresh AxisMarkers replaces the old one and is handed the same reader, so
                    // whatever lines AxisMarkers.readData reads are never seen by this loop.
                    _axisMarker = new AxisMarkers();
                    _axisMarker.readData(reader);
                }
            }
        }
        catch (IOException e)
        {
            //log error;
            Logger.getLogger(ThumbnailPlotMarker.class
                    .getName()).log(Level.SEVERE, "Error reading Thumbnail Plot Maker: " + line, e);
            // A read failure is logged and reported to the caller.
            return false;
        }
        return true;
    }

    public void writeData(BufferedWriter writer) throws IOException
    {
        // BeginMarker goes at the current indent and the fields go one level deeper.
        // decreaseIndent after the axis markers puts EndMarker back at the BeginMarker depth,
        // which leaves the shared TabManager indent balanced for the blocks that follow.
        String tab = TabManager.getIndent();
        RMAIO.fout(writer, tab + BEGIN_MARKER);
        tab = TabManager.increaseIndent();
        RMAIO.fout(writer, tab + INDEX + DELIM + getIndex());
        // Writes the type's file name, the same token that readData matches back.
        RMAIO.fout(writer, tab + "PlotType" + DELIM + getPlotType().getName());
        RMAIO.fout(writer, tab + "StateId" + DELIM + getStateId());
        RMAIO.fout(writer, tab + "StateType" + DELIM + getStateType());
        RMAIO.fout(writer, tab + "SystemId" + DELIM + getSystemId());
        RMAIO.fout(writer, tab + "SystemTypeId" + DELIM + getSystemTypeId());

        _axisMarker.writeData(writer);
        tab = TabManager.decreaseIndent();
        RMAIO.fout(writer, tab + END_MARKER);
    }
}
