package hec.rpt.model;

import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.PropertiesSerializer;
import hec.heclib.util.HecTime;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Contains information about when a State is Active (i.e. Dry, Normal, Wet)
 */
public class State extends PulseObject
{
	/**
	 * Defines the State type is defined by the years in which it is active
	 */
	static public final int YEAR_STATE = 0;
	/**
	 * Defines the State type is defined by the exact times in which it is active
	 */
	static public final int SCRIPT_STATE = 1;

	static public final String COLOR_CHANGE = "Color Change";	
	static public final String BEGIN_STATE = "State Begin";
	static public final String END_STATE = "End Begin";
	static public final String BEGIN_LINE_PROP = "LineProperties Begin";
	static public final String END_LINE_PROP = "LineProperties End";
	static public final String STATE_TYPE = "StateType";
	private static final String DELIM = "=";
	
	/**
	 * The Years this State runs
	 */
	int[] _years = new int[0];
	
	/**
	 * Column indices into _yearsStartEndCache. The cache has one row per entry of _years, holding
	 * HecTime values, and stays null until it is computed.
	 */
	private static final int YEAR_START = 0;
	private static final int YEAR_END = 1;
	int[][] _yearsStartEndCache = null;

	/**
	 * The sorted exact times for a Script State Type
	 */
	int[] _times = new int[0];
	/**
	 * The Years that this State applies to
	 */
	Map _scriptYears = new HashMap();
	/**
	 * Water years of the script times, keyed and valued by the same Integer.
	 */
	Map _scrtipWYears = new HashMap();

	
	/**
	 * Stays -1 until set or read. isActive returns false for any value other than YEAR_STATE or
	 * SCRIPT_STATE.
	 */
	int _stateType = -1;
	G2dLineProperties _lineProperties = null;
	
	/**
	 * This is the marker container that holds all the markers for all the systems
	 * For this particular state.
	 */
	OneStateForAllSystemMarkerContainer _oneStateAllSystemsMarkers;
	
	public State()
	{
		_oneStateAllSystemsMarkers = new OneStateForAllSystemMarkerContainer(this);
	}
	
	/**
	 * Tests to determine if the given Date and time are active for this State
	 * 
	 * @param date Date in the form of 31DEC2009 or 31DEC9999
	 * @param time Time in the form of 2400 or may be null
	 * @return True if the Date/Time is active for this State
	 */
	public boolean isActive(String date, String time)
	{
		// A missing time is tested as 2400, the end of the given day.
		if(time == null || time.length() == 0)
			time = "2400";
		
		HecTime testTime = new HecTime(date, time);		
		return isActive(testTime.value());
	}
	
	/**
	 * Tests to determine if the given time is active for this State
	 * 
	 * @param testActiveTime HecTime value to test if it is active for this Time
	 * @return True if the Date/Time value is active for this State
	 */
	public boolean isActive(int testActiveTime)
	{
		boolean active = false;
		// The cache is built on first use. It stays null without a pulse manager and project, and
		// the State then reports inactive.
		if(_yearsStartEndCache == null)
		{
			computeYearStartCache();
			if(_yearsStartEndCache == null)
				return false;
		}
		if(_stateType == YEAR_STATE)
		{
			for (int i = 0; i < _years.length; i++)
			{
				int wYearEnd = _yearsStartEndCache[i][YEAR_END];
				int wYearStart = _yearsStartEndCache[i][YEAR_START];

				// Both water-year bounds are inclusive.
				if(wYearStart <= testActiveTime && testActiveTime <= wYearEnd)
				{
					return true;
				}
			}
		}
		else if(_stateType == SCRIPT_STATE)
		{
			// Only an exact time matches. The binary search needs _times sorted ascending, which
			// addTime keeps.
			int index = Arrays.binarySearch(_times, testActiveTime);
			active = index >= 0;
		}
		return active;
	}

	/**
	 * Sets the Type of State this is. Either Year Correct or Script Correct.
	 * @param type YEAR_STATE or SCRIPT_STATE
	 */
	public void setStateType(int type)
	{
		_stateType = type;
	}

	/**
	 * Gets the Type of State this is. Either Year Correct or Script Correct.
	 * @return YEAR_STATE or SCRIPT_STATE
	 */
	public int getStateType()
	{
		return _stateType;
	}

