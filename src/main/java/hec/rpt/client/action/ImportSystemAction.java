/*
 * Shows the system import dialog centred on the main frame. A new dialog is built on each run and
 * is packed and filled by fillForm before it is shown.
 */
package hec.rpt.client.action;

import hec.rpt.client.ImportSystemDialog;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Project;

import java.awt.event.ActionEvent;

/**
 * Import a system.
 */
public class ImportSystemAction extends ProjectAction {
	/**
	 * Constructor
	 */
	public ImportSystemAction(Project proj) {
		super(proj);
		putValue(NAME, "Import...");
	}

	/**
	 * @see ProjectAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		ImportSystemDialog dialog = new ImportSystemDialog(PulsinatorFrame.getFrame());
		dialog.pack();
		dialog.fillForm();
		dialog.setLocationRelativeTo(PulsinatorFrame.getFrame());
		dialog.setVisible(true);
	}
}
