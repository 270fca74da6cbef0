/*
 * Holds a table of pulse-flow rows as four parallel lists: a ddMMM time string, a duration, a peak
 * flow and a duration at peak. Rows enter through addValue, which checks the time first, or
 * through parseRowToString, which reads the colon-separated text that rowToString writes. Every
 * indexed getter and setter uses the time list's size as its bound. The four lists must keep the
 * same length so that one index names one row.
 */
package hec.rpt.model;

import hec.heclib.util.HecTime;

import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.StringTokenizer;

import rma.util.DoubleVector;
import rma.util.IntVector;
import rma.util.RMAIO;

/**
 * Relationship between a flow that is used to trigger or end Pulses
 */
public class Pulseflow
{
	/**
	 * Time of Pulseflow
	 */
	List<String> _timeValues;

	/**
	 * Duration of Pulseflow
	 */
	IntVector _durationValues = new IntVector();
	
	/**
	 * Peak flow during the pulseflow
	 */
	DoubleVector _peakValues = new DoubleVector();

	/**
	 * Duration of Peak flow at peak magnitude
	 */
	IntVector _dopValues;

	public Pulseflow()
	{
		_timeValues = new ArrayList<>();

		_dopValues = new IntVector();
	}
	
	/**
	 * The time list is copied into a new ArrayList and the other three lists are cloned, so the
	 * copy gets its own list objects rather than sharing this object's.
	 */
	public Pulseflow copy()
	{
		Pulseflow duplicate = new Pulseflow();

		duplicate._durationValues = (IntVector) _durationValues.clone();
		duplicate._timeValues = new ArrayList<>(_timeValues);

		duplicate._peakValues = (DoubleVector) _peakValues.clone();
		
		duplicate._dopValues = (IntVector) _dopValues.clone();
		
		return duplicate;
	}
	
	/**
	 * Taken from the time list only, which is why every append must grow all four lists together.
	 */
	public int size()
	{
		return _timeValues.size();
	}
	
	public void clearValues()
	{
		_durationValues.clear();
		_peakValues.clear();
		_timeValues.clear();
		_dopValues.clear();
	}

		public String getTimeAt(int index)
		{
			if (index < 0 || index >= size())
				return null;
			
			return _timeValues.get(index);
		}

		/**
		 * Accepts a two-digit day followed by a short month name in the default locale, with any
		 * letter case. For example, "01Oct" and "01OCT" both parse, while "2009" and "1Oct" do
		 * not.
		 */
		private static final DateTimeFormatter DDMMMM = new DateTimeFormatterBuilder()
				  .parseCaseInsensitive()
				  .appendPattern("ddMMM")
				  .toFormatter();



		/**
		 * The time is parsed before anything is appended, so a rejected time throws with no list
		 * changed and the rows stay aligned.
		 */
		public void addValue(String time, int duration, double peak, int dop)
		{
			try
			{
				DDMMMM.parse(time);
				_timeValues.add(time);
			}
			catch (DateTimeParseException e)
			{
				throw new DateTimeParseException("Inavalid Pulse Flow Time \""+time+"\". Year must be of the format 'ddMMM'", time, e.getErrorIndex());
			}

			_durationValues.add(duration);
			
			_peakValues.add(peak);
			
			_dopValues.add(dop);
		}
		
		/**
		 * An out-of-range index returns negative infinity. This is the same marker
		 * parseRowToString stores when the peak field is absent.
		 */
		public double getPeakAt(int index)
		{
			if(index < 0 || index >= size())
				return Double.NEGATIVE_INFINITY;
			
			return _peakValues.get(index);
		}		

		public int getDurationOfPeakAt(int index)
		{
			if(index < 0 || index >= size())
				return Integer.MIN_VALUE;
			
			return _dopValues.get(index);
		}		

		public int getDurationAt(int index)
		{
			if(index < 0 || index >= size())
				return Integer.MIN_VALUE;
			
			return _durationValues.get(index);
		}		

