/* Stand-in for the outside class rma.swing.text.DateDocument (library not available):
 * only the members this program calls. */
package rma.swing.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text that must follow a day and month format ("DDMMM" from the callers): D takes a digit, M a
 * letter; the text is never longer than the format.
 */
public class DateDocument extends PlainDocument
{
	private final String _format;

	public DateDocument(String format)
	{
		_format = format;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		if (str == null || str.isEmpty())
		{
			return;
		}
		String text = getText(0, getLength());
		text = text.substring(0, offs) + str + text.substring(offs);
		if (!fits(text))
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		super.insertString(offs, str, a);
	}

	private boolean fits(String text)
	{
		if (text.length() > _format.length())
		{
			return false;
		}
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (_format.charAt(i) == 'D' ? !Character.isDigit(c) : !Character.isLetter(c))
			{
				return false;
			}
		}
		return true;
	}
}
