/* Stand-in for the outside class hec.io.Console (library not available): only the members this program calls. */
package hec.io;

import java.awt.Font;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Window showing what the program prints to System.out and System.err. Created by the first
 * getConsole(), from then on both streams also go to its text area; it is hidden until shown.
 */
public class Console extends JFrame
{
	private static Console _console;
	private final JTextArea _textArea = new JTextArea(25, 80);

	private Console()
	{
		super("Console");
		_textArea.setEditable(false);
		_textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		getContentPane().add(new JScrollPane(_textArea));
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
		System.setOut(new PrintStream(new Tee(System.out), true));
		System.setErr(new PrintStream(new Tee(System.err), true));
	}

	public static synchronized Console getConsole()
	{
		if (_console == null)
		{
			_console = new Console();
		}
		return _console;
	}

	/** Writes to the original stream and to the text area. */
	private class Tee extends OutputStream
	{
		private final PrintStream _out;

		Tee(PrintStream out)
		{
			_out = out;
		}

		@Override
		public void write(int b)
		{
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len)
		{
			_out.write(b, off, len);
			String text = new String(b, off, len);
			SwingUtilities.invokeLater(() -> _textArea.append(text));
		}

		@Override
		public void flush()
		{
			_out.flush();
		}
	}
}
