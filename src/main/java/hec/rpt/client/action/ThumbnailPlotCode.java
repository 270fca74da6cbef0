/*
 * Turns thumbnail plot descriptions into comma-separated command strings and back into actions.
 * Each create method writes a command token (MultiYear, AllStatesOneSystem, OneStateAllSystems or
 * Quantile) followed by its fields, and getAction splits a string on commas and dispatches on the
 * first token, ignoring case. Each parser resolves the names against the current project and
 * returns null when a lookup fails, so strings must be parsed while the project that wrote them is
 * current.
 */
package hec.rpt.client.action;

import hec.rpt.client.ThumbnailPlot;
import hec.rpt.model.DSSLink;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateManager;
import hec.rpt.model.System;
import hec.rpt.model.SystemManager;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;
import hec.rpt.model.TypeDefinitionNameQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.Action;

import rma.util.RMAIO;

/**
 * The ThumbnailPlotCode class is a set of static methods useful in 
 *   constructing and parsing command strings for the plots of the thumbnail plot.
 *
 */
public class  ThumbnailPlotCode {
	/**
	 * Fields are joined with this delimiter as they are, so a system, state or link text
	 * containing a comma shifts every later field when parsed.
	 */
	static public final  String DELIM = ",";

	/**
	 * The code to create a multi year trace plot
	 */
	static public final String MULTI_YEAR= "MultiYear";
	static public final String ALL_STATES_ONE_SYSTEM = "AllStatesOneSystem";
	static public final String ONE_STATE_ALL_SYSTEMS = "OneStateAllSystems";
	static public final String QUANTILE = "Quantile";

	/**
	 * Returns null for a null string or an unknown command token; the remaining tokenizer is
	 * passed on to the matching parser.
	 */
	public static Action getAction(String propertyCmd,ThumbnailPlot thumbPlot){
		if(propertyCmd == null){
			return null;
		}
		Action action = null;
		// With the false flag delimiters are not returned as tokens, and runs of commas count as
		// one separator, so empty fields never produce tokens.
		StringTokenizer tokenizer = new StringTokenizer(propertyCmd, DELIM, false);
		String CMD_TOKEN = tokenizer.nextToken();
		if(CMD_TOKEN == null){
			return null;
		}
		if(MULTI_YEAR.equalsIgnoreCase(CMD_TOKEN)){
			action = parseMultiYearCmd(tokenizer,thumbPlot);
		}else if(ALL_STATES_ONE_SYSTEM.equalsIgnoreCase(CMD_TOKEN)){
			action = parseAllStateOneSystemCmd(tokenizer,thumbPlot);
		}else if(ONE_STATE_ALL_SYSTEMS.equalsIgnoreCase(CMD_TOKEN)){
			action = parseOneStateAllSystemsCmd(tokenizer,thumbPlot);
		}else if(QUANTILE.equalsIgnoreCase(CMD_TOKEN)){
			action = parseQuantilePlotCmd(tokenizer,thumbPlot);
		}
		return action;
	}
	
	/**
	 * Constructs a string that describes a quantile plot and the quantiles shown by it.
	 * To parse this string, use ThumbnailPlotCode.parseQuantilePlotCmd
	 * @param system
	 * @param state
	 * @param dssLink
	 * @param quantiles
	 * @return
	 */
	public static String createQuantilePlotCmd(System system, State state, DSSLink dssLink,Object[] quantiles){
		// The layout is Quantile,system,state,link file string, then each quantile's toString; for
		// example quantiles 0.1 and 0.9 give "Quantile,Sys,St,<link>,0.1,0.9".
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(QUANTILE).append(DELIM);
		strBuf.append(system.getName()).append(DELIM);
		strBuf.append(state.getName()).append(DELIM);
		strBuf.append(dssLink.toFileString()).append(DELIM);
		// A null or empty array leaves the string ending in a comma after the link, which the
		// tokenizer ignores when parsing.
		for(int i = 0; (quantiles != null) && (i < quantiles.length); ++i){
			if(i != 0){
				strBuf.append(DELIM);
			}
			strBuf.append(quantiles[i].toString());
		}
		return strBuf.toString();
	}
	
