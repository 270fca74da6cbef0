/*
 * Collects a name, a description and a type definition for a new system. Callers call
 * setTypeDefinitionManager, which fills the type combo and is needed by the Details button, and
 * setExistingNames before showing the dialog. They read isCanceled and the getters once it hides.
 * OK checks that the trimmed name is not empty and does not match an existing name, ignoring case;
 * it posts a warning and keeps the dialog open when either check fails. The type combo lists the
 * default flow and elevation types ahead of a separator entry, which can be neither selected nor
 * rendered as text, and Details opens a read-only view of the chosen type.
 */
package hec.rpt.client;

import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;

import rma.swing.ButtonCmdPanel;
import rma.swing.list.RmaListModel;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

/**
 * The single constructor builds all components, so a dialog is ready once it is created.
 */
public class NewSystemDialog extends JDialog {
    public NewSystemDialog(Window owner, String title, Dialog.ModalityType modalityType) {
        super(owner, title, modalityType);
        initComponents();
    }

    /**
     * Starts false, is set true by Cancel or a window close, and is reset to false only by an OK
     * that passes validation.
     */
    private boolean _canceled = false;
    JTextField _nameField;
    JTextArea _descriptionField;
    JComboBox<TypeDefinition> _typeComboBox;

    TypeDefinitionManager _typeDefManager;

    /**
     * Sentinel entry in the combo list; setSelectedItem compares it by identity and the renderer
     * by equals, so only this constant acts as the separator.
     */
    private static final String SEPERATOR = "SEPERATOR";


    private void initComponents() {
        setLayout(new GridBagLayout());

        JLabel label = new JLabel("Name:");
        // Layout: the labels sit in column 0, the name field and description span columns 1 and 2,
        // and the type combo and Details button share row 1.
        GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0);
        add(label, gbc);

        _nameField = new JTextField();
        _nameField.setPreferredSize(new Dimension(120, 25));

        _nameField.setDocument(new DssPathnamePartDocument());

