/*
 * Copies the selected flow of the selected state under a name the user enters and adds the copy to
 * the same state reference. The frame is then repainted and recomputeVolTrk is called on the
 * system control panel. A missing project, system, flow or state reference ends the action before
 * any dialog appears.
 */
package hec.rpt.client.action;

import hec.gui.NameDialog;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;

import java.awt.event.ActionEvent;

public class DuplicateFlowAction extends ProjectAction
{
   public static final String COPY_OF = "Copy of ";

   public DuplicateFlowAction(Project p) {
    super(p);
    putValue(NAME, "Duplicate...");
   }

   public void actionPerformed(ActionEvent e)
   {
      Project project = getProject();
      if (project == null)
         return;

      PulsinatorFrame frame = PulsinatorFrame.getFrame();
      NameDialog nameDialog = new NameDialog(frame, "Duplicate Component", true, 0);
      hec.rpt.model.System system = frame.getSelectedSystem();
      State state = frame.getSelectedState();
      // The state reference is looked up only when a system exists, so a null system gives a null
      // reference instead of an exception.
      StateReference stateRef = system != null ? system.getStateReference(state) : null;
      Flow flow = frame.getSelectedFlow();
      if (system == null) return;
      if (flow == null) return;
      if (stateRef == null) return;
      // The proposed name prefixes the flow's name, so a flow named "Base" suggests "Copy of
      // Base".
      nameDialog.setName(COPY_OF + flow.getName());
      nameDialog.setLocationRelativeTo(frame);
      nameDialog.setVisible(true);
      
      if (nameDialog.isCanceled()) return;
      String newName = nameDialog.getName();
      // The copy is renamed and added without checking whether another flow already has that name.
      Flow duplicateFlow = flow.copy();
      duplicateFlow.setName(newName);
      stateRef.addFlow(duplicateFlow);
      frame.repaint();
      frame.getSystemControlPanel().recomputeVolTrk();
   }
}
