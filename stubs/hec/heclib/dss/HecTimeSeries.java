/* Stand-in for the outside class hec.heclib.dss.HecTimeSeries (library not available): only the members this program calls. */
package hec.heclib.dss;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.stringContainer;
import hec.io.TimeSeriesContainer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Time series records kept in a file: the file holds a serialized map from the record key (the
 * pathname upper-cased, D part blank) to the record. Writing merges values by time.
 */
public class HecTimeSeries
{
	/** One stored record. */
	static class Record implements Serializable
	{
		private static final long serialVersionUID = 1L;
		String pathname;
		String units;
		String type;
		int[] times = new int[0];
		double[] values = new double[0];
	}

	private String _file;
	private String _pathname;
	private HecTime _start;
	private HecTime _end;

	public HecTimeSeries()
	{
	}

	public HecTimeSeries(String dssFile)
	{
		_file = dssFile;
	}

	public void setDSSFileName(String file)
	{
		_file = file;
	}

	public void setPathname(String pathname)
	{
		_pathname = pathname;
	}

	public void setStartTime(HecTime time)
	{
		_start = time;
	}

	public void setEndTime(HecTime time)
	{
		_end = time;
	}

	/**
	 * Reads the values of the record inside the time window (whole record without one).
	 * @return 0 when values were read, -1 when the record has none in the window, -2 when there is
	 *  no such record (or file)
	 */
	public int read(TimeSeriesContainer tsc, boolean trimMissing)
	{
		Map<String, Record> records = load(_file);
		Record r = records == null || _pathname == null ? null : records.get(key(_pathname));
		if (r == null)
		{
			return -2;
		}
		int from = _start != null && _start.isDefined() ? _start.value() : Integer.MIN_VALUE;
		int to = _end != null && _end.isDefined() ? _end.value() : Integer.MAX_VALUE;
		int i0 = 0;
		while (i0 < r.times.length && r.times[i0] < from)
		{
			i0++;
		}
		int i1 = i0;
		while (i1 < r.times.length && r.times[i1] <= to)
		{
			i1++;
		}
		tsc.times = Arrays.copyOfRange(r.times, i0, i1);
		tsc.values = Arrays.copyOfRange(r.values, i0, i1);
		tsc.numberValues = i1 - i0;
		tsc.startTime = i1 > i0 ? tsc.times[0] : 0;
		tsc.endTime = i1 > i0 ? tsc.times[i1 - i0 - 1] : 0;
		DSSPathname p = new DSSPathname(r.pathname);
		tsc.fullName = r.pathname;
		tsc.fileName = _file;
		tsc.units = r.units;
		tsc.type = r.type;
		tsc.parameter = p.cPart();
		tsc.watershed = p.aPart();
		tsc.location = p.bPart();
		tsc.version = p.fPart();
		return i1 > i0 ? 0 : -1;
	}

	/** Stores the values under tsc.fullName in tsc.fileName, else under the set pathname/file. */
	public void write(TimeSeriesContainer tsc)
	{
		String file = tsc.fileName != null ? tsc.fileName : _file;
		String pathname = tsc.fullName != null ? tsc.fullName : _pathname;
		if (pathname == null || tsc.times == null || tsc.values == null)
		{
			return;
		}
		synchronized (HecTimeSeries.class)
		{
			Map<String, Record> records = load(file);
			if (records == null)
			{
				return;
			}
			Record r = records.get(key(pathname));
			TreeMap<Integer, Double> data = new TreeMap<>();
			if (r == null)
			{
				r = new Record();
				DSSPathname p = new DSSPathname(pathname);
				p.setDPart("");
				r.pathname = p.pathname();
			}
			for (int i = 0; i < r.times.length; i++)
			{
				data.put(r.times[i], r.values[i]);
			}
			for (int i = 0; i < tsc.times.length && i < tsc.values.length; i++)
			{
				data.put(tsc.times[i], tsc.values[i]);
			}
			r.times = data.keySet().stream().mapToInt(Integer::intValue).toArray();
			r.values = data.values().stream().mapToDouble(Double::doubleValue).toArray();
			r.units = tsc.units;
			r.type = tsc.type;
			records.put(key(pathname), r);
			save(file, records);
		}
	}

