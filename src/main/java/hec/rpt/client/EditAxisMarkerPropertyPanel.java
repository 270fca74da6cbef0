/*
 * Builds a Swing editor for one axis marker: an enable checkbox beside a tabbed pane whose Style
 * tab holds a state selector, a day-month range for the X axis, a numeric range for the Y axis and
 * line settings, and whose Label tab holds label settings. Callers first bind a marker data source
 * with setData, which fills the state combo and can put an all-states placeholder first, then show
 * a marker with fillPanel and write it back with savePanel. savePanel removes the edited marker
 * from every container of the source, then adds fresh copies to the chosen container, or to all
 * containers when the placeholder is chosen. The Y fields use a nested decimal field that converts
 * between unit systems with JEXL formulas taken from the selected state's type definition.
 */
package hec.rpt.client;

import hec.data.ParamDouble;
import hec.data.Parameter;
import hec.data.Units;
import hec.gfx2d.G2dMarkerProperties;
import hec.heclib.util.HecTime;
import hec.rpt.model.AxisMarkers;
import hec.rpt.model.IMarkerDataContainer;
import hec.rpt.model.IMarkerDataContainerSource;
import hec.rpt.model.Project;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlContext;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlExpression;
import org.apache.commons.jexl3.MapContext;

import rma.swing.RmaInsets;
import rma.swing.RmaJCheckBox;
import rma.swing.RmaJComboBox;
import rma.swing.RmaJDateField;
import rma.swing.RmaJDecimalField;
import rma.swing.list.RmaListModel;
import rma.util.RMAConst;
import rma.util.RMAIO;

public class EditAxisMarkerPropertyPanel extends JPanel
{

    /**
     * The pattern "#.###" allows at most three fraction digits; fillPanel uses that count as the
     * ParamDouble precision, and the nested field uses this format to render converted values.
     */
    private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.###"); 
    /**
     * Marks the combo entry that stands for every state at once; savePanel tests for it with
     * instanceof, and getSelectedTypeDefinition asks it for the type whose conversion formulas the
     * Y fields use.
     */
    public interface AllStates
    {
        public TypeDefinition getTypeDefinition();
    }
   
    /**
     * Default placeholder: its toString is the text the combo shows, and it reports the default
     * flow type so unit conversion still has formulas when no single state is chosen.
     */
    public static class SimpleAllStates implements AllStates
    {
        @Override
        public TypeDefinition getTypeDefinition(){return TypeDefinitionManager.DEFAULT_FLOW_TYPE;}
       @Override
        public String toString() { return "All States"; }
    }
    
    /**
     * Static and mutable: setData replaces it whenever a non-null allStates is passed, so the
     * change is seen by every instance of this panel.
     */
    public static AllStates ALL_STATES = new SimpleAllStates();
    
    JTabbedPane _tabbedPane = new JTabbedPane();
    RmaJCheckBox _enabledCheckbox = new RmaJCheckBox("");
    /**
     * Written by savePanel with the container chosen at save time, or with ALL_STATES when the
     * selection was not a container.
     */
    Object _previousStateObject = null;
    //These are used to put up the system name box.
    MessageFormat _systemLabelFormat = new MessageFormat("System = {0}");
    JLabel _systemLabel;
    RmaJComboBox _stateComboBox;
    
    RmaJDateField _startTimeField;
    RmaJDateField _endTimeField;
    RmaJDecimalField _startLocationField;
    RmaJDecimalField _endLocationField;
    RptLineMarkerPropertiesPanel _lineProperiesPanel;
    RptLineLabelPropertiesPanel _labelPropertiesPanel;
    JLabel _stateLabel;
    /**
     * Set by setData; while it is null, fillPanel only clears the inputs and savePanel does
     * nothing and returns true.
     */
    IMarkerDataContainerSource _markerDataContainerSource = null;
    /**
     * The selected container, or null when the all-states entry or nothing is selected.
     */
    IMarkerDataContainer _markerDataContainer = null; 
    /**
     * The marker being edited; getCurrentAxisMarkers creates a default one when fillPanel was
     * given none.
     */
    AxisMarkers _axisMarkers = null;
    
    public EditAxisMarkerPropertyPanel()
    {
        buildControls();
    }
    
    public JComponent getSelectableComponent()
    {
        return _tabbedPane;
    }
    
