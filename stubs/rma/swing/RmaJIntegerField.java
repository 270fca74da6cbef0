/* Stand-in for the outside class rma.swing.RmaJIntegerField (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import rma.util.RMAIO;

/**
 * Text field that takes a whole number (digits, optional leading minus).
 */
public class RmaJIntegerField extends RmaJTextField
{
	public RmaJIntegerField()
	{
		setHorizontalAlignment(RIGHT);
		setDocument(new PlainDocument()
		{
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
			{
				if (str == null)
				{
					return;
				}
				String text = getText(0, getLength());
				text = text.substring(0, offs) + str + text.substring(offs);
				if (!text.matches("-?[0-9]*"))
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				super.insertString(offs, str, a);
			}
		});
	}

	/**
	 * The number in the field, Integer.MIN_VALUE (undefined) when empty.
	 */
	public int getValue()
	{
		return RMAIO.parseInt(getText().trim());
	}
}