	public OneStateForAllSystemMarkerContainer getOneStateAllSystemMarkers()
	{
		return _oneStateAllSystemsMarkers;
	}
	
	/**
	 * Gets the G2dLineProperties for this State
	 * 
	 * @return G2dLineProperties for describing this State on a Time Series
	 */
	public G2dLineProperties getLineProperties()
	{
		return _lineProperties;
	}

	/**
	 * Sets the line properties for this State. 
	 * If this will result in a change in properties for this State on a Pulse Plot Object
	 * This class will notify all its listeners that the color is change
	 * @param properties the new G2dLineProperties 
	 */
	public void setLineProperties(G2dLineProperties properties)
	{
		// Reassigning the same unmodified instance fires nothing. A modified instance still fires,
		// even when it is the same object.
		if (_lineProperties == properties && (_lineProperties == null || !_lineProperties.isModified()))
			return;
		
		final G2dLineProperties tempProperties = _lineProperties;
		
		_lineProperties = properties;
		// The old value is passed as null so firePropertyChange never skips the event as an
		// unchanged value.
		_changeSupport.firePropertyChange(COLOR_CHANGE, null, _lineProperties);
	}

	/**
	 * @return the list of exact times designated for this state
	 */
	public int[] getTimes()
	{
		return _times;
	}
	
	private HecTime FILTER_TIME = null;
	private HecTime FILTER_START_TIME = null;
	private HecTime FILTER_END_TIME = null;

	/**
	 * @param time exact time to add to this state
	 */
	public void addTime(int time)
	{
		// Adding a duplicate time does nothing. Inserting at the search point keeps _times sorted.
		int index = Arrays.binarySearch(_times, time);
		if (index >= 0)
			return;
		
		// A miss returns -(insertion point)-1, so -3 gives index 2.
		int idx = (-1*index)-1;
		
		int[] tempTimes = _times;
		_times = new int[_times.length+1];
		java.lang.System.arraycopy(tempTimes, 0, _times, 0, tempTimes.length);
		// Shifts the tail one slot right to open position idx. System.arraycopy handles the
		// overlap within the same array.
		java.lang.System.arraycopy(_times, idx, _times, idx+1, tempTimes.length - idx);
		
		_times[idx] = time;

		if (FILTER_TIME == null)
			FILTER_TIME = new HecTime();
		
		FILTER_TIME.set(time);
		
		int year = FILTER_TIME.year();
		
		// Requires a pulse manager with a project here, while computeYearStartCache checks for
		// them first.
		FILTER_START_TIME = getPulseManager().getProject().getWaterYearStart();
		FILTER_END_TIME = getPulseManager().getProject().getWaterYearEnd();
		
		// Days up to the water year end's month and day count toward that calendar year. Later days
		// belong to the next water year. For example, if the end is 30Sep, 27Oct2009 goes to water
		// year 2010, and 30Sep2008 of a leap year stays in 2008.
		if(FILTER_TIME.month() * 100 + FILTER_TIME.day() <= FILTER_END_TIME.month() * 100 + FILTER_END_TIME.day())
		{
			Integer iYear = new Integer(year);
			_scrtipWYears.put(iYear, iYear);
		}
		else
		{
			Integer iYear = new Integer(year+1);
			_scrtipWYears.put(iYear, iYear);
		}
		
		// The calendar year is recorded separately from the water year.
		Integer iYear = new Integer(year);
		if(_scriptYears.get(iYear) == null)
			_scriptYears.put(iYear, iYear);
	}

	/**
	 * Rebuilds only the water years from the stored times, using the project's current water year
	 * bounds. Calendar years are kept and only added to.
	 */
	public void waterYearChange()
	{
		_scrtipWYears.clear();
		for(int i = 0; _times != null && i < _times.length; i++)
		{
			if (FILTER_TIME == null)
				FILTER_TIME = new HecTime();
			
			FILTER_TIME.set(_times[i]);
			
			int year = FILTER_TIME.year();
			
			FILTER_START_TIME = getPulseManager().getProject().getWaterYearStart();
			FILTER_END_TIME = getPulseManager().getProject().getWaterYearEnd();
			
			if(FILTER_TIME.month() * 100 + FILTER_TIME.day() <= FILTER_END_TIME.month() * 100 + FILTER_END_TIME.day())
			{
				Integer iYear = new Integer(year);
				_scrtipWYears.put(iYear, iYear);
			}
			else
			{
				Integer iYear = new Integer(year+1);
				_scrtipWYears.put(iYear, iYear);
			}
			
			Integer iYear = new Integer(year);
			if(_scriptYears.get(iYear) == null)
				_scriptYears.put(iYear, iYear);
		}
		computeYearStartCache();
	}

