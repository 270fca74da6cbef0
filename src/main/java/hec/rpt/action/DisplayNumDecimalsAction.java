package hec.rpt.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Project;
import hec.rpt.text.PulsinatorDecimalFormat;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * Sets the number of decimals the current project shows (0 to 4) and applies it to every
 * PulsinatorDecimalFormat. The count is saved with the project.
 */
public class DisplayNumDecimalsAction extends AbstractAction
{
	private static final String[] NAMES = {"0.", "0.0", "0.00", "0.000", "0.0000"};

	private PulsinatorFrame _frame;
	private int _numDecimals;

	public DisplayNumDecimalsAction(PulsinatorFrame frame, int numDecimals)
	{
		_frame = frame;
		_numDecimals = numDecimals;
		putValue(Action.NAME, NAMES[numDecimals]);
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Project p = Project.getCurrentProject();
		if (p == null)
		{
			return;
		}
		p.setViewNumberDecimals(_numDecimals);
		p.setModified(true);
		// Formatting uses the stored digit counts, not the overridden getters, so they are set
		// here as setProject does.
		List formats = PulsinatorDecimalFormat.getDecimalFormats();
		for (int i = 0; i < formats.size(); i++)
		{
			PulsinatorDecimalFormat pdf = (PulsinatorDecimalFormat) formats.get(i);
			pdf.setMinimumFractionDigits(_numDecimals);
			pdf.setMaximumFractionDigits(_numDecimals);
		}
		// Tables format on painting; the number fields are shown again here, and the frame repainted.
		_frame.updateUnitSystem(_frame);
	}
}
