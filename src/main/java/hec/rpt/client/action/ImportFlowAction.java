/*
 * Shows the modal flow-component import dialog centred on the main frame. The dialog is created
 * once and reused, and each showing repacks it and calls fillForm first, so the form is refilled
 * every time.
 */
package hec.rpt.client.action;

import hec.rpt.client.ImportFlowComponentsDialog;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Project;

import java.awt.event.ActionEvent;

/**
 * Import flow components.
 */
public class ImportFlowAction extends ProjectAction {
	ImportFlowComponentsDialog _importFlowDialog = null;

	/**
	 * Constructor
	 */
	public ImportFlowAction(Project p) {
		super(p);
		putValue(NAME, "Import...");
	}

	/**
	 * @see ProjectAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		if (_importFlowDialog == null) {
			_importFlowDialog = new ImportFlowComponentsDialog(PulsinatorFrame.getFrame(), true);
		}
		_importFlowDialog.pack();
		_importFlowDialog.fillForm();
		_importFlowDialog.setLocationRelativeTo(PulsinatorFrame.getFrame());
		_importFlowDialog.setVisible(true);
	}
}
