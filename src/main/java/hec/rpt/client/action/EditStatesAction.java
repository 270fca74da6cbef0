/*
 * Opens the editor for the current project's states and keeps one dialog instance between runs, so
 * it is wired to the system and plot control panels only once. Each opening centres the dialog on
 * the main frame and then replaces its position and size with any stored properties. newProject
 * drops the cached dialog so the next run builds one for the new project.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorProperties;
import hec.rpt.client.StateEditorDialog;
import hec.rpt.model.Project;
import hec.rpt.model.StateManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;

import rma.util.RMAConst;
import rma.util.RMAIO;

public class EditStatesAction extends ProjectAction {
	StateEditorDialog _stateDialog = null;
	Project _oldProject = null;

	/**
	 * Default constructor: be sure to call setProject on the object.
	 */
	public EditStatesAction() {
		super(null);
	}

	/**
	 * Constructor
	 * 
	 * @param p
	 *            {@link hec.rpt.model.Project}
	 */
	public EditStatesAction(Project p) {
		this();
		setProject(p);
		putValue(NAME, "Define/Edit States...");
	}

	public void actionPerformed(ActionEvent e) {
		Project p = getProject();
		// Without a project there is no state manager to edit, so nothing is shown.
		if (p == null) {
			return;
		}
		StateManager sm = p.getStateManager();
		PulsinatorFrame frame = PulsinatorFrame.getFrame();
		PulsinatorProperties properties = PulsinatorProperties
				.getPulsinatorProperties();
		int xLoc = RMAIO
				.parseInt(properties.get("StateDialogXLocation"));
		int yLoc = RMAIO
				.parseInt(properties.get("StateDialogYLocation"));
		int width = RMAIO
				.parseInt(properties.get("StateDialogWidth"));
		int height = RMAIO.parseInt(properties
				.get("StateDialogHeight"));
		// The dialog is built, wired and given the state manager only on first use. Later runs
		// reuse it with the data it already holds, so newProject must be called when the project
		// changes.
		if (_stateDialog == null) {
			_stateDialog = new StateEditorDialog(frame, false);
			_stateDialog.addActionListener(frame.getSystemControlPanel());
			_stateDialog.addActionListener(frame.getPlotControlPanel());
			_stateDialog.setData(sm);
		}
		// Center the dialog to the main frame, then apply any stored location and size
		_stateDialog.setLocationRelativeTo(frame);
		// Each coordinate is replaced on its own, so a valid stored x with no valid stored y keeps
		// the centred y.
		Point loc = _stateDialog.getLocation();
		if (RMAConst.isValidValue(xLoc)) {
			loc.x = xLoc;
		}
		if (RMAConst.isValidValue(yLoc)) {
			loc.y = yLoc;
		}
		_stateDialog.setLocation(loc);
		// Width and height are also replaced one at a time, keeping the current size for any
		// stored value that RMAConst.isValidValue rejects.
		Dimension d = _stateDialog.getSize();
		if (RMAConst.isValidValue(width)) {
			d.width = width;
		}
		if (RMAConst.isValidValue(height)) {
			d.height = height;
		}
		_stateDialog.setSize(d);
		_stateDialog.setVisible(true);
		// Make sure dialog is not minimized
		if (_stateDialog.getState() == Frame.ICONIFIED) {
			_stateDialog.setExtendedState(Frame.NORMAL);
		}
	}

	/**
	 * Clearing the cached dialog makes the next actionPerformed build a new one bound to the
	 * current project's state manager.
	 */
	public void newProject() {
		_stateDialog = null;
	}
}