	private static Action parseQuantilePlotCmd(StringTokenizer tokenizer, ThumbnailPlot thumbPlot){
		Project p = Project.getCurrentProject();
		if(p == null){
			return null;
		}
		StateManager statemanager = p.getStateManager();
		SystemManager systemmanager = p.getSystemManager();
		
		if(!tokenizer.hasMoreTokens()){
			return null;
		}
		//the system
		System system = systemmanager.getSystem(tokenizer.nextToken());
		
		//the state
		if(!tokenizer.hasMoreTokens()){
			return null;
		}
		State state = statemanager.getState(tokenizer.nextToken());
		
		// Both names are read before either is checked, so a missing state token returns before
		// the system lookup result is looked at.
		if((system == null)||(state == null)){
			return null;
		}
		
		if(!tokenizer.hasMoreTokens()){
			return null;
		}
		DSSLink link = new DSSLink();
		// The whole link comes from one token, so its file string must not contain a comma.
		link.parseFileString(tokenizer.nextToken());
		
		//ensure that the file path is an absolute path
		File f = p.getFile();
		// A relative DSS file is resolved against the folder of the project file; a project with
		// no file keeps the path as stored.
		if(f != null){
			String absolute = RMAIO.makeAbsolutePath(f.getParent(), link.getDssFile());
			link.setDssFile(absolute);
		}
		
		// Quantiles stay as token strings, e.g. "0.1" and "0.9"; a command ending after the link
		// gives an empty list.
		List quantiles = new ArrayList();
		while(tokenizer.hasMoreTokens()){
			quantiles.add(tokenizer.nextToken());
		}
		
		return new QuantilePlotQuickPlotAction(thumbPlot,system,state,link,quantiles);
	}
	
	/**
	 * Constructs a string that will describe a MultiYear plot and the data contained by it.
	 * To parse this string, use ThumbnailPlotCode.parseMultiYearCmd
	 * @param system
	 * @param state
	 * @param dssLink
	 * @param type
	 * @param years
	 * @param scrollingYears
	 * @return
	 */
	public static String createMultiYearTraceCmd(System system,State state,DSSLink dssLink,int type, int[]years,int scrollingYears){
		// The layout is MultiYear,system,state,link file string,type, then the scrolling year
		// count for type 0 or the year list otherwise; e.g. type 1 with years 1990 and 1991 gives
		// "...,1,1990,1991".
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(MULTI_YEAR).append(DELIM);
		strBuf.append(system.getName()).append(DELIM);
		strBuf.append(state.getName()).append(DELIM);
		strBuf.append(dssLink.toFileString()).append(DELIM);
		strBuf.append(type).append(DELIM);
		// Type 0 ignores years and other types ignore scrollingYears; for a non-zero type years
		// must be non-null.
		if(type == 0){
			strBuf.append(scrollingYears);
		}else{
			for(int i = 0; i < years.length; ++i){
				strBuf.append(years[i]);
				// This comma equals DELIM, so each year becomes its own token when parsed.
				if(i != years.length -1){
					strBuf.append(',');
				}
			}
		}
		return strBuf.toString();
	}
		
