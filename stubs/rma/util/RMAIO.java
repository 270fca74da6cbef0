/* Stand-in for the outside class rma.util.RMAIO (library not available): only the members this program calls. */
package rma.util;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Static helpers for Key=Value text files, number parsing (undefined values are
 * Integer.MIN_VALUE, Long.MIN_VALUE and Double.NEGATIVE_INFINITY), file names and message boxes.
 */
public class RMAIO
{
	/**
	 * Name of the properties resource read by getAppVersionProperties, beside the given class.
	 */
	private static final String VERSION_PROPERTIES = "version.properties";

	private RMAIO()
	{
	}

	/**
	 * Writes the line and a line break. A write error is printed, not thrown.
	 */
	public static void fout(BufferedWriter writer, String line)
	{
		try
		{
			writer.write(line);
			writer.newLine();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes one line prefix + text line for every line of the text (one line for null or "").
	 */
	public static void writeMultiLineString(BufferedWriter writer, String prefix, String text)
	{
		String[] lines = (text == null ? "" : text).split("\r?\n", -1);
		for (String line : lines)
		{
			fout(writer, prefix + line);
		}
	}

	/**
	 * The trimmed text before the first delimiter, or the whole trimmed line when there is none.
	 */
	public static String getType(String line, String delim)
	{
		int i = line.indexOf(delim);
		return (i < 0 ? line : line.substring(0, i)).trim();
	}

	/**
	 * The trimmed text after the first delimiter, "" when there is none.
	 */
	public static String getParam(String line, String delim)
	{
		return getParam(line, delim, true);
	}

	/**
	 * The text after the first delimiter, "" when there is none; trimmed only when trim is true.
	 */
	public static String getParam(String line, String delim, boolean trim)
	{
		int i = line.indexOf(delim);
		String param = i < 0 ? "" : line.substring(i + delim.length());
		return trim ? param.trim() : param;
	}

	public static int parseInt(String s)
	{
		return parseInt(s, Integer.MIN_VALUE);
	}

	public static int parseInt(String s, int dflt)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (RuntimeException e)
		{
			return dflt;
		}
	}

	public static int parseInt(Object o)
	{
		if (o instanceof Number)
		{
			return ((Number) o).intValue();
		}
		return parseInt(o == null ? null : o.toString());
	}

	public static long parseLong(String s)
	{
		return parseLong(s, Long.MIN_VALUE);
	}

	public static long parseLong(String s, long dflt)
	{
		try
		{
			return Long.parseLong(s.trim());
		}
		catch (RuntimeException e)
		{
			return dflt;
		}
	}

	public static double parseDouble(String s)
	{
		return parseDouble(s, Double.NEGATIVE_INFINITY);
	}

	public static double parseDouble(String s, double dflt)
	{
		try
		{
			return Double.parseDouble(s.trim());
		}
		catch (RuntimeException e)
		{
			return dflt;
		}
	}

	public static double parseDouble(Object o)
	{
		return parseDouble(o, Double.NEGATIVE_INFINITY);
	}

	public static double parseDouble(Object o, double dflt)
	{
		if (o instanceof Number)
		{
			return ((Number) o).doubleValue();
		}
		return parseDouble(o == null ? null : o.toString(), dflt);
	}

	public static String toString(int value)
	{
		return Integer.toString(value);
	}

	public static String toString(double value)
	{
		return Double.toString(value);
	}

	/**
	 * Table cell text: "" for an undefined value.
	 */
	public static String toTable(int value)
	{
		return RMAConst.isValidValue(value) ? Integer.toString(value) : "";
	}

	public static String toTable(double value)
	{
		return RMAConst.isValidValue(value) ? Double.toString(value) : "";
	}

	/**
	 * The value with the given number of decimals, "" for an undefined value.
	 */
	public static String setPrecision2(double value, int digits)
	{
		if (!RMAConst.isValidValue(value))
		{
			return "";
		}
		return String.format(Locale.US, "%." + Math.max(digits, 0) + "f", value);
	}

	/**
	 * 1 on Windows, 3 on Mac OS, 2 on other systems.
	 */
	public static int getOSType()
	{
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (os.startsWith("windows"))
		{
			return 1;
		}
		return os.startsWith("mac") ? 3 : 2;
	}

	/**
	 * The properties resource VERSION_PROPERTIES in the package of the class, null when missing.
	 */
	public static Properties getAppVersionProperties(Class<?> c)
	{
		try (InputStream in = c.getResourceAsStream(VERSION_PROPERTIES))
		{
			if (in == null)
			{
				return null;
			}
			Properties p = new Properties();
			p.load(in);
			return p;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	/**
	 * The file name without directory and extension.
	 */
	public static String getFileNameNoExtension(String path)
	{
		String name = new File(path).getName();
		int i = name.lastIndexOf('.');
		return i > 0 ? name.substring(0, i) : name;
	}

	/**
	 * The file relative to the directory, or the file as given when it is relative already or
	 * cannot be expressed relative to the directory.
	 */
	public static String getRelativePath(String dir, String file)
	{
		if (dir == null || file == null || !new File(file).isAbsolute())
		{
			return file;
		}
		try
		{
			return Path.of(dir).toAbsolutePath().normalize().relativize(Path.of(file).normalize()).toString();
		}
		catch (IllegalArgumentException e)
		{
			return file;
		}
	}

	/**
	 * The file resolved against the directory when it is relative.
	 */
	public static String makeAbsolutePath(String dir, String file)
	{
		if (file == null || new File(file).isAbsolute())
		{
			return file;
		}
		return new File(dir, file).toPath().normalize().toString();
	}

	public static void postError(Component parent, String msg)
	{
		postError(parent, msg, "Error");
	}

	public static void postError(Component parent, String msg, String title)
	{
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void postWarning(Component parent, String msg)
	{
		postWarning(parent, msg, "Warning");
	}

	public static void postWarning(Component parent, String msg, String title)
	{
		JOptionPane.showMessageDialog(parent, msg, title, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * JOptionPane.YES_OPTION, NO_OPTION or CLOSED_OPTION.
	 */
	public static int postYesNoWarning(Component parent, String msg, String title)
	{
		return JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	}

	public static int postYesNoMessage(Component parent, String msg, String title)
	{
		return JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * JOptionPane.YES_OPTION, NO_OPTION, CANCEL_OPTION or CLOSED_OPTION.
	 */
	public static int postYesNoCancelWarning(Component parent, String msg, String title)
	{
		return JOptionPane.showConfirmDialog(parent, msg, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
	}
}
