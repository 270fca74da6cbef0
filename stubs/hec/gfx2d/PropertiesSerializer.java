/* Stand-in for the outside class hec.gfx2d.PropertiesSerializer (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Key=Value text form of the G2d property objects. Lines are written with the current indent and
 * ended with newLine(); reading takes every Key=Value line (trimmed, keys ignoring case) up to the
 * end tag.
 */
public class PropertiesSerializer
{
	private static String _indent = "";

	private PropertiesSerializer()
	{
	}

	public static void setIndent(String indent)
	{
		_indent = indent == null ? "" : indent;
	}

	static void write(BufferedWriter out, String key, Object value) throws IOException
	{
		out.write(_indent + key + "=" + (value == null ? "" : value));
		out.newLine();
	}

	/**
	 * Reads up to the end tag (or the end of the stream when it is null or missing).
	 */
	static Map<String, String> read(BufferedReader in, String endTag) throws IOException
	{
		Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		String line;
		while ((line = in.readLine()) != null)
		{
			line = line.trim();
			if (line.equalsIgnoreCase(endTag))
			{
				break;
			}
			int i = line.indexOf('=');
			if (i > 0)
			{
				map.put(line.substring(0, i), line.substring(i + 1));
			}
		}
		return map;
	}

	static String color(Color c)
	{
		return c == null ? "" : Integer.toString(c.getRGB());
	}

	static Color color(String s, Color dflt)
	{
		if (s == null)
		{
			return dflt;
		}
		return s.isEmpty() ? null : new Color(Integer.parseInt(s), true);
	}

	static String pattern(float[] p)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; p != null && i < p.length; i++)
		{
			b.append(i > 0 ? "," : "").append(p[i]);
		}
		return b.toString();
	}

	static float[] pattern(String s, float[] dflt)
	{
		if (s == null)
		{
			return dflt;
		}
		if (s.isEmpty())
		{
			return null;
		}
		String[] parts = s.split(",");
		float[] p = new float[parts.length];
		for (int i = 0; i < p.length; i++)
		{
			p[i] = Float.parseFloat(parts[i]);
		}
		return p;
	}

	static int toInt(String s, int dflt)
	{
		return s == null ? dflt : Integer.parseInt(s);
	}

	static float toFloat(String s, float dflt)
	{
		return s == null ? dflt : Float.parseFloat(s);
	}

	static double toDouble(String s, double dflt)
	{
		return s == null ? dflt : Double.parseDouble(s);
	}

	static boolean toBoolean(String s, boolean dflt)
	{
		return s == null ? dflt : Boolean.parseBoolean(s);
	}
}
