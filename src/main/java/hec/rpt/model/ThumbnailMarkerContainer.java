/*
 * Holds a named list of AxisMarkers and saves it as a block between MarkerContainerBegin and
 * MarkerContainerEnd. Each AxisMarkers writes and reads its own lines, and the container only
 * frames them and adjusts the shared TabManager indentation around them.
 */
package hec.rpt.model;

import hec.lang.NamedType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rma.util.RMAIO;

/**
 * Class for containing GUI markers for plotting 
 * thumbnails on X and Y axis.
 */
public class ThumbnailMarkerContainer extends NamedType implements IMarkerDataContainer  
{

    private static final String DELIM = "=";
    public static final String MARKER_CONTAINER_BEGIN = "MarkerContainerBegin";
    public static final String MARKER_CONTAINER_END = "MarkerContainerEnd";
    List<AxisMarkers> _markerDataList = new ArrayList<>();

    /**
     * Copies of the markers are appended to the target's existing list, which is not cleared
     * first; the name is not copied, and the target is returned for chaining.
     */
    public ThumbnailMarkerContainer copy(ThumbnailMarkerContainer copyInto)
    {
        AxisMarkers markers;

        for (int i = 0; i < _markerDataList.size(); i++)
        {
            markers = _markerDataList.get(i);
            copyInto._markerDataList.add(markers.copy());
        }
        return copyInto;
    }

    @Override
    public List<AxisMarkers> getMarkerList()
    {
        return _markerDataList;
    }

    @Override
    public void setMarkerList(List list)
    {
        if (list == null)
        {
            return;
        }
        // The caller's list object itself is kept, so later changes to it change this container; a
        // null list leaves the current list in place.
        _markerDataList = list;
    }

    @Override
    public String toString()
    {
        return getName();
    }
    
    public void writeData(BufferedWriter writer) throws IOException
    {
    	String tab = TabManager.getIndent();
        RMAIO.fout(writer, tab + MARKER_CONTAINER_BEGIN);
        //Increase the indent. 
        tab = TabManager.increaseIndent();
        //Iterate over the markers and write them out. 
        for (int i = 0; i < _markerDataList.size(); i++)
        {
            AxisMarkers marker = (AxisMarkers) _markerDataList.get(i);
            marker.writeData(writer);
        }
        //Reduce the indent. 
        tab = TabManager.decreaseIndent();

        RMAIO.fout(writer, tab + MARKER_CONTAINER_END);
        // The container's name is not written, so readData cannot restore it.
        setModified(false);
    }

    public boolean readData(BufferedReader reader) throws IOException
    {
        //For looping over the lines in the file. 
        String line, type;

        // Markers read here are appended to the current list without clearing it, so reading into
        // a container that already holds markers keeps the old ones ahead of the new ones.
        while ((line = reader.readLine()) != null)
        {
            //Trim any unnecessary white space. 
            line = line.trim();
            type = RMAIO.getType(line, DELIM);//Save the type. 

            // The end marker is matched against the whole trimmed line; reaching the end of the
            // stream without it also returns true.
            if (MARKER_CONTAINER_END.equalsIgnoreCase(line))
            {
                return true;
            }
            else if ("MarkerBegin".equalsIgnoreCase(type))
            {
                AxisMarkers marker = new AxisMarkers();
                marker.readData(reader);
                _markerDataList.add(marker);
            }
        }

        return true;
    }

    @Override
    public TypeDefinition getTypeDefinition()
    {
        throw new UnsupportedOperationException("Not supported yet."); 
    }
    
        }
