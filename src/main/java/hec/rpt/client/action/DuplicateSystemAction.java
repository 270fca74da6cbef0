/*
 * Duplicates the selected system under a new name and adds the copy to the project's system
 * manager. If the name is already taken, it warns and asks again until the user picks a free name
 * or cancels. Afterwards it reselects the previously selected state and flow by name.
 */
package hec.rpt.client.action;

import hec.gui.NameDialog;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.SystemManager;

import java.awt.event.ActionEvent;

import rma.util.RMAIO;

public class DuplicateSystemAction extends ProjectAction
{
   public static final String COPY_OF = "Copy of ";

   public DuplicateSystemAction(Project p) {
      super(p);
      putValue(NAME, "Duplicate...");
   }

   public void actionPerformed(ActionEvent e)
   {
       PulsinatorFrame frame = PulsinatorFrame.getFrame();
       hec.rpt.model.System system = frame.getSelectedSystem();
       
       //Save the selected component/flow of the state and flow list.
       //If the selected state or component is null at end of the duplication 'null' will
       //be passed to frame.setSelected and the selected item won't be set.
       Flow selectedFlow = frame.getSelectedFlow();
       State selectedState   = frame.getSelectedState();

       // Names are kept rather than objects because reselection after the copy is added goes by
       // name.
       String selectedStateName = (selectedState!=null)? selectedState.getName() : null;
       String selectedFlowName  = (selectedFlow!=null)?  selectedFlow.getName()  : null;

       // Runs before the null checks, so pending data is committed even when no system is
       // selected.
       frame.commitData();  // ensures data is updated for a current state
        
       if (system == null) return;
       Project p = getProject();
       if (p == null) return;
       String name = COPY_OF + system.getName();
       NameDialog dlg = new NameDialog(frame, "Duplicate System", true, 0);
       dlg.setName(name);
       dlg.setLocationRelativeTo(frame);
       dlg.setVisible(true);
       
       if (dlg.isCanceled()) return;
       
       SystemManager systemManager = p.getSystemManager();
       // A taken name posts a warning and calls actionPerformed again, which commits again,
       // rereads the selection and reopens the dialog; the return stops this call once the retry
       // finishes, and cancelling ends the chain.
       if (systemManager.getSystem(dlg.getName()) != null) {
           String message = "A System already exists with the name"
               + "\n" + dlg.getName() + "!\n"
               + "Please choose a new name.";
           RMAIO.postWarning(frame, message, "Message");
           actionPerformed(e);
           return;
       }

       hec.rpt.model.System duplicateSystem = (hec.rpt.model.System)system.copy();
       duplicateSystem.setName(dlg.getName());
       // The copy takes both its name and its description from the dialog.
       duplicateSystem.setDescription(dlg.getDescription());
       p.getSystemManager().addSystem(duplicateSystem);
       
       if (selectedStateName != null)
       {
           frame.setSelectedState(selectedStateName);
       }
       if (selectedFlowName != null)
       {
           frame.setSelectedFlow(selectedFlowName);
       }
   }
}