	public void close()
	{
	}

	/**
	 * @param filter parts as A="x" B="y" C="z" E="e" F="f"; a missing or empty part matches any
	 * @return the matching pathnames, null when none
	 */
	public String[] getCatalog(boolean sorted, String filter)
	{
		String[] parts = new String[6];
		Matcher m = Pattern.compile("([A-Fa-f])\\s*=\\s*\"([^\"]*)\"").matcher(filter == null ? "" : filter);
		while (m.find())
		{
			parts[Character.toUpperCase(m.group(1).charAt(0)) - 'A'] = m.group(2);
		}
		List<String> found = search(_file, parts);
		return found.isEmpty() ? null : found.toArray(new String[0]);
	}

	/** @return 0 and the record's units and type, -1 when there is no such record */
	public int getTSRecordInfo(String pathname, HecTime start, HecTime end, stringContainer units,
			stringContainer type)
	{
		Map<String, Record> records = load(_file);
		Record r = records == null ? null : records.get(key(pathname));
		if (r == null)
		{
			return -1;
		}
		units.string = r.units;
		type.string = r.type;
		if (r.times.length > 0)
		{
			start.set(r.times[0]);
			end.set(r.times[r.times.length - 1]);
		}
		return 0;
	}

	/** Drops the missing (infinite, NaN or -Float.MAX_VALUE) values, and their times, at both ends. */
	public static void removeLeadingTrailingMissing(HecTimeArray times, HecDoubleArray values)
	{
		double[] v = values.getDoubleArray();
		int i0 = 0;
		int i1 = v.length;
		while (i0 < i1 && (!Double.isFinite(v[i0]) || v[i0] == -Float.MAX_VALUE))
		{
			i0++;
		}
		while (i1 > i0 && (!Double.isFinite(v[i1 - 1]) || v[i1 - 1] == -Float.MAX_VALUE))
		{
			i1--;
		}
		times.set(Arrays.copyOfRange(times.getIntArray(), i0, i1));
		values.set(Arrays.copyOfRange(v, i0, i1));
	}

	static String key(String pathname)
	{
		DSSPathname p = new DSSPathname(pathname);
		p.setDPart("");
		return p.pathname().toUpperCase();
	}

	/** pathnames whose parts equal the given ones ignoring case (null or "" = any; D is not kept) */
	static List<String> search(String file, String[] parts)
	{
		List<String> found = new ArrayList<>();
		Map<String, Record> records = load(file);
		for (Record r : records == null ? new ArrayList<Record>() : records.values())
		{
			String[] have = r.pathname.substring(1).split("/", -1);
			boolean match = true;
			for (int i = 0; i < 6; i++)
			{
				match &= i == 3 || parts[i] == null || parts[i].isEmpty() || parts[i].equalsIgnoreCase(have[i]);
			}
			if (match)
			{
				found.add(r.pathname);
			}
		}
		return found;
	}

	/** @return the records of the file (empty for a new file), null when it cannot be read */
	@SuppressWarnings("unchecked")
	static synchronized Map<String, Record> load(String file)
	{
		if (file == null)
		{
			return null;
		}
		File f = new File(file);
		if (!f.exists() || f.length() == 0)
		{
			return new LinkedHashMap<>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f))))
		{
			return (Map<String, Record>)in.readObject();
		}
		catch (IOException | ClassNotFoundException | ClassCastException e)
		{
			Logger.getLogger(HecTimeSeries.class.getName()).log(Level.WARNING, "Cannot read " + file, e);
			return null;
		}
	}

	static synchronized void save(String file, Map<String, Record> records)
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file))))
		{
			out.writeObject(records);
		}
		catch (IOException e)
		{
			Logger.getLogger(HecTimeSeries.class.getName()).log(Level.WARNING, "Cannot write " + file, e);
		}
	}
}