    /**
     * The system label is built once, during construction, from the format current at that time,
     * so a format set here only shows after the next setData call.
     */
    public void setSystemLabelFormat(MessageFormat messageFormat)
    {
        _systemLabelFormat = messageFormat;
    }
        
    /**
     * The checkbox sits in column 0 with no weight, and the tabbed pane takes all extra space in
     * column 1. Both tab builders run here, so every field exists before any public method can be
     * called.
     */
    private void buildControls()
    {
    	this.setLayout(new GridBagLayout());
    	
    	GridBagConstraints gbc = new GridBagConstraints();
    	
    	_enabledCheckbox.setMargin(RmaInsets.INSETS0000);
    	_enabledCheckbox.setModifiable(true);
    	gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 0.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.NONE; gbc.insets = RmaInsets.INSETS5550;
    	this.add(_enabledCheckbox, gbc);
    	
    	gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 1.0; gbc.weighty = 1.0; gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.BOTH; gbc.insets = RmaInsets.INSETS0555;
    	this.add(_tabbedPane, gbc);
    	
        _tabbedPane.addTab("Style", createStyleTab());
        _tabbedPane.addTab("Label", createLabelTab());

    }    
     
    /**
     * Row 0 is a header spanning both columns, row 1 a separator, and row 2 the range fields on
     * the left with the line settings on the right. One GridBagConstraints is reused for all three
     * nested panels, so each add sets every constraint again instead of relying on earlier values.
     */
    private JComponent createStyleTab()
    {
    	JPanel panel = new JPanel(new GridBagLayout());
    	
    	GridBagConstraints gbc = new GridBagConstraints();
    	
    	JPanel tempPanel = new JPanel(new GridBagLayout());
    	gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 2; gbc.gridheight = 1; gbc.weightx = 1.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS0000;
    	panel.add(tempPanel, gbc);
    	
        
        // Formatting with an empty name gives the label its first text until setData supplies the
        // source name.
        _systemLabel = new JLabel(_systemLabelFormat.format(new String[]{""}));
        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 0.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.WEST; gbc.fill = GridBagConstraints.NONE; gbc.insets = RmaInsets.INSETS5500;
        tempPanel.add(_systemLabel, gbc);
        
        _stateLabel = new JLabel("State:");
        gbc.gridx = 1; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 0.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.WEST; gbc.fill = GridBagConstraints.NONE; gbc.insets = RmaInsets.INSETS5500;
        tempPanel.add(_stateLabel, gbc);
        
        _stateComboBox = new RmaJComboBox();
        _stateComboBox.setModifiable(true);
        gbc.gridx = 2; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 1.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.EAST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5505;
        tempPanel.add(_stateComboBox, gbc);
        
        JSeparator sep = new JSeparator();
        gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 2; gbc.gridheight = 1; gbc.weightx = 1.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5505;
        panel.add(sep, gbc);
        
    	
    	// Rows 0 and 2 hold the axis captions across three columns; rows 1 and 3 hold the start
    	// field, "to" and the end field in columns 0 to 2.
    	JPanel leftPanel = new JPanel(new GridBagLayout());
    	
    	gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 1.0; gbc.weighty = 1.0; gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.BOTH; gbc.insets = RmaInsets.INSETS0000;
    	panel.add(leftPanel, gbc);
    	
        
    	JLabel label = new JLabel("X-Axis");
    	gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 3; gbc.gridheight = 1; gbc.weightx = 0.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.NORTH; gbc.fill = GridBagConstraints.NONE; gbc.insets = RmaInsets.INSETS5505;
    	leftPanel.add(label, gbc);
    	
    	label = new JLabel("Y-Axis");
    	gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 3; gbc.gridheight = 1; gbc.weightx = 0.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.NORTH; gbc.fill = GridBagConstraints.NONE; gbc.insets = RmaInsets.INSETS5505;
    	leftPanel.add(label, gbc);
    	
        // Five-character day-month pattern; fillPanel writes the first five characters of a
        // HecTime string here, and getCurrentAxisMarkers appends a fixed year and clock time when
        // reading it back.
        _startTimeField = new RmaJDateField("DDMMM", "");
        gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 1.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.WEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5500;
        leftPanel.add(_startTimeField, gbc);
        
        _endTimeField = new RmaJDateField("DDMMM", "");
        gbc.gridx = 2; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 1.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.WEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5505;
        leftPanel.add(_endTimeField, gbc);
        
        // Uses the nested field type so that Y values are converted with the selected state's
        // formulas.
        _startLocationField = new RptDecimalField();
        _startLocationField.setDecimalFormat(DECIMAL_FORMAT);
        gbc.gridx = 0; gbc.gridy = 3; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 1.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.WEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5500;
        leftPanel.add(_startLocationField, gbc);
        
        _endLocationField = new RptDecimalField();
        _endLocationField.setDecimalFormat(DECIMAL_FORMAT);
        gbc.gridx = 2; gbc.gridy = 3; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 1.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.WEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5505;
        leftPanel.add(_endLocationField, gbc);
        
        label = new JLabel("to");
        gbc.gridx = 1; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 0.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.WEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5500;
        leftPanel.add(label, gbc);
        
        label = new JLabel("to");
        gbc.gridx = 1; gbc.gridy = 3; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 0.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.WEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS5500;
        leftPanel.add(label, gbc);
        
        
        _lineProperiesPanel = new RptLineMarkerPropertiesPanel();
        _lineProperiesPanel.setRenderColorNames(true);
        _lineProperiesPanel.setSamplePanelVisible(false);
        // Starts empty; real properties arrive through setData in fillPanel or
        // getCurrentAxisMarkers.
        _lineProperiesPanel.clearPanel();
        gbc.gridx = 1; gbc.gridy = 2; gbc.gridwidth = 1; gbc.gridheight = 1; gbc.weightx = 0.0; gbc.weighty = 1.0; gbc.anchor = GridBagConstraints.NORTHWEST; gbc.fill = GridBagConstraints.HORIZONTAL; gbc.insets = RmaInsets.INSETS0000;
        panel.add(_lineProperiesPanel, gbc);

        
    	return panel;
    }
    
