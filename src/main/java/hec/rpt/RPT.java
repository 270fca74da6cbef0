package hec.rpt;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorProperties;
import hec.rpt.tcu.TcuAcceptTermsDialog;
import hec.rpt.tcu.TcuInfo;

import java.awt.Frame;

import javax.swing.UIManager;

import rma.util.RMAIO;

/**
 * The application. Before the main window opens, the user must accept the terms and conditions
 * for use; the acceptance is remembered in the user properties, so they are shown once.
 */
public final class RPT
{
	/**
	 * User property holding TcuInfo.TCU_READ once the terms were accepted.
	 */
	private static final String TCU_STATUS = "TcuStatus";

	private RPT()
	{
	}

	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception ex)
		{
		}
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		if (RMAIO.parseInt(properties.getProperty(TCU_STATUS), TcuInfo.TCU_UNDREAD) != TcuInfo.TCU_READ)
		{
			// The dialog is modal and shown by its constructor, which returns once it is closed.
			TcuAcceptTermsDialog dlg = new TcuAcceptTermsDialog((Frame) null, TcuInfo.getTcuInfo(TcuInfo.TCU_ACCEPT));
			boolean accepted = dlg.tcuAccepted();
			dlg.dispose();
			if (!accepted)
			{
				System.exit(0);
			}
			properties.setProperty(TCU_STATUS, Integer.toString(TcuInfo.TCU_READ));
			properties.store();
		}
		PulsinatorFrame.main(args);
	}
}
