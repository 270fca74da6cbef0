/*
 * Deletes one system the user picks, never the "<Default>" system. It warns when there is nothing
 * to delete. Otherwise it offers the other systems sorted in a dialog and passes the choice to the
 * system manager.
 */
package hec.rpt.client.action;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Project;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import rma.util.RMAIO;
import rma.util.RMASort;

public class DeleteSystemAction extends ProjectAction
{
   public static final String NO_SYSTEM_ERROR_MSG =
      "There are no systems to delete (the default system is inherent to the project and cannot be removed).";

   public DeleteSystemAction(Project p)
   {
      super(p);
      putValue(NAME, "Delete...");
   }

   public void actionPerformed(ActionEvent e)
   {
      if (_project == null) return;

      PulsinatorFrame frame = PulsinatorFrame.getFrame();
      List systemList = _project.getSystemManager().getSystemList();
      // Nothing can be deleted when the list is empty or holds only the default system; in every
      // other case at least one candidate remains, so objects[0] below exists.
      if (systemList.isEmpty() ||
          (systemList.size() == 1 && ((hec.rpt.model.System)systemList.get(0)).getName()
             .equals("<Default>")))
      {
         RMAIO.postWarning(frame, NO_SYSTEM_ERROR_MSG, "Message");
         return;
      }

      // Works on a copy so that removing the default entry does not change the manager's list;
      // only the first "<Default>" match is removed.
      List tempList = new ArrayList(systemList);
      for (int i = 0; i < tempList.size(); i++)
         if (((hec.rpt.model.System)tempList.get(i)).getName().equals("<Default>"))
         {
            tempList.remove(i);
            break;
         }

      Object[] objects = tempList.toArray();
      RMASort.quickSort(objects);

      Object deletedObj =
         JOptionPane.showInputDialog(frame,
                          "Select System", "Delete System",
                          JOptionPane.QUESTION_MESSAGE, null, objects, objects[0]);

      // Null means the dialog was cancelled.
      if (deletedObj == null) return;

      _project.getSystemManager().deleteSystem((hec.rpt.model.System)deletedObj);
   }
}
