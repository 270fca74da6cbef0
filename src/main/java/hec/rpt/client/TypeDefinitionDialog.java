/*
 * A Swing dialog that lets the user create, view or edit a system type: its name, its English and
 * metric unit names, and the two conversion equations between them. In edit mode a combo box lists
 * the existing definitions. Selecting one calls fillPanel, which copies its values into the fields
 * and remembers it as the definition being edited. OK runs isFormValid and, in edit mode only,
 * savePanel writes the fields back into that definition. Callers then read isCanceled and the
 * getters. The equations can only be changed through a calculator dialog opened from the icons
 * beside them.
 */
package hec.rpt.client;

import hec.rpt.client.calculator.CalculatorEditorPanelImpl;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlException;
import org.apache.commons.jexl3.JexlInfo;
import org.python.google.common.base.Objects;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaImage;
import rma.swing.RmaJTextField;
import rma.swing.list.RmaListModel;
import rma.swing.text.DssPathnamePartDocument;
import rma.util.RMAIO;

/**
 * The caller shows the dialog, and after it closes reads isCanceled and the field getters or the
 * edited definition.
 */
public class TypeDefinitionDialog extends JDialog {
    
    /**
     * Set to true by Cancel or the window close box, and to false only after OK passes validation.
     */
    private boolean _canceled;
    
