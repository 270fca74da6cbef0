/* Stand-in for the outside class hec.heclib.dss.HecDSSUtilities (library not available): only the members this program calls. */
package hec.heclib.dss;

import java.util.Map;
import java.util.Vector;

/** Finds and deletes records of a file written by HecTimeSeries. */
public class HecDSSUtilities
{
	private String _file;

	public void setDSSFileName(String file)
	{
		_file = file;
	}

	public void close()
	{
	}

	/** Appends the pathnames whose parts equal the given ones, ignoring case ("" = any). */
	public void searchDSSPaths(String a, String b, String c, String d, String e, String f, Vector pathnames)
	{
		pathnames.addAll(HecTimeSeries.search(_file, new String[] {a, b, c, d, e, f}));
	}

	public void delete(Vector pathnames)
	{
		synchronized (HecTimeSeries.class)
		{
			Map<String, HecTimeSeries.Record> records = HecTimeSeries.load(_file);
			if (records != null && records.keySet().removeAll(pathnames.stream().map(p -> HecTimeSeries.key(p.toString())).toList()))
			{
				HecTimeSeries.save(_file, records);
			}
		}
	}

	public void delete(String pathname)
	{
		Vector<String> v = new Vector<>();
		v.add(pathname);
		delete(v);
	}
}
