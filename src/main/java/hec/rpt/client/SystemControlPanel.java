/*
 * Builds and drives a Swing panel for choosing a system, one of its states and one of that state's
 * flows. It also edits the chosen flow's description, day-month window, value range and pulse
 * table, and the chosen state's baseflow table, line style and description. Selection cascades
 * downward: picking a system fills the state list, picking a state loads the baseflow widgets and
 * the flow list, and picking a flow fills the flow fields. Deselection events commit the edits of
 * the item being left. Model objects report changes back through propertyChange, and the IGNORE_
 * flags stop the panel's own commits and programmatic selections from refilling or re-committing
 * it. Selections and column widths persist in the shared PulsinatorProperties, and volume tracking
 * is recomputed on a single-thread executor when the project enables it.
 */
package hec.rpt.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.concurrent.RptThreadFactory;
import hec.rpt.model.Baseflow;
import hec.rpt.model.DSSLink;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;
import hec.rpt.model.SystemManager;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;
import hec.rpt.model.VolumeTrackingCallable;
import hec.rpt.text.PulsinatorDecimalFormat;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

import rma.swing.RmaImage;
import rma.swing.RmaInsets;
import rma.swing.RmaJDecimalField;
import rma.swing.RmaJDescriptionField;
import rma.swing.RmaJFrame;
import rma.swing.RmaJRadioButton;
import rma.swing.RmaJTable;
import rma.swing.RmaJTextField;
import rma.swing.RmaJTitledSeparator;
import rma.swing.TextEditDlg;
import rma.swing.event.TableUpdateEvent;
import rma.swing.list.RmaListModel;
import rma.swing.table.RmaCellEditor;
import rma.swing.text.DateDocument;
import rma.util.RMAIO;

/**
 * This panel handles updating and displaying:
 * <dl>
 * <dd>hec.rpt.model.System </dd>
 * <dd>State </dd>
 * <dd>Flow </dd>
 * </dl>
 */
public class SystemControlPanel extends JPanel implements PropertyChangeListener, ActionListener {

    /**
     * Step added to the left inset at each nesting level of labels: system labels sit at 8 px,
     * state at 16, the component label at 24, and the pulse and low-flow rows at 32.
     */
    static final int INDENT = 8;
    private final static int SYSTEM_LABEL_LEFT_INSET = 8;
    private final static int STATE_LABEL_LEFT_INSET = SYSTEM_LABEL_LEFT_INSET + INDENT;
    /**
     * MessageFormat pattern for the component label; {0} receives the selected system's type name,
     * or "" when it is null, so a type named "Flow" shows "Components - Flow".
     */
    private final static String COMPONENT_LABEL_FORMAT = "Components - {0}";
    private final static int COMPONENT_LABEL_LEFT_INSET = STATE_LABEL_LEFT_INSET + INDENT;
    private final static int PULSE_FLOW_LABEL_LEFT_INSET = COMPONENT_LABEL_LEFT_INSET + INDENT;
    /**
     * Every inset from here down resolves to the pulse label inset of 32 px, so all rows under the
     * component label line up in one column.
     */
    private final static int PULSE_DESC_LABEL_LEFT_INSET = PULSE_FLOW_LABEL_LEFT_INSET;
    private final static int PULSE_DATE_LABEL_LEFT_INSET = PULSE_DESC_LABEL_LEFT_INSET;
    private final static int PULSEW_FLOW_LABEL_LEFT_INSET = PULSE_DATE_LABEL_LEFT_INSET;
    private final static int PULSE_TABLE_LEFT_INSET = PULSEW_FLOW_LABEL_LEFT_INSET;
    private final static int LOW_FLOW_LABEL_LEFT_INSET = PULSE_TABLE_LEFT_INSET;
    private final static int LOW_FLOW_DESC_LEFT_INSET = LOW_FLOW_LABEL_LEFT_INSET;
    private final static int LOW_FLOW_TABLE_LEFT_INSET = LOW_FLOW_LABEL_LEFT_INSET;
    /**
     * Raised while the code itself selects a line-style radio button, so BaseFlowLineStyleListener
     * does not treat that selection as a user edit, mark the frame modified and commit.
     */
    boolean IGNORE_BASEFLOW_LINE_STYLE_EVENTS = false;
    /**
     * Raised for the duration of commitBaseFlowData so "BaseflowChanged" notices caused by the
     * panel's own commit do not reload the baseflow table in the middle of that commit.
     */
    boolean IGNORE_BASE_FLOW_UPDATES = false;
    JTable stateLegendTable;
    JComboBox _flowsComboBox;
    RPTJLabel _parameterlabel;
    RmaListModel _flowListModel;
    DecimalFormat _flowFieldFormat;
    RmaJTextField _descriptionField;
    RmaJTextField _startDateField;
    RmaJTextField _endDateField;
    RmaJDecimalField _minFlowField;
    RmaJDecimalField _maxFlowField;
    PulseFlowTable _pulseTable;
    PulseFlowTableModel _flowTableModel;
    JComboBox _systemComboBox;
    RmaListModel _systemListModel;
    RmaListModel _stateListModel;
    JComboBox _stateComboBox;
    JLabel _componentLabel;
    JRadioButton _linearRadioButton;
    JRadioButton _steppedRadioButton;
    BaseFlowTable _baseFlowTable;
    BaseFlowTableModel _baseFlowTableModel;
    RmaJTextField _baseFlowDescription;
    Project _project = null;
    SystemManager _systemManager = null;
    StateItemListener _stateItemListener = null;
    /**
     * Single-thread executor for volume tracking; recomputeVolTrk shuts the previous one down and
     * creates a fresh one on each run that reaches the DSS read.
     */
    ExecutorService _volTrkES;

    /**
     * Raised while the selection moves off a system that has just been deleted, so the system
     * combo's deselect handler skips commitData and writes nothing into the removed system.
     */
    boolean SYSTEM_DELETED_DONT_SAVE = false;

    /**
     * True from a system deselection until the newly selected system has been filled; flow
     * deselections in that window skip their own commit because commitData has already saved the
     * outgoing flow.
     */
    boolean _switchingSystems = false;
    Icon _descriptionIcon = null;

    private static final boolean DEBUG_LAYOUT = false;


    /**
     * default constructor. Sets up member and sub-components.
     */
    public SystemControlPanel() {
        // Widgets must exist before jbInit runs; any exception from jbInit is only logged, so
        // construction still completes with the controls built.
        buildControls();
        try {
            jbInit();
        } catch (Exception ex) {
            Logger.getLogger(SystemControlPanel.class.getName()).log(Level.SEVERE, "Error jbInit()", ex);
        }
    }

    private class FocusLostListener extends FocusAdapter {

        public FocusLostListener() {
            super();
        }

        public void focusLost(FocusEvent e) {
        }
    }

    /**
     * Each caller gets its own DecimalFormat instance from the shared factory, except the min and
     * max fields, which share _flowFieldFormat.
     */
    private DecimalFormat createDecimalFormat() {
        return PulsinatorDecimalFormat.createDecimalFormat();
    }

    /**
     * Lays out the panel on a GridBagLayout. The outer rows are: 0 system/state panel, 1 component
     * label, 2 pulse panel, 5 pulse table, 6 line-style buttons, 7 baseflow description, 8
     * baseflow table, 9 legend separator and 10 legend table. The single gbc object is reused, so
     * every field is reset before each add; GridBagLayout copies the constraints at add time.
     * Listeners are wired here, so they can only fire after this method finishes.
     */
    public final void buildControls() {

        _descriptionIcon = RmaImage.getImageIcon("images/icons/rpt/OpenDescription.gif");

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        
        // One listener instance is shared by all text fields; it selects the whole text when a
        // field gains focus, so typing replaces the old value.
        SelectionFocusListener selectionFocusAdapter = new SelectionFocusListener();
        
        JPanel panel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS0000;
        add(panel, gbc);

        JLabel label = new JLabel("System:");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, SYSTEM_LABEL_LEFT_INSET, 0, 0);
        panel.add(label, gbc);