    public void setStateLabelText(String text)
    {
        _stateLabel.setText(text);
    }
    
    public void setSelectionComboRenderer(ListCellRenderer renderer)
    {
        _stateComboBox.setRenderer(renderer);
    }
    
    private JComponent createLabelTab()
    {
        _labelPropertiesPanel = new RptLineLabelPropertiesPanel();
        return _labelPropertiesPanel;
    }
    
    /**
     * Selection is kept only as the presence of a border, so any border set on this panel from
     * elsewhere would also read as selected.
     */
    public boolean isSelected()
    {
        return this.getBorder() != null;
    }
    
    public void setSelected(boolean selected)
    {
        if(selected)
        {
            final Border blackline = BorderFactory.createLineBorder(Color.black, 2);
            this.setBorder(blackline);
        }
        else
        {
            this.setBorder(null);
        }
    }
    
    /**
     * Resets only the checkbox and the Style tab inputs; the state combo, the Label tab and the
     * bound data keep their contents.
     */
    public void clearPanel()
    {
        _enabledCheckbox.setSelected(false);
        _startTimeField.setText("");
        _endTimeField.setText("");
        _startLocationField.setText("");
        _endLocationField.setText("");
        _lineProperiesPanel.clearPanel();
    }
    
    /**
     * The bound source is replaced even with null, but a null source returns before touching the
     * label or combo, so both keep their previous contents. With includeAllStates the placeholder
     * goes first: containers [A, B] give the model [ALL_STATES, A, B], and no containers give just
     * [ALL_STATES].
     */
    public void setData(IMarkerDataContainerSource system, boolean includeAllStates, AllStates allStates)
    {
        _markerDataContainerSource = system; 
        if(_markerDataContainerSource == null)
        {
            return;
        }
    
        String[] systemName = new String[]{_markerDataContainerSource.getName()};
        _systemLabel.setText(_systemLabelFormat.format(systemName));
        // Copied into a new list so that adding the placeholder leaves the source's own list
        // unchanged.
        List stateList = new ArrayList(_markerDataContainerSource.getMarkerDataContainers());
        if(includeAllStates)
        {
            if(allStates != null) {
            	ALL_STATES = allStates;
            }
            if(stateList.isEmpty()) {
                stateList.add(ALL_STATES);
            } else {
            	stateList.add(0, ALL_STATES);
            }
        }

        // The sort flag is read only here, so setSortStateListBox must be called before setData to
        // affect ordering. Selecting index 0 makes the placeholder, when present, the default
        // choice.
        RmaListModel model = new RmaListModel(_sortStateListBox, stateList);
        _stateComboBox.setModel(model);
        if(model.size() > 0)
        {
            _stateComboBox.setSelectedIndex(0);
        }
    }

    
    boolean _sortStateListBox = false;
    public void setSortStateListBox(boolean b)
    {
        _sortStateListBox = b;
    }

