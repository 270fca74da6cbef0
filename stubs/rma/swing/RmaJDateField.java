/* Stand-in for the outside class rma.swing.RmaJDateField (library not available):
 * only the members this program calls. */
package rma.swing;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import rma.swing.text.DateDocument;

/**
 * Text field for a date in a day and month format such as "DDMMM" (e.g. 15Mar).
 */
public class RmaJDateField extends RmaJTextField
{
	private final String _format;

	public RmaJDateField(String format, String text)
	{
		_format = format.toUpperCase();
		setDocument(new DateDocument(_format));
		setText(text);
	}

	/**
	 * The date typed, at noon UTC in 1970; null when the field is empty or the text is not a date.
	 */
	public Date getDate()
	{
		String text = getText().trim();
		if (text.isEmpty())
		{
			return null;
		}
		SimpleDateFormat df = new SimpleDateFormat(_format.replace('D', 'd'), Locale.US);
		df.setLenient(false);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		try
		{
			return new Date(df.parse(text).getTime() + 12 * 3600000L);
		}
		catch (ParseException e)
		{
			return null;
		}
	}
}