        gbc = new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0);
        add(_nameField, gbc);

        label = new JLabel("Type:");
        gbc = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0,
                0);
        add(label, gbc);

        _typeComboBox = new JComboBox<TypeDefinition>(){
            @Override
            public void setSelectedItem(Object anObject) {
                // Ignores the separator, and also null or any non-TypeDefinition, so clicking the
                // separator leaves the current selection unchanged.
                if (anObject == SEPERATOR) {
                    //do nothing
                    return;
                }
                else if (anObject instanceof TypeDefinition ){
                    super.setSelectedItem(anObject);
                }

            }

        };
        _typeComboBox.setPreferredSize(new Dimension(120, 25));
        _typeComboBox.setRenderer(new TypeDefComboBoxRenderer() );

        gbc = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0,
                0);
        add(_typeComboBox, gbc);
        
        JButton editButton = new JButton("Details");
        // Details opens a view of the selected type; it relies on the type definition manager
        // already being set.
        editButton.addActionListener(e -> editActionPerformed());
        Dimension d = new Dimension(70,25);
        editButton.setPreferredSize(d);
        editButton.setSize(d);
        gbc = new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0,
                0);
        add(editButton, gbc);

        label = new JLabel("Description:");
        gbc = new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 5, 5, 0), 0,
                0);
        add(label, gbc);

        _descriptionField = new JTextArea();
        _descriptionField.setWrapStyleWord(true);
        _descriptionField.setLineWrap(true);
        JScrollPane sp = new JScrollPane(_descriptionField);
        // Text wraps at word boundaries, so only a vertical scroll bar is ever needed; it is
        // always shown.
        sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        gbc = new GridBagConstraints(1, 2, 2, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(6, 5, 5, 5), 0, 0);
        add(sp, gbc);

        ButtonCmdPanel buttonCmdPanel = new ButtonCmdPanel(12);
        gbc = new GridBagConstraints(0, 3, 3, 1, 1.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0,
                0);
        add(buttonCmdPanel, gbc);
        // IDs 8 and 4 are handled as OK and Cancel, as marked; any other ID is ignored.
        buttonCmdPanel.addCmdPanelListener(ae -> {
                    switch (ae.getID()) {
                        case 8: // OK
                            okButtonAction();
                            break;
                        case 4: // Cancel
                            cancelButtonAction();
                            break;
                        default:
                            break;
                    }
                });

        // Closing the window by its frame counts as a cancel.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                _canceled = true;
                super.windowClosing(e);
            }
        });
        
        
    }
    /**
     * getSystemName already trims the text, so a name of only spaces is rejected as empty. The
     * duplicate test ignores case; for example, existing "Main" and typed " main " trim to "main",
     * which matches. Each failure posts its own warning and returns false.
     */
    private boolean isFormValid() {
        String newSystemName = getSystemName();
        if (newSystemName == null || newSystemName.trim().isEmpty() ) {
            RMAIO.postWarning(this, "The system name cannot be empty.", "Message");
            return false;
        } else  {
            final String finalName = newSystemName.trim();
            if (_existingNames.stream().anyMatch(en -> en.equalsIgnoreCase(finalName))) {
                RMAIO.postWarning(this,  "A system already exists with the name:\n" + finalName + "\nPlease choose a new name.", "Message");
                return false;
            }
        }
        return true;
    }

    /**
     * When validation fails, the dialog stays visible and _canceled keeps its previous value.
     */
    private void okButtonAction() {
        if (!isFormValid())
            return;
        
        _canceled = false;
        setVisible(false);
    }

    private void cancelButtonAction() {
        _canceled = true;
        setVisible(false);
    }

    /**
     * Does nothing when no type is selected. Otherwise it fills a TypeDefinitionDialog from the
     * selection and makes it read-only.
     */
    private void editActionPerformed() {
        TypeDefinition selectedTypeDefinition =   getSelectedTypeDefinition();
        if (selectedTypeDefinition == null)
            return;
        TypeDefinitionDialog td = new TypeDefinitionDialog(this, "System Type", Dialog.ModalityType.DOCUMENT_MODAL, TypeDefinitionDialog.EDITOR_TYPE.VIEW_DEFINITIONS);
        // Passes the names of all types known to the manager to the dialog.
        Set<String> existingNames = _typeDefManager.getTypeDefinitions().stream().map(typedef -> typedef.getName()).collect(Collectors.toSet());
        td.setExisingTypeDefinitionNames(existingNames);
        td.fillPanel(selectedTypeDefinition);
        td.setEditable(false);
        
        if (Objects.equals(TypeDefinitionManager.DEFAULT_FLOW_TYPE.getName(), selectedTypeDefinition.getName())){
            td.setEditable(false);
        }

        if (Objects.equals(TypeDefinitionManager.DEFAULT_ELEVATION_TYPE.getName(), selectedTypeDefinition.getName())){
            td.setEditable(false);
        }

        // Gives the view dialog a fixed 330 by 320 size, centred on this dialog.
        Dimension d = new Dimension(330,320);
        td.setSize(d);
        td.setMaximumSize(d);
        td.setMinimumSize(d);
        td.setLocationRelativeTo(this);
        
        td.setVisible(true);
    }

    /**
     * No manager or existing names are set here, so the type combo is empty and Details cannot be
     * used.
     */
    public static void main(String[] args) {
        NewSystemDialog dlg = new NewSystemDialog(null, "New System", Dialog.ModalityType.APPLICATION_MODAL);
        dlg.pack();
        dlg.setSize(500, 500);
        dlg.setLocation(500, 500);
        dlg.setVisible(true);
    }

    public boolean isCanceled() {
        return _canceled;
    }

    public String getSystemName() {
        String  name = _nameField.getText();
        // Returns the text trimmed, or an empty string if the text is null.
        return name != null ? name.trim() : "";
    }

    public String getSystemDescription() {
        return _descriptionField.getText();
    }

    public TypeDefinition getSelectedTypeDefinition() {
        // Because setSelectedItem refuses the separator, this returns a TypeDefinition or null.
        return (TypeDefinition) _typeComboBox.getSelectedItem();
    }

    /**
     * The list starts with the separator. The default flow type is inserted at index 0, and the
     * default elevation type at index 1 at the time it is met, or at index 0 while the list holds
     * only the separator. Other types are appended in order.
     * Example: [Flow, Elev, A] gives [Flow, Elev, SEPERATOR, A].
     */
    private void setTypeDefinitions(Collection<TypeDefinition> typeDefinitions) {
        List<Object> tempList = new ArrayList<>(typeDefinitions.size()+3);
        tempList.add(SEPERATOR);
        // default flow and elevation types go ahead of the separator
        for (TypeDefinition typeDefinition : typeDefinitions) {
            if (typeDefinition.getName().equals(TypeDefinitionManager.DEFAULT_FLOW_TYPE.getName())) {
                if (tempList.size() < 1) {
                    tempList.add(typeDefinition);
                }
                else {
                    tempList.add(0, typeDefinition);
                }
            }
            else if (typeDefinition.getName().equals(TypeDefinitionManager.DEFAULT_ELEVATION_TYPE.getName())) {
                if (tempList.size() < 2) {
                    tempList.add(0, typeDefinition);
                }
                else {
                    tempList.add(1, typeDefinition);
                }
            }
            else {
                tempList.add(typeDefinition);
            }
        }

        RmaListModel listModel = new RmaListModel(false, tempList);
        _typeComboBox.setModel(listModel);
        // When neither default type is present, index 0 is the separator, and the overridden
        // setSelectedItem ignores that request.
        _typeComboBox.setSelectedIndex(typeDefinitions.isEmpty() ? -1 : 0);

    }

    /**
     * Keeps the manager for Details, then rebuilds the combo from its current type definitions.
     */
    public void setTypeDefinitionManager(TypeDefinitionManager tdMgr) {
        _typeDefManager = tdMgr;
        setTypeDefinitions(_typeDefManager.getTypeDefinitions());
        
    }

    /**
     * Draws the separator entry as a JSeparator, null as an empty label, and every other entry by
     * its TypeDefinition name.
     */
    private class TypeDefComboBoxRenderer implements ListCellRenderer<Object>{
        DefaultListCellRenderer _renderer = new DefaultListCellRenderer();

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {
            if (SEPERATOR.equals(value)) {
                return new JSeparator();
            }
            String label = value != null ? ((TypeDefinition)value).getName() : "";
            return _renderer.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
        }
    }
    
    /**
     * Empty by default, so the duplicate check passes until names are supplied; the given list is
     * stored without copying.
     */
    List<String> _existingNames = Collections.emptyList();
    public void setExistingNames(List<String> existingNames) {
        _existingNames = existingNames;
    }
}
