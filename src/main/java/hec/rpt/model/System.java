/*
 * Models one system of a project: an ordered list of state references, a list of DSS links with an
 * optional volume-tracking link, a type name used as the DSS C part, and an all-states marker
 * container. Which state references are active depends on the project's state manager:
 * "DEFINED_BY_YEAR" selects type 0 states and "DEFINED_BY_SCRIPT" selects type 1. exportToDss
 * deletes old records and has each active state write its base flow. It reads those back, then
 * builds pulse, flood, all-component and band series per state and across all states. writeData
 * and readData save and restore the system as indented key=value text, and writeData first copies
 * any series linked from another DSS file into the project DSS file.
 */
package hec.rpt.model;

import hec.data.Units;
import hec.gfx2d.G2dLineProperties;
import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.io.TimeSeriesContainer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.Predicate;

import javax.swing.ProgressMonitor;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

import rma.util.RMAConst;
import rma.util.RMAIO;

public class System extends PulseObject
  implements IMarkerDataContainerSource 
{
  /**
   * Key for the system index in the saved text; readData matches this and every other key ignoring
   * case.
   */
  public static final String INDEX = "Index";
  public static final String FLOW_TYPE_NAME = "Flow";
  public static final String DEFAULT_TYPE_NAME = FLOW_TYPE_NAME;
  /**
   * Property name that setVolTrkDss fires, carrying the previous and the new volume-tracking link.
   */
  public static final String VOLUME_TRACK_DSS_CHANGED = "VolumnTrackDssChanged";
  /**
   * DSS B part for records that combine all active states of this system.
   */
  private static final String ALL_STATES = "All States";
  /**
   * DSS F part for series combining pulses and floods (with base flow filling zeros); exportToDss
   * also deletes old records under it.
   */
  private static final String ALL_COMPONENTS = "Components - All";
  
  // data storage tokens
  public static final String BEGIN_SYSTEM = "Start System";
  /**
   * Closes a system block; readData returns as soon as a trimmed line equals this, ignoring case.
   */
  public static final String END_SYSTEM = "End System";

  /**
   * Key for a link's file string; readData also accepts it outside a link block, where it makes a
   * link with no label and no path resolution.
   */
  public static final String DSS_PATH = "DSS Path";
  public static final String BEGIN_DSS_LINK = "Start DSSPath";
  public static final String DSS_LINK_LABEL = "Label";
  public static final String END_DSS_LINK = "End DSSPath";
  public static final String BEGIN_LINE_PROP = "LineProperties Begin";
  public static final String END_LINE_PROP = "LineProperties End";

  /**
   * Written inside the block of the link that is the volume-tracking link; reading it back makes
   * the enclosing link the volume-tracking one.
   */
  public static final String VOLTRK_DSS_LINK = "**Used for Volume Tracking**";
  
  /**
   * Separates key from value on each saved line.
   */
  private static final String DELIM = "=";
  
  /**
   * Used as the DSS C part of every exported series and as the name looked up in the type
   * definitions to pick units.
   */
  String _typeName = FLOW_TYPE_NAME;

  // persistent data
  List<StateReference> _stateReferenceList = new ArrayList<>();
  /**
   * setVolTrkDss keeps a link only if it is contained in this list, and writeData may re-point
   * each entry at the project DSS file.
   */
  List<DSSLink> _dssPathList = new ArrayList();
  /**
   * writeData marks the link that is this exact object, compared by identity, not by equality.
   */
  DSSLink _volTrkDss = null;
  /**
   * Created with this system as owner; copy gives the duplicate its own copy re-pointed at the
   * duplicate.
   */
  AllStateMarkerContainer _allStatesForOneSystemMarkers = new AllStateMarkerContainer(this);
  

  /**
   * Instances come from copy here or from the surrounding model code, not from public
   * construction.
   */
  protected System()
  {
  }

  public void setTypeName(String typeName)
  {
    _typeName = typeName;
  }

  public String getTypeName()
  {
    return _typeName;
  }

  /**
   * Returns the all-states container first, then in year mode each type 0 state's multi-year trace
   * markers, then the quantile plot markers of each state whose type matches the mode. Example:
   * year mode with type 0 states A and B gives [all-states, A traces, B traces, A quantiles, B
   * quantiles]. In script mode a type 1 state adds only its quantile markers.
   */
  public List getThumbnailMarkers()
  {
    List list = new ArrayList();
    list.add(_allStatesForOneSystemMarkers);

    // The mode is read from the project's state manager and compared on each pass with
    // case-sensitive equals.
    StateManager stateManager = getPulseManager().getProject().getStateManager();
    for(int i = 0; i < _stateReferenceList.size(); ++i)
    {
      StateReference stateReference = _stateReferenceList.get(i);
      if("DEFINED_BY_YEAR".equals(stateManager.getStateDefinedBy()) &&
          stateReference.getState().getStateType() == 0)
      {
        list.add(stateReference.getMultiYearTraceMarkers());
      }
      else if("DEFINED_BY_SCRIPT".equals(stateManager.getStateDefinedBy()) &&
          stateReference.getState().getStateType() == 1)
      {

      }
    }    
    // A second pass so all trace containers come before all quantile containers in the result.
    for(int i = 0; i < _stateReferenceList.size(); ++i)
    {
      StateReference stateReference = _stateReferenceList.get(i);
      if("DEFINED_BY_YEAR".equals(stateManager.getStateDefinedBy()) &&
          stateReference.getState().getStateType() == 0)
      {
        list.add(stateReference.getQuantilePlotMarkers());
      }
      else if("DEFINED_BY_SCRIPT".equals(stateManager.getStateDefinedBy()) &&
          stateReference.getState().getStateType() == 1)
      {
        list.add(stateReference.getQuantilePlotMarkers());
      }
    }
    return list;
  }

  public IMarkerDataContainer getAllStatesMarkers()
  {
    return _allStatesForOneSystemMarkers;
  }

  /**
   * Reports modified when the base object or any state reference is modified, stopping at the
   * first one found.
   */
  @Override
  public boolean isModified()
  {
    if(super.isModified())
    {
      return true;
    }

    for(int i = 0; i < _stateReferenceList.size(); i++)
    {
      StateReference sr = (StateReference) _stateReferenceList.get(i);
      if(sr.isModified())
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * The marker data containers are the state references active under the current mode.
   */
  @Override
  public List getMarkerDataContainers() {
    return getStates();
  }



  /**
   * Rewrites this system's derived series in dssFile: deletes old records, exports and rereads
   * base flows, and trims the all-states base flow to porStart..porEnd. It then writes per-state
   * and all-states pulses, floods, all-component series and upper and lower bands, and finally
   * trims and rewrites each base flow. pm may be null; when it is cancelled the method returns at
   * the next check, leaving whatever was already written.
   */
  public void exportToDss(File dssFile, HecTime porStart, HecTime porEnd, ProgressMonitor pm)
  {
    HecDSSUtilities dssUtilities = new HecDSSUtilities();
    dssUtilities.setDSSFileName(dssFile.getPath());
    Vector deletedPaths = new Vector();

    String param = _typeName;
    // delete old components
    dssUtilities.searchDSSPaths(getName(), "ALL STATES", param, "", "1DAY", ALL_COMPONENTS, deletedPaths);
    dssUtilities.delete(deletedPaths);

    dssUtilities.searchDSSPaths(getName(), "ALL STATES", param, "", "1DAY", "Components - Lows", deletedPaths);
    dssUtilities.delete(deletedPaths);

    dssUtilities.searchDSSPaths(getName(), "ALL STATES", param, "", "1DAY", "Components - Pulses", deletedPaths);
    dssUtilities.delete(deletedPaths);

    dssUtilities.searchDSSPaths(getName(), "ALL STATES", param, "", "1DAY", "Components - Floods", deletedPaths);
    dssUtilities.delete(deletedPaths);    

    // delete old components
    dssUtilities.searchDSSPaths(getName(), "ALL STATES", param, "", "1DAY", "All Components", deletedPaths);
    dssUtilities.delete(deletedPaths);

    dssUtilities.searchDSSPaths(getName(), "ALL STATES", param, "", "1DAY", "Low Flows", deletedPaths);
    dssUtilities.delete(deletedPaths);

    dssUtilities.searchDSSPaths(getName(), "ALL STATES", param, "", "1DAY", "Pulse Flows", deletedPaths);
    dssUtilities.delete(deletedPaths);

    dssUtilities.searchDSSPaths(getName(), "ALL STATES", param, "", "1DAY", "Flood Flows", deletedPaths);
    dssUtilities.delete(deletedPaths);

    dssUtilities.searchDSSPaths(getName(), "ALL STATES", param, "", "1DAY", "Upper Band", deletedPaths);
    dssUtilities.delete(deletedPaths);    

    dssUtilities.searchDSSPaths(getName(), "ALL STATES", param, "", "1DAY", "Lower Band", deletedPaths);
    dssUtilities.delete(deletedPaths);

    dssUtilities.close();
    
    

    // Template path with A, C and E parts set; B and F parts are filled in per series below, so
    // this object changes as the export goes on.
    DSSPathname dssPath = new DSSPathname();
    dssPath.setAPart(getName());
    dssPath.setCPart(param);
    dssPath.setEPart("1DAY");

    // basePath keeps only the A, C and E parts, because dssPath is modified later.
    DSSPathname basePath = (DSSPathname) dssPath.clone();
    
    Project p = (Project)getPulseManager().getProject();
    // The type definition is looked up by the type name, falling back to the default flow type,
    // and supplies the units string for every written series.
    TypeDefinition typeDefinition = (TypeDefinition)p
            .getTypeDefinitionManager().find(new TypeDefinitionNameQuery(_typeName),
            TypeDefinitionManager.DEFAULT_FLOW_TYPE);
    // Unit system 1 selects the English units; any other value selects the metric units.
    String unitsString = p.getUnitSytem()==1?typeDefinition
            .getEnglishUnits():typeDefinition.getMetricUnits();
    
    String stateDefinedBy = p.getStateManager().getStateDefinedBy();
    // Script mode (compared ignoring case) exports type 1 states; any other mode exports type 0
    // states.
    int stateType = "DEFINED_BY_SCRIPT".equalsIgnoreCase(stateDefinedBy) ? 1 : 0;
    
    List stateReferenceList = getStates(stateType);
    // Deletes the same set of F parts for each active state, using the state name in upper case as
    // the B part.
    for(int i = 0; i < stateReferenceList.size(); i++)    
    {
      if(pm != null && pm.isCanceled())
      {
        return;
      }        
      StateReference stateRef = (StateReference)stateReferenceList.get(i);  
      dssUtilities.searchDSSPaths(getName(), stateRef.getStateName().toUpperCase(), 
              param, "", "1DAY", ALL_COMPONENTS, deletedPaths);
      dssUtilities.delete(deletedPaths);        
      dssUtilities.searchDSSPaths(getName(), stateRef.getStateName().toUpperCase(), 
              param, "", "1DAY", "Components - Lows", deletedPaths);
      dssUtilities.delete(deletedPaths);        
      dssUtilities.searchDSSPaths(getName(), stateRef.getStateName().toUpperCase(), 
              param, "", "1DAY", "Components - Floods", deletedPaths);
      dssUtilities.delete(deletedPaths);        
      dssUtilities.searchDSSPaths(getName(), stateRef.getStateName().toUpperCase(), 
              param, "", "1DAY", "Components - Pulses", deletedPaths);
      dssUtilities.delete(deletedPaths);  
      dssUtilities.searchDSSPaths(getName(), stateRef.getStateName().toUpperCase(), 
              param, "", "1DAY", "All Components", deletedPaths);
      dssUtilities.delete(deletedPaths);        
      dssUtilities.searchDSSPaths(getName(), stateRef.getStateName().toUpperCase(), 
              param, "", "1DAY", "Low Flows", deletedPaths);
      dssUtilities.delete(deletedPaths);        
      dssUtilities.searchDSSPaths(getName(), stateRef.getStateName().toUpperCase(), 
              param, "", "1DAY", "Flood Flows", deletedPaths);
      dssUtilities.delete(deletedPaths);        
      dssUtilities.searchDSSPaths(getName(), stateRef.getStateName().toUpperCase(), 
              param, "", "1DAY", "Pulse Flows", deletedPaths);
      dssUtilities.delete(deletedPaths);          
      dssUtilities.searchDSSPaths(getName(), stateRef.getStateName().toUpperCase(), 
              param, "", "1DAY", "UPPER BAND", deletedPaths);
      dssUtilities.delete(deletedPaths);  
      dssUtilities.searchDSSPaths(getName(), stateRef.getStateName().toUpperCase(), 
              param, "", "1DAY", "LOWER BAND", deletedPaths);
      dssUtilities.delete(deletedPaths);      
      dssUtilities.close();
    }
    Map<String,TimeSeriesContainer> stateBaseFlowMap = new HashMap();
    // A fixed wide read window so each base-flow record is read back in full, not clipped to the
    // period of record.
    HecTime readstartTime = new HecTime(0, 1); 
    HecTime readendTime = new HecTime("01JAN3000", "0000");
    for(int i = 0; i < stateReferenceList.size(); i++)    
    {
      if(pm != null && pm.isCanceled())
      {
        return;
      }              
      StateReference stateRef = (StateReference)stateReferenceList.get(i); 
      // Each state writes its own low-flow series, by time windows in script mode or by years
      // otherwise; it is then read back and stored under the state name.
      if(stateType==1){
        stateRef.exportBaseFlowToDssByTimes(dssFile, dssPath, porStart, porEnd);
      }else{
        stateRef.exportBaseFlowToDssByYears(dssFile, dssPath, porStart, porEnd);
      }
      HecTimeSeries timeSeries = new HecTimeSeries();      
      dssPath.setBPart(stateRef.getStateName());
      dssPath.setFPart("Components - Lows");
      timeSeries.setPathname(dssPath.getPathname());
      TimeSeriesContainer baseFlow = new TimeSeriesContainer();
      timeSeries.setDSSFileName(dssFile.getPath());      
      timeSeries.setStartTime(readstartTime);
      timeSeries.setEndTime(readendTime);
      timeSeries.read(baseFlow, false);
      timeSeries.close();
      stateBaseFlowMap.put(stateRef.getStateName(), baseFlow);
    }
    
    HecTimeSeries timeSeries = new HecTimeSeries();      
    // Reads the all-states low-flow record; a read status below -1 aborts the export with the file
    // and path in the message, while -1 and above carry on.
    dssPath.setBPart(ALL_STATES);
    dssPath.setFPart("Components - Lows");
    timeSeries.setPathname(dssPath.getPathname());
    timeSeries.setDSSFileName(dssFile.getPath());      
    timeSeries.setStartTime(readstartTime);
    timeSeries.setEndTime(readendTime);
    TimeSeriesContainer allStatesBaseFlowTSC = new TimeSeriesContainer();    
    int status = timeSeries.read(allStatesBaseFlowTSC, true);       
    timeSeries.close();

    if(status < -1)    
    {
      String msg = "Error reading baseflow from DSS: DSS Error Return Value = {0}\n{1}\n{2}";   
      msg = MessageFormat.format(msg, status, dssFile.getPath(),
              dssPath.getPathname());    
      throw new RuntimeException(msg);
    }

    stateBaseFlowMap.put(ALL_STATES, allStatesBaseFlowTSC);
    // An untrimmed copy: row 0 holds times, row 1 values, and later steps index it by position,
    // not by time.
    double[][] allStatesBaseFlow = new double[2][allStatesBaseFlowTSC.times.length];
    for(int i = 0; i < allStatesBaseFlowTSC.times.length;i++)
    {
      allStatesBaseFlow[0][i] = allStatesBaseFlowTSC.times[i];
      allStatesBaseFlow[1][i] = allStatesBaseFlowTSC.values[i];
    }
    
    // Trims to the period of record by exact time match. Example: times [100,200,300,400],
    // porStart 200, porEnd 350 gives start 1; end is not found so it falls back to index 3,
    // keeping 200..400. An unmatched start falls back to index 0.
    int startIndex = Arrays.binarySearch(allStatesBaseFlowTSC.times, porStart.value());
    int endIndex = Arrays.binarySearch(allStatesBaseFlowTSC.times, porEnd.value());
    
    startIndex = startIndex >=0 ? startIndex : 0;
    endIndex = endIndex >=0 ? endIndex : allStatesBaseFlowTSC.times.length - 1;
    
    double[] values = new double[(endIndex - startIndex + 1)];
    long[] ltimes = new long[(endIndex - startIndex + 1)];
    int ptr = 0;
    for(int i = startIndex; i <= endIndex; i++, ptr++)
    {
      ltimes[ptr] = allStatesBaseFlowTSC.times[i]; 
      values[ptr] = allStatesBaseFlowTSC.values[i];
    }
    allStatesBaseFlowTSC.set(values, ltimes);
    
    dssUtilities = new HecDSSUtilities();
    dssUtilities.setDSSFileName(dssFile.getPath());
    // The old record is deleted so the trimmed series replaces it rather than merging with stored
    // values.
    dssUtilities.delete(allStatesBaseFlowTSC.fullName);
    dssUtilities.close();
    
    timeSeries = new HecTimeSeries();
    timeSeries.write(allStatesBaseFlowTSC);
    timeSeries.close();

    List<TimeSeriesContainer> pulseTSContainers = new ArrayList<>();
    List<TimeSeriesContainer> floodTSContainers = new ArrayList<>();    
    for(int k = 0; k < stateReferenceList.size(); k++)
    {
      if(pm != null && pm.isCanceled())
      {
        return;
      }        
      StateReference stateRef = (StateReference)stateReferenceList.get(k);
      // Each state receives the untrimmed all-states base flow and returns [pulse, flood]; the
      // lists keep one entry per state, so index k still matches stateReferenceList.
      TimeSeriesContainer[] results = stateRef.exportToDss(dssFile, dssPath, allStatesBaseFlow, porStart, porEnd);
      pulseTSContainers.add(results[0]);
      floodTSContainers.add(results[1]);     
    }
    // create All States - Pulses
    TimeSeriesContainer allPulse = new TimeSeriesContainer();
    allPulse.parameter = _typeName;
    allPulse.type = "PER-AVER";
    
    DSSPathname tempDssPathname = new DSSPathname(dssPath.toString());
    tempDssPathname.setBPart(ALL_STATES);      
    tempDssPathname.setCPart(_typeName);      
    tempDssPathname.setFPart("Components - Pulses");      
    allPulse.fullName = tempDssPathname.toString();
    allPulse.fileName = dssFile.getPath();
    
    // Null containers and containers without values are skipped when sizing.
    int maxLength = 0;
    for(int k = 0; k < pulseTSContainers.size(); k++)
    {
      if(pulseTSContainers.get(k) != null && pulseTSContainers.get(k).values!=null)
      {
        maxLength = Math.max(maxLength, pulseTSContainers.get(k).values.length);
      }
    }
    allPulse.values = new double[maxLength];
    allPulse.times = new int[maxLength];
    // Starting from 0.0 means no merged value ends up below zero.
    Arrays.fill(allPulse.values, 0.0);
    for(int k = 0; k < pulseTSContainers.size(); k++)
    {
      if(pm != null && pm.isCanceled())
      {
        return;
      }        
      TimeSeriesContainer tsc = pulseTSContainers.get(k);
      if(tsc != null && tsc.values!=null)
      {
        for(int z = 0; z < tsc.values.length; z++)
        {
          allPulse.times[z] = tsc.times[z];
          allPulse.values[z] = Math.max(allPulse.values[z], tsc.values[z]);
        }
      }
    }
    allPulse.numberValues = allPulse.times.length;    
    allPulse.setUnits(unitsString);
    
    
    HecTimeSeries hTimeSeries = new HecTimeSeries();
    hTimeSeries.setDSSFileName(dssFile.getPath());
    hTimeSeries.setPathname(allPulse.fullName);
    hTimeSeries.write(allPulse);
    hTimeSeries.close();    
    
    // create All States - Floods
    TimeSeriesContainer allFlood = new TimeSeriesContainer();
    allFlood.parameter = _typeName;
    allFlood.type = "PER-AVER";
    
    tempDssPathname = new DSSPathname(dssPath.toString());
    tempDssPathname.setBPart(ALL_STATES);      
    tempDssPathname.setFPart("Components - Floods");      
    tempDssPathname.setCPart(_typeName);      
    allFlood.fullName = tempDssPathname.toString();
    allFlood.fileName = dssFile.getPath();
    
    maxLength = 0;
    for(int k = 0; k < floodTSContainers.size(); k++)
    {
      if(floodTSContainers.get(k) != null && floodTSContainers.get(k).values!=null)
      {
        maxLength = Math.max(maxLength, floodTSContainers.get(k).values.length);
      }
    }    
    allFlood.values = new double[maxLength];
    allFlood.times = new int[maxLength];
    Arrays.fill(allFlood.values, 0.0);    
    // This loop skips only null containers before reading values.
    for(int k = 0; k < floodTSContainers.size(); k++)
    {
      TimeSeriesContainer tsc = floodTSContainers.get(k);
      if(tsc != null )
      {
        for(int z = 0; z < tsc.values.length; z++)
        {
          allFlood.times[z] = tsc.times[z];
          allFlood.values[z] = Math.max(allFlood.values[z], tsc.values[z]);
        }
      }
    }    
    allFlood.numberValues = allFlood.times.length;
    allFlood.setUnits(unitsString);
    hTimeSeries = new HecTimeSeries();
    hTimeSeries.setDSSFileName(dssFile.getPath());
    hTimeSeries.setPathname(allFlood.fullName);
    hTimeSeries.write(allFlood);
    hTimeSeries.close();    
    
    

    // Both lists hold one entry per exported state, so this is the state count.
    int size = Math.min(pulseTSContainers.size(), floodTSContainers.size());

    // create states - all components so we can determine all states all components
    List stateAllCompList = new ArrayList();
    for(int k = 0; k < size; k ++)
    {      
      if(pm != null && pm.isCanceled())
      {
        return;
      }              
      TimeSeriesContainer pulse = pulseTSContainers.get(k);
      TimeSeriesContainer flood = floodTSContainers.get(k);

      if(pulse == null && flood == null)
      {
        stateAllCompList.add(null);
        continue;
      }

      TimeSeriesContainer stateAllComp = new TimeSeriesContainer();
      // The length and the path come from the pulse series when present, otherwise from the flood
      // series.
      int asize = pulse == null ? flood.times.length : pulse.times.length;

      stateAllComp.times = new int[asize];
      stateAllComp.values = new double[asize];

      stateAllComp.parameter = _typeName;
      stateAllComp.type = "PER-AVER";

      DSSPathname stateAllCompPath = new DSSPathname(pulse == null ? flood.fullName : pulse.fullName);
      stateAllCompPath.setFPart(ALL_COMPONENTS);
      stateAllCompPath.setCPart(_typeName);      
      stateAllComp.fullName = stateAllCompPath.toString();
      stateAllComp.fileName = dssFile.getPath();
      stateAllComp.units = unitsString;

      stateAllCompList.add(stateAllComp);
      for(int z = 0; z < asize; z++)
      {
        int[] times = pulse == null ? flood.times : pulse.times; 
        stateAllComp.times[z] = times[z];

        double value;
        if(pulse == null)
        {
          value = flood.values[z];
        }
        else if(flood == null)
        {
          value = pulse.values[z];
        }
        else
        {
          value = Math.max(flood.values[z], pulse.values[z]);
        }
        stateAllComp.values[z] = value;            
      }
    }

    // fill the zero values of each state's components from the baseflow
    for(int k = 0; k < size; k++)
    {
      if(pm != null && pm.isCanceled())
      {
        return;
      }                    
      TimeSeriesContainer stateAllComp = (TimeSeriesContainer)stateAllCompList.get(k);
      if(stateAllComp != null)
      {
        StateReference stateRef = (StateReference)stateReferenceList.get(k);
        TimeSeriesContainer stateBaseFlow = stateBaseFlowMap.get(stateRef.getStateName());
        // A state whose low-flow read gave no times is reported on standard output and its
        // combined series is not written.
        if(stateBaseFlow == null || stateBaseFlow.times == null)
        {
          java.lang.System.out.println("Undefined Low for - " + stateRef.getStateName());
          continue;
        }

        int asize = allStatesBaseFlow[1].length;
        startIndex = Arrays.binarySearch(allStatesBaseFlow[0], porStart.value());
        startIndex = startIndex >=0 ? startIndex : 0;
        
        for(int z = startIndex; z < stateAllComp.values.length; z++)
        {
          if(stateAllComp.values[z] == 0.0)
          {
            int lowFlowIndex = Arrays.binarySearch(stateBaseFlow.times, (int) allStatesBaseFlow[0][z]);

            if(lowFlowIndex >= 0 && RMAConst.isValidValue(stateBaseFlow.values[lowFlowIndex]))
            {
              stateAllComp.values[z] = allStatesBaseFlow[1][z];
            }
          }
        }
        stateAllComp.numberValues = stateAllComp.times.length;
        hTimeSeries = new HecTimeSeries();
        hTimeSeries.setDSSFileName(dssFile.getPath());
        hTimeSeries.setPathname(basePath.pathname());
        hTimeSeries.write(stateAllComp);
        hTimeSeries.close();
      }
    }

    // create all states all components
    size = Math.max(allFlood.times.length, allPulse.times.length);    
    TimeSeriesContainer ALL_STATE_ALL_COMP = new TimeSeriesContainer();
    double[] allStateAllCompValues = new double[size]; 
    long[] allStateAllCompTimes = new long[size];    
    ALL_STATE_ALL_COMP.parameter = _typeName;
    ALL_STATE_ALL_COMP.type = "PER-AVER";
    ALL_STATE_ALL_COMP.units = unitsString;
    tempDssPathname = new DSSPathname(dssPath.toString());
    tempDssPathname.setBPart(ALL_STATES);      
    tempDssPathname.setFPart(ALL_COMPONENTS);      
    tempDssPathname.setCPart(_typeName);      
    ALL_STATE_ALL_COMP.fullName = tempDssPathname.toString();
    ALL_STATE_ALL_COMP.fileName = dssFile.getPath();

    for(int k = 0; k < size; k++)
    {
      if(k < allFlood.times.length)
      {
        allStateAllCompTimes[k] = allFlood.times[k];
      }
      else
      {
        allStateAllCompTimes[k] = allPulse.times[k];
      }
      double floodValue = k < allFlood.values.length ? allFlood.values[k] : 0.0;
      double pulseValue = k < allPulse.values.length ? allPulse.values[k] : 0.0;
      allStateAllCompValues[k] = Math.max(floodValue, pulseValue);
      if(allStateAllCompValues[k] == 0.0)
      {
        allStateAllCompValues[k] = allStatesBaseFlow[1][k];
      }
    }
    ALL_STATE_ALL_COMP.set(allStateAllCompValues, allStateAllCompTimes);
    hTimeSeries.setDSSFileName(dssFile.getPath());
    hTimeSeries.setPathname(ALL_STATE_ALL_COMP.fullName);
    hTimeSeries.write(ALL_STATE_ALL_COMP);
    hTimeSeries.close();
    
    
    TimeSeriesContainer tsc = new TimeSeriesContainer(); 
    allPulse.parameter = _typeName;
    allPulse.type = "PER-AVER";    
    tempDssPathname = new DSSPathname();
    // upper and lower bands for each state
    List<TimeSeriesContainer> UPPER_BANDS = new ArrayList<TimeSeriesContainer>();  
    List<TimeSeriesContainer> LOWER_BANDS = new ArrayList<TimeSeriesContainer>();  
    for(int k = 0; k < stateReferenceList.size(); k++)
    {
      if(pm != null && pm.isCanceled())
      {
        return;
      }                  
      StateReference sr = (StateReference)stateReferenceList.get(k);      
      tempDssPathname.setAPart(getName());
      tempDssPathname.setBPart(sr.getStateName());
      tempDssPathname.setCPart(_typeName);
      tempDssPathname.setEPart("1DAY");      
      tempDssPathname.setFPart("Upper Band");
      TimeSeriesContainer stateBaseFlow = stateBaseFlowMap.get(sr.getStateName());
      // Where the state's low series has an invalid value at the same time, the band takes that
      // invalid value, so the band is missing wherever the low flow is missing.
      tsc = sr.getUpperBandFlowTimeSeries();

      for(int zz = 0; zz < tsc.values.length; zz++)
      {
        int idx = Arrays.binarySearch(stateBaseFlow.times, tsc.times[zz]);
        if(idx >= 0 )
        {
          if(!RMAConst.isValidValue(stateBaseFlow.values[idx]))
          {
            tsc.values[zz] = stateBaseFlow.values[idx];   
          }
        }        
      }
      tsc.parameter = _typeName;
      tsc.type = "PER-AVER";
      tsc.units = unitsString;
      tsc.fullName = tempDssPathname.getPathname();
      tsc.fileName = dssFile.getPath();
      
      int firstValid = -1;
      int lastValid = tsc.values.length -1;

      
      for(int j = 0; j < tsc.values.length; j++)
      {
        if(RMAConst.isValidValue(tsc.values[j]))
        {
          firstValid = j;
          break;
        }
      }

      for(int j =  tsc.values.length-1; j >= 0; j--)
      {
        if(RMAConst.isValidValue(tsc.values[j]))
        {
          lastValid = j;
          break;
        }        
      }
      
      // The full arrays are saved and restored around the write, so the list keeps untrimmed,
      // index-aligned arrays for the merge while DSS gets the trimmed copy.
      int[] saveTimes = tsc.times;
      double[] saveValues = tsc.values;
      
      HecTimeArray timeArray = new HecTimeArray();
      timeArray.set(tsc.times);

      HecDoubleArray valueArray = new HecDoubleArray();
      valueArray.set(tsc.values);

      // Strips missing values from both ends; nothing is written when no value remains.
      HecTimeSeries.removeLeadingTrailingMissing(timeArray, valueArray);

      if(timeArray.isDefined() && timeArray.numberElements() > 0){
        tsc.set(valueArray.getDoubleArray(), timeArray);
        hTimeSeries = new HecTimeSeries();
        hTimeSeries.write(tsc);
        hTimeSeries.close();
      }
      
      tsc.times = saveTimes;
      tsc.values = saveValues;
      UPPER_BANDS.add(tsc);
      // The lower band goes through the same masking, trimming, writing and restoring as the upper
      // band.
      tsc = sr.getLowerBandFlowTimeSeries();
      tsc.parameter = _typeName;
      tsc.type = "PER-AVER";
      tsc.units = unitsString;
      tempDssPathname.setBPart(sr.getStateName());      
      tempDssPathname.setFPart("Lower Band");      
      tsc.fullName = tempDssPathname.getPathname();
      tsc.fileName = dssFile.getPath();      
      
      for(int zz = 0; zz < tsc.values.length; zz++)
      {
        int idx = Arrays.binarySearch(stateBaseFlow.times, tsc.times[zz]);
        if(idx >= 0 )
        {
          if(!RMAConst.isValidValue(stateBaseFlow.values[idx]))
          {
            tsc.values[zz] = stateBaseFlow.values[idx];   
          }
        }        
      }
          saveTimes = tsc.times;
          saveValues = tsc.values;
      timeArray = new HecTimeArray();
      timeArray.set(tsc.times);

      valueArray = new HecDoubleArray();
      valueArray.set(tsc.values);
      
      HecTimeSeries.removeLeadingTrailingMissing(timeArray, valueArray);

      if(timeArray.isDefined() && timeArray.numberElements() > 0) {
        tsc.set(valueArray.getDoubleArray(), timeArray);
        hTimeSeries = new HecTimeSeries();
        hTimeSeries.write(tsc);
        hTimeSeries.close();
      }
          
          tsc.times = saveTimes;
          tsc.values = saveValues;
      LOWER_BANDS.add(tsc);
    }  
    
    
    TimeSeriesContainer allStateUpperBands = new TimeSeriesContainer();
    allStateUpperBands.parameter = _typeName;
    allStateUpperBands.type = "PER-AVER";
    allStateUpperBands.units = unitsString;
    
    TimeSeriesContainer allStateLowerBands = new TimeSeriesContainer();
    allStateLowerBands.parameter = _typeName;
    allStateLowerBands.type = "PER-AVER";
    allStateLowerBands.units = unitsString;    
        
    // The first state's arrays are taken by reference, so later merging changes that state's
    // arrays in place. For later states, each valid value replaces an invalid merged value or a
    // smaller one. Both bands keep the larger value. Example: [5, missing] merged with [3, 7]
    // gives [5, 7].
    for(int k = 0; k < UPPER_BANDS.size(); k++)
    {
      if(pm != null && pm.isCanceled())
      {
        return;
      }                        
      TimeSeriesContainer upperBand = UPPER_BANDS.get(k); 
      TimeSeriesContainer lowerBand = LOWER_BANDS.get(k);
      
      if(k == 0)
      {
        allStateUpperBands.times = upperBand.times;
        allStateUpperBands.values = upperBand.values;
        
        allStateLowerBands.times = lowerBand.times;
        allStateLowerBands.values = lowerBand.values;
      }
      else
      {          
        for(int j = 0; j < upperBand.times.length; j++)
        {
          if(RMAConst.isValidValue(upperBand.values[j]))
          {
            if(!RMAConst.isValidValue(allStateUpperBands.values[j]))
            {
              allStateUpperBands.values[j] = upperBand.values[j];
            }
            else if(upperBand.values[j] > allStateUpperBands.values[j])
            {
              allStateUpperBands.values[j] = upperBand.values[j];
            }
          }

          if(RMAConst.isValidValue(lowerBand.values[j]))
          {
            if(!RMAConst.isValidValue(allStateLowerBands.values[j]))
            {
              allStateLowerBands.values[j] = lowerBand.values[j];
            }
            else if(lowerBand.values[j] > allStateLowerBands.values[j])
            {
              allStateLowerBands.values[j] = lowerBand.values[j];
            }

          }          
        }
      }
    }
    
    // These utilities serve the all-states band writes and the base-flow deletions below, and are
    // closed once at the end.
    HecDSSUtilities bandDssUtilities = new HecDSSUtilities();
    bandDssUtilities.setDSSFileName(dssFile.getPath());
    HecTimeArray timeArray = new HecTimeArray();
    timeArray.set(allStateUpperBands.times);

    HecDoubleArray valueArray = new HecDoubleArray();
    valueArray.set(allStateUpperBands.values);
  
    HecTimeSeries.removeLeadingTrailingMissing(timeArray, valueArray);

    if(timeArray.isDefined() && timeArray.numberElements() > 0){
      allStateUpperBands.set(valueArray.getDoubleArray(), timeArray);
      // The path still carries the A, C and E parts set in the last state's iteration; only B and
      // F change here.
      tempDssPathname.setBPart(ALL_STATES);
      tempDssPathname.setFPart("Upper Band");
      allStateUpperBands.fullName = tempDssPathname.getPathname();
      allStateUpperBands.fileName = dssFile.getPath();
      hTimeSeries = new HecTimeSeries();
      hTimeSeries.write(allStateUpperBands);
      hTimeSeries.close();
    }

    
    timeArray = new HecTimeArray();
    timeArray.set(allStateLowerBands.times);

    valueArray = new HecDoubleArray();
    valueArray.set(allStateLowerBands.values);
    HecTimeSeries.removeLeadingTrailingMissing(timeArray, valueArray);

    if(timeArray.isDefined() && timeArray.numberElements() > 0){
      allStateLowerBands.set(valueArray.getDoubleArray(), timeArray);
      tempDssPathname.setBPart(ALL_STATES);
      tempDssPathname.setFPart("Lower Band");
      allStateLowerBands.fullName = tempDssPathname.getPathname();
      allStateLowerBands.fileName = dssFile.getPath();
      hTimeSeries = new HecTimeSeries();
      hTimeSeries.write(allStateLowerBands);
      hTimeSeries.close();
    }
    
    // trim each baseflow to the period of record and rewrite it
    stateBaseFlowMap.values().forEach((stateFlow)-> {
            int lstartIndex = Arrays.binarySearch(stateFlow.times, porStart.value());
    int lendIndex = Arrays.binarySearch(stateFlow.times, porEnd.value());
    lstartIndex = lstartIndex >= 0 ? lstartIndex : 0;
    lendIndex = lendIndex >= 0 ? lendIndex : stateFlow.times.length - 1;
    double[] l_values = new double[(lendIndex - lstartIndex + 1)];
    long[] l_times = new long[(lendIndex - lstartIndex + 1)];
    int index;
    int pos;
    for (index = lstartIndex, pos = 0; index <= lendIndex; index++, pos++) {
        l_times[pos] = stateFlow.times[index];
        l_values[pos] = stateFlow.values[index];
    }
    stateFlow.set(l_values, l_times);

    DSSPathname dsspathname = new DSSPathname(stateFlow.fullName);
    Vector deletedPathnames = new Vector();
    bandDssUtilities.searchDSSPaths(dsspathname.aPart(), dsspathname.bPart(), dsspathname.cPart(), "", dsspathname.ePart(), dsspathname.fPart(), deletedPathnames);
    bandDssUtilities.delete(deletedPathnames);
    HecTimeSeries l_hTimeSeries = new HecTimeSeries();
    l_hTimeSeries.write(stateFlow);
    l_hTimeSeries.close();
        });
    bandDssUtilities.close();
  }

  /**
   * Returns references whose state is non-null and of the given type, in list order, whatever the
   * current mode.
   */
  public List<StateReference> getStates(int stateType)
  {
    List<StateReference> stateReferenceList = new ArrayList<>();
    getPulseManager().getProject();
    
    for(int i = 0; i < _stateReferenceList.size(); i++)
    {
      StateReference stRef = _stateReferenceList.get(i);
      State state = stRef.getState();
      if(state != null && state.getStateType() == stateType)
      {
        stateReferenceList.add(stRef);        
      }
    }    
    return stateReferenceList;
  }

  /**
   * Returns references whose state type matches the mode: type 1 for script mode, type 0 for year
   * mode, both compared ignoring case. Any other mode gives an empty list, and references without
   * a state are always skipped.
   */
  public List<StateReference> getStates() {
    List<StateReference> stateReferenceList = new ArrayList<>();
    Project project = (Project) getPulseManager().getProject();

    String stateDefinedBy = project.getStateManager().getStateDefinedBy();
    
    for (int i = 0; i < _stateReferenceList.size(); i++) {
      StateReference stRef = _stateReferenceList.get(i);
      State state = stRef.getState();
      if (state != null) {
        if (state.getStateType() == 1 && stateDefinedBy.equalsIgnoreCase("DEFINED_BY_SCRIPT")) {
          stateReferenceList.add(stRef);
        } else if (state.getStateType() == 0 && stateDefinedBy.equalsIgnoreCase("DEFINED_BY_YEAR")) {
          stateReferenceList.add(stRef);
        }
      }
    }    
    return stateReferenceList;
  }

  /**
   * Null clears the current list in place; otherwise the given list object itself is stored, and
   * the volume-tracking link is not rechecked against it.
   */
  public void setDssPathList(List<DSSLink> dssPathList)
  {
    if(dssPathList == null)
    {
      _dssPathList.clear();
      return;
    }
    _dssPathList = dssPathList;
  }

  public List<DSSLink> getDssPathList()
  {
    return _dssPathList;
  }

  /**
   * A link not found in the link list (by contains) clears the volume-tracking link instead;
   * listeners get the old and resulting values.
   */
  public void setVolTrkDss(DSSLink dssLink)
  {
    DSSLink tempDssLink = _volTrkDss;    
    if(_dssPathList.contains(dssLink))
    {
      _volTrkDss = dssLink;
    }
    else
    {
      _volTrkDss = null;
    }
    _changeSupport.firePropertyChange(VOLUME_TRACK_DSS_CHANGED, tempDssLink, _volTrkDss);
  }

  public DSSLink getVolTrkDss()
  {
    return _volTrkDss;
  }

  /**
   * State references, links and the marker container are copied and pointed at the duplicate. The
   * duplicate's volume-tracking link is the copy of that link in its own list, so it is saved as such.
   */
  public System copy()
  {
    System duplicate = new System();
    duplicate.setName(getName());
    duplicate.setDescription(getDescription());
    duplicate.setPulseManager(getPulseManager());
    duplicate.setTypeName(getTypeName());

    StateReference sr = null;
    StateReference copySr = null;
    // Null entries are left out of the duplicate.
    for(int i = 0; i < _stateReferenceList.size(); ++i)
    {
      sr = (StateReference)_stateReferenceList.get(i);
      if(sr != null)
      {
        copySr = sr.copy();
        copySr.setSystem(duplicate);
        duplicate._stateReferenceList.add(copySr);
      }
    }

    DSSLink link;
    for(int i = 0; i < _dssPathList.size(); i++)
    {
      link = _dssPathList.get(i);
      duplicate._dssPathList.add(link.copy());
    }

    if(_volTrkDss != null)
    {
      int vt = _dssPathList.indexOf(_volTrkDss);
      // A volume-tracking link not found in this list still gets its own separate copy in the
      // duplicate.
      duplicate._volTrkDss = vt >= 0 ? duplicate._dssPathList.get(vt) : _volTrkDss.copy();
    }
    duplicate._allStatesForOneSystemMarkers = (AllStateMarkerContainer)_allStatesForOneSystemMarkers.copyMarker();
    duplicate._allStatesForOneSystemMarkers.setSystem(duplicate);
    
    return duplicate;
  }

  /**
   * Out-of-range positions are clamped. Example with three references: 5 appends at index 3, and
   * -2 inserts at index 0. A null state returns null and changes nothing.
   */
  public StateReference insertState(int position, State state)
  {
    if(state == null)
    {
      return null;
    }

    StateReference sr = new StateReference(this);
    sr.setState(state);

    if(position >= _stateReferenceList.size())
    {
      _stateReferenceList.add(sr);
    }
    else if(position < 0)
    {
      _stateReferenceList.add(0, sr);
    }
    else
    {
      _stateReferenceList.add(position, sr);
    }

    // Registered so the band-flow volume manager hears changes to this reference; deleteState
    // unregisters it.
    sr.addPropertyChanageListener(BandFlowVolumeManager.instance());
    setModified(false);
    return sr;
  }

  /**
   * No check is made for an existing reference to the same state; newFlow looks one up before
   * calling this.
   */
  public StateReference addState(State state)
  {
    if(state == null)
    {
      return null;
    }

    StateReference sr = new StateReference(this);
    sr.setState(state);
    _stateReferenceList.add(sr);
    sr.addPropertyChanageListener(BandFlowVolumeManager.instance());
    setModified(false);
    return sr;
  }

  /**
   * Matches by state name ignoring case plus equal state type, removes only the first match, and
   * returns it, or null when none matches.
   */
  public StateReference deleteState(State state)
  {
    if(state == null)
    {
      return null;
    }

    for(int i = 0; i < _stateReferenceList.size(); ++i)
    {      
      StateReference ref = _stateReferenceList.get(i);
      State srRefState = ref.getState();
      if(ref.getStateName().equalsIgnoreCase(state.getName()) &&
          srRefState.getStateType() == state.getStateType())
      {
        ref.removePropertyChanageListener(BandFlowVolumeManager.instance());
        _stateReferenceList.remove(ref);
        setModified(true);
        return ref;
      }
    }
    return null;
  }

  /**
   * Same matching rule as deleteState; references whose state is null are skipped.
   */
  public StateReference getStateReference(State st)
  {
    if(st == null)
    {
      return null;
    }

    StateReference sr = null;
    for(int i = 0; i < _stateReferenceList.size(); ++i)
    {
      sr = (StateReference)_stateReferenceList.get(i);
      State srRefState = sr.getState();
      if(sr != null && srRefState != null && sr.getStateName().equalsIgnoreCase(st.getName()) &&
          srRefState.getStateType() == st.getStateType() )      
      {
        return sr;
      }
    }
    return null;
  }

  /**
   * The name is resolved to a State through the project's state manager and then matched as above.
   */
  public StateReference getStateReference(String name)
  {
    if(name == null)
    {
      return null;
    }
    StateManager sm = getPulseManager().getProject().getStateManager();
    return getStateReference(sm.getState(name));
  }

  /**
   * Adds the new flow to the reference for st, creating that reference first when none matches.
   */
  public Flow newFlow(String name, String desc, State st)
  {
    StateReference sr = getStateReference(st);
    if(sr == null)
    {
      sr = addState(st);
    }
    Flow fl = new Flow();
    fl.setName(name);
    fl.setDescription(desc);
    sr.addFlow(fl);
    setModified(true);
    return fl;
  }

  /**
   * writes data associated with this object, including its DSS links
   * and state references.
   * @param writer The writer that is used to write the data.
   * @return True if data were successfully written.
   * @throws IOException Thrown if data can not be written.
   */
  public boolean writeData(BufferedWriter writer) throws IOException
  {
    // Indentation is shared through TabManager, so each increase below is paired with a decrease
    // before the block ends.
    String tab = TabManager.getIndent();
    RMAIO.fout(writer, tab + BEGIN_SYSTEM);
    tab = TabManager.increaseIndent();
    RMAIO.fout(writer, tab + INDEX + DELIM + getIndex());
    RMAIO.fout(writer, tab + "Name" + DELIM + getName());
    RMAIO.writeMultiLineString(writer, tab + "Description" + DELIM, getDescription());
    RMAIO.fout(writer, tab + "TypeName" + DELIM + _typeName);

    StateReference sr = null;
    DSSLink dl;
    G2dLineProperties lp = null;
    
    Project project = (Project)getPulseManager().getProject();
    String projectDssPath = project.getProjectDssFilePath();
    
    // One expression engine is reused for every unit conversion in this save.
    JexlEngine jexl = new JexlBuilder().create();
    
    for(int i = 0; i < _dssPathList.size(); i++)
    {
      // Both paths are normalised to the platform separator so the comparison ignores separator
      // style and letter case.
      String normalizedProjectPath = null;
      if(projectDssPath != null)
      {
        normalizedProjectPath = projectDssPath.replace('/', File.separatorChar);
        normalizedProjectPath = normalizedProjectPath.
                replace('\\', File.separatorChar);
      }
      dl = _dssPathList.get(i);
      String dssLinkPath = dl.getDssFile().replace('/', File.separatorChar);
      dssLinkPath = dssLinkPath.
                replace('\\', File.separatorChar);
      
      // A link into another file is copied into the project DSS file over the link's stored time
      // window. Only a successful read (result 0 or more) leads to the write and the re-pointing
      // of the link, so after saving such links name the project file.
      if(normalizedProjectPath!=null && !normalizedProjectPath.equalsIgnoreCase(dssLinkPath))
      {          
        // copy the linked series into the project DSS file and relink to it
        TimeSeriesContainer tc = new TimeSeriesContainer();

        HecTimeSeries hts = new HecTimeSeries();
        hts.setPathname(dl.getDssPath());
        hts.setDSSFileName(dl.getDssFile());
        hts.setStartTime(new HecTime(dl.getStartTime(), 1));
        hts.setEndTime(new HecTime(dl.getEndTime(), 1));
        int results = hts.read(tc, false);
        hts.close();
        if(results<0){
          java.lang.System.out.println("ERROR ERROR");
          java.lang.System.out.println("ERROR ERROR");
          java.lang.System.out.println("ERROR ERROR");
          java.lang.System.out.println("ERROR ERROR");
        }
        
        if(results >= 0)
        {
        tc.fileName = projectDssPath;
        // The type definition is sought by exact units, then by the units' alias, then by any type
        // definition whose English or metric units share that alias.
        TypeDefinition typeDefMatchUnits
                = (TypeDefinition) project.
                getTypeDefinitionManager().find(new TypeDefinitionUnitsQuery(tc.units),null);
        
        if(typeDefMatchUnits == null){
          String aliasUnits = Units.getUnitsForAlias(tc.units);
          typeDefMatchUnits
                = (TypeDefinition) project.
                getTypeDefinitionManager().find(new TypeDefinitionUnitsQuery(aliasUnits),null);  
          
          if(typeDefMatchUnits == null){
            
            Predicate<TypeDefinition> predicate = (TypeDefinition td) -> {
              String tdEAlias = Units.getUnitsForAlias(td.getEnglishUnits());
              String tdMAlias = Units.getUnitsForAlias(td.getMetricUnits());
              if (aliasUnits != null && (aliasUnits.equalsIgnoreCase(tdEAlias) || aliasUnits.equalsIgnoreCase(tdMAlias))) {
                return true;
              }
              return false;
            };
            

            typeDefMatchUnits = (TypeDefinition) project.getTypeDefinitionManager().
                    find(predicate, null);

          }
        }
        // 0 = undefined, 1 = English, 2 = metric
        int tscUnitSystem=0;
        if(typeDefMatchUnits!= null){
          if(tc.getUnits().equalsIgnoreCase(typeDefMatchUnits.getEnglishUnits())){
            tscUnitSystem = 1;
          }else if(tc.getUnits().equalsIgnoreCase(typeDefMatchUnits.getMetricUnits())){
            tscUnitSystem = 2;
          }
          
          // Values are converted only when the series' unit system is known and differs from the
          // project's. Project system 2 uses the English-to-metric expression with the value bound
          // to "English"; otherwise the metric-to-English expression uses "Metric". Invalid values
          // are left as they are.
          if(tscUnitSystem!=0 &&
                project.getUnitSytem()!=tscUnitSystem){
            JexlContext jcs = new MapContext();  
            JexlExpression jexlExpression;
            String variable;
            String outputUnits;
            if(project.getUnitSytem()==2){
              jexlExpression= jexl.createExpression(typeDefMatchUnits.
                      getEnglishToMetricConversion());
              variable = "English";
              outputUnits = typeDefMatchUnits.getMetricUnits();
              
            }else{
              jexlExpression= jexl.createExpression(typeDefMatchUnits.
                      getMetricToEnglishConversion());
              variable = "Metric";
              outputUnits = typeDefMatchUnits.getEnglishUnits();
            }
            int numValues = tc.values!=null?tc.values.length:0;
            for (int vIdx=0;vIdx<numValues;vIdx++){
              if(RMAConst.isValidValue(tc.values[vIdx])){
                jcs.set(variable, tc.values[vIdx]);
                Object returnValue=jexlExpression.evaluate(jcs);
                tc.values[vIdx] = ((Number)returnValue).doubleValue();
              }
            }
            tc.units = outputUnits;
          }
        }
          
        // write to the project DSS file
        hts.setDSSFileName(projectDssPath);
        hts.write(tc);
        hts.close(); 
        
        dl.setDssFile(projectDssPath);
        }
        
      }      
      // Each link is written as its own block with label, file string, optional line properties
      // and the volume-tracking marker.
      RMAIO.fout(writer, tab + BEGIN_DSS_LINK);
      tab = TabManager.increaseIndent();
      RMAIO.fout(writer, tab + DSS_LINK_LABEL + DELIM + dl.getLabel());

      RMAIO.fout(writer, tab + DSS_PATH + DELIM + dl.toFileString());
      if((lp = dl.getLineProperties()) != null)
      {
        // Line properties go through an IndentedWriter so their lines carry the current indent;
        // the closing token itself is written without indent.
        RMAIO.fout(writer, tab + BEGIN_LINE_PROP);        
        IndentedWriter indentWriter = new IndentedWriter(tab, writer);
        indentWriter.write(tab);
        lp.writeProperties(indentWriter, null);
        indentWriter.flush();
        RMAIO.fout(writer, END_LINE_PROP);
      }

      // Identity comparison, so only the exact stored link object is marked; copy relies on this
      // by mapping to the copy in the duplicate's own list.
      if(_volTrkDss != null && _volTrkDss == dl)
      {
        RMAIO.fout(writer, tab + VOLTRK_DSS_LINK);
      }
      tab = TabManager.decreaseIndent();
      RMAIO.fout(writer, tab + END_DSS_LINK);
    }
    for(int i = 0; i < _stateReferenceList.size(); i++)
    {
      sr = (StateReference)_stateReferenceList.get(i);
      sr.writeData(writer);
    }
    tab = TabManager.decreaseIndent();
    RMAIO.fout(writer, tab + END_SYSTEM);
    setModified(false);
    return true;
  }
  
  /**
   * Writes the indent after each line break, so multi-line output from a properties writer stays
   * indented. It is flushed and not closed, because closing a BufferedWriter would also close the
   * shared underlying writer.
   */
  private static class IndentedWriter extends BufferedWriter{
    String _indent;
    public IndentedWriter(String tabIndent, Writer writer){
      super(writer);
      _indent = tabIndent;
    }
    
    @Override
    public void newLine() throws IOException{
      super.newLine();
      super.write(_indent);
    }
    
  }

  /**
   * reads the data.
   * @param reader
   * Buffered reader from which the data are read.
   * @return True if data were successfully read.
   * @throws IOException Thrown if data can not be read.
   */
  public boolean readData(BufferedReader reader) throws IOException
  {
    String line = null;
    String type;
    String param;

    String description = "";
    // Both lists are emptied first so reading replaces rather than adds to existing content.
    _dssPathList.clear();
    _stateReferenceList.clear();
    try
    {
      // Returns true on the end-system line; reaching end of stream also returns true after the
      // finally block runs.
      while((line = reader.readLine()) != null)
      {
        line = line.trim();

        if(END_SYSTEM.equalsIgnoreCase(line))
        {
          return true;
        }
        type = RMAIO.getType(line, DELIM).trim();
        param = RMAIO.getParam(line, DELIM);

        if(System.INDEX.equalsIgnoreCase(type))
        {
          setIndex(RMAIO.parseInt(param));
        }
        else if("Name".equalsIgnoreCase(type))
        {
          setName(param);
        }
        else if("Description".equalsIgnoreCase(type))
        {
          // Each Description line adds one line. Example: "a" and "b" build "a\nb\n", trimmed in
          // the finally block to "a\nb".
          description += param + "\n";
        }
        else if("TypeName".equalsIgnoreCase(type))
        {
          _typeName = param;
        }
        else if(DSS_PATH.equalsIgnoreCase(type))
        {
          DSSLink dl = new DSSLink();
          dl.parseFileString(param);
          _dssPathList.add(dl);
        }
        else if(BEGIN_DSS_LINK.equalsIgnoreCase(type))
        {
          DSSLink dl = new DSSLink();
          _dssPathList.add(dl);
          // Reads until the end-link token; keys are trimmed, so indented lines still match.
          while((line = reader.readLine()) != null)
          {
            type = RMAIO.getType(line, DELIM).trim();
            param = RMAIO.getParam(line, DELIM);

            if(END_DSS_LINK.equalsIgnoreCase(type))
            {
              break;
            }
            else if(DSS_LINK_LABEL.equalsIgnoreCase(type))
            {
              dl.setLabel(param.trim());
            }
            else if(DSS_PATH.equalsIgnoreCase(type))
            {
              dl.parseFileString(param);

              String dssFile = dl.getDssFile();

              Project p = (Project)this.getPulseManager().getProject();
              File f = p.getFile();
              // A relative file is made absolute against the project file's directory; with no
              // project file the path stays as read.
              if(f != null)
              {
                String absolute = RMAIO.makeAbsolutePath(f.getParent(), dssFile);
                dl.setDssFile(absolute);
              }
            }
            else if(BEGIN_LINE_PROP.equalsIgnoreCase(type))
            {
              G2dLineProperties lp = new G2dLineProperties();
              // The properties reader consumes lines up to its end token, then control returns to
              // this link's loop.
              lp.readProperties(reader, END_LINE_PROP);
              dl.setLineProperties(lp);
            }
            else if(VOLTRK_DSS_LINK.equalsIgnoreCase(type))
            {
              // Set directly, without the check or property event of setVolTrkDss.
              _volTrkDss = dl;
            }
          }
        }
        else if("MarkerContainerBegin".equalsIgnoreCase(type))
        {
          _allStatesForOneSystemMarkers.readData(reader);
        }
        else if("StateRefBegin".equalsIgnoreCase(type))
        {
          // Each state reference reads its own block and is registered with the band-flow volume
          // manager, as in addState.
          StateReference sr = new StateReference(this);
          sr.readData(reader);
          _stateReferenceList.add(sr);
          sr.addPropertyChanageListener(BandFlowVolumeManager.instance());          
        }
      }
    }
    finally
    {
      // Runs even when reading fails: only a description longer than one character is stored,
      // minus its trailing newline, and the modified flag is cleared.
      if(description.length() > 1)
      {
        setDescription(description.substring(0, (description.length() - 1)));
      }
      setModified(false);
    }
    return true;
  }




}