    public IMarkerDataContainerSource getData()
    {
        return _markerDataContainerSource;
    }
    
    
    /**
     * Always clears first, so a null markers argument leaves the Style inputs blank while the
     * state is still selected. Only an IMarkerDataContainer state is kept as the selected
     * container; the placeholder or null leaves it null, and a null state falls back to the first
     * combo entry.
     */
    public void fillPanel(Object state, AxisMarkers markers)
    {
        clearPanel();
        if(_markerDataContainerSource == null) {
            return;
        }

        _markerDataContainer = (state instanceof IMarkerDataContainer) ? (IMarkerDataContainer)state : null;

        _axisMarkers = markers; 
        if(state != null) {
            _stateComboBox.setSelectedItem(state);
        } else if(_stateComboBox.getModel().getSize() > 0) {
            _stateComboBox.setSelectedIndex(0);
        }
       
        if(markers == null) {
            return;
        }
        
        _enabledCheckbox.setSelected(markers.isEnabled());
        ParamDouble pd = new ParamDouble();
      
        //Setup the fields for their proper units system and convert units. 
        //Setup the precision before we set the value so it displays correctly.
        PulsinatorProperties uproperties = PulsinatorProperties.getPulsinatorProperties();
        // The display system comes from the "DisplayUnits" property, defaulting to 1, while pd
        // carries the project's unit system, so the fields can convert between the two when they
        // differ.
        int displayUnitSystem = Integer.parseInt(uproperties.getProperty("DisplayUnits",Integer.toString(1)));        
        pd.setPrecision(DECIMAL_FORMAT.getMaximumFractionDigits());

        pd.setUnitSystem(Project.getCurrentProject().getUnitSytem());
        pd.setParameterId(-1);
        pd.setValue(markers.getYAxisMinValue());
        _startLocationField.setDisplayUnitsSystem(displayUnitSystem);
        _startLocationField.setValue(pd);
        
        pd.setValue(markers.getYAxisMaxValue());
        _endLocationField.setDisplayUnitsSystem(displayUnitSystem);
        _endLocationField.setValue(pd);

        //Set Date Fields
        double time = markers.getXAxisMinValue();        
        // An undefined value leaves the field empty. Otherwise the stored value is truncated to
        // int for HecTime, and only the first five characters of its date-time string are shown,
        // to fit the DDMMM field.
        if(RMAConst.isUndefinedValue(time))
        {
            _startTimeField.setText("");
        }
        else
        {
            HecTime hTime = new HecTime();
            hTime.set((int)time);//starttime
            // Beginning-of-day display is on for the start and off for the end, matching the 0000
            // and 2400 clock times that getCurrentAxisMarkers appends when reading these fields.
            hTime.showTimeAsBeginningOfDay(true);
            String text = (hTime.isDefined())? hTime.dateAndTime(4).substring(0,5) : "";
            _startTimeField.setText(text );
        }

        time = markers.getXAxisMaxValue();
        if(RMAConst.isUndefinedValue(time))
        {
            _endTimeField.setText("");
        }
        else
        {
            HecTime hTime = new HecTime();
            hTime.set((int)time);//endtime
            hTime.showTimeAsBeginningOfDay(false);
            String text = (hTime.isDefined())? hTime.dateAndTime(4).substring(0,5) : "";
            _endTimeField.setText(text);
        }

        
        // Both sub-panels are bound to the same properties object, so each one's savePanel writes
        // into this marker's properties.
        G2dMarkerProperties properties = markers.getMarkerProperties();
        _lineProperiesPanel.setData(properties);
        _lineProperiesPanel.fillPanel();
        _labelPropertiesPanel.setData(properties);
        _labelPropertiesPanel.setAnchorPosition(markers.getAnchorPosition());
        _labelPropertiesPanel.fillPanel();
       
    }
    
    
    /**
     * Returns true at once when no source is bound. Otherwise the edited marker is first removed
     * from every container, then saved into each container for the placeholder or into the one
     * selected container, and the result is true only when every save succeeded. A selection that
     * is neither a container nor the placeholder ends in savePanel(null), which returns true and
     * adds nothing.
     */
    public boolean savePanel()
    {
        boolean success = true;
        if(_markerDataContainerSource == null) {
            return true;
        }
 
        Object obj = _stateComboBox.getSelectedItem();
        IMarkerDataContainer selectedMarkerDataContainer = (obj instanceof IMarkerDataContainer) ? (IMarkerDataContainer)obj : null;

        //Remove the marker from the previous selections. This is because the marker can be 
        // attached to more than one node. This happens when the user is editing the marker for all states.  
        List<IMarkerDataContainer>  markerDataContainerList = _markerDataContainerSource.getMarkerDataContainers();
        for(int i = 0; i < markerDataContainerList.size(); ++i)
        {
            IMarkerDataContainer container = markerDataContainerList.get(i);
            
            List markerList = container.getMarkerList();
            if(markerList != null)
            {
                // List.remove drops the first element equal to _axisMarkers, so a container
                // holding no equal marker is left unchanged.
                markerList.remove(_axisMarkers);
            }
        }

        if(selectedMarkerDataContainer == null) {
            _previousStateObject = ALL_STATES;
        } else {
            _previousStateObject = selectedMarkerDataContainer;
        }
        
        _markerDataContainer = selectedMarkerDataContainer;
        
        if(obj instanceof AllStates)
        {
            //We have to add this marker to all containers to avoid confusion...
            // even though it looks like we are deleting it in the loop above.
            markerDataContainerList = _markerDataContainerSource.getMarkerDataContainers();
            for(int i = 0; i < markerDataContainerList.size(); ++i)
            {
                success &= savePanel(markerDataContainerList.get(i));
            }
        }
        else
        {
            success = savePanel(_markerDataContainer);
        }
        
        return success;
    }
    
