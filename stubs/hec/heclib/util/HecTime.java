/* Stand-in for the outside class hec.heclib.util.HecTime (library not available): only the members this program calls. */
package hec.heclib.util;

import java.time.LocalDate;
import java.time.Year;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A date and time held as whole minutes: value = julian day * 1440 + minutes of the day, julian
 * day 1 being 01Jan1900. Midnight belongs to the day it ends (2400), so the parts read back from a
 * whole-day value are those of the previous day with 1440 minutes.
 */
public class HecTime
{
	private static final int UNDEFINED = Integer.MIN_VALUE;
	private static final long BASE_DAY = LocalDate.of(1899, 12, 31).toEpochDay();
	private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
	private static final Pattern DATE_TIME = Pattern.compile(
			"\\s*(\\d{1,2})\\s*([A-Za-z]{3})[A-Za-z]*\\s*(\\d{2,4})?(?:\\s*[,\\s]\\s*(\\d{1,2}):?(\\d{2}))?\\s*");

	private int _value = UNDEFINED;
	private boolean _beginningOfDay;

	public HecTime()
	{
	}

	public HecTime(String dateAndTime)
	{
		set(dateAndTime);
	}

	public HecTime(String date, String time)
	{
		set(date, time);
	}

	/** minutes with a granularity flag that makes no difference here */
	public HecTime(int minutes, int granularity)
	{
		_value = minutes;
	}

	public HecTime(HecTime time)
	{
		_value = time._value;
		_beginningOfDay = time._beginningOfDay;
	}

	public HecTime(Date date, int offsetMinutes)
	{
		_value = (int)(Math.floorDiv(date.getTime(), 60000L) + offsetMinutes - BASE_DAY * 1440);
	}

	public static boolean isLeap(int year)
	{
		return Year.isLeap(year);
	}

	/** process wide setting that makes no difference here: each time shows midnight as set by showTimeAsBeginningOfDay */
	public static void setAlwaysShowTimeAsBeginningOfDay(boolean b)
	{
	}

	public void set(int minutes)
	{
		_value = minutes;
	}

	public void set(HecTime time)
	{
		_value = time._value;
	}

	/** "ddMMMyyyy" (a date without a year is in 1901), optionally followed by "," or blanks and "HHmm" (default 0000) */
	public void set(String dateAndTime)
	{
		_value = parse(dateAndTime, null);
	}

	public void set(String date, String time)
	{
		_value = parse(date, time);
	}

	private static int parse(String date, String time)
	{
		if (date == null)
		{
			return UNDEFINED;
		}
		Matcher m = DATE_TIME.matcher(time == null ? date : date.trim() + "," + time.trim());
		if (!m.matches())
		{
			return UNDEFINED;
		}
		int month = -1;
		for (int i = 0; i < 12; i++)
		{
			if (MONTHS[i].equalsIgnoreCase(m.group(2)))
			{
				month = i + 1;
			}
		}
		int year = m.group(3) == null ? 1901 : Integer.parseInt(m.group(3));
		if (m.group(3) != null && m.group(3).length() <= 2)
		{
			year += year < 50 ? 2000 : 1900;
		}
		int day = Integer.parseInt(m.group(1));
		int hour = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
		int min = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
		if (month < 0 || day < 1 || day > LocalDate.of(year, month, 1).lengthOfMonth() || min > 59 || hour > 24
				|| (hour == 24 && min > 0))
		{
			return UNDEFINED;
		}
		return (int)(LocalDate.of(year, month, day).toEpochDay() - BASE_DAY) * 1440 + hour * 60 + min;
	}

	public void setYearMonthDay(int year, int month, int day, int minutes)
	{
		_value = (int)(LocalDate.of(year, month, 1).plusDays(day - 1).toEpochDay() - BASE_DAY) * 1440 + minutes;
	}

	/** keeps the time of day */
	public void setYearMonthDay(int year, int month, int day)
	{
		setYearMonthDay(year, month, day, isDefined() ? minutesSinceMidnight() : 0);
	}

	public void setJulian(int julian, int minutes)
	{
		_value = julian * 1440 + minutes;
	}

	/** an increment that makes no difference here */
	public void setTimeIncrement(int minutes)
	{
	}

	public void add(int minutes)
	{
		_value += minutes;
	}

	public void add(HecTime time)
	{
		_value += time._value;
	}

	public void subtract(HecTime time)
	{
		_value -= time._value;
	}

	public void addDays(int days)
	{
		_value += days * 1440;
	}

	public void subtractDays(int days)
	{
		_value -= days * 1440;
	}

	public void addMinutes(int minutes)
	{
		_value += minutes;
	}

	public void increment(int count, int intervalMinutes)
	{
		_value += count * intervalMinutes;
	}

	/** moves the time forward to the next interval end (offset minutes into the interval) */
	public void adjustToIntervalOffset(int interval, int offset)
	{
		_value = offset - Math.floorDiv(offset - _value, interval) * interval;
	}

	public int value()
	{
		return _value;
	}

	public boolean isDefined()
	{
		return _value != UNDEFINED;
	}

	public int julian()
	{
		return Math.floorDiv(_value - 1, 1440);
	}

	/** 1..1440 */
	public int minutesSinceMidnight()
	{
		return _value - julian() * 1440;
	}

	private LocalDate localDate()
	{
		return LocalDate.ofEpochDay(BASE_DAY + julian());
	}

	public int year()
	{
		return localDate().getYear();
	}

	public int month()
	{
		return localDate().getMonthValue();
	}

	public int day()
	{
		return localDate().getDayOfMonth();
	}

	public int dayOfYear()
	{
		return localDate().getDayOfYear();
	}

	public boolean lessThan(HecTime time)
	{
		return _value < time._value;
	}

	public boolean lessThanEqualTo(HecTime time)
	{
		return _value <= time._value;
	}

	public boolean greaterThan(HecTime time)
	{
		return _value > time._value;
	}

	public boolean greaterThanEqualTo(HecTime time)
	{
		return _value >= time._value;
	}

	public void showTimeAsBeginningOfDay(boolean b)
	{
		_beginningOfDay = b;
	}

	public boolean getShowsTimeAsBeginningOfDay()
	{
		return _beginningOfDay;
	}

	private boolean showsNextDay()
	{
		return _beginningOfDay && minutesSinceMidnight() == 1440;
	}

	/** "ddMMMyyyy" (every style) */
	public String date(int style)
	{
		if (!isDefined())
		{
			return "";
		}
		LocalDate d = localDate().plusDays(showsNextDay() ? 1 : 0);
		return String.format("%02d%s%04d", d.getDayOfMonth(), MONTHS[d.getMonthValue() - 1], d.getYear());
	}

	public String date()
	{
		return date(4);
	}

	/** "HHmm" */
	public String time()
	{
		if (!isDefined())
		{
			return "";
		}
		int m = showsNextDay() ? 0 : minutesSinceMidnight();
		return String.format("%02d%02d", m / 60, m % 60);
	}

	public String hourMinutes()
	{
		return time();
	}

	public String dateAndTime(int style)
	{
		return isDefined() ? date(style) + ", " + time() : "";
	}

	public String dateAndTime()
	{
		return dateAndTime(4);
	}

	@Override
	public String toString()
	{
		return dateAndTime();
	}
}
