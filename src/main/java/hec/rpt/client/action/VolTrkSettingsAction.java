/*
 * An action labelled "Settings" that opens the settings dialog for the current project, after
 * checking that the main frame exists and the project holds at least one system.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.VolTrkSettingsDialog;
import hec.rpt.model.Project;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import rma.util.RMAIO;

public class VolTrkSettingsAction extends ProjectAction {

  public VolTrkSettingsAction(Project p) {
    super(p);
    putValue(Action.NAME, "Settings");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    PulsinatorFrame frame = PulsinatorFrame.getFrame();
    // With no main frame there is no parent for the dialog or the error message, so the click does
    // nothing.
    if (frame == null) {
      return;
    }

    Project project = getProject();
    if (project == null || project.getSystemManager().getSystemList().isEmpty()) {
      RMAIO.postError(frame, "A non-empty project must be open.", "Message");
      return;
    }

    VolTrkSettingsDialog dialog = new VolTrkSettingsDialog(frame, project);
    dialog.pack();
    // The fixed 400 by 250 size replaces the size pack chose, and fillForm runs before setVisible
    // so the dialog is populated before it appears.
    dialog.setSize(400, 250);
    dialog.fillForm();
    dialog.setLocationRelativeTo(frame);
    dialog.setVisible(true);
  }

}
