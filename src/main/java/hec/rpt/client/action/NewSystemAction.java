/*
 * Opens a fixed-size modal dialog to name and describe a new system and pick a type definition,
 * then asks the system manager to create it unless the dialog was canceled. The names of existing
 * systems are handed to the dialog before it is shown.
 */
package hec.rpt.client.action;

import hec.rpt.client.NewSystemDialog;
import hec.rpt.client.PulsinatorFrame;
import hec.rpt.model.Project;
import hec.rpt.model.SystemManager;
import hec.rpt.model.TypeDefinition;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Action;

public class NewSystemAction extends ProjectAction
{
    public NewSystemAction(Project p)
    {
        super(p);
        putValue(Action.NAME, "New...");
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // project
        Project p = getProject();
        if (p == null)
        {
            return;
        }

        // frame
        PulsinatorFrame frame = PulsinatorFrame.getFrame();
       
		// system manager
        SystemManager systemManager = p.getSystemManager();
        // Collects the names of all current systems in list order.
        List<String> existingNames = systemManager.getSystemList().stream().map(system -> system.getName()).collect(Collectors.toList());
        NewSystemDialog dlg = new NewSystemDialog(frame, "New System", Dialog.ModalityType.APPLICATION_MODAL);
        dlg.setExistingNames(existingNames);
        
        // Minimum, maximum and preferred sizes are all 500 by 300, so the dialog keeps one size.
        Dimension d = new Dimension(500, 300);
        dlg.setMinimumSize(d);
        dlg.setMaximumSize(d);
        dlg.setPreferredSize(d);
        dlg.setLocationRelativeTo(frame);
        dlg.setTypeDefinitionManager(p.getTypeDefinitionManager());
        dlg.setVisible(true);

        if (dlg.isCanceled())
        {
            return;
        }

        // make a system
		String newSystemName = dlg.getSystemName();
        TypeDefinition selectedTypeDefinition = dlg.getSelectedTypeDefinition();
        // Stays null when no type definition is selected, and that null is passed to newSystem as
        // the type name.
        String typeDefinitionName = null;
        if (selectedTypeDefinition != null)
        {
            typeDefinitionName = selectedTypeDefinition.getName();
        }
        
		systemManager.newSystem(newSystemName, dlg.getSystemDescription(), typeDefinitionName);
    }
}