        _systemComboBox = new JComboBox<>();
        _systemListModel = new RmaListModel(false);
        _systemComboBox.setModel(_systemListModel);
        // JComboBox fires DESELECTED for the old item before SELECTED for the new one. The first
        // event commits the outgoing system's edits unless that system was deleted. The second
        // fills the form from the new selection and publishes it as the current system.
        _systemComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    if (SYSTEM_DELETED_DONT_SAVE) {
                        return;
                    }
                    // Set before committing so the flow deselections caused by the coming
                    // clearForm do not commit a second time.
                    _switchingSystems = true;
                    commitData();
                    return;
                }
                hec.rpt.model.System system = (hec.rpt.model.System) _systemComboBox.getSelectedItem();
                // Makes fillForm(System) restore the state name saved in the properties instead of
                // simply taking the first state; it is lowered again once the fill is done.
                SELECT_FROM_PROPERTIES = true;
                fillForm(system);
                CurrentDisplayedSystem.setCurrentSystem(system);
                SELECT_FROM_PROPERTIES = false;
                _switchingSystems = false;
            }
        });
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        panel.add(_systemComboBox, gbc);

        JSeparator sepearator = new JSeparator();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        panel.add(sepearator, gbc);

        label = new JLabel("State:");
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, STATE_LABEL_LEFT_INSET, 0, 5);
        panel.add(label, gbc);

        _stateComboBox = new JComboBox<>();
        _stateListModel = new RmaListModel(false);
        _stateComboBox.setModel(_stateListModel);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        panel.add(_stateComboBox, gbc);

