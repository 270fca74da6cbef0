/* Stand-in for the outside class rma.swing.text.DssPathnamePartDocument (library not available):
 * only the members this program calls. */
package rma.swing.text;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text of one part of a DSS pathname: printable characters other than '/', the part separator.
 * Every inserted character is checked with isValidChar; an insert holding an invalid one is
 * refused.
 */
public class DssPathnamePartDocument extends PlainDocument
{
	public DssPathnamePartDocument()
	{
	}

	protected boolean isValidChar(char c, int offset)
	{
		return c >= ' ' && c != '/' && c != 127;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		if (str == null)
		{
			return;
		}
		for (int i = 0; i < str.length(); i++)
		{
			if (!isValidChar(str.charAt(i), offs + i))
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}
		}
		super.insertString(offs, str, a);
	}
}