    /**
     * Rebuilds the marker from the inputs on every call, so an all-states save reads the widgets
     * once per container and adds a separate copy to each. Both branches append a copy. The else
     * branch also creates the list when it is null and stores it with setMarkerList, and it runs
     * as well when the list already contains the marker. The container is marked modified after
     * the copy is added.
     */
    private boolean savePanel(IMarkerDataContainer markerDataContainer)
    {
        if(markerDataContainer == null) {
            return true;
        }
        
        boolean success = true;
        _axisMarkers = getCurrentAxisMarkers();
        List markerList = markerDataContainer.getMarkerList();    
        if(_axisMarkers == null) {
            return false;
        }
        
        if(markerList != null && ! markerList.contains(_axisMarkers))
        {
            markerList.add(_axisMarkers.copy());
        }
        else
        {
            if(markerList == null) {
                markerList = new ArrayList();
            }
            markerList.add(_axisMarkers.copy());
            markerDataContainer.setMarkerList(markerList);
        }
         
        markerDataContainer.setModified(true);
        
        return success;
    }
    
    /**
     * Converts only when a project exists, the value is valid and the display system differs from
     * the project's; the parameter name is turned into an id for Units.convertUnits. Any failure
     * is printed and the input comes back unchanged, as it also does in every skipped case.
     */
    public double covertFromDisplayToProjectUnits(double value, String parameter)
    {
        Project currentProject = Project.getCurrentProject();
        if(currentProject != null && RMAConst.isValidValue(value))
        {
       
            PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
            int displayUnitSystem = Integer.valueOf(properties.getProperty("DisplayUnits", Integer.toString(1)));
            if(currentProject != null && currentProject.getUnitSytem()!= displayUnitSystem)
            {
                try
                {
                    int id = new Parameter(parameter).getParameterId();
                    value = Units.convertUnits(value, id, displayUnitSystem, currentProject.getUnitSytem());
                }
                catch(Exception e)
                {
                    System.out.println(e);
                }                 
            }
            
        }
        
        return value;
        
    }
    
