/* Stand-in for the outside class rma.swing.print.DocumentRenderer (library not available):
 * only the members this program calls. */
package rma.swing.print;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

/**
 * Prints the document of an editor pane through java.awt.print, paged to the printer's page
 * width, after the user confirms the print dialog.
 */
public class DocumentRenderer
{
	public DocumentRenderer()
	{
	}

	public void print(JEditorPane pane)
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(pane.getPrintable(null, null));
		if (!job.printDialog())
		{
			return;
		}
		try
		{
			job.print();
		}
		catch (PrinterException e)
		{
			JOptionPane.showMessageDialog(pane, e.getMessage(), "Print", JOptionPane.ERROR_MESSAGE);
		}
	}
}