	/**
	 * Values are parsed in the order given and not sorted. Callers must supply ascending times for
	 * isActive's binary search.
	 */
	public void setTimes(List times)
	{
		if (times == null)
			return;
		
		_times = new int[times.size()];

		for(int i = 0; i < _times.length; i++)
			_times[i] = RMAIO.parseInt(times.get(i));
	}

	/**
	 * The array is stored as given and is not sorted, so it must already be ascending.
	 */
	public void setTimes(int[] times)
	{
		_times = times;
	}

	/**
	 * A null map is replaced with an empty one so later reads never meet null.
	 */
	public void setScriptYears(Map map)
	{
		if (map == null)
			map = new HashMap();
		
		_scriptYears = map;
	}

	/**
	 * Keys come out in HashMap order, so these years are unsorted, unlike getScriptWaterYears.
	 */
	public int[] getScriptYears()
	{
		int size = _scriptYears.size();		
		int[] years = new int[size];

		Set keySet = _scriptYears.keySet();
		Iterator keyIter = keySet.iterator();
		int idx = 0;
		while(keyIter.hasNext())
		{
			Object key = keyIter.next();
			Integer year = (Integer) _scriptYears.get(key);
			years[idx++] = year;
		}
		
		return years;
	}

	public int[] getScriptWaterYears()
	{
		int size = _scrtipWYears.size();		
		int[] years = new int[size];

		Set keySet = _scrtipWYears.keySet();
		Iterator keyIter = keySet.iterator();
		int idx = 0;
		while(keyIter.hasNext())
		{
			Object key = keyIter.next();
			Integer year = (Integer) _scrtipWYears.get(key);
			years[idx++] = year;
		}

		java.util.Arrays.sort(years);
		return years;
	}

	   
	
	/**
	 * @return the array of years for which this state is active
	 */
	public int[] getYears()
	{
		return _years;
	}
	
	/**
	 * Computes and stores the start time for each year. Used for determining if 
	 * a give date/time is active for a this State
	 */
	private void computeYearStartCache()
	{
		// The cache is cleared first, so a missing pulse manager or project leaves it null.
		_yearsStartEndCache =  null;
		
		if(getPulseManager() != null && getPulseManager().getProject() != null)
		{
			String yearStart = getPulseManager().getProject().getWaterYearStartString();
			String yearEnd = getPulseManager().getProject().getWaterYearEndString();

			int numYears = _years != null ? _years.length : 0;		
			_yearsStartEndCache = new int[numYears][2];  
			for(int i = 0; i < numYears; i++)
			{
				// The year is appended to the day-month strings. With a start of 01OCT and an end
				// of 30SEP for 2010, the end 30SEP2010 falls before 01OCT2010, so the start
				// becomes 01OCT2009.
				HecTime wYearStart = new HecTime(yearStart + _years[i], "2400");
				HecTime wYearEnd = new HecTime(yearEnd + _years[i], "2400");

				//When the end falls before the start, the water year began in the previous calendar year
				if(wYearEnd.value() < wYearStart.value())
				{
					wYearStart = new HecTime(yearStart + (_years[i] - 1), "2400");
				}
				_yearsStartEndCache[i][YEAR_START] = wYearStart.value();
				_yearsStartEndCache[i][YEAR_END] = wYearEnd.value();
			}
		}
	}

	/**
	 * Set the years for which this State is in effect.
	 * @param years the years for which this State is active
	 */
	public void setYears(int[] years)
	{
		_years = years;
		computeYearStartCache();
	}

	public void setYears(String strYears)
	{
		_years = parseYears(strYears);
		computeYearStartCache();

	}