    /**
     * When no marker is bound, creates a default one and points both sub-panels at its properties
     * so that their savePanel calls write into it. The rest always runs, copying each input into
     * the marker, so the result is never null.
     */
    public AxisMarkers getCurrentAxisMarkers()
    {
        if(_axisMarkers == null)
        {
            _axisMarkers = new AxisMarkers();
            
            G2dMarkerProperties properties = _axisMarkers.getMarkerProperties();
            _lineProperiesPanel.setData(properties);
            _lineProperiesPanel.fillPanel();
            _labelPropertiesPanel.setAnchorPosition(_axisMarkers.getAnchorPosition());
            _labelPropertiesPanel.setData(properties);
            _labelPropertiesPanel.fillPanel();            
        }
        _axisMarkers.setEnabled(_enabledCheckbox.isSelected());
        double value = _startLocationField.getValueUndefined();
        _axisMarkers.setYAxisMinValue(value);
        value = _endLocationField.getValueUndefined();
        _axisMarkers.setYAxisMaxValue(value);
        HecTime hTime = new HecTime();
        // "15MAR" becomes "15MAR1900 0000", so the year is fixed at 1900 and only the day and
        // month carry over; an empty or unparseable field leaves HecTime undefined and stores
        // negative infinity. The start uses 0000 and the end 2400, so the range covers whole days.
        hTime.set(_startTimeField.getText() +"1900 0000");
        double time = (!hTime.isDefined())? Double.NEGATIVE_INFINITY: hTime.value();
        _axisMarkers.setXAxisMinValue(time);
        hTime.set(_endTimeField.getText() +"1900 2400");
        time = (!hTime.isDefined())? Double.NEGATIVE_INFINITY : hTime.value();
        _axisMarkers.setXAxisMaxValue(time);
        //The anchor position comes from the label properties panel, you must repeat it here because a new anchor position might have been set
        _axisMarkers.setAnchorPosition(_labelPropertiesPanel.getAnchorPosition());
        // Sub-panel saves come last and write into the properties object bound by fillPanel or by
        // the creation step above.
        _lineProperiesPanel.savePanel();
        _labelPropertiesPanel.savePanel();
        
        return _axisMarkers;
    }

    public IMarkerDataContainerSource getSystem()
    {
        return _markerDataContainerSource;
    }
    
    public IMarkerDataContainer getSelectedMarkerDataContainer()
    {
        return _markerDataContainer;
    }
    
    public Object getSelectedStateReference()
    {
        return _stateComboBox.getSelectedItem();
    }
    
    public AxisMarkers getAxisMarkers()
    {
        return _axisMarkers;
    }
    
    /**
     * Returns null when nothing, or an object of another kind, is selected; the placeholder
     * supplies its own type definition.
     */
    private TypeDefinition getSelectedTypeDefinition()
    {
    	Object obj = _stateComboBox.getSelectedItem();
    	TypeDefinition tdef = null;
    	if(obj instanceof IMarkerDataContainer) {
    	   tdef = ((IMarkerDataContainer)obj).getTypeDefinition();
    	} else if(obj instanceof AllStates) {
    		tdef = ((AllStates)obj).getTypeDefinition();
    	}
    	return tdef;
    }
    
    /**
     * An inner class, so it can reach the outer panel's selected type definition and
     * DECIMAL_FORMAT. Its overrides replace the inherited unit conversion with the selected type's
     * JEXL formulas, working on the inherited _paramValue set through setValue.
     */
    private class RptDecimalField extends RmaJDecimalField
    {
        
        /**
         * With no value set, or a value that is not valid, only the target system is recorded.
         * Otherwise an unedited field either shows the original value again when switching back to
         * its own system or converts it; an edited field is left alone unless the system changes,
         * in which case its parsed text is converted.
         */
        @Override
        public void setDisplayUnitsSystem(int ut)
        {
            if(_paramValue == null)//nothing to do here
            {
                _displayUnitsSystem = ut;
                return;
            }
            ParamDouble convertMePd = null;
            if(_needsConversion)
            {
                convertMePd = getParamValue();
                if(convertMePd == null || ! RMAConst.isValidValue(convertMePd.getValue()))
                {
                    _displayUnitsSystem = ut;
                    return;
                }
            }
            else
            {
                if(! RMAConst.isValidValue(_paramValue.getValue()))
                {
                    _displayUnitsSystem = ut;
                    return;
                }
            }

            //Change the metric string to english or english string to metric.
            //If the text has been modified, then they do not want a conversion.
            getDocument().removeDocumentListener(this);
            // The listener was removed just before this, so the setText calls here are not seen by
            // the field's own document listener; finally adds it back even if a formula throws.
            try
            {
                if(! isModified())
                {
                    if(ut == (_paramValue.getUnitSystem()))//It has been reset back to the original data, and it needs no conversion. 
                    {
                        
                        if(useDecimalFormatForParameters())
                        {
                            // The scale factor applies only when the value's parameter id matches
                            // _paramScaleId; otherwise the value is shown as stored.
                            double scale = (_paramValue.getParameterId() == _paramScaleId) ? _scaleFactor : 1;
                            setText(DECIMAL_FORMAT.format(_paramValue.getValue() * scale));
                        }
                        else
                        {
                            double scale = (_paramValue.getParameterId() == _paramScaleId) ? _scaleFactor : 1;
                            boolean precisionSet = _paramValue.isPrecisionSet();
                            String txt = (precisionSet) ? RMAIO.setPrecision2((_paramValue.getValue() * scale), _paramValue.getPrecision()) :  RMAIO.toTable(_paramValue.getValue());
                            setText(txt);
                        }
                        _displayUnitsSystem = ut;
                        return;
                    }
                    else
                    {// Setup for Conversion
                        convertMePd = _paramValue;
                    }
                
                }
                else 
                {//User has edited the text.
                    if(_displayUnitsSystem == ut)
                    {
                        return; //the unit system has not changed, so leave the edited text as it is.
                    }
                    else
                    {
                        if(convertMePd == null)
                        {
                            convertMePd = getParamValue();
                        }
                    }                   
                }                
                _displayUnitsSystem = ut;
                convertAndDisplayParamValue(convertMePd, convertMePd.getUnitSystem(), _displayUnitsSystem);                
            }   
            finally
            {
                getDocument().addDocumentListener(this);
            }
        }
        