    /**
     * Only SELECTED events act, so the DESELECTED event for the previous item does not refill the
     * panel.
     */
    private void typeDefinitionListChange(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            TypeDefinition td = (TypeDefinition) e.getItem();
            this.fillPanel(td);
        }
    }
    
    /**
     * Chooses which name control is shown. NEW_DEFITION and VIEW_DEFINITIONS hide the combo box,
     * and EDIT_DEFINITIONS hides the free-text name field.
     */
    public static enum EDITOR_TYPE {
        NEW_DEFITION, VIEW_DEFINITIONS, EDIT_DEFINITIONS
    }
    /**
     * The constructor always overwrites this default with its argument.
     */
    EDITOR_TYPE _editorType = EDITOR_TYPE.EDIT_DEFINITIONS;

    //panel controls
    JComboBox<Object> _typeDefinitionList;
    JTextField _definitionName;
    JTextField _englishUnitsName;
    JTextField _metricUnitsName;
    JTextField _englishToMetric;
    JTextField _metricToEnglish;
    ButtonCmdPanel _cmdPanel;
    JLabel metricImageButton;
    JLabel englishImageButton;
        
    /**
     * All components are built here, so the editor type must be known before layout and cannot
     * change afterwards.
     */
    public TypeDefinitionDialog(Window parent, String title, ModalityType mt, EDITOR_TYPE editorType) {
        super(parent, title, mt);
        _editorType = editorType;
        buildComponents();
    }

    private void buildComponents() {
        this.setLayout(new GridBagLayout());
        GridBagConstraints gbc;
                
        JLabel label = new JLabel("Name:");
        gbc = new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,5,0,0), 0,0);
        this.add(label, gbc);

        // Overrides selection so that pending edits are resolved before the combo switches to
        // another definition, and so the built-in types become read-only.
        _typeDefinitionList = new JComboBox<Object>(){
            @Override
            public void setSelectedItem(final Object anObject) {
                // The separator entry and any non-definition value are ignored, so they can never
                // become the selected item.
                if (anObject=="SEPERATOR"){
                    return;
                } else if (!(anObject instanceof TypeDefinition)) {
                    return;
                }

                // The prompt is deferred with invokeLater, and the real selection change runs only
                // inside that callback. Until the user answers, the combo keeps the old item and
                // the fields keep the unsaved values.
                if (TypeDefinitionDialog.this.isModified()) {
                    final Object selectedObject = anObject;
                    SwingUtilities.invokeLater(()->{
                        String msg = "Units or equations have been modified.\nSave changes to this system type?";
                        int postYesNoMessage = RMAIO.postYesNoMessage(TypeDefinitionDialog.this, msg, "Warning");
                        switch (postYesNoMessage){
                            // Closing the prompt leaves the old selection and the edited fields as
                            // they are.
                            case JOptionPane.CLOSED_OPTION:
                                return;
                            // Yes saves only if the form validates, and an invalid form keeps the
                            // old selection. The switch falls through from Yes into the selection
                            // code, and No goes there directly, dropping the edits.
                            case JOptionPane.YES_OPTION:
                                if (!TypeDefinitionDialog.this.isFormValid()) {
                                    return;
                                }
                                TypeDefinitionDialog.this.savePanel(TypeDefinitionDialog.this._typeDefintion);
                        }

                        // The default elevation and flow types are locked. setEditable(false)
                        // disables the text fields, the OK button and the calculator icons.
                        TypeDefinition tdef1 = (TypeDefinition)selectedObject;
                        if (Objects.equal(tdef1.getName(), TypeDefinitionManager.DEFAULT_ELEVATION_TYPE.getName())||
                                Objects.equal(tdef1.getName(), TypeDefinitionManager.DEFAULT_FLOW_TYPE.getName())){
                            TypeDefinitionDialog.this.setEditable(false);
                        } else {
                            TypeDefinitionDialog.this.setEditable(true);
                        }
                        // The super call fires the item event, so typeDefinitionListChange refills
                        // the fields from the new definition.
                        super.setSelectedItem(selectedObject);
                    });
                } else {
                    TypeDefinition tdef = (TypeDefinition)anObject;
                    if (Objects.equal(tdef.getName(), TypeDefinitionManager.DEFAULT_ELEVATION_TYPE.getName())||
                            Objects.equal(tdef.getName(), TypeDefinitionManager.DEFAULT_FLOW_TYPE.getName())){
                        TypeDefinitionDialog.this.setEditable(false);
                    } else {
                        TypeDefinitionDialog.this.setEditable(true);
                    }
                    super.setSelectedItem(anObject);
                }
            }

        };
        _typeDefinitionList.setRenderer(new TypeDefComboBoxRenderer());
        // The listener is what loads a definition into the panel whenever the combo changes.
        _typeDefinitionList.addItemListener(e->typeDefinitionListChange(e));

        gbc = new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0,0);
        this.add(_typeDefinitionList, gbc);

        _definitionName = new JTextField();
        
        // Name input uses the pathname-part character filter and also rejects commas.
        _definitionName.setDocument(new DssPathnamePartDocument(){
            @Override
            protected boolean isValidChar(char c, int offs) {
                boolean validChar = super.isValidChar(c,offs);
                return validChar&&c!=',';
            }
        });

        if (null != _editorType) {
            switch (_editorType) {
                case NEW_DEFITION:
                    _typeDefinitionList.setVisible(false);
                    break;
                case VIEW_DEFINITIONS:
                    _typeDefinitionList.setVisible(false);
                    break;
                case EDIT_DEFINITIONS:
                    _definitionName.setVisible(false);
                    break;
            }
        }

        // The name field takes the same grid cell as the combo box. Only one of the two is
        // visible, as chosen by the editor type above.
        gbc = new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0,0);
        this.add(_definitionName, gbc);
        
        JPanel panel = new JPanel(new GridBagLayout());
        gbc = new GridBagConstraints(0,1,2,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0);
        this.add(panel, gbc);
        
        label = new JLabel("Units:");
        gbc = new GridBagConstraints(0,0,3,1,0,0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE, new Insets(20,5,0,0), 0,0);
        panel.add(label, gbc);
        
        label = new JLabel("English");
        gbc = new GridBagConstraints(0,1,1,1,0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,25,0,0), 0,0);
        panel.add(label, gbc);
        
        _englishUnitsName = new JTextField();
        gbc = new GridBagConstraints(1,1,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0,0);
        panel.add(_englishUnitsName, gbc);
        
        label = new JLabel("Metric");
        gbc = new GridBagConstraints(0,2,1,1,0,0, GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,25,0,0), 0,0);
        panel.add(label, gbc);
        
        _metricUnitsName = new JTextField();
        gbc = new GridBagConstraints(1,2,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5), 0,0);
        panel.add(_metricUnitsName, gbc);
        
        label = new JLabel("Conversion:");
        gbc = new GridBagConstraints(0,3,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(20,5,0,0), 0,0);
        panel.add(label, gbc);
        
        label = new JLabel("English to metric");
        gbc = new GridBagConstraints(0,4,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,25,0,0), 0,0);
        panel.add(label, gbc);
        
        // The equation fields are read-only. Their text changes only through fillPanel or the
        // calculator dialogs.
        _englishToMetric = new RmaJTextField();
        _englishToMetric.setEditable(false);
        gbc = new GridBagConstraints(1,4,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,0), 0,20);
        panel.add(_englishToMetric, gbc);
        
        ImageIcon imageIcon = RmaImage.getImageIcon("images/icons/rpt/Calculator.png");
        englishImageButton = new JLabel(imageIcon);
        gbc = new GridBagConstraints(2,4,1,1,0,0,GridBagConstraints.SOUTH,GridBagConstraints.HORIZONTAL, new Insets(0,5,0,5),0,0);
        panel.add(englishImageButton, gbc);
        // The border uses the button background colour, so it stays invisible until a hover turns
        // it black.
        englishImageButton.setBorder(BorderFactory.createLineBorder(new JButton().getBackground(), 2));
        englishImageButton.addMouseListener(new LabelMouseListener());
        englishImageButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks on a disabled icon are ignored. openEnglishCalculator also returns early
                // when the form is not editable.
                if (e.getComponent().isEnabled()){
                    openEnglishCalculator();
                }
            }
        });
        label = new JLabel("Metric to english");
        gbc = new GridBagConstraints(0,5,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(5,25,0,0), 0,0);
        panel.add(label, gbc);
        
        _metricToEnglish = new RmaJTextField();
        _metricToEnglish.setEditable(false);
        gbc = new GridBagConstraints(1,5,1,1,1,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,0,0), 0,20);
        panel.add(_metricToEnglish, gbc);
        
        metricImageButton = new JLabel(imageIcon);
        gbc = new GridBagConstraints(2,5,1,1,0,0,GridBagConstraints.NORTH,GridBagConstraints.HORIZONTAL, new Insets(5,5,0,5),0,0);
        panel.add(metricImageButton, gbc);
        metricImageButton.setBorder(BorderFactory.createLineBorder(new JButton().getBackground(), 2));
        metricImageButton.addMouseListener(new LabelMouseListener());
        metricImageButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openMetricCalculator();
            }
        });
        
        gbc = new GridBagConstraints(0,6,5,1,1,1,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0);
        panel.add(new JPanel(), gbc);
        
        // OK and Cancel buttons
        _cmdPanel = new ButtonCmdPanel(12);
        gbc = new GridBagConstraints(0,2,2,1,1,0,GridBagConstraints.SOUTHWEST,GridBagConstraints.HORIZONTAL, new Insets(5,5,5,5), 0,0);
        this.add(_cmdPanel, gbc);
        // Event ID 4 is handled as Cancel and ID 8 as OK, matching the button fetched by ID 8 in
        // setEditable.
        _cmdPanel.addCmdPanelListener(ae->{
            switch(ae.getID()){
                case 4: cancelButtonAction(); break;
                case 8: okButtonAction(); break;
            }
        });
        // Closing the window counts as a cancel.
        this.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                _canceled = true;
                super.windowClosing(e);
            }
        });

    }
       
    public void setNameEditable(boolean editable){
        _definitionName.setEditable(editable);
    }


    boolean _editable = true;
    /**
     * The editable flag also controls the calculator icons, through isEditable checks and the
     * hover borders in LabelMouseListener. The combo box itself stays usable, so the user can move
     * away from a locked type.
     */
    public void setEditable(boolean editable){
        _definitionName.setEditable(editable);
        _englishUnitsName.setEditable(editable);
        _metricUnitsName.setEditable(editable);  
        // OK button
        _cmdPanel.getButton(8).setEnabled(editable);
        _editable = editable;
    }

    public boolean isEditable(){
        return _editable;
    }

    /**
     * Opens a modal calculator editor preloaded with the current metric-to-English equation. It
     * offers the single variable "Metric", which isFormValid later requires the equation to
     * contain.
     */
    private void openMetricCalculator() {
        if (!isEditable()){
            return;
        }
        CalculatorEditorPanelImpl panel = new CalculatorEditorPanelImpl();
        panel.setVariableProvider(()->Collections.singletonList("Metric"));
        panel.setCalculatorFunction(_metricToEnglish.getText());
        OkCancelDialog dlg = new OkCancelDialog(this, panel, DEFAULT_MODALITY_TYPE);
        dlg.setTitle("Set Equation for Units Conversion");
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        int returnStatus = dlg.getReturnStatus();
        // 0 means the dialog was canceled
        if (returnStatus==0){
            return;
        }
        // Only an accepted dialog replaces the field text. The form is not validated here but on
        // OK or on a selection change.
        String txt = panel.getCalcuatorFunction();
        _metricToEnglish.setText(txt);
    }

    /**
     * Mirrors openMetricCalculator for the English-to-metric equation, with "English" as the only
     * variable.
     */
    private void openEnglishCalculator() {
        if (!isEditable()){
            return;
        }
        CalculatorEditorPanelImpl panel = new CalculatorEditorPanelImpl();
        panel.setVariableProvider(()->Collections.singletonList("English"));
        panel.setCalculatorFunction(_englishToMetric.getText());
        OkCancelDialog dlg = new OkCancelDialog(this, panel, DEFAULT_MODALITY_TYPE);
        dlg.setTitle("Set Equation for Units Conversion");
        dlg.pack();
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
        int returnStatus = dlg.getReturnStatus();
        // 0 means the dialog was canceled
        if (returnStatus==0){
            return;
        }
        String txt = panel.getCalcuatorFunction();
        _englishToMetric.setText(txt);
    }
    
    /**
     * Gives the icon labels button-like feedback: a black border while hovered and forced repaints
     * on press and release. Borders change only while the form is editable, so locked icons show
     * no hover effect.
     */
    private class LabelMouseListener extends MouseAdapter {
        @Override
        public void mouseReleased(MouseEvent e) {
            JComponent component = (JComponent) e.getSource();
            // paintImmediately redraws now rather than waiting for the queued repaint.
            component.paintImmediately(0, 0, component.getWidth(), component.getHeight());
        }
        
        @Override
        public void mousePressed(MouseEvent e) {
            JComponent component = (JComponent) e.getSource();
            component.paintImmediately(0, 0, component.getWidth(), component.getHeight());
        }
        
        @Override
        public void mouseExited(MouseEvent e) {
            JComponent component = (JComponent) e.getSource();
            if (_editable) {
                component.setBorder(BorderFactory.createLineBorder(new JButton().getBackground(), 2));
            }
            component.repaint();
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            JComponent component = (JComponent) e.getSource();
            if (_editable) {
                component.setBorder(BorderFactory.createLineBorder(Color.black, 2));
            }
            component.repaint();
        }
    }

    /**
     * Standalone launch in edit mode. No definitions are loaded, so the combo is empty and OK just
     * hides the dialog.
     */
    public static void main(String[] args){
        TypeDefinitionDialog dlg = new TypeDefinitionDialog(null, "System Type", ModalityType.APPLICATION_MODAL, EDITOR_TYPE.EDIT_DEFINITIONS);
        dlg.setLocation(750, 750);
        dlg.setSize(750,350);
        dlg.setVisible(true);
    }
    
    /**
     * Names already in use, compared case-insensitively in isFormValid to keep names unique.
     */
    Set<String> mExistingTypeDefinitionNames = new TreeSet<>();
    /**
     * Definition currently shown in the fields. fillPanel sets it, and OK and the save prompt
     * write into this object.
     */
    TypeDefinition _typeDefintion;
    /**
     * Marker entry in the combo box list. The renderer draws it as a horizontal line, and
     * setSelectedItem refuses to select it.
     */
    private static final String SEPERATOR = "SEPERATOR";
 
    /**
     * A null set is replaced by an empty one, so the uniqueness stream in isFormValid never sees
     * null.
     */
    public void setExisingTypeDefinitionNames(Set<String> existingNames){
        mExistingTypeDefinitionNames = existingNames != null ? existingNames : new TreeSet<>();
    }

    public String getTypeDefinitionName() {
        return _definitionName.getText();
    }

    public String getEnglishUnits() {
        return _englishUnitsName.getText();
    }

    public String getEnglishToMetric() {
        return _englishToMetric.getText();
    }

    public String getMetricUnits() {
        return _metricUnitsName.getText();
    }

    public String getMetricToEnglish() {
        return _metricToEnglish.getText();
    }
   
    /**
     * Puts the default flow and elevation types ahead of the separator, followed by the remaining
     * types in input order. Example with input flow, elevation, X: [SEP] becomes [flow, SEP], then
     * [flow, elevation, SEP], then [flow, elevation, SEP, X].
     */
    public void setTypeDefinitionEditList(Collection<TypeDefinition> typeDefinitions) {
        // Capacity of three extra slots beyond the input size.
        List<Object> tempList = new ArrayList<>(typeDefinitions.size() + 3);
        tempList.add(SEPERATOR);
        
        for (TypeDefinition typeDefinition : typeDefinitions) {
            if (typeDefinition.getName().equals(TypeDefinitionManager.DEFAULT_FLOW_TYPE.getName())) {
                if (tempList.size() < 1) {
                    tempList.add(typeDefinition);
                } else {
                    tempList.add(0, typeDefinition);
                }
            } else if (typeDefinition.getName().equals(TypeDefinitionManager.DEFAULT_ELEVATION_TYPE.getName())) {
                if (tempList.size() < 2) {
                    tempList.add(typeDefinition);
                } else {
                    tempList.add(1, typeDefinition);
                }
            } else {
                tempList.add(typeDefinition);
            }
        }
        
        RmaListModel listModel = new RmaListModel(false, tempList);
        _typeDefinitionList.setModel(listModel);
    }

    /**
     * Compares the selected definition's units and equations with the field texts. The name is not
     * compared, so a rename alone does not count as a modification. If nothing is selected, this
     * returns false.
     */
    private boolean isModified(){
        Object obj = _typeDefinitionList.getSelectedItem();
        if (obj instanceof TypeDefinition){
            TypeDefinition tdef = (TypeDefinition)obj;
            return !Objects.equal(tdef.getEnglishToMetricConversion(), _englishToMetric.getText()) ||
                    !Objects.equal(tdef.getMetricToEnglishConversion(), _metricToEnglish.getText()) ||
                    !Objects.equal(tdef.getEnglishUnits(), _englishUnitsName.getText()) ||
                    !Objects.equal(tdef.getMetricUnits(), _metricUnitsName.getText());
        }
        return false;
    }

    /**
     * Only copies values into the fields. savePanel is the step that writes them back into the
     * definition.
     */
    void fillPanel(TypeDefinition typeDefinition) {

        _typeDefintion = typeDefinition;
        _definitionName.setText(typeDefinition.getName());
        _englishUnitsName.setText(typeDefinition.getEnglishUnits());
        _metricUnitsName.setText(typeDefinition.getMetricUnits());
        _englishToMetric.setText(typeDefinition.getEnglishToMetricConversion());
        _metricToEnglish.setText(typeDefinition.getMetricToEnglishConversion());
    }

    /**
     * Writes all five field values, including the name, into the given definition in place.
     */
    public void savePanel(TypeDefinition typeDefinition) {
        typeDefinition.setName(getTypeDefinitionName());
        typeDefinition.setEnglishUnits(getEnglishUnits());
        typeDefinition.setMetricUnits(getMetricUnits());
        typeDefinition.setEnglishToMetricConversion(getEnglishToMetric());
        typeDefinition.setMetricToEnglishConversion(getMetricToEnglish());        
    }

    /**
     * With no definition loaded, the dialog just hides without validating, and _canceled keeps its
     * previous value.
     */
    private void okButtonAction() {

        if (_typeDefintion == null) {
            setVisible(false);
            return;
        }
        
        if (!isFormValid()) {
            return;
        }
        
        _canceled = false;

        // Only edit mode saves into the definition. In the other modes, callers read the entered
        // values through the getters.
        if (null != _editorType) {
            switch (_editorType) {
                case EDIT_DEFINITIONS:
                    if (_typeDefintion != null) {
                        savePanel(_typeDefintion);
                    }
                    break;
            }
        }
        setVisible(false);
    }
   
    /**
     * Checks the fields in order and stops at the first failure, showing a warning. Name and unit
     * checks share one generic message, while parse errors report the JEXL line, column and
     * detail.
     */
    private boolean isFormValid() {
        String errorMessage = "System type names and unit names must have at least one character and not\n"
                + "include any of 5 special characters ( / , \\ , ' , ` , or \" ). \n"
                + "Conversion equations must be filled in and contain the reference to the value\n"
                + "(Metric or English) being converted.";
        String value = getTypeDefinitionName();

        if (value == null || value.trim().isEmpty()) {
            RMAIO.postWarning(this, errorMessage, "Message");
            return false;
        }

        //is it unique
        boolean editingExistingTypeDefintion = _typeDefintion!=null && (_typeDefintion.getName().equals(value));
        String finalName = value.trim();
        Predicate<String> predicate = td -> td.equalsIgnoreCase(finalName);
        if (mExistingTypeDefinitionNames.stream().anyMatch(predicate) && !editingExistingTypeDefintion) {
            String uniqueErrorMessage = "A system type already exists with the name:\n{0}\nPlease choose a new name.";
            RMAIO.postWarning(this, MessageFormat.format(uniqueErrorMessage, finalName), "Message");
            return false;
        }

        value = getEnglishUnits();

        // Unit names are not trimmed, so a value of only spaces passes this check.
        if (value == null || value.isEmpty()) {
            RMAIO.postWarning(this, errorMessage, "Message");
            return false;
        }

        value = getMetricUnits();

        if (value == null || value.isEmpty()) {
            RMAIO.postWarning(this, errorMessage, "Message");
            return false;
        }

        value = getEnglishToMetric();

        // Each equation needs only to contain its variable name as a substring. Syntax is checked
        // next by parsing, without evaluation.
        if (value == null || value.isEmpty() || !value.contains("English")) {
            RMAIO.postWarning(this, errorMessage, "Message");
            return false;
        }

        value = getMetricToEnglish();

        if (value == null || value.isEmpty() || !value.contains("Metric")) {
            RMAIO.postWarning(this, errorMessage, "Message");
            return false;
        }

        //are the equations valid
        JexlEngine jexl = new JexlBuilder().create();

        // createExpression only parses the text, so an equation that parses but fails when
        // evaluated still passes.
        try {
            jexl.createExpression(getEnglishToMetric());
        } catch (JexlException ex) {
            String msg = "A parse exception occurred when parsing the English to Metric conversion on\n"
                    + "Line: {0} Column: {1}  Detail: {2}";
            JexlInfo info = ex.getInfo();

            msg = MessageFormat.format(msg, info.getLine(), info.getColumn(), ex.getDetail());

            RMAIO.postWarning(this, msg, "Message");
            return false;
        }

        try {
            jexl.createExpression(getMetricToEnglish());
        } catch (JexlException ex) {
            String msg = "A parse exception occurred when parsing the Metric to English conversion on\n"
                    + "Line: {0} Column: {1}  Detail: {2}";
            JexlInfo info = ex.getInfo();

            msg = MessageFormat.format(msg, info.getLine(), info.getColumn(), ex.getDetail());

            RMAIO.postWarning(this, msg, "Message");
            return false;
        }
        return true;
    }


    /**
     * Hides rather than disposes the dialog, so the caller can still read isCanceled and the
     * fields.
     */
    private void cancelButtonAction() {
        _canceled = true;
        setVisible(false);
    }

    boolean isCanceled() {
        return _canceled;
    }
    
    private class TypeDefComboBoxRenderer implements ListCellRenderer<Object>{
        DefaultListCellRenderer _renderer= new DefaultListCellRenderer();
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            if(SEPERATOR.equals(value)){
                return new JSeparator();
            }
            // Any entry other than the separator must be a TypeDefinition. A null value is shown
            // as an empty label.
            String label = value!=null?((TypeDefinition)value).getName():"";
            return _renderer.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
        }
    }
}
