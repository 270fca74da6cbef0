/*
 * Creates a named flow under the selected system's reference to the selected state. It first
 * checks that there is a project, at least one state, a selected state and a selected system. A
 * name dialog carries an extra pulse/flood radio panel, and the chosen button sets the flow type
 * before the flow is added. Finally recomputeVolTrk is called on the frame's system control panel.
 */
package hec.rpt.client.action;

import hec.gui.NameDialog;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import rma.swing.RmaInsets;
import rma.util.RMAIO;

public class NewFlowAction extends ProjectAction
{
	public NewFlowAction(Project p)
	{
		super(p);
		putValue(Action.NAME, "New...");
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// project
		Project p = getProject();
		if (p == null)
		{
			return;
		}

		 List stateList = p.getStateManager().getStates();

		// frame & checks
		PulsinatorFrame frame = PulsinatorFrame.getFrame();
		// Only the missing-state case reports an error; the other missing project or selection
		// cases return silently.
		if ((stateList == null || stateList.isEmpty()))
		{
			RMAIO.postError(frame, "A State must be created before a flow can be created.", "Message");
			return;
		}

		// get selected state
		State selectedState = frame.getSelectedState();
		if (selectedState == null)
		{
			return;
		}

		// get selected system
		hec.rpt.model.System selectedSystem = frame.getSelectedSystem();

		if (selectedSystem == null)
		{
			return;
		}

		// fire up dialog
		NameDialog dlg = new NameDialog(frame, "New Component", true, 0);
		PulseFloodPanel panel = new PulseFloodPanel();
		dlg.addAuxilaryPanel(panel);
		dlg.pack();
		dlg.setLocationRelativeTo(frame);
		dlg.setVisible(true);

		// A canceled dialog leaves the state reference unchanged.
		if (dlg.isCanceled())
		{
			return;
		}

		// get entered name
		String name = dlg.getName();

		// create the flow with the chosen type
		StateReference sr = selectedSystem.getStateReference(selectedState);
		Flow flow = new Flow();
		flow.setName(name);
		// Pulse maps to type 0 and flood to type 1; the panel still holds the choice after the
		// modal dialog closes.
		int type = panel._pulseRadioButton.isSelected() ? 0 : 1;
		flow.setFlowType(type);
		sr.addFlow(flow);

		// Runs only after the flow has been added, and not at all on any early return.
		PulsinatorFrame.getFrame().getSystemControlPanel().recomputeVolTrk();

	}

	/**
	 * Two mutually exclusive radio buttons with pulse selected at start, so one flow type is
	 * always chosen.
	 */
	private class PulseFloodPanel extends JPanel
	{
		 /**
		  * Package-visible so actionPerformed can read the selection after the dialog closes.
		  */
		 JRadioButton _pulseRadioButton = new JRadioButton("Pulse");
		 JRadioButton _floodRadioButton = new JRadioButton("Flood");

		public PulseFloodPanel()
		{
			setLayout(new GridBagLayout());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			// The wide left inset indents the pulse button within the dialog's extra panel.
			gbc.insets = RmaInsets.insets(5, 50, 0, 0);

			add(_pulseRadioButton, gbc);

			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weightx = 1;
			gbc.weighty = 0;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = RmaInsets.INSETS5500;

			add(_floodRadioButton, gbc);

			ButtonGroup bg = new ButtonGroup();
			bg.add(_pulseRadioButton);
			bg.add(_floodRadioButton);

			_pulseRadioButton.setSelected(true);
		}

	}

}