        /**
         * An unedited field returns the original object. Otherwise the text is parsed into a new
         * ParamDouble with the original unit system and parameter id and, if the display system
         * differs, replaced by the result of the type's formula. System 1 is treated as English:
         * to return to 1 the text is bound to "Metric" in the metric-to-English formula, otherwise
         * to "English" in the reverse one, and a result that does not parse becomes negative
         * infinity.
         */
        @Override    
        public ParamDouble getParamValue()
        {
            if(_paramValue == null)
            {
                return null;
            }
            if(! isModified())//return the original ParamDouble, no conversion is needed.
            {
                return _paramValue;
            }
            ParamDouble pd2 = null;
            //Convert the field's value to the parameter's desired unit depending on the current
            //display unit.
            ParamDouble pd = new ParamDouble();
            pd.setValue(getText());
            pd.setUnitSystem(_paramValue.getUnitSystem());
            pd.setParameterId(_paramValue.getParameterId());

            if(_paramValue.getUnitSystem() != _displayUnitsSystem)//we have to convert it back to the original unit system
            {
                int convertToUnitSystem = _paramValue.getUnitSystem();
                JexlContext jc = new MapContext();
                TypeDefinition selectedTypeDefinition = getSelectedTypeDefinition();
                JexlExpression e;
                if(convertToUnitSystem == 1)
                {
                	e = jexl.createExpression(selectedTypeDefinition.getMetricToEnglishConversion());
                	jc.set("Metric", getText());
                }
                else
                {
                	e = jexl.createExpression(selectedTypeDefinition.getEnglishToMetricConversion());
                	jc.set("English", getText());
                }
                double convertedValue = RMAIO.parseDouble(e.evaluate(jc), Double.NEGATIVE_INFINITY);
                pd.setValue(convertedValue);
            }
            return pd;
        }
        
		/**
		 * One JEXL engine per field, shared by both conversion methods; formulas are compiled
		 * again on every call.
		 */
		JexlEngine jexl = new JexlBuilder().create();
		/**
		 * Converts from fromUs to toUS with the same formulas, but binds the numeric value rather
		 * than the text: from 1 the English-to-metric formula reads "English", otherwise the
		 * metric-to-English one reads "Metric". When the systems are equal the value is only
		 * reformatted, and in every case the text shows at most three fraction digits, so 12.34567
		 * displays as 12.346.
		 */
		@Override    
		public void convertAndDisplayParamValue(ParamDouble pd, int fromUs, int toUS)
		{
			double convertedValue = pd.getValue();
			if(fromUs != toUS)//conversion is needed
			{                     
				JexlContext jc = new MapContext();
				TypeDefinition selectedTypeDefinition = getSelectedTypeDefinition();
				JexlExpression e;
				if(fromUs == 1)
				{
					e = jexl.createExpression(selectedTypeDefinition.getEnglishToMetricConversion());
					jc.set("English", convertedValue);
				}
				else
				{
					e = jexl.createExpression(selectedTypeDefinition.getMetricToEnglishConversion());
					jc.set("Metric", convertedValue);
				}
				convertedValue = RMAIO.parseDouble(e.evaluate(jc), Double.NEGATIVE_INFINITY);
			}
			setText(DECIMAL_FORMAT.format(convertedValue));
		}
    }   
    
}
