/*
 * An action labelled "Volume" that builds a report over all systems of the current project and
 * shows it in a new window centred on the main frame.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.VolumeTrackReportFrame;
import hec.rpt.model.Project;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class VolumeReportAction extends ProjectAction {

  public VolumeReportAction() {
    // Created without a project; a click does nothing while getProject returns null.
    super(null);
    putValue(Action.NAME, "Volume");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Project proj = getProject();
    if (proj == null) {
      return;
    }
    VolumeTrackReportFrame vf = new VolumeTrackReportFrame();
    vf.buildAllSystemReport(proj);
    vf.pack();
    vf.setLocationRelativeTo(PulsinatorFrame.getFrame());
    vf.setVisible(true);
  }

}
