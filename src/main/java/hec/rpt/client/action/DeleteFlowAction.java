/*
 * Removes one flow from the selected state of the selected system. The project must have states,
 * and the selected system must hold a reference to the selected state. The flows of that reference
 * are offered sorted in a dialog, the chosen one is deleted, and then recomputeVolTrk is called on
 * the system control panel.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

import rma.util.RMAIO;
import rma.util.RMASort;

public class DeleteFlowAction extends ProjectAction
{
   /**
    * Shown both when the project has no states and when the chosen state reference holds no flows.
    */
   public static final String NO_FLOWS_ERROR_MSG =
      "There are no pulse flows or flood flows to delete.";

   public DeleteFlowAction(Project p)
   {
      super(p);
      putValue(NAME, "Delete...");
   }

   public void actionPerformed(ActionEvent e)
   {
      if (_project == null) return;
      
      PulsinatorFrame frame = PulsinatorFrame.getFrame();
      List stateList = _project.getStateManager().getStates();
      
      if (stateList == null || stateList.isEmpty())
      {
         RMAIO.postWarning(frame, NO_FLOWS_ERROR_MSG,"Message");
         return;
      }

         
      State selectedState = frame.getSelectedState();
      // A missing state, system or state reference returns silently, unlike an empty list, which
      // posts a warning.
      if (selectedState == null) return;

      hec.rpt.model.System selectedSystem = frame.getSelectedSystem();
      if (selectedSystem == null) return;

      StateReference sr = 
         selectedSystem.getStateReference(selectedState);
      if (sr == null) return;

      List<Flow> flowList = sr.getFlowList();
      if (flowList == null || flowList.isEmpty())
      {
         RMAIO.postWarning(frame, NO_FLOWS_ERROR_MSG,"Message");
         return;
      }

      Object[] objects = flowList.toArray();
      // The list was checked as non-empty above, so objects[0] exists to serve as the preselected
      // choice.
      RMASort.quickSort(objects);
      
      Object deletedObj =
         JOptionPane.showInputDialog(frame, "Select Component",
                                     "Delete Component", 
                                     JOptionPane.QUESTION_MESSAGE, null,
                                     objects, objects[0]);

      // Null means the dialog was cancelled, and nothing is deleted.
      if (deletedObj == null) return;

      sr.deleteFlow((Flow)deletedObj);
      frame.getSystemControlPanel().recomputeVolTrk();
      
   }

}