	/**
	 * Fields are read in the order createMultiYearTraceCmd writes them, returning null as soon as
	 * one is missing or a name does not resolve.
	 */
	private static Action parseMultiYearCmd(StringTokenizer tokenizer, ThumbnailPlot thumbPlot){
		Project p = Project.getCurrentProject();
		if(p == null){
			return null;
		}
		StateManager statemanager = p.getStateManager();
		SystemManager systemmanager = p.getSystemManager();
		
		if(!tokenizer.hasMoreTokens()){
			return null;
		}
		//the system
		System system = systemmanager.getSystem(tokenizer.nextToken());
		
		//the state
		if(!tokenizer.hasMoreTokens()){
			return null;
		}
		State state = statemanager.getState(tokenizer.nextToken());
		
		if((system == null)||(state == null)){
			return null;
		}
		
		//the link
		if(!tokenizer.hasMoreTokens()){
			return null;
		}
		DSSLink link = new DSSLink();
		link.parseFileString(tokenizer.nextToken());
		
		//ensure that the file path is an absolute path
		String dssFile = link.getDssFile();
		File f = p.getFile();
		if(f != null){
			String absolute = RMAIO.makeAbsolutePath(f.getParent(), dssFile);
			link.setDssFile(absolute);
		}

		//check to see if the system includes an equivalent link (by file/path)
		//if it does, then use the link (by reference) included in the system
		List dssPathList = system.getDssPathList();
		// The first entry whose file and path both match, ignoring case, replaces the parsed link,
		// so the action shares the system's own link object; with no match the parsed link is
		// kept.
		for(int i = 0; i < dssPathList.size(); ++i){
			DSSLink lk2 = (DSSLink)dssPathList.get(i);
			if(lk2.getDssFile().equalsIgnoreCase(link.getDssFile())&&
			   lk2.getDssPath().equalsIgnoreCase(link.getDssPath())){
				link = lk2;
				break;
			}
		}
		
		
		//the plot type
		if(!tokenizer.hasMoreTokens()){
			return null;
		}
		// A type token that is not an integer parses to -1 and rejects the command.
		int plotType = RMAIO.parseInt(tokenizer.nextToken(),-1);
		
		if(plotType == -1){
			return null;
		}
		
		// At least one token must follow the type, whether it is a scrolling count or a year.
		if(!tokenizer.hasMoreTokens()){
			return null;
		}
		if(plotType == 0){
			String parameter = tokenizer.nextToken();
			int scrollingYears = RMAIO.parseInt(parameter,-1);

			if(scrollingYears == -1){
				return null;
			}
			return new MultiYearTraceHelperAction(thumbPlot,system,state,scrollingYears,link);
		}else{
			// countTokens counts only what remains, so every token after the type becomes a year;
			// "...,1,1990,1991" gives {1990, 1991}, and an unparsable year is stored as -1 without
			// rejecting the command.
			int[] waterYears = new int[tokenizer.countTokens()];
			for(int i = 0; i < waterYears.length; ++i){
				waterYears[i] = RMAIO.parseInt(tokenizer.nextToken(),-1);
			}
			return new MultiYearTraceHelperAction(thumbPlot,system,state,waterYears,link);
		}
		
	}
	

	
	/**
	 * Produces "AllStatesOneSystem,name"; a null system leaves only a trailing comma.
	 */
	public static String createAllStatesOneSystemCode(System system){
		return ALL_STATES_ONE_SYSTEM + DELIM+
		(system != null ? system.getName() : "");
	}
	
	private static Action parseAllStateOneSystemCmd(StringTokenizer tokenizer, ThumbnailPlot thumbPlot){
		if(tokenizer == null){
			return null;
		}
		String systemName = tokenizer.nextToken();
		
		Project p = Project.getCurrentProject();
		if(p == null){
			return null;
		}
		
		System s = p.getSystemManager().getSystem(systemName);
		if(s == null){
			return null;
		}
		TypeDefinitionManager typeDefinitionManager = p.getTypeDefinitionManager();
		TypeDefinition typeDefinition = typeDefinitionManager.find(new TypeDefinitionNameQuery(s.getTypeName()),TypeDefinitionManager.DEFAULT_FLOW_TYPE);
		// The resolved system and its type definition give the same action the all-states submenu
		// builds.
		return new AllStatePerSystemAction(thumbPlot,s,typeDefinition);
	}
	
	
	/**
	 * Produces "OneStateAllSystems,state,type"; since empty fields yield no token, a null state
	 * makes the type the first field the parser reads.
	 */
	public static String createOneStateAllSystemsCode(State state,String systemType){
		return ONE_STATE_ALL_SYSTEMS+DELIM +
		(state != null ? state.getName() : "") + DELIM+
		(systemType != null ? systemType : "");
	}

	private static Action parseOneStateAllSystemsCmd(StringTokenizer tokenizer, ThumbnailPlot thumbPlot) {
			if (tokenizer == null) {
				return null;
			}
			String stateName = tokenizer.nextToken();
			
			Project p = Project.getCurrentProject();
			if(p == null){
				return null;
			}
			
			State s = p.getStateManager().getState(stateName);
			if(s == null){
				return null;
			}
			// Without a type token the action uses "Flow" with the default flow definition; a type
			// name that finds no definition is kept but paired with the default flow definition.
			String typeName = "Flow";
			TypeDefinition typeDefinition = TypeDefinitionManager.DEFAULT_FLOW_TYPE;
			
			if(tokenizer.hasMoreTokens()){
				 String typeNameToken = tokenizer.nextToken();
				 typeName = (typeNameToken == null || typeNameToken.isEmpty()) ? typeName : typeNameToken;
				 List<TypeDefinition>typeDefinitions = p.getTypeDefinitionManager().find(new TypeDefinitionNameQuery(typeName));
				 if(!typeDefinitions.isEmpty()){
					 typeDefinition = typeDefinitions.get(0);
				 }
			}
			return new EachStateAllSystems(typeName,thumbPlot,s,typeDefinition,p.getSystemManager());
		}
		
}
