/*
 * Toggles the plots of the main frame's plot control panel, bound to Ctrl+T. It passes a null
 * project to its base class and never reads one.
 */
package hec.rpt.client.action;

import hec.rpt.client.PlotControlPanel;
import hec.rpt.client.PulsinatorFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class TogglePlotsAction extends ProjectAction {
	public TogglePlotsAction() {
		super(null);
		putValue(AbstractAction.NAME, "Toggle");
		KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_T,KeyEvent.CTRL_MASK);
		putValue(Action.ACCELERATOR_KEY, ks);
	}
	
	
	public void actionPerformed(ActionEvent e) {
		// The frame and panel are looked up on each invocation, so the action acts on whatever
		// panel the frame holds at that moment.
		PlotControlPanel ppc = PulsinatorFrame.getFrame().getPlotControlPanel();
		ppc.togglePlots();

	}
}