		/**
		 * An out-of-range index is ignored. A time that fails the ddMMM check throws and leaves
		 * the old value in place.
		 */
		public void setTimeAt(int index, String time)
		{
			if(index < 0 || index >= size())
				return;

			try
			{
				DDMMMM.parse(time);
				_timeValues.set(index, time);
			}
			catch (DateTimeParseException e)
			{
				throw new DateTimeParseException("Inavalid Pulse Flow Time \""+time+"\". Year must be of the format 'ddMMM'", time, e.getErrorIndex());
			}

		}
		
		public void setPeakAt(int index, double flow)
		{
			if(index < 0 || index >= size())
				return;
			
			_peakValues.setElementAt(flow, index);
		}		

		public void setDurationOfPeakAt(int index, int dop)
		{
			if(index < 0 || index >= size())
				return;
			
			_dopValues.setElementAt(dop, index);
		}		

		public void setDurationAt(int index, int duration)
		{
			if(index < 0 || index >= size())
				return;
			
			_durationValues.setElementAt(duration, index);
		}		
		
		/**
		 * Joins the four fields with ':'. For example, a row of 01Oct, 7, 1500.0 and 2 becomes
		 * "01Oct:7:1500.0:2". An out-of-range row gives "".
		 */
		public String rowToString(int row)
		{
			if (row < 0 || row >= size())
				return "";
			
			StringBuffer strBuf = new StringBuffer();
			strBuf.append(getTimeAt(row)).append(':')
				.append(getDurationAt(row)).append(':')
				.append(getPeakAt(row)).append(':')
				.append(getDurationOfPeakAt(row));
			return strBuf.toString();
		}

		/**
		 * True only when the trimmed text is one integer with nothing after it. " 12 " passes,
		 * while "12 3", "01Oct" and numbers beyond int range fail.
		 */
		private static boolean isInteger(String s, int radix) {
		    Scanner sc = new Scanner(s.trim());
		    if(!sc.hasNextInt(radix)) return false;
		    // we know it starts with a valid int, now make sure
		    // there's nothing left!
		    sc.nextInt(radix);
		    return !sc.hasNext();
		}
		
		/**
		 * Appends a new row rather than replacing one. Null input or fewer than two tokens adds
		 * nothing. Empty fields are skipped by the tokenizer, so "01Oct::5" reads 5 as the
		 * duration.
		 */
		public void parseRowToString(String row)
		{
			if (row == null)
				return;

			StringTokenizer strTok = new StringTokenizer(row, ":", false);
			if (strTok.countTokens() < 2)
				return;
			
			String time = strTok.hasMoreTokens() ? strTok.nextToken() : "";
			int duration = strTok.hasMoreTokens() ? RMAIO.parseInt(strTok.nextToken()) : Integer.MIN_VALUE;
			double peak = strTok.hasMoreTokens() ? RMAIO.parseDouble(strTok.nextToken()) : Double.NEGATIVE_INFINITY;
			int durationOfPeak = strTok.hasMoreTokens() ? RMAIO.parseInt(strTok.nextToken()) : Integer.MIN_VALUE;
			//a time stored as an HecTime integer is converted to ddMMM
			if(isInteger(time, 10))
			{				
				HecTime hTime = new HecTime();
				//treat the value as the beginning of the day
				hTime.showTimeAsBeginningOfDay(true);
				hTime.set(Integer.parseInt(time));
				// Keeps the first five characters of the date(4) text, which is the length of a
				// ddMMM time.
				time = hTime.date(4).substring(0, 5);
			}
			// All four lists are appended together, as in addValue. Unlike addValue, this path
			// does not check the time against DDMMMM.
			_timeValues.add(time);			
			_durationValues.add(duration);			
			_peakValues.add(peak);
			_dopValues.add(durationOfPeak);
		}
}