// Fill In rest of the panel
        sepearator = new JSeparator();
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 10, 0, 5);
        panel.add(sepearator, gbc);

        // With an empty argument the label starts out as "Components - " until a system is filled.
        _componentLabel = new JLabel(MessageFormat.format(COMPONENT_LABEL_FORMAT, ""));
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, COMPONENT_LABEL_LEFT_INSET, 0, 5);
        add(_componentLabel, gbc);

        // Fill In rest of the panel
        panel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS0000;
        add(panel, gbc);

        label = new JLabel("Pulse/Flood:");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, PULSE_FLOW_LABEL_LEFT_INSET, 0, 0);
        panel.add(label, gbc);

        label = new JLabel("Description:");
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, PULSE_DESC_LABEL_LEFT_INSET, 0, 0);
        panel.add(label, gbc);

        _flowsComboBox = new JComboBox();
        _flowListModel = new RmaListModel(true);
        _flowsComboBox.setModel(_flowListModel);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        panel.add(_flowsComboBox, gbc);

        _descriptionField = new RmaJTextField();
        _descriptionField.addFocusListener(selectionFocusAdapter);

        JPanel DescriptionPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(5, 5, 0, 5);
        panel.add(DescriptionPanel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS0005;
        DescriptionPanel.add(_descriptionField, gbc);

        JButton descButton = new JButton();
        if (_descriptionIcon != null) {
            descButton.setIcon(_descriptionIcon);
        }
        descButton.setMargin(RmaInsets.INSETS0000);
        descButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The dialog returns null on cancel, which leaves the field text untouched.
                String txt = displayDescriptionDialog(_descriptionField.getText());
                if (txt != null)
                    _descriptionField.setText(txt);
            }
        });
        
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS0000;
        DescriptionPanel.add(descButton, gbc);        
        
        label = new JLabel("Date (ddmmm):");
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, PULSE_DATE_LABEL_LEFT_INSET, 0, 0);
        panel.add(label, gbc);

        _startDateField = new RmaJTextField();
        _startDateField.setHorizontalAlignment(RmaJTextField.RIGHT);
        // Uses a DateDocument with the DDMMM pattern, the same five-character day-month form that
        // commitFlowData normalizes to.
        _startDateField.setDocument(new DateDocument("DDMMM"));

        _startDateField.addFocusListener(selectionFocusAdapter);
        
        Font f = _startDateField.getFont();
        // On focus loss the day-month window is written to the flow, then volume tracking is
        // recomputed; recomputeVolTrk returns at once unless the project has tracking switched on.
        _startDateField.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                commitFlowData();
                recomputeVolTrk();
            }
        });
        
        // Preferred and maximum width are set to the pixel width of the text "DDMMM" in the
        // field's font, keeping the default height, so the field is sized for five characters.
        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
        int width = fm.stringWidth("DDMMM");
        Dimension d = _startDateField.getPreferredSize();
        d.width = width;
        _startDateField.setPreferredSize(d);
        _startDateField.setMaximumSize(d);
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5500;
        panel.add(_startDateField, gbc);

        label = new JLabel("to");
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5500;
        panel.add(label, gbc);

        _endDateField = new RmaJTextField();
        _endDateField.setHorizontalAlignment(RmaJTextField.RIGHT);
        _endDateField.setDocument(new DateDocument("DDMMM"));

        _endDateField.addFocusListener(selectionFocusAdapter);
        
        _endDateField.addFocusListener(new FocusAdapter() {

            public void focusLost(FocusEvent e) {
                commitFlowData();
                recomputeVolTrk();
            }
        });
        
        f = _endDateField.getFont();
        fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
        width = fm.stringWidth("DDMMM");
        d = _startDateField.getPreferredSize();
        d.width = width;
        _endDateField.setPreferredSize(d);
        _endDateField.setMaximumSize(d);
        gbc.gridx = 3;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        panel.add(_endDateField, gbc);

        _parameterlabel = new RPTJLabel("Range ({0}):");
        _parameterlabel.setTypeDefinition(TypeDefinitionManager.DEFAULT_FLOW_TYPE);
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, PULSEW_FLOW_LABEL_LEFT_INSET, 0, 0);
        panel.add(_parameterlabel, gbc);

        _flowFieldFormat = createDecimalFormat();
        _minFlowField = new RptDecimalField();
        _minFlowField.addFocusListener(selectionFocusAdapter);
        // The range fields commit on focus loss like the date fields, but do not trigger a
        // volume-tracking recompute.
        _minFlowField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                commitFlowData();
            }
        });
        // The field formats through _flowFieldFormat and skips parameter rounding when the value
        // is read back, so the stored flow keeps the digits the format shows.
        _minFlowField.setDecimalFormat(_flowFieldFormat);
        _minFlowField.setUseDecimalFormatForParameters(true);
        _minFlowField.setIgnoreParameterRoundOnRetrive(true);
        _minFlowField.setPrecisionSet(true);
        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5500;
        panel.add(_minFlowField, gbc);

        label = new JLabel("to");
        gbc.gridx = 2;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5500;
        panel.add(label, gbc);

        _maxFlowField = new RptDecimalField();
        _maxFlowField.setIgnoreParameterRoundOnRetrive(true);
        _maxFlowField.addFocusListener(selectionFocusAdapter);
        _maxFlowField.setDecimalFormat(_flowFieldFormat);
        _maxFlowField.setUseDecimalFormatForParameters(true);
        _maxFlowField.setPrecisionSet(true);
        _maxFlowField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                commitFlowData();
            }
        });
        gbc.gridx = 3;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        panel.add(_maxFlowField, gbc);

        // NEGATIVE_INFINITY is the "no value" sentinel for the range fields; clearFlowForm and the
        // unit conversion in RptDecimalField fall back to the same value.
        ParamDouble UNDEF = new ParamDouble(Double.NEGATIVE_INFINITY, Parameter.PARAMID_FLOW, RmaJFrame.getUnitSystem());
        _maxFlowField.setValue(UNDEF);
        _parameterlabel.setLabelFor(_maxFlowField);

        // The viewport width is fixed at 250 px while its height comes from the superclass.
        _pulseTable = new PulseFlowTable() {

            public Dimension getPreferredScrollableViewportSize() {
                final Dimension d = super.getPreferredScrollableViewportSize();
                d.width = 250;
                return d;
            }
        };
        _pulseTable.addFocusListener(new FocusLostListener());
        _flowTableModel = new PulseFlowTableModel();

        // Any table change, whatever its reason, is pushed to the flow model right away; the
        // baseflow table below filters by change reason instead.
        _pulseTable.addTableChangeListener(event -> _flowTableModel.commitEdits());

        // A finished cell edit is committed and volume tracking rerun; a cancelled edit does
        // nothing, so the model keeps its old value.
        _pulseTable.addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {
            }

            public void editingStopped(ChangeEvent e) {
                _flowTableModel.commitEdits();
                recomputeVolTrk();
            }
        });

        _pulseTable.setModel(_flowTableModel);

        _pulseTable.setUnitsHeaderRenderer();
        // Column 0 edits dates in ddMMM form, and its editor only starts on a double click.
        _pulseTable.setDateCellEditor(0, "ddMMM", false);
        ((RmaCellEditor) _pulseTable.getColumnModel().getColumn(0).getCellEditor()).setClickCountToStart(2);
        _pulseTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _pulseTable.setColumnWidth(0, 60);
        _pulseTable.setColumnWidth(1, 50);
        _pulseTable.setColumnWidth(2, 50);
        _pulseTable.setColumnWidth(3, 50);
        _pulseTable.setPrecision(3);

        // Column 2 is the only pulse column with units (see PulseFlowTable.getDisplayUnitsString),
        // so it alone gets the type-definition-aware renderer and editor, with rounding off and a
        // fresh decimal format.
        TypeDefinitionValueCellEditor pdeditor = new TypeDefinitionValueCellEditor(new RmaJDecimalField());
        TypeDefinitionValueCellRenderer pdrenderer = new TypeDefinitionValueCellRenderer(3);
        TableColumn tcolumn = _pulseTable.getColumnModel().getColumn(2);
        pdrenderer.setIgnoreParameterRounding(true);
        DecimalFormat df = createDecimalFormat();
        pdrenderer.setDecimalFormat(df);
        tcolumn.setCellRenderer(pdrenderer);
        pdeditor.setDecimalForamt(df);
        tcolumn.setCellEditor(pdeditor);

        // The editor's component is configured as well, so text typed into a cell is parsed and
        // shown with the same kind of decimal format as the rendered value.
        Component c = ((RmaCellEditor) tcolumn.getCellEditor()).getEditorComponent();
        ((RmaJDecimalField) c).setUseDecimalFormatForParameters(true);
        ((RmaJDecimalField) c).setDecimalFormat(createDecimalFormat());
        JScrollPane sp = new JScrollPane(_pulseTable);
        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.BOTH;
        // The 32 px left inset lines the table up with the pulse labels above it.
        gbc.insets = RmaInsets.insets(5, 32, 0, 5);
        add(sp, gbc);

        JPanel tempPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = 6;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0, 0, 0, 0);
        add(tempPanel, gbc);

        label = new JLabel("Lows:");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, LOW_FLOW_LABEL_LEFT_INSET, 0, 0);
        tempPanel.add(label, gbc);

        _linearRadioButton = new RmaJRadioButton("Linear");
        _linearRadioButton.setMargin(RmaInsets.INSETS0000);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5500;
        tempPanel.add(_linearRadioButton, gbc);

        _steppedRadioButton = new RmaJRadioButton("Step");
        _steppedRadioButton.setMargin(RmaInsets.INSETS0000);
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS5505;
        tempPanel.add(_steppedRadioButton, gbc);

        tempPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 0;
        gbc.gridy = 7;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.insets(0, 0, 0, 0);
        add(tempPanel, gbc);

        label = new JLabel("Description:");
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.insets(5, LOW_FLOW_DESC_LEFT_INSET, 0, 0);
        tempPanel.add(label, gbc);

        _baseFlowDescription = new RmaJTextField();
        _baseFlowDescription.addFocusListener(selectionFocusAdapter);

        DescriptionPanel = new JPanel(new GridBagLayout());
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS5505;
        tempPanel.add(DescriptionPanel, gbc);

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = RmaInsets.INSETS0005;
        DescriptionPanel.add(_baseFlowDescription, gbc);
        
        descButton = new JButton();
        if (_descriptionIcon != null) {
            descButton.setIcon(_descriptionIcon);
        }
        descButton.setMargin(RmaInsets.INSETS0000);
        descButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String txt = displayDescriptionDialog(_baseFlowDescription.getText());
                if (txt != null)
                    _baseFlowDescription.setText(txt);
            }
        });
        
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = RmaInsets.INSETS0000;
        DescriptionPanel.add(descButton, gbc);        
        

        // The ButtonGroup makes Linear and Step exclusive. Step is selected before the listener is
        // attached, so this default choice does not commit anything.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_linearRadioButton);
        bg.add(_steppedRadioButton);

        _steppedRadioButton.setSelected(true);
        ItemListener il = new BaseFlowLineStyleListener();
        _linearRadioButton.addItemListener(il);
        _steppedRadioButton.addItemListener(il);

        _baseFlowTable = new BaseFlowTable();
        _baseFlowTable.addFocusListener(new FocusLostListener());
        // As with the pulse table, a finished baseflow cell edit is committed at once and volume
        // tracking rerun.
        _baseFlowTable.addCellEditorListener(new CellEditorListener() {
            public void editingCanceled(ChangeEvent e) {
            }

            public void editingStopped(ChangeEvent e) {
                _baseFlowTableModel.commitEdits();
                recomputeVolTrk();
            }
        });
        _baseFlowTableModel = new BaseFlowTableModel();
        _baseFlowTable.setModel(_baseFlowTableModel);
        _baseFlowTable.setDateCellEditor(0, "ddMMM", false);
        ((RmaCellEditor) _baseFlowTable.getColumnModel().getColumn(0).getCellEditor()).setClickCountToStart(2);
        // The description column (2) gets a description-field editor, leaving columns 0 and 1 to
        // the date and numeric editors.
        RmaJDescriptionField descField = new RmaJDescriptionField();
        RmaCellEditor cellEditor = new RmaCellEditor(descField);

        _baseFlowTable.setUnitsHeaderRenderer();
        // Column 1 is the only baseflow column with units; its header text comes from
        // BaseFlowTable.getDisplayUnitsString for the current type definition.
        _baseFlowTable.getColumnModel().getColumn(1).setHeaderRenderer(new TypeDefinitionHeaderRenderer());
        _baseFlowTable.getColumnModel().getColumn(2).setCellEditor(cellEditor);
        _baseFlowTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        _baseFlowTable.setColumnWidth(0, 60);
        _baseFlowTable.setColumnWidth(1, 50);
        _baseFlowTable.setColumnWidth(2, 130);
        _baseFlowTable.setDoubleCellEditor(1, true);

        // Only bulk edits (paste, clear, cut, row delete and the two fills) are committed here;
        // single-cell edits reach the model through editingStopped above.
        _baseFlowTable.addTableChangeListener(event -> {
            int cr = event.getChangeReason();
            if (
                cr == TableUpdateEvent.PASTE ||
                cr == TableUpdateEvent.CLEAR ||
                cr == TableUpdateEvent.CUT ||
                cr == TableUpdateEvent.DELETE_ROW ||
                cr == TableUpdateEvent.LINEAR_FILL ||
                cr == TableUpdateEvent.REPEAT_FILL)
                _baseFlowTableModel.commitEdits();
        });

        // Column 1 gets the same type-definition renderer and editor setup as pulse column 2, with
        // its own decimal format instance.
        TypeDefinitionValueCellEditor baseFlowTableDecimalEditor = new TypeDefinitionValueCellEditor(new RmaJDecimalField());
        TypeDefinitionValueCellRenderer renderer = new TypeDefinitionValueCellRenderer(2);        
        tcolumn = _baseFlowTable.getColumnModel().getColumn(1);
        renderer.setIgnoreParameterRounding(true);
        DecimalFormat baseflowDecimalFormat = createDecimalFormat();
        renderer.setDecimalFormat(baseflowDecimalFormat);
        tcolumn.setCellRenderer(renderer);
        baseFlowTableDecimalEditor.setDecimalForamt(baseflowDecimalFormat);
        tcolumn.setCellEditor(baseFlowTableDecimalEditor);

        c = ((RmaCellEditor) tcolumn.getCellEditor()).getEditorComponent();
        ((RmaJDecimalField) c).setUseDecimalFormatForParameters(true);
        ((RmaJDecimalField) c).setDecimalFormat(createDecimalFormat());

        sp = new JScrollPane(_baseFlowTable);
        gbc.gridx = 0;
        gbc.gridy = 8;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.insets(5, 32, 5, 5);        
        add(sp, gbc);

        _stateItemListener = new StateItemListener();
        _stateComboBox.addItemListener(_stateItemListener);

        // On DESELECTED, e.getItem() is the flow being left, because the combo already holds the
        // new selection, so its fields are committed to that flow unless a system switch already
        // saved it. On SELECTED the new flow fills the fields; clearing the selection with index
        // -1 fires only a deselect, so fillForm never sees null from here.
        _flowsComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    if (_switchingSystems)
                        return;
                    commitFlowData((Flow) e.getItem());
                    return;
                }
                final Flow f = (Flow) _flowsComboBox.getSelectedItem();
                fillForm(f);
            }
        });

        RmaJTitledSeparator sep = new RmaJTitledSeparator("State Legend", JLabel.LEFT);
        sep.setBackground(null);
        gbc.gridx = 0;
        gbc.gridy = 9;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.insets(5, 5, 5, 5);
        add(sep, gbc);

        // The legend model wraps the same list model as the state combo, so the legend shows
        // whatever states the current system loaded.
        TableModel model = new StateLegendTableModel(_stateListModel);
        stateLegendTable = new JTable(model) {
            public Dimension getPreferredScrollableViewportSize() {
                Dimension d = super.getPreferredScrollableViewportSize();
                // The legend viewport is three rows tall and only 50 px wide; the scroll pane
                // supplies the rest.
                d.height = 3 * getRowHeight();
                d.width = 50;
                return d;
            }

            // Rebuilds the columns from the model with a fixed preferred width of 125 px each;
            // AUTO_RESIZE_OFF below keeps those widths instead of stretching them to the viewport.
            public void createDefaultColumnsFromModel() {
                TableModel m = getModel();
                if (m != null) {
                    // Remove any current columns
                    TableColumnModel cm = getColumnModel();
                    while (cm.getColumnCount() > 0) {
                        cm.removeColumn(cm.getColumn(0));
                    }

                    // Create new columns from the data model info
                    for (int i = 0; i < m.getColumnCount(); i++) {
                        TableColumn newColumn = new TableColumn(i) {
                            public int getWidth() {
                                int width = super.getWidth();
                                return width;
                            }

                            public void setWidth(int width) {
                                super.setWidth(width);
                            }
                        };
                        newColumn.setPreferredWidth(125);
                        newColumn.setWidth(125);
                        addColumn(newColumn);
                    }
                }
            }
        };
        // Renderers are set after construction because createDefaultColumnsFromModel has just
        // produced new columns that have none.
        for (int i = 0; i < model.getColumnCount(); i++) {
            stateLegendTable.getColumnModel().getColumn(i).setCellRenderer(new StateLegendRenderer());
        }

        stateLegendTable.setTableHeader(null);
        stateLegendTable.setGridColor(Color.WHITE);
        stateLegendTable.setBackground(Color.WHITE);
        stateLegendTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        sp = new JScrollPane(stateLegendTable);
        sp.setBackground(Color.WHITE);
        sp.getViewport().setBackground(Color.WHITE);
        gbc.gridx = 0;
        gbc.gridy = 10;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = RmaInsets.insets(5, 5, 5, 5);
        // ipady is set only here, the last add, so it adds 50 px of internal height to the legend
        // scroll pane alone.
        gbc.ipady = 50;
        add(sp, gbc);

    }

    /**
     * Reacts only to the newly selected button and ignores selections made by the code itself. The
     * frame is marked modified first because commitBaseFlowData returns early unless the project
     * or frame is modified; without that step a user's line-style change would never be saved.
     */
    private class BaseFlowLineStyleListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            if (IGNORE_BASEFLOW_LINE_STYLE_EVENTS) {
                return;
            }
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                return;
            }
            PulsinatorFrame.getFrame().setModified(true);
            commitBaseFlowData(true);
        }
    }

    /**
     * On deselection the panel stops listening to the outgoing state, and both branches of the
     * _switchingSystems check then return. On selection it saves the state's name under the
     * project-keyed property, publishes it as the current state and loads it. Volume tracking is
     * recomputed only when the event source is something other than _stateComboBox.
     */
    private class StateItemListener implements ItemListener {

        public void itemStateChanged(ItemEvent e) {
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                StateReference st = (StateReference) e.getItem();
                st.removePropertyChanageListener(SystemControlPanel.this);
                if (_switchingSystems)
                    return;

                return;
            }
            StateReference st = (StateReference) _stateComboBox.getSelectedItem();
            if (st != null) {
                String selectedName = st.getStateName();
                String[] projKey = new String[1];
                projKey[0] = Project.getCurrentProject().getName();
                String key = PulsinatorProperties.PROJECT_SELECTED_STATE.format(projKey);
                PulsinatorProperties.getPulsinatorProperties().put(key, selectedName);
            }
            CurrentDisplayedSystem.setCurrentState(st);
            fillForm(st, (e.getSource() != _stateComboBox));
        }
    }

    /**
     * Adds ItemListener to State Combo Box, ahead of the panel's own state listener
     */
    public void addFlowComboBoxItemListener(ItemListener il) {
        if (il == null) {
            return;
        }
        _stateComboBox.removeItemListener(_stateItemListener);
        _stateComboBox.addItemListener(il);
        _stateComboBox.addItemListener(_stateItemListener);
    }

    /**
     * Adds Item Listener to System Combo Box
     */
    public void addSystemComboBoxItemListener(ItemListener il) {
        if (il == null) {
            return;
        }
        _systemComboBox.addItemListener(il);
    }

    /**
     * Saves the outgoing project's selections first, while _project still points at it. It then
     * moves the property-change hooks from the old system and state managers to the new ones and
     * rebuilds the form. project must be non-null because its system manager is read at once.
     */
    public void setData(Project project) {
        storeProjectProperties();
        if (_systemManager != null) {
            _systemManager.removePropertyChanageListener(this);
        }
        if (_project != null) {
            _project.getStateManager().removePropertyChanageListener(this);
        }
        _project = project;
        _systemManager = _project.getSystemManager();
        _systemManager.addPropertyChanageListener(this);
        _project.getStateManager().addPropertyChanageListener(this);
        fillForm();
    }

    /**
     * Resets the flow fields to the NEGATIVE_INFINITY sentinel in the project's unit system, or
     * English when there is no project, and clears the modified flags so the blanks are not later
     * read as user edits. The pulse table is emptied with the default flow type, and its header
     * and the range label are repainted to show default units.
     */
    private void clearFlowForm() {
        _descriptionField.setText("");
        int unitSystem = _project != null ? _project.getUnitSytem() : Parameter.ENGLISH_UNITS;
        ParamDouble undef = new ParamDouble(Double.NEGATIVE_INFINITY, Parameter.PARAMID_FLOW, unitSystem);
        _minFlowField.setValue(undef);
        _maxFlowField.setValue(undef);
        _startDateField.setText("");
        _endDateField.setText("");

        _minFlowField.setModified(false);
        _maxFlowField.setModified(false);

        _flowTableModel.setData(null, null, TypeDefinitionManager.DEFAULT_FLOW_TYPE);
        _pulseTable.getTableHeader().repaint();
        _parameterlabel.repaint();
    }

    /**
     * Empties flows before states, then clears the flow fields. Setting index -1 on the combos
     * fires deselect events, so the state listener detaches the panel from the state it leaves.
     */
    private void clearForm() {
        _baseFlowTableModel.setData(null, TypeDefinitionManager.DEFAULT_FLOW_TYPE);
        _baseFlowDescription.setText("");
        _flowTableModel.setData(null, null, TypeDefinitionManager.DEFAULT_FLOW_TYPE);
        _flowListModel.removeAllElements();
        _flowsComboBox.setSelectedIndex(-1);
        _stateListModel.removeAllElements();
        _stateComboBox.setSelectedIndex(-1);
        clearFlowForm();
    }

    /**
     * When true, fillForm(System) looks up the saved state name instead of selecting the first
     * state.
     */
    boolean SELECT_FROM_PROPERTIES = false;
    /**
     * When true, fillForm(StateReference) looks up the saved flow-component name instead of
     * selecting the first flow.
     */
    boolean SELECT_FLOW_FROM_PROPERTIES = false;
    boolean KEEP_SYSTEM_EXTENTS = true;

    /**
     * Rebuilds the whole form from _systemManager with line-style events suppressed throughout. It
     * reloads the system list and selects the system saved for this project name, or the first
     * one, or none when the list is empty. The selection fires the system listener, which cascades
     * into the state, baseflow and flow fills while the restore-from-properties flags are up.
     */
    private void fillForm() {
        this.IGNORE_BASEFLOW_LINE_STYLE_EVENTS = true;
        clearForm();
        if (_project == null) {
            return;
        }
        if (_systemManager == null) {
            return;
        }
        KEEP_SYSTEM_EXTENTS = false;
        List list = _systemManager.getSystemList();
        _systemListModel.clear();
        if (list != null) {
            _systemListModel.addAll(list);
        }

        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        if (_systemListModel.size() > 0) {
            String[] projName = new String[1];
            projName[0] = _project.getName();
            String key = PulsinatorProperties.PROJECT_SELECTED_SYSTEM.format(projName);
            String systemName = properties.getProperty(key);
            hec.rpt.model.System system = null;
            if (systemName != null && (system = _systemManager.getSystem(systemName)) != null) {
                SELECT_FROM_PROPERTIES = true;
                SELECT_FLOW_FROM_PROPERTIES = true;
                _systemComboBox.setSelectedItem(system);
            } else {
                _systemComboBox.setSelectedIndex(0);
            }
        } else {
            _systemComboBox.setSelectedIndex(-1);
        }

        KEEP_SYSTEM_EXTENTS = true;
        SELECT_FROM_PROPERTIES = false;
        this.IGNORE_BASEFLOW_LINE_STYLE_EVENTS = false;

    }

    /**
     * Returns unless the project's ACTIVE_VOLTRK property is set to something other than "NO" (the
     * default). With no volume-tracking DSS link, every state's trace percent is zeroed and the
     * project marked modified. Otherwise it reads the DSS series from the min water year minus one
     * to the max water year, at 2400 on the project's water-year start and end days, and hands the
     * series to a VolumeTrackingCallable. For example, min 2000 and max 2003 read from the start
     * day of 1999 to the end day of 2003.
     */
    public void recomputeVolTrk() {
        Project p = Project.getCurrentProject();
        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        String key = PulsinatorProperties.ACTIVE_VOLTRK.format(new String[]{p.getName()});
        String value = properties.getProperty(key, "NO");
        if ("NO".equalsIgnoreCase(value))
            return;

        hec.rpt.model.System s = getSelectedSystem();
        // A selected system is required here; the link decides between clearing the percentages
        // and running the full computation.
        DSSLink dssLink = s.getVolTrkDss();
        if (dssLink == null) {
            List stateRefs = s.getStates();
            for (int i = 0; i < stateRefs.size(); i++) {
                StateReference sr = (StateReference) stateRefs.get(i);
                sr.setTraceVolumePercent(0d);
            }
            repaint();
            _project.setModified(true);
            return;
        } else {
            HecTimeSeries ts = new HecTimeSeries();
            ts.setDSSFileName(dssLink.getDssFile());
            ts.setPathname(dssLink.getDssPath());
            int yearStart = _project.getStateManager().getMinWaterYear() - 1; // create an extra year to cover rolloff
            int yearEnd = _project.getStateManager().getMaxWaterYear();
            HecTime timeS = new HecTime(_project.getWaterYearStartString() + Integer.toString(yearStart), "2400");
            HecTime timeE = new HecTime(_project.getWaterYearEndString() + Integer.toString(yearEnd), "2400");
            // If the start instant still falls after the end, the start is moved back one more
            // year, to yearStart - 1, so the read window runs forward.
            if (timeS.greaterThan(timeE))
                timeS = PulsinatorConstants.setYear(timeS, yearStart - 1);
            ts.setStartTime(timeS);
            ts.setEndTime(timeE);
            TimeSeriesContainer tsc = new TimeSeriesContainer();
            int status = ts.read(tsc, false);
            // The series is closed before the status check, so the DSS file is released on both
            // the success and the failure path.
            ts.close();
            // A non-zero read status only prints the code and returns, leaving the states' trace
            // percentages as they were.
            if (status != 0) {
                System.out.println("DSS Read Status = " + status);
                return;
            }
            try {
                // shutdown stops the old pool from taking new work but does not interrupt a task
                // it is already running.
                if (_volTrkES != null) {
                    _volTrkES.shutdown();
                }
                _volTrkES = Executors.newFixedThreadPool(1, new RptThreadFactory("SystemControlPanel-VolumeTrack"));
                // The frame stays busy until the callback clears it; the callback also repaints
                // and marks the project modified.
                PulsinatorFrame.getFrame().setBusy(true);
                VolumeTrackingCallable vtc = new VolumeTrackingCallable(s, timeS, timeE, tsc);
                vtc.setCallback(() -> {
                    repaint();
                    _project.setModified(true);
                    PulsinatorFrame.getFrame().setBusy(false);
                });
                _volTrkES.submit(vtc);
                
            } catch (Exception e) {
                // Exceptions from setting up or submitting the task are shown to the user and
                // logged; in that case the busy flag set above is not cleared here.
                RMAIO.postError(SwingUtilities.windowForComponent(this), e.getMessage());
                Logger.getLogger(SystemControlPanel.class.getName()).log(Level.WARNING, "Exception computing Volume Tracking", e);
            }
        }
    }

    /**
     * Re-applies the selected system's type after it changes. The type definition is found by
     * case-insensitive name, taking the first match; if none matches, the label, tables and models
     * keep their previous definition while the component label still shows the new name. The
     * current flow's range is then re-shown in the project unit system with modified flags
     * cleared, and the display unit system is re-applied from the "DisplayUnits" property, which
     * defaults to English.
     */
    public void systemTypeChanged() {
        if (getSelectedSystem() == null)
            return;
        String typeName = getSelectedSystem().getTypeName();
        _componentLabel.setText(MessageFormat.format(COMPONENT_LABEL_FORMAT, (typeName != null) ? typeName : ""));
        List<TypeDefinition> find = _project.getTypeDefinitionManager()
                .find(td1 -> td1.getName().equalsIgnoreCase(typeName));
        if (!find.isEmpty()) {
            TypeDefinition td = find.get(0);
            _parameterlabel.setTypeDefinition(td);
            _baseFlowTable.setTypeDefinition(td);
            _baseFlowTableModel.setTypeDefinition(td);
            _pulseTable.setTypeDefinition(td);
            _flowTableModel.setTypeDefinition(td);

        }
        _baseFlowTable.getTableHeader().repaint();
        _pulseTable.getTableHeader().repaint();
        _pulseTable.repaint();
        _baseFlowTable.repaint();
        stateLegendTable.repaint();
        
        if (_currentFlow != null) {
            double maxFlow = _currentFlow.getMaximumFlow();
            double minFlow = _currentFlow.getMinimumFlow();
            int unitSystem = _project.getUnitSytem();
            ParamDouble pd = new ParamDouble(maxFlow, Parameter.PARAMID_FLOW, unitSystem);
            _maxFlowField.setValue(pd);
            pd = new ParamDouble(minFlow, Parameter.PARAMID_FLOW, unitSystem);
            _minFlowField.setValue(pd);

            _minFlowField.setModified(false);
            _maxFlowField.setModified(false);
            
            PulsinatorProperties uproperties = PulsinatorProperties.getPulsinatorProperties();
            int displayUnitSystem = Integer.parseInt(uproperties.getProperty("DisplayUnits", Integer.toString(Parameter.ENGLISH_UNITS)));
            PulsinatorFrame.FRAME.setDisplayUnitSystem(displayUnitSystem);
        }
    }

    /**
     * Clears everything, pushes the system's type definition onto the range label and both tables'
     * header units, then loads the system's states. It selects the first state, or the saved one
     * when SELECT_FROM_PROPERTIES is up and that name still resolves. That selection fires
     * StateItemListener, which loads the baseflow and flows.
     */
    private void fillForm(hec.rpt.model.System sys) {
        clearForm();
        if (sys == null) {
            return;
        }

        String typeName = sys.getTypeName();
        List<TypeDefinition> find = _project.getTypeDefinitionManager()
                .find(td1 -> td1.getName().equalsIgnoreCase(typeName));
        if (!find.isEmpty()) {
            TypeDefinition td = find.get(0);
            _parameterlabel.setTypeDefinition(td);
            _baseFlowTable.setTypeDefinition(td);
            _pulseTable.setTypeDefinition(td);
        }
        _componentLabel.setText(MessageFormat.format(COMPONENT_LABEL_FORMAT, (typeName != null) ? typeName : ""));
        _baseFlowTable.getTableHeader().repaint();
        _pulseTable.getTableHeader().repaint();

        List<StateReference> stateRefs = sys.getStates();
        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        if (stateRefs != null && !stateRefs.isEmpty()) {
            _stateListModel.setAll(stateRefs);
            if (!SELECT_FROM_PROPERTIES) {
                _stateComboBox.setSelectedIndex(0);
            } else {
                String[] projName = new String[1];
                projName[0] = _project.getName();
                String key = PulsinatorProperties.PROJECT_SELECTED_STATE.format(projName);
                String stateName = properties.getProperty(key);
                StateReference stateRef = null;
                if (stateName != null && (stateRef = sys.getStateReference(stateName)) != null) {
                    _stateComboBox.setSelectedItem(stateRef);
                } else {
                    _stateComboBox.setSelectedIndex(0);
                }
            }
        } else {
            _stateListModel.clear();
            _stateComboBox.setSelectedIndex(-1);
        }

    }

    /**
     * The flow whose values the fields currently show; it is the only flow carrying
     * _descriptionListener.
     */
    Flow _currentFlow = null;

    /**
     * Mirrors "DescriptionChanged" notices (name matched case-insensitively) from the displayed
     * flow into the description field, showing "" for a null new value.
     */
    private class DescriptionChangeListener implements PropertyChangeListener {

        public DescriptionChangeListener() {
        }

        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName().equalsIgnoreCase("DescriptionChanged")) {
                Object newValue = e.getNewValue();
                String value = newValue != null ? newValue.toString() : "";
                _descriptionField.setText(value);
                _descriptionField.repaint();
            }
        }
    }
    DescriptionChangeListener _descriptionListener = new DescriptionChangeListener();

    /**
     * Moves the description listener from the previous flow to f, so only the displayed flow
     * pushes description updates. The range values are shown in the project's unit system and
     * marked unmodified, so loading them does not count as an edit. Null dates show as empty text.
     * f must be non-null.
     */
    private void fillForm(Flow f) {
        if (_currentFlow != null) {
            _currentFlow.removePropertyChanageListener(_descriptionListener);
        }
        _currentFlow = f;
        _descriptionField.setText(f.getDescription());
        String sTime = f.getStartTime();
        String eTime = f.getEndTime();
        double maxFlow = f.getMaximumFlow();
        double minFlow = f.getMinimumFlow();
        int unitSystem = _project.getUnitSytem();
        ParamDouble pd = new ParamDouble(maxFlow, Parameter.PARAMID_FLOW, unitSystem);
        _maxFlowField.setValue(pd);
        pd = new ParamDouble(minFlow, Parameter.PARAMID_FLOW, unitSystem);
        _minFlowField.setValue(pd);

        _minFlowField.setModified(false);
        _maxFlowField.setModified(false);
        _startDateField.setText(sTime != null ? sTime : "");
        _endDateField.setText(eTime != null ? eTime : "");
        _descriptionField.setText(f.getDescription());

        // The pulse model gets the project, flow and current type definition, and the table is
        // then flagged unmodified for the freshly loaded rows.
        _flowTableModel.setData(_project, f, getSelectedTypeDefinition());
        _pulseTable.setModified(false);
        _pulseTable.getTableHeader().repaint();
        PulsinatorFrame.getFrame().updateUnitSystem(this);
        if (_currentFlow != null) {
            _currentFlow.addPropertyChanageListener(_descriptionListener);
        }
        repaint();
       

    }

    /**
     * Subscribes the panel to st's changes; the deselect branch of StateItemListener unsubscribes
     * it. Pending baseflow edits are committed before the table model is pointed at st, because
     * the model and widgets still hold the previous state's baseflow; reversing the order would
     * drop those edits. The line style is set with events suppressed, then the flow list is loaded
     * and the first or saved flow selected.
     */
    private void fillForm(StateReference st, boolean bRecompute) {
        if (st == null) {
            return;
        }

        st.addPropertyChanageListener(this);
        commitBaseFlowData(bRecompute);
        _baseFlowTableModel.setData(st, getSelectedTypeDefinition());
        _baseFlowTable.setModified(false);
        _baseFlowTable.getTableHeader().repaint();

        final Baseflow bf = st.getBaseFlow();
        if (bf != null) {
            IGNORE_BASEFLOW_LINE_STYLE_EVENTS = true;
            if (bf.isLinear()) {
                _linearRadioButton.setSelected(true);
            } else {
                _steppedRadioButton.setSelected(true);
            }
            IGNORE_BASEFLOW_LINE_STYLE_EVENTS = false;
            _baseFlowDescription.setText(bf.getDescription());
        }

        // getFlowList must not return null, since isEmpty is called on it below.
        List<Flow> flowList = st.getFlowList();

        _flowListModel.setAll(flowList);

        if (!flowList.isEmpty()) {
            if (!SELECT_FLOW_FROM_PROPERTIES) {
                _flowsComboBox.setSelectedIndex(0);
            } else {
                PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
                String[] projName = new String[1];
                projName[0] = _project.getName();
                String key = PulsinatorProperties.PROJECT_SELECTED_FLOWCOMP.format(projName);
                String flowName = properties.getProperty(key);
                Flow flow = null;
                if (flowName != null && (flow = st.getFlow(flowName)) != null) {
                    _flowsComboBox.setSelectedItem(flow);
                } else {
                    _flowsComboBox.setSelectedIndex(0);
                }
            }
        } else {
            _flowsComboBox.setSelectedIndex(-1);
            // With no flows, the fields are blanked explicitly, because index -1 only fires a
            // deselect and never reaches fillForm(Flow).
            clearFlowForm();
        }
    }

    /**
     * Resolves the selected reference to its State; returns null when nothing is selected.
     */
    public State getSelectedState() {
        final StateReference stateRef = (StateReference) _stateComboBox.getSelectedItem();
        if (stateRef == null) {
            return null;
        }
        return stateRef.getState();
    }

    /**
     * Selects the first state whose name matches case-insensitively, which fires
     * StateItemListener; an unknown name changes nothing.
     */
    public void setSelectedState(String stateName) {
        final ListModel stateModel = _stateComboBox.getModel();
        for (int i = 0; i < stateModel.getSize(); ++i) {
            StateReference sr = (StateReference) stateModel.getElementAt(i);
            if (sr != null && sr.getStateName().equalsIgnoreCase(stateName)) {
                _stateComboBox.setSelectedItem(sr);
                return;
            }
        }
    }

    public hec.rpt.model.System getSelectedSystem() {
        return (hec.rpt.model.System) _systemComboBox.getSelectedItem();
    }

    /**
     * Looks up the selected system's type by exact, case-sensitive name and falls back to
     * DEFAULT_FLOW_TYPE when there is no match or no system. _project must be set.
     */
    private TypeDefinition getSelectedTypeDefinition() {
        hec.rpt.model.System system = getSelectedSystem();
        final String name = (system != null) ? system.getTypeName() : "";
        List<TypeDefinition> find = _project.getTypeDefinitionManager().find(td -> td.getName().equals(name));
        return find.isEmpty() ? TypeDefinitionManager.DEFAULT_FLOW_TYPE : find.get(0);
    }

    /**
     * Reads from the list model, which is the flow combo's model, so it returns the combo's
     * selection.
     */
    public Flow getSelectedFlow() {
        return (Flow) _flowListModel.getSelectedItem();
    }

    /**
     * Selects the first flow whose name matches case-insensitively, which fires the flow combo
     * listener; an unknown name changes nothing.
     */
    public void setSelectedFlow(String flowName) {
        for (int i = 0; i < _flowListModel.getSize(); ++i) {
            final Flow flow = (Flow) _flowListModel.getElementAt(i);
            if (flow != null && flow.getName().equalsIgnoreCase(flowName)) {
                _flowsComboBox.setSelectedItem(flow);
                return;
            }
        }
    }

    /**
     * This method listens for StateEditorDialog to notify the
     * components SystemControlPanel is registered for that the
     * StateEditorDialog has been saved/applied. It then updates
     * the state combo box with any changes to the states.
     * 
     */
    public void actionPerformed(ActionEvent e) {
        final String cmd = e.getActionCommand();
        if (e.getSource() instanceof StateEditorDialog) {
            if ("DIALOG_SAVED".equalsIgnoreCase(cmd)) {
                final hec.rpt.model.System system = getSelectedSystem();
                if (system == null) {
                    return;
                }
                final List states = system.getStates();
                final StateReference st = (StateReference) _stateComboBox.getSelectedItem();
                _stateListModel.setAll(states);
                // The previously selected state is kept if it survives the refresh; otherwise the
                // first state is selected, or none when the system now has no states.
                if (st != null && _stateListModel.contains(st)) {
                    _stateComboBox.setSelectedItem(st);
                } else {
                    if (!states.isEmpty()) {
                        _stateComboBox.setSelectedIndex(0);
                    } else {
                        _stateComboBox.setSelectedIndex(-1);
                    }
                }
            }
        }
    }

    /**
     * This method listens for system/flow/baseflow change notices
     * and updates the system/flow combo boxes and the baseflow table.
     *
     */
    public void propertyChange(PropertyChangeEvent evt) {
        final Object newValue = evt.getNewValue();
        if (evt.getPropertyName().equals("NewSystem")) {
            //newValue contains the system
            if (newValue == null) {
                return;
            }
            // A new system is appended and selected; the selection commits the previous system and
            // fills the form from the new one.
            _systemListModel.addElement(newValue);
            _systemComboBox.setSelectedItem(newValue);
        } else if (evt.getPropertyName().equals("DeletedSystem")) {
            // The deleted system is dropped from the list. If it was not the one displayed, the
            // current selection stands. Otherwise selection moves to the first remaining system
            // with SYSTEM_DELETED_DONT_SAVE raised, or the form is cleared when none remain.
            Object oldValue = evt.getOldValue();
            if (oldValue == null || !(oldValue instanceof hec.rpt.model.System)) {
                return;
            }
            hec.rpt.model.System system = (hec.rpt.model.System) oldValue;
            final Object currentSelectedItem = _systemComboBox.getSelectedItem();
            _systemListModel.removeElement(system);
            if (currentSelectedItem != null && !currentSelectedItem.equals(system)) {
                return;
            }
            SYSTEM_DELETED_DONT_SAVE = true;
            int selectedIndex = _systemListModel.size() > 0 ? 0 : -1;
            _systemComboBox.setSelectedIndex(selectedIndex);
            if (selectedIndex < 0) {
                clearForm();
            }
            SYSTEM_DELETED_DONT_SAVE = false;
        } else if (evt.getPropertyName().equals("SystemsReordered")) {
            // The new ordering replaces the list contents, and the previous selection is put back
            // on the model.
            Collection c = (Collection) evt.getNewValue();
            Object selectedItem = _systemListModel.getSelectedItem();
            _systemListModel.setAll(c);
            _systemListModel.setSelectedItem(selectedItem);
            
        } else if (evt.getPropertyName().equals("FlowAdded")) {
            //newValue contains the flow
            if (newValue == null) {
                return;
            }
            // A new flow is appended and selected, which commits the flow being left and shows the
            // new one.
            _flowListModel.addElement(newValue);
            _flowsComboBox.setSelectedItem(newValue);
        } else if (evt.getPropertyName().equals("FlowDeleted")) {
            Object obj = evt.getOldValue();
            if (obj == null) {
                return;
            }
            // After a flow is deleted, the first remaining flow is selected rather than the
            // neighbour of the removed one; with none left the flow fields are blanked.
            _flowListModel.removeElement(obj);
            int selectedItem = _flowListModel.size() > 0 ? 0 : -1;
            _flowsComboBox.setSelectedIndex(selectedItem);
            if (selectedItem < 0) {
                clearFlowForm();
            }
        } else if (evt.getPropertyName().equals("BaseflowChanged")) {
            if (IGNORE_BASE_FLOW_UPDATES) {
                return;
            }
            // The event source is the StateReference whose baseflow changed. The table, line style
            // and description are reloaded from it, with radio events suppressed, and the table is
            // marked unmodified. The notice is ignored while the panel is committing its own
            // baseflow edits.
            _baseFlowTableModel.setData((StateReference) evt.getSource(), getSelectedTypeDefinition());
            IGNORE_BASEFLOW_LINE_STYLE_EVENTS = true;
            StateReference sr = (StateReference) evt.getSource();
            Baseflow bf = sr.getBaseFlow();
            if (bf.isLinear())
                _linearRadioButton.setSelected(true);
            else
                _steppedRadioButton.setSelected(true);
            IGNORE_BASEFLOW_LINE_STYLE_EVENTS = false;
            _baseFlowDescription.setText(bf.getDescription());
            _baseFlowTable.setModified(false);
        }

    }

    public RmaJTable getBaseFlowTable() {
        return _baseFlowTable;
    }

    /**
     * Commits the fields into whichever flow the combo currently selects.
     */
    private void commitFlowData() {
        commitFlowData((Flow) _flowsComboBox.getSelectedItem());
    }

    /**
     * Writes nothing unless the project or the frame is modified, so browsing alone never changes
     * a flow. Each day-month entry is checked by appending year "2001" and time "0001". If that
     * parses, the first five characters of the formatted date are stored and shown; otherwise the
     * field reverts to the flow's stored value. Last, any open pulse cell edit is stopped and the
     * pulse model commits its rows.
     */
    private void commitFlowData(Flow f) {
        if ((!_project.isModified() && !PulsinatorFrame.getFrame().isModified())) {
            return;
        }
        if (f == null) {
            return;
        }
        f.setDescription(_descriptionField.getText());
        double maxValue = _maxFlowField.getValue();
        double minValue = _minFlowField.getValue();

        f.setMaximumFlow(maxValue);
        f.setMinimumFlow(minValue);

        _minFlowField.setModified(false);
        _maxFlowField.setModified(false);

        String text = _startDateField.getText();
        HecTime time = new HecTime();
        time.set(text + "2001", "0001"); // make sure the startday is valid
        if (time.isDefined()) {
            text = time.dateAndTime(4).substring(0, 5);
            f.setStartTime(text);
        } else
            text = f.getStartTime(); // back to previous
        _startDateField.setText(text);
        text = _endDateField.getText();
        time = new HecTime();
        time.set(text + "2001", "0001"); // make sure the endday is valid
        if (time.isDefined()) {
            text = time.dateAndTime(4).substring(0, 5);
            f.setEndTime(text);
        } else
            text = f.getEndTime(); // back to previous
        _endDateField.setText(text);

        _pulseTable.commitEdit(true);
        _flowTableModel.commitEdits();
    }

    /**
     * Returns early under the same modified check as commitFlowData. The line style and
     * description go into the model's current baseflow, any open cell edit is stopped and the
     * model commits, all with BaseflowChanged notices ignored. Volume tracking then reruns if
     * bRecompute is set.
     */
    private void commitBaseFlowData(boolean bRecompute) {
        if ((!_project.isModified() && !PulsinatorFrame.getFrame().isModified())) {
            return;
        }
        IGNORE_BASE_FLOW_UPDATES = true;
        Baseflow bf = _baseFlowTableModel.getBaseflow();
        if (bf != null) {
            if (_linearRadioButton.isSelected())
                bf.setLinear();
            else
                bf.setStepped();
            bf.setDescription(_baseFlowDescription.getText());
        }
        _baseFlowTable.commitEdit(true); // commit the edit
        _baseFlowTableModel.commitEdits();
        IGNORE_BASE_FLOW_UPDATES = false;
        if (bRecompute)
            recomputeVolTrk();
    }

    /**
     * Baseflow is committed first, and that call reruns volume tracking; the flow fields follow.
     */
    public void commitData() {
        commitBaseFlowData(true);
        commitFlowData();
    }

    /**
     * Saves three baseflow and four pulse column widths under fixed keys, relying on those tables
     * having at least that many columns, then saves the project's current selections.
     */
    public void storeProperties() {
        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        int[] colWidths = _baseFlowTable.getColumnWidths();
        properties.put("MainWindow.baseflow.date.width", RMAIO.toString(colWidths[0]));
        properties.put("MainWindow.baseflow.flow.width", RMAIO.toString(colWidths[1]));
        properties.put("MainWindow.baseflow.desc.width", RMAIO.toString(colWidths[2]));
        colWidths = _pulseTable.getColumnWidths();
        properties.put("MainWindow.pulseflow.date.width", RMAIO.toString(colWidths[0]));
        properties.put("MainWindow.pulseflow.duration.width", RMAIO.toString(colWidths[1]));
        properties.put("MainWindow.pulseflow.peak.width", RMAIO.toString(colWidths[2]));
        properties.put("MainWindow.pulseflow.dop.width", RMAIO.toString(colWidths[3]));
        storeProjectProperties();
    }

    /**
     * Keys each selection by the project name through the property-key formats. Only non-null
     * selections are written, so a missing selection leaves the previously saved name in place.
     */
    private void storeProjectProperties() {
        if (_project == null) {
            return;
        }
        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
        final String[] projName = new String[1];
        projName[0] = _project.getName();

        hec.rpt.model.System sys = getSelectedSystem();
        State state = getSelectedState();
        Flow flow = getSelectedFlow();

        if (sys != null) {
            String selectedName = sys.getName();
            String key = PulsinatorProperties.PROJECT_SELECTED_SYSTEM.format(projName);
            properties.put(key, selectedName);
        }
        if (state != null) {
            String selectedName = state.getName();
            String key = PulsinatorProperties.PROJECT_SELECTED_STATE.format(projName);
            properties.put(key, selectedName);
        }
        if (flow != null) {
            String selectedName = flow.getName();
            String key = PulsinatorProperties.PROJECT_SELECTED_FLOWCOMP.format(projName);
            properties.put(key, selectedName);
        }
    }

    private void jbInit() throws Exception {
    }

    /**
     * Shared by the text fields; selects all text on focus gain so new typing replaces the old
     * value.
     */
    private class SelectionFocusListener extends FocusAdapter {

        SelectionFocusListener() {
            super();
        }

        public void focusGained(FocusEvent e) {
            Object obj = e.getSource();
            if (obj instanceof JTextComponent) {
                ((JTextComponent) obj).selectAll();
            }
        }
    }

    /**
     * Restores the widths saved by storeProperties. A missing or unparsable value becomes -1 and
     * is skipped, while 0 and above are applied, so a stored 0 collapses its column.
     */
    public void restoreProperties() {
        PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();

        String value = properties.getProperty("MainWindow.baseflow.date.width");
        int colWidth = RMAIO.parseInt(value, -1);
        if (colWidth >= 0) {
            _baseFlowTable.setColumnWidth(0, colWidth);
        }
        value = properties.getProperty("MainWindow.baseflow.flow.width");
        colWidth = RMAIO.parseInt(value, -1);
        if (colWidth >= 0) {
            _baseFlowTable.setColumnWidth(1, colWidth);
        }
        value = properties.getProperty("MainWindow.baseflow.desc.width");
        colWidth = RMAIO.parseInt(value, -1);
        if (colWidth >= 0) {
            _baseFlowTable.setColumnWidth(2, colWidth);
        }

        value = properties.getProperty("MainWindow.pulseflow.date.width");
        colWidth = RMAIO.parseInt(value, -1);
        if (colWidth >= 0) {
            _pulseTable.setColumnWidth(0, colWidth);
        }
        value = properties.getProperty("MainWindow.pulseflow.duration.width");
        colWidth = RMAIO.parseInt(value, -1);
        if (colWidth >= 0) {
            _pulseTable.setColumnWidth(1, colWidth);
        }
        value = properties.getProperty("MainWindow.pulseflow.peak.width");
        colWidth = RMAIO.parseInt(value, -1);
        if (colWidth >= 0) {
            _pulseTable.setColumnWidth(2, colWidth);
        }
        value = properties.getProperty("MainWindow.pulseflow.dop.width");
        colWidth = RMAIO.parseInt(value, -1);
        if (colWidth >= 0) {
            _pulseTable.setColumnWidth(3, colWidth);
        }

    }
    /**
     * Created lazily on first use and reused for both description buttons.
     */
    TextEditDlg _chooserDialog;

    /**
     * The dialog is created with this panel's window as owner, cast to Dialog when that window is
     * not a Frame. A cancel returns null. An accepted text marks the frame modified, so the next
     * commitFlowData or commitBaseFlowData does not skip writing it.
     */
    private String displayDescriptionDialog(String initText) {
        if (_chooserDialog == null) {
            Component c = SwingUtilities.windowForComponent(this);
            if (c instanceof Frame)
                _chooserDialog = new TextEditDlg((Frame) c, true);
            else
                _chooserDialog = new TextEditDlg((Dialog) c,true);
        }
        _chooserDialog.setTitle("Enter Description");
        _chooserDialog.setText(initText);
        _chooserDialog.setVisible(true);
        if (_chooserDialog.isCanceled())
            return null;
        PulsinatorFrame.getFrame().setModified(true);
        return _chooserDialog.getText();
    }

    /**
     * Baseflow table with a 250 px viewport width whose column 1 header shows the units of the
     * current type definition.
     */
    private class BaseFlowTable extends RmaJTable {

        public Dimension getPreferredScrollableViewportSize() {
            Dimension d = super.getPreferredScrollableViewportSize();
            d.width = 250;
            return d;
        }
        /**
         * Type definition whose English or metric units label column 1; replaced on system change.
         */
        TypeDefinition td = TypeDefinitionManager.DEFAULT_FLOW_TYPE;

        public void setTypeDefinition(TypeDefinition typeDef) {
            td = typeDef;
        }

        /**
         * Returns units only for column 1, English units when system is ENGLISH_UNITS and metric
         * otherwise; every other column gets "".
         */
        public String getDisplayUnitsString(int system, int column) {
            String units = "";
            if (column == 1)
                units = system == Parameter.ENGLISH_UNITS ? td.getEnglishUnits() : td.getMetricUnits();
            return units;
        }
    }

    /**
     * Pulse table whose units header applies to column 2 only.
     */
    private class PulseFlowTable extends RmaJTable {

        TypeDefinition td = TypeDefinitionManager.DEFAULT_FLOW_TYPE;

        public void setTypeDefinition(TypeDefinition typeDef) {
            td = typeDef;
        }

        public String getDisplayUnitsString(int system, int column) {
            String units = "";
            if (column == 2)
                units = system == Parameter.ENGLISH_UNITS ? td.getEnglishUnits() : td.getMetricUnits();
            return units;
        }

        /**
         * The superclass handles the key first. Only an Enter release that is still unconsumed is
         * consumed here, so no later handler acts on it; other keys pass through untouched.
         */
        protected void processComponentKeyEvent(KeyEvent e) {
            super.processComponentKeyEvent(e);
            if (e.isConsumed()) {
                return;
            }
            // swallow the Enter key release
            if (e.getKeyCode() == KeyEvent.VK_ENTER
                    && e.getID() == KeyEvent.KEY_RELEASED) {
                e.consume();
                return;
            }
        }
    }

    /**
     * Decimal field that converts between the display unit system and the stored value's unit
     * system using the selected type definition's JEXL expressions, not fixed factors.
     */
    private class RptDecimalField extends RmaJDecimalField {

        /**
         * Returns the stored value as-is when unedited. Otherwise it parses the text into a new
         * ParamDouble carrying the stored value's unit system and parameter id. If the display
         * units differ, the text is converted with the expression for the stored value's units.
         * For example, with a metric display and English storage, "Metric" is bound to the text
         * and the metric-to-English expression is evaluated. A result that cannot be parsed as a
         * number becomes NEGATIVE_INFINITY, the undefined sentinel.
         */
        public ParamDouble getParamValue() {
            if (_paramValue == null) {
                return null;
            }
            if (!isModified()) {
                return _paramValue;
            }
            ParamDouble pd2 = null;
            final ParamDouble pd = new ParamDouble();
            pd.setValue(getText());
            pd.setUnitSystem(_paramValue.getUnitSystem());
            pd.setParameterId(_paramValue.getParameterId());
            if (_paramValue.getUnitSystem() != _displayUnitsSystem) {
                // The value in the field has to be converted to the unit system of the stored value
                int convertToUnitSystem = _paramValue.getUnitSystem();
                JexlContext jc = new MapContext();
                TypeDefinition selectedTypeDefinition = getSelectedTypeDefinition();
                JexlExpression e;
                if (convertToUnitSystem == Parameter.ENGLISH_UNITS) { // convert from metric to english
                    e = jexl.createExpression(selectedTypeDefinition.getMetricToEnglishConversion());
                    jc.set("Metric", getText());
                } else {
                    e = jexl.createExpression(selectedTypeDefinition.getEnglishToMetricConversion());
                    jc.set("English", getText());
                }
                double convertedValue = RMAIO.parseDouble(e.evaluate(jc), Double.NEGATIVE_INFINITY);
                pd.setValue(convertedValue);
            }
            return pd;
        }
        /**
         * One JEXL engine per field, created with the field and reused for every conversion.
         */
        JexlEngine jexl = new JexlBuilder().create();

        /**
         * The reverse of getParamValue: when fromUs and toUS differ, the value is bound to
         * "English" or "Metric" according to fromUs and run through the matching conversion
         * expression. The text then goes through _flowFieldFormat when decimal formatting is
         * enabled, or through RMAIO.toString otherwise.
         */
        public void convertAndDisplayParamValue(ParamDouble pd, int fromUs, int toUS) {
            double convertedValue = pd.getValue();
            if (fromUs != toUS) {
                // The value has to be converted to the display unit system
                JexlContext jc = new MapContext();
                TypeDefinition selectedTypeDefinition = getSelectedTypeDefinition();
                JexlExpression e;
                if (fromUs == Parameter.ENGLISH_UNITS) { // convert from english to metric
                    e = jexl.createExpression(selectedTypeDefinition.getEnglishToMetricConversion());
                    jc.set("English", convertedValue);
                } else {
                    e = jexl.createExpression(selectedTypeDefinition.getMetricToEnglishConversion());
                    jc.set("Metric", convertedValue);
                }
                convertedValue = RMAIO.parseDouble(e.evaluate(jc), Double.NEGATIVE_INFINITY);
            }
            if (useDecimalFormatForParameters()) {
                setText(_flowFieldFormat.format(convertedValue));
            } else {
                setText(RMAIO.toString(convertedValue));
            }
        }
    }
}