	/**
	 * Reads comma-separated years with dash ranges, so "2001,2005-2007" gives 2001, 2005, 2006,
	 * 2007. Unparsable tokens (Integer.MIN_VALUE) are skipped, a reversed range adds nothing, and
	 * duplicates and order are kept as written.
	 */
	private int[] parseYears(String strYears)
	{
		if (strYears == null)
			return new int[0];

		List iList = new ArrayList();
		StringTokenizer strTok = new StringTokenizer(strYears, ",", false);
		final String DASH = "-";
		while (strTok.hasMoreTokens())
		{
			String token = strTok.nextToken();
			
			if (token.indexOf(DASH) >= 0)
			{
				StringTokenizer dashTok = new StringTokenizer(token, DASH, false);

				if (!dashTok.hasMoreTokens())
					continue;
				int startYear = RMAIO.parseInt(dashTok.nextToken());
				
				if (!dashTok.hasMoreTokens())
					continue;
				int endYear = RMAIO.parseInt(dashTok.nextToken());

				if (startYear == Integer.MIN_VALUE || endYear == Integer.MIN_VALUE)
					continue;

				for (int zz = startYear; zz <= endYear; zz++)
				{
					iList.add(new Integer(zz));
				}
			}	
			else
			{
				int value = RMAIO.parseInt(token);
				
				if (value == Integer.MIN_VALUE)
					continue;
				iList.add(new Integer(value));
			}
		}
		
		int[] iyears = new int[iList.size()];
		for (int i = 0; i < iList.size(); i++)
			iyears[i] = ((Integer)(iList.get(i))).intValue();

		return iyears;
	}

	public boolean writeData(BufferedWriter writer) throws IOException
	{
		String tab = TabManager.getIndent();
		RMAIO.fout(writer, tab+BEGIN_STATE);
		tab = TabManager.increaseIndent();
		
		int index = getIndex();
		if (RMAConst.isValidValue(index))
			RMAIO.fout(writer, tab+"Index"+DELIM+index);
		RMAIO.fout(writer, tab+"Name"+DELIM+getName());
		RMAIO.writeMultiLineString(writer, tab+"Description"+DELIM, getDescription());
		RMAIO.fout(writer, tab+STATE_TYPE+DELIM+_stateType);

		StringBuffer strBuf = new StringBuffer();
		char delim = ',';
		for (int i = 0; i < _years.length; i++)
		{
			if (i != 0)
				strBuf.append(delim);
			
			strBuf.append(_years[i]);
		}

		if (strBuf.length() > 0)
			RMAIO.fout(writer, tab+"Years"+DELIM+strBuf.toString());

		strBuf = new StringBuffer();
		int i;
		// Writes ten values per Times line, flushing at i = 9, 19 and so on. readData joins
		// repeated Times lines back together.
		for (i = 0; i < _times.length; i++)
		{
			if (strBuf.length() != 0)
				strBuf.append(delim);
			
			strBuf.append(_times[i]);

			if (i != 0 && i % 9 == 0)
			{
				RMAIO.fout(writer, tab+"Times"+DELIM+strBuf.toString());
				strBuf.delete(0, strBuf.length());
			}
		}

		if (strBuf.length() > 0)
			RMAIO.fout(writer, tab+"Times"+DELIM+strBuf.toString());

		Iterator keyIter = _scriptYears.keySet().iterator();
		strBuf = new StringBuffer();

		// The script years follow the same ten-per-line layout, in HashMap key order.
		i = 0;
		while(keyIter.hasNext())
		{
			Object key = keyIter.next();
			Integer year = (Integer) _scriptYears.get(key);
			
			if (strBuf.length() != 0)
				strBuf.append(delim);
			
			strBuf.append(year.toString());
			if (i != 0 && i % 9 == 0)
			{
				RMAIO.fout(writer, tab+"ScriptYears"+DELIM+strBuf.toString());
				strBuf.delete(0, strBuf.length());
			}
			
			i++;
		}

		if (strBuf.length() > 0)
			RMAIO.fout(writer, tab+"ScriptYears"+DELIM+strBuf.toString());
			
		keyIter = _scrtipWYears.keySet().iterator();
		strBuf = new StringBuffer();

		i = 0;
		while(keyIter.hasNext())
		{
			Object key = keyIter.next();
			Integer year = (Integer) _scrtipWYears.get(key);

			if (strBuf.length() != 0)
				strBuf.append(delim);
			
			strBuf.append(year.toString());
			if (i != 0 && i % 9 == 0)
			{
				RMAIO.fout(writer, tab+"ScriptWYears"+DELIM+strBuf.toString());
				strBuf.delete(0, strBuf.length());
			}

			i++;
		}

		if (strBuf.length() > 0)
			RMAIO.fout(writer, tab+"ScriptWYears"+DELIM+strBuf.toString());

		if (_lineProperties != null)
		{
			// The serializer indent is set only for the line properties block, then reset.
			PropertiesSerializer.setIndent(tab);
			RMAIO.fout(writer, tab+BEGIN_LINE_PROP);
			_lineProperties.writeProperties(writer, null);
			RMAIO.fout(writer, tab+END_LINE_PROP);
			PropertiesSerializer.setIndent("");					
		}
		
		tab = TabManager.decreaseIndent();
		RMAIO.fout(writer, tab+END_STATE);
		
		return true;
	}
	
