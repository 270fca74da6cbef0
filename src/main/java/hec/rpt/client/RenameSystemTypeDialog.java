/*
 * Lets the user pick one existing system type definition and enter a new name for it; the dialog
 * only collects the choice and renames nothing itself. setData loads the combo box and the list of
 * names used to check uniqueness. The combo box refuses to select the default flow and elevation
 * types and shades them in its drop-down. OK hides the dialog only after isFormValid passes, while
 * Cancel or closing the window sets the canceled flag. Callers then read isCanceled,
 * getSelectedTypeDefinitionName and getNewTypeDefinitionName.
 */
package hec.rpt.client;

import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

import rma.swing.ButtonCmdPanel;
import rma.swing.list.RmaListModel;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

public class RenameSystemTypeDialog extends JDialog
{
    public RenameSystemTypeDialog(Window owner, ModalityType modalityType)
    {
        super(owner, modalityType);
        // Builds the whole UI here, so setData can be called on a new instance before it is shown.
        initComponents();
    }

    /**
     * Starts false and stays false until Cancel or a window close; a valid OK sets it false again.
     */
    boolean canceled = false;
    JComboBox systemTypeLabelComboBox;
    JTextField defintionNameTextField;
    private void initComponents()
    {
        // The default types are matched by name, both in the selection guard and in the renderer
        // below.
        String names[] = {
            TypeDefinitionManager.DEFAULT_FLOW_TYPE.getName(),
            TypeDefinitionManager.DEFAULT_ELEVATION_TYPE.getName()
        };
        List<String> unrenamableTypeDefinitions = Arrays.asList(names);
        setTitle("Rename System Type");
        // JDialog forwards setLayout to its content pane, so this layout governs cp; grid rows 1,
        // 2, 4 and 5 are used and the empty rows take no space.
        setLayout(new GridBagLayout());
        Container cp = getContentPane();

        JLabel jlabel;
        GridBagConstraints gbc;

        jlabel= new JLabel("System Type:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 0, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        cp.add(jlabel, gbc);

        // the default system types cannot be selected for renaming
        systemTypeLabelComboBox = new JComboBox()
        {
            @Override
            public void setSelectedItem(Object anObject)
            {
                // Null must pass through so setSelectedIndex(-1) in setData can clear the
                // selection; a non-null item must be a TypeDefinition or the cast fails.
                if(anObject==null)super.setSelectedItem(anObject);
                else
                {
                    TypeDefinition td = (TypeDefinition)anObject;
                    // Picking a default type is ignored without a message, and the earlier
                    // selection stays in place.
                    if(!unrenamableTypeDefinitions.contains(td.getName()))
                    {
                        super.setSelectedItem(anObject);
                    }
                }
            }
        };
        systemTypeLabelComboBox.setRenderer(new ListCellRenderer<Object>()
        {
            @Override
            public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
            {
                Component listCellRendererComponent = new DefaultListCellRenderer().getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Shading uses value.toString(), while the selection guard uses getName(); the
                // shading is skipped for the highlighted row so the selection colour still shows.
                if(value!=null && unrenamableTypeDefinitions.contains(value.toString()) && !isSelected)
                {
                    listCellRendererComponent.setBackground((Color) UIManager.get("TextField.inactiveBackground"));
                }
                return listCellRendererComponent;
            }
        });
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 0, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        cp.add(systemTypeLabelComboBox, gbc);

        jlabel = new JLabel("Rename Type to:");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(5, 5, 0, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        cp.add(jlabel, gbc);

        defintionNameTextField = new JTextField();
        // On top of whatever the base pathname-part document refuses, a comma is rejected as it is
        // typed.
        defintionNameTextField.setDocument(new DssPathnamePartDocument()
        {
            @Override
            protected boolean isValidChar(char c, int offs)
            {
                boolean validChar = super.isValidChar(c, offs);
                return validChar && c!=',';
            }
        });
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 0, 5);
        // Adds 175 pixels to the text field's minimum width, so the dialog packs wide enough to
        // type a name.
        gbc.ipadx = 175;
        gbc.ipady = 0;
        cp.add(defintionNameTextField, gbc);

        // Takes all spare vertical space (weighty 1.0), keeping the input rows at the top and the
        // buttons at the bottom.
        JPanel spacerPanel = new JPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        cp.add(spacerPanel, gbc);

        // 12: OK and Cancel buttons
        ButtonCmdPanel cmdPanel = new ButtonCmdPanel(12);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(5, 5, 5, 5);
        gbc.ipadx = 0;
        gbc.ipady = 0;
        cp.add(cmdPanel, gbc);

        // Only IDs 8 and 4 act; any other button event leaves the dialog open and the flag
        // unchanged.
        cmdPanel.addCmdPanelListener(event -> {
            switch (event.getID())
            {
                case 8: // OK
                    buttonOkPressed();
                    break;
                case 4: // Cancel
                    buttonCancelPressed();
                    break;
                default:
                    break;
            }
        });

        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // The window is hidden by the default close behaviour; this only records that the
                // user backed out.
                canceled = true;
            }
        });
    }
    
    /**
     * Replaces the initial empty set with a list of every name, defaults included, so a new name
     * may not reuse any of them.
     */
    public void setData(Collection<TypeDefinition> existingTypeDefinitions) {
        mExistingTypeDefinitionNames = 
            existingTypeDefinitions.stream()
                .map(td -> td.getName())
                .collect(Collectors.toList());
        // Unlike the name list, this is an unfiltered copy of the definitions; the combo box
        // itself keeps the defaults out of the selection.
        List<Object> filteredList = existingTypeDefinitions.stream()
            .collect(Collectors.toList());
        
        systemTypeLabelComboBox.setModel(new RmaListModel(false, filteredList));
        // Clears any selection so the user must choose a type explicitly.
        systemTypeLabelComboBox.setSelectedIndex(-1);
    }

    private boolean isFormValid()
    {
        // This message is shown only for a blank name; unwanted characters are already kept out of
        // the text field by its document.
        String errorMessage = "System type names and unit names must have at least one character and not\n"
            + "include any of 5 special characters ( / , \\ , ' , ` , or \" ). \n"
            + "Conversion equations must be filled in and contain the reference to the value\n"
            + "(Metric or English) being converted.";
        String value = getNewTypeDefinitionName();

        // The name is checked before the selection, so with both missing only the name warning
        // appears.
        if(value==null || value.trim().isEmpty())
        {
            RMAIO.postWarning(this, errorMessage, "Message");
            return false;

        }
        if (systemTypeLabelComboBox.getSelectedItem() == null)
        {
            String msg = "Please select a system type to rename.";
            RMAIO.postWarning(this, msg, "Message");
            return false;
        }
        String finalName = value.trim();
        // Compares ignoring case, so "  flow " is rejected if "Flow" exists, and renaming "Stage"
        // to "STAGE" is also rejected because the selected type's own name is in the list.
        Predicate<String> predicate = td -> td.equalsIgnoreCase(finalName);
        if(mExistingTypeDefinitionNames.stream().anyMatch(predicate))
        {
            String uniqueErrorMessage = "A system type already exists with the name:\n{0}\nPlease choose a new name.";
            RMAIO.postWarning(this, MessageFormat.format(uniqueErrorMessage, finalName), "Message");
            return false;
        }
        return true;
    }

    /**
     * Stays empty until setData runs, so validation before then finds no clashes.
     */
    Collection<String> mExistingTypeDefinitionNames = new TreeSet<>();
    public String getSelectedTypeDefinitionName()
    {
        Object selectedItem = systemTypeLabelComboBox.getSelectedItem();
        // Returns an empty string when nothing is selected rather than null.
        return selectedItem!=null ? selectedItem.toString() : "";
    }
    
    public String getNewTypeDefinitionName()
    {
        // Returns the raw text; validation trims it, but this getter does not.
        return defintionNameTextField.getText();
    }

    private void buttonOkPressed()
    {
        // An invalid form leaves the dialog visible with the warning shown, so the user can
        // correct it.
        if (isFormValid())
        {
            canceled = false;
            setVisible(false);
        }
    }


    private void buttonCancelPressed()
    {
        canceled = true;
        setVisible(false);
    }

    public boolean isCanceled()
    {
        return canceled;
    }
}