	public boolean readData(BufferedReader reader) throws IOException
	{
		// Script years and line properties are cleared before reading. _years keeps its old value
		// unless a Years line appears.
		_scriptYears.clear();
		_scrtipWYears.clear();
		_lineProperties = null;

		String line = null;
		String type = null;
		String param = null;
		
		String description = "";
		
		StringBuffer times = new StringBuffer();
		
		List markerContainers = new ArrayList();
		markerContainers.add(_oneStateAllSystemsMarkers);
		ThumbnailMarkerContainer container;
		int markerContainerIdx = 0;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();

				// Reading ends at the END_STATE line or at end of input.
				if (END_STATE.equalsIgnoreCase(line))
					break;

				type = RMAIO.getType(line, DELIM);
				param = RMAIO.getParam(line, DELIM);
		
				if ("Index".equalsIgnoreCase(type))
				{
			        setIndex(RMAIO.parseInt(param));
				}
				else if("Name".equalsIgnoreCase(type))
				{
					setName(param);
				}
				else if("Description".equalsIgnoreCase(type))
				{
					// Each Description line adds a newline. The trailing one is removed in the
					// finally block.
					description += param+"\n";
				}
				else if(STATE_TYPE.equalsIgnoreCase(type))
				{
					_stateType = RMAIO.parseInt(param, -1);
				}
				else if ("Years".equalsIgnoreCase(type))
				{
					
					_years = parseYears(param);
					_yearsStartEndCache = null;
				}
				else if ("Times".equalsIgnoreCase(type))
				{
					if (times.length() != 0)
						times.append(",");
					
					times.append(param);
				}
				else if ("ScriptYears".equalsIgnoreCase(type))
				{
					StringTokenizer tokenizer = new StringTokenizer(param, ",", false);
					while(tokenizer.hasMoreTokens())
					{
						String yearStr = tokenizer.nextToken();
						int year = RMAIO.parseInt(yearStr, -1);
						if(year == -1)
							continue;
						Integer iYear = new Integer(year);
						_scriptYears.put(iYear, iYear);
					}
					
				}
				else if ("ScriptWYears".equalsIgnoreCase(type))
				{
					StringTokenizer tokenizer = new StringTokenizer(param, ",", false);
					while(tokenizer.hasMoreTokens())
					{
						String yearStr = tokenizer.nextToken();
						int year = RMAIO.parseInt(yearStr, -1);
						if(year == -1)
							continue;

						Integer iYear = new Integer(year);
						_scrtipWYears.put(iYear, iYear);
					}
				}
				else if ("MarkerContainerBegin".equalsIgnoreCase(type))
				{
					// Marker blocks are matched to containers in order of appearance. The list
					// holds only the one-state-all-systems container.
					container = (ThumbnailMarkerContainer) markerContainers.get(markerContainerIdx);
					container.readData(reader);
					markerContainerIdx++;
				}
				else if (BEGIN_LINE_PROP.equalsIgnoreCase(type))
				{
					_lineProperties = new G2dLineProperties();
					_lineProperties.readProperties(reader, END_LINE_PROP);					
				}				
			}
		}
		finally
		{
			// Runs even if reading throws. Times are parsed with the same comma and dash rules as
			// years, keeping file order.
			_times = parseYears(times.toString());
			if(description.length() >= 2)
				setDescription(description.substring(0, description.length()-1));
			else
				setDescription("");
		}
	
		return true;
	}

}
