/*
 * Builds a window that lays out editable flow tables for one or all systems of a project and can
 * write them to a text file. Each built system becomes an etched panel stacked in
 * _reportTablePanel. Each state of that system gets a state label and three tables: flood flows
 * (flow type 1), pulse flows (any other type) and low flows from a base-flow model. Every table is
 * also kept in _tables, and _numSystemsReports gives the next free row. The Report menu's Refresh
 * rebuilds the report from the current project and lastSystemBuilt. Save As walks the panel tree
 * in component order to write labels and table data after a header.
 */
package hec.rpt.client;

import hec.data.Parameter;
import hec.heclib.util.HecTime;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;
import hec.rpt.model.SystemManager;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;
import hec.rpt.text.PulsinatorDecimalFormat;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import rma.swing.RmaInsets;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.swing.table.DecimalCellRenderer;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaJTableExportDialog;
import rma.swing.table.TableExportOptions;
import rma.util.RMAIO;

/*
 * The report frame to display system, summary and flow report data for a
 * project. 
 * 
 */
public class ReportFrame extends RmaJFrame
{

  /**
   * Builds the menu and scrolling report area first, then sets the frame icon only when
   * PulsinatorIcons supplies one.
   */
  public ReportFrame()
  {
    super();
    buildControls();
    Image img = PulsinatorIcons.FRAME_ICON;
    if(img!=null)
      setIconImage( img );
  }
  
  
  
  /**
   * Holds one row per built system panel, laid out by the GridBagLayout set in buildControls; Save
   * As exports its children in order.
   */
  JPanel _reportTablePanel = new JPanel();

  /**
   * In each of these patterns, {0} takes a name and {1} a description; export later strips the ".
   * Description: " part these produce.
   */
  MessageFormat _systemLabelFormat = new MessageFormat("System: {0}.  Description: {1}");
  MessageFormat _stateLabelFormat = new MessageFormat("State: {0}.  Description: {1}");
  MessageFormat _componentLabelFormat = new MessageFormat("Component: {0}");
  /**
   * Next row index for a system panel in _reportTablePanel; reset to 0 whenever the panel is
   * cleared.
   */
  int _numSystemsReports = 0;
  /**
   * Every table built since the last clear, in build order, so commitEdits can reach each one.
   */
  List _tables = new ArrayList();

  
  /*
   * Build the controls. 
   */
  private void buildControls()
  {
    setTitle(PulsinatorTitleGenerator.generateWindowTitle("Summary Report"));
    getContentPane().setLayout(new BorderLayout());
    buildMenuBar();
    // The report panel is the scroll pane's view, so a report taller or wider than the window
    // scrolls instead of shrinking.
    JScrollPane scrollPane = new JScrollPane(_reportTablePanel);
    getContentPane().add(scrollPane, BorderLayout.CENTER);
    _reportTablePanel.setLayout(new GridBagLayout());
    // Scroll step is fifteen times the default; with a default increment of 1 pixel, one wheel
    // notch or arrow click moves 15 pixels.
    int unitIncrement = scrollPane.getVerticalScrollBar().getUnitIncrement() * 15;
    scrollPane.getVerticalScrollBar().setUnitIncrement(unitIncrement);
    unitIncrement = scrollPane.getHorizontalScrollBar().getUnitIncrement() * 15;
    scrollPane.getHorizontalScrollBar().setUnitIncrement(unitIncrement);
  }

  
  // internal variable used to maintain the system last built.  This allows
  // a refresh based on the last system that was built.
  private hec.rpt.model.System lastSystemBuilt = null;
  
  /*
   * Build a report for a system in the project, replacing any prior report.
   * The default system is skipped.
   */
  public void buildSystemReport(Project p, hec.rpt.model.System system)
  {
    // The default system is ignored without clearing the current report or changing
    // lastSystemBuilt, so whatever is shown stays.
    if (system.getName().equals("<Default>"))
    {
      return;
    }
    // Remembered before building so Refresh can rebuild the same system later.
    lastSystemBuilt = system;
    // true, true clears the previous report and gives this lone panel the final row's vertical
    // weight.
    buildSystemReport(p, system, true, true);
  }

  
  /*
   *  Gets the selected type definition for a system.
   */
  private TypeDefinition getSelectedTypeDefinition(Project p, hec.rpt.model.System system)
  {
    // Looks up type definitions by the system's type name; with no system, no system type name is
    // used.
    String name = (system!=null)?system.getTypeName():"";
    List<TypeDefinition> find = p.getTypeDefinitionManager().find(
      (TypeDefinition td) -> td.getName().equals(name));
    
    // Falls back to DEFAULT_FLOW_TYPE when no definition matches; when several share the name, the
    // first one returned wins.
    return find.isEmpty()?TypeDefinitionManager.DEFAULT_FLOW_TYPE:find.get(0);
  }
  
  /*
   * Builds the report panel for a system, with flood, pulse and low flow
   * tables for each of its states, and adds it to the report.
   */
  private void buildSystemReport(Project p, hec.rpt.model.System system,
          boolean clearPriorComponents, boolean lastSystem)
  {
    // Clearing also resets the row counter, so a single-system report lands at row 0; without
    // clearing, the new panel is appended below existing ones.
    if (clearPriorComponents)
    {
      _reportTablePanel.removeAll();
      _tables.clear();
      _numSystemsReports = 0;
    }
    GridBagConstraints gbc = new GridBagConstraints();
    // Left insets step by INDENT_DELTA per level: system label 5, state label 15, component labels
    // 25 and tables 35, traced through the += and -= steps below.
    int INDENT_DELTA = 10;
    int INDENT = 5;
    int START_POS = 5;
    // The panel carries its system so the system can be read back from the component.
    JPanel tempPanel = new SystemJPanel(system);
    tempPanel.setLayout(new GridBagLayout());
    tempPanel.setBorder(BorderFactory.createEtchedBorder());
    String systemText = _systemLabelFormat.format(new Object[]{system.getName(),
      system.getDescription()});
    JLabel systemLabel = new JLabel(systemText);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    // The same constraints object is reused for every add, so each placement sets every field
    // again rather than inheriting the previous one.
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(5, INDENT, 0, 5);
    tempPanel.add(systemLabel, gbc);
    List stateList = system.getStates();
    // Row within the system panel; row 0 is the system label and each state uses seven rows, so
    // state z starts at row 1 + 7z (the second state starts at row 8).
    int ypos = 1;
    for (int z = 0; z < stateList.size(); z++)
    {
      // Reset per state so the indents don't keep growing across states.
      INDENT = START_POS;
      List pulseFlows = new ArrayList();
      List floodFlows = new ArrayList();
      StateReference stateRef = (StateReference) stateList.get(z);
      List flowList = stateRef.getFlowList();
      for (int i = 0; i < flowList.size(); i++)
      {
        Flow f = (Flow) flowList.get(i);
        // Null entries in the flow list are dropped; flow type 1 goes to the flood table and every
        // other type goes to the pulse table.
        if (f != null)
        {
          if (f.getFlowType() == 1)
          {
            floodFlows.add(f);
          }
          else
          {
            pulseFlows.add(f);
          }
        }
      }
      String stateText = _stateLabelFormat.format(new Object[]{stateRef.
        getStateName(), stateRef.getState().getDescription()});
      JLabel stateLabel = new JLabel(stateText);
      INDENT += INDENT_DELTA;

      gbc.gridx = 0;
      gbc.gridy = ypos++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(5, INDENT, 0, 5);
      tempPanel.add(stateLabel, gbc);

      String componentText = _componentLabelFormat.format(new Object[]{"Floods"});
      INDENT += INDENT_DELTA;
      JLabel componentLabel = new JLabel(componentText);

      gbc.gridx = 0;
      gbc.gridy = ypos++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(5, INDENT, 0, 5);
      tempPanel.add(componentLabel, gbc);

      // Registered in _tables so commitEdits can push its edits back to the model.
      ZTable _floodFlows = new ZTable(this);
      
      _tables.add(_floodFlows);

      INDENT += INDENT_DELTA;

      _floodFlows.setDefaultRenderer(Double.class, 
              new TypeDefinitionValueCellRenderer(3));

      // Each table builds its own model against the system's type definition, looking the
      // definition up again on each call.
      FlowReportTableModel flowmodel = new FlowReportTableModel(getSelectedTypeDefinition(p,system));

      flowmodel.setFlows(floodFlows);

      _floodFlows.setModel(flowmodel);
      ((ZTable)_floodFlows).setUnitsHeaderRenderer();
      ((ZTable)_floodFlows).setTextAreaCellEditor(flowmodel.getColumnCount() - 1);
      // The last column gets a text-field editor that needs a double click to start, so a single
      // click only selects the cell.
      _floodFlows.getColumnModel().getColumn(flowmodel.getColumnCount() - 1).setCellEditor(new RmaCellEditor(new JTextField()));
      ((RmaCellEditor) _floodFlows.getColumnModel().getColumn(flowmodel.
              getColumnCount() - 1).getCellEditor()).setClickCountToStart(2);
      // With auto-resize off, columns keep their widths and the scroll pane shows a horizontal bar
      // instead of squeezing them.
      _floodFlows.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      ((ZTable)_floodFlows).setDoubleCellEditor(3, true);
      ((ZTable)_floodFlows).setDoubleCellEditor(4, true);
      // Columns 3 and 4 get the project decimal format; the model must have at least five columns
      // or getColumn throws.
      TableColumnModel cm = _floodFlows.getColumnModel();
      updateTableColumn(cm.getColumn(3));
      updateTableColumn(cm.getColumn(4));


      gbc.gridx = 0;
      gbc.gridy = ypos++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1.0;
      // Tables get vertical weight and fill BOTH while labels get neither, so extra height inside
      // the system panel goes to the tables.
      gbc.weighty = 1.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = RmaInsets.insets(5, INDENT, 0, 5);
      tempPanel.add(new JScrollPane(_floodFlows), gbc);

      componentText = _componentLabelFormat.format(new Object[]{"Pulses"});
      // Steps back one level so the Pulses label lines up with the Floods label at 25.
      INDENT -= INDENT_DELTA;

      componentLabel = new JLabel(componentText);

      gbc.gridx = 0;
      gbc.gridy = ypos++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(5, INDENT, 0, 5);
      tempPanel.add(componentLabel, gbc);

      FlowReportTableModel pulsemodel = new FlowReportTableModel(getSelectedTypeDefinition(p,system));

      INDENT += INDENT_DELTA;

      ZTable _pulseFlows = new ZTable(this);
      _pulseFlows.setDefaultRenderer(Double.class, 
              new TypeDefinitionValueCellRenderer(3));
      _tables.add(_pulseFlows);



      pulsemodel.setFlows(pulseFlows);

      _pulseFlows.setModel(pulsemodel);
      ((ZTable)_pulseFlows).setUnitsHeaderRenderer();
      ((ZTable)_pulseFlows).setTextAreaCellEditor(pulsemodel.getColumnCount() - 1);
      ((ZTable)_pulseFlows).setTextAreaCellEditor(pulsemodel.getColumnCount() - 1);
      _pulseFlows.getColumnModel().getColumn(pulsemodel.getColumnCount() - 1).setCellEditor(new RmaCellEditor(new JTextField()));
      ((RmaCellEditor) _pulseFlows.getColumnModel().getColumn(pulsemodel.
              getColumnCount() - 1).getCellEditor()).setClickCountToStart(2);
      _pulseFlows.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      cm = _pulseFlows.getColumnModel();
      updateTableColumn(cm.getColumn(3));
      updateTableColumn(cm.getColumn(4));



      gbc.gridx = 0;
      gbc.gridy = ypos++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = RmaInsets.insets(5, INDENT, 0, 5);
      tempPanel.add(new JScrollPane(_pulseFlows), gbc);

      componentText = _componentLabelFormat.format(new Object[]{"Lows"});
      // Back to 25 for the Lows label; the += before the table restores 35.
      INDENT -= INDENT_DELTA;

      componentLabel = new JLabel(componentText);

      gbc.gridx = 0;
      gbc.gridy = ypos++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 0.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = new Insets(5, INDENT, 0, 5);
      tempPanel.add(componentLabel, gbc);

      ZTable _baseFlows = new ZTable(this);
      _baseFlows.setDefaultRenderer(Double.class, 
              new TypeDefinitionValueCellRenderer(3));
      _tables.add(_baseFlows);

      // Column 1 of the low-flow table shows its units from the type definition via
      // getDisplayUnitsString.
      _baseFlows.setTypeDefinitionColumn(1);
      _baseFlows.setTypeDefinition(getSelectedTypeDefinition(p,system));
      
      BaseFlowReportTableModel baseflowModel = new BaseFlowReportTableModel();

      // Unlike the other two tables, this model reads the state reference itself rather than a
      // pre-split flow list.
      baseflowModel.setData(stateRef, getSelectedTypeDefinition(p,system));

      _baseFlows.setModel(baseflowModel);
      _baseFlows.setUnitsHeaderRenderer();

      _baseFlows.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      // Columns 0 and 1 are 80 pixels and column 2 takes the preferred viewport width minus 100; a
      // preferred width of 450 gives 350.
      _baseFlows.setColumnWidth(0, 80);
      _baseFlows.setColumnWidth(1, 80);
      Dimension d = _baseFlows.getPreferredScrollableViewportSize();
      _baseFlows.setColumnWidth(2, d.width - 100);
      _baseFlows.setTextAreaCellEditor(2);
      ((ZTable)_baseFlows).setTextAreaCellEditor(baseflowModel.getColumnCount() - 1);
      _baseFlows.getColumnModel().getColumn(baseflowModel.getColumnCount() - 1).setCellEditor(new RmaCellEditor(new JTextField()));
      ((RmaCellEditor) _baseFlows.getColumnModel().getColumn(baseflowModel.
              getColumnCount() - 1).getCellEditor()).setClickCountToStart(2);
      
      ((ZTable)_baseFlows).setDoubleCellEditor(1, true);
      TableColumn column = _baseFlows.getColumnModel().getColumn(1);
      updateTableColumn(column);

      INDENT += INDENT_DELTA;
      gbc.gridx = 0;
      gbc.gridy = ypos++;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.insets = RmaInsets.insets(5, INDENT, 0, 5);
      tempPanel.add(new JScrollPane(_baseFlows), gbc);
    }
    gbc.gridx = 0;
    // The system panel is added once, after its states, in its own row.
    gbc.gridy = _numSystemsReports;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    // Only the panel built as the last system takes the leftover height; with fill HORIZONTAL and
    // a north-west anchor, that space collects below it and the panels stay packed at the top.
    gbc.weighty = lastSystem?1.0:0.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS0000;
    _reportTablePanel.add(tempPanel, gbc);
    _numSystemsReports++;
  }

  /*
   * Update the table column. 
   */
  private void updateTableColumn(TableColumn column)
  {
    // A fresh renderer per column; parameter rounding is switched off so the project decimal
    // format alone decides the digits shown.
    DecimalCellRenderer pdrenderer = new TypeDefinitionValueCellRenderer(0);
    column.setCellRenderer(pdrenderer);
    pdrenderer.setIgnoreParameterRounding(true);
    pdrenderer.setDecimalFormat(createDecimalFormat());
  }

  private DecimalFormat createDecimalFormat()
  {
   return PulsinatorDecimalFormat.createDecimalFormat();
  }

  // a special JTable wrapper to nicely set up flows without heights too large etc
  private class ZTable extends RmaJTable
  {

    /**
     * Row height returned for null or empty text instead of the superclass measure.
     */
    private final static int DEFAULT_ROW_HEIGHT = 20;

    public ZTable(Component parent)
    {
      super(parent);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize()
    {
      // Height is fixed at four rows whatever the row count; with 20-pixel rows the viewport asks
      // for 80 pixels, while the width stays as the superclass gives.
      Dimension d = super.getPreferredScrollableViewportSize();
      d.height = 4 * getRowHeight();
      return d;
    }

    @Override
    public Dimension getMaximumSize()
    {
      // Caps the table at its preferred viewport size so layouts don't stretch it further.
      return getPreferredScrollableViewportSize();
    }

    @Override
    public void setModel(TableModel model)
    {
      super.setModel(model);
    }

    @Override
    public int getPreferredLineHeight(String str, int width)
    {
      // Null or empty cell text gets 20 pixels; any other text is measured by the superclass.
      if (str == null || str.isEmpty())
      {
        return DEFAULT_ROW_HEIGHT;
      }
      else
      {
        return super.getPreferredLineHeight(str, width);
      }
    }
    
    // type definition fields for this table
    TypeDefinition typeDefinition = TypeDefinitionManager.DEFAULT_FLOW_TYPE;
    /*
     * Sets the type definition for the columns with the type def column # specified. 
     */
    public void setTypeDefinition(TypeDefinition td)
    {
      // Replaces the default DEFAULT_FLOW_TYPE used by getDisplayUnitsString.
      typeDefinition = td;
    }
    
    /**
     * -1 matches no column index, so by default no column shows type-definition units.
     */
    int typeDefinitionColumn = -1;
    /*
     * Sets the type definition column.  This indicates the column to display the units for the
     * specified type definition. 
     */
    public void setTypeDefinitionColumn(int column)
    {
      typeDefinitionColumn = column;
    }
    
    /**
     * Unit system 1 gives the English units of the type definition, any other value the metric
     * units; every column except typeDefinitionColumn gets "".
     */
    public String getDisplayUnitsString(int system, int column)
    {
      String units = "";
      if( column == typeDefinitionColumn)
      {
        units = (system==1)?typeDefinition.getEnglishUnits():
                typeDefinition.getMetricUnits();
      }
      return units;
    }
    
  }

  @Override
  public Dimension getPreferredSize()
  {
    // Fixed at 600 by 450 regardless of the report's content.
    return new Dimension(600, 450);
  }

  /*
   * Builds a new report for all systems within a project.  This replaces the 
   * prior report built within this reportFrame.
   * 
   */
  public void buildAllSystemReport(Project p)
  {
    // The old report is cleared before the null and empty checks, so a null project or one with no
    // systems leaves an empty report.
    _reportTablePanel.removeAll();
    _tables.clear();
    _numSystemsReports = 0;
    if (p == null)
    {
      return;
    }
    SystemManager systemManager = p.getSystemManager();
    List systemList = systemManager.getSystemList();
    if (systemList == null || systemList.isEmpty())
    {
      return;
    }
    
    for (int i = 0; i < systemList.size(); i++)
    {
      hec.rpt.model.System system = (hec.rpt.model.System) systemList.get(i);
      // The default system gets no panel and does not take up a row.
      if (system.getName().equals("<Default>"))
      {
        continue;
      }
      // false keeps earlier panels; only the entry at the list's last index gets the final
      // vertical weight.
      buildSystemReport(p, system, false, i==systemList.size()-1);
    }
  }
  /**
   * Values getReportType may return; Refresh rebuilds all systems only for SUMMARY_REPORT.
   */
  protected static final int SUMMARY_REPORT = 0;
  protected static final int SYSTEM_REPORT = 1;

  /*
   * Indicates the type of report.  This can be one of the report types 
   * defined previously, or -1 for no type.
   */
  protected int getReportType()
  {
    // -1 matches neither constant, so unless a subclass overrides this, Refresh takes the
    // single-system branch.
    return -1;
  }

  /**
   * Builds the menu bar
   */
  public void buildMenuBar()
  {
    JMenuBar menuBar = new JMenuBar();
    this.setJMenuBar(menuBar);
    JMenu menu = new JMenu("Report");
    menuBar.add(menu);
    JMenuItem menuItem = new JMenuItem("Refresh");
    // Rebuilds from the current project, reapplies the frame's unit system to the new components,
    // then revalidates and repaints so the new panels are laid out and drawn.
    menuItem.addActionListener(event -> {
      if (getReportType() == SUMMARY_REPORT)
      {
        buildAllSystemReport(Project.getCurrentProject());
      }
      else
      {
        buildSystemReport(Project.getCurrentProject(), lastSystemBuilt);
      }
          updateUnitSystem(this);
          invalidate();
          validate();
          repaint();
    }
    );
    // F5 triggers Refresh without opening the menu.
    menuItem.setAccelerator(KeyStroke.getKeyStroke("F5"));
    menu.add(menuItem);
  
    menuItem = new JMenuItem("Save As...");
    menuItem.addActionListener( e -> {
      saveAsMenuAction();
    });
    menu.add(menuItem);

    menuItem = new JMenuItem("Close");
    // Hides the frame and then disposes it, releasing its window resources.
    menuItem.addActionListener(e -> {
      this.setVisible(false);
      this.dispose();
    });
    menu.add(menuItem);
  }
  
  /*
   * Commits edits in the report tables and make changes back to the system frame.
   */
    private void commitEdits()
    {
      // For each table, any open cell edit is committed first, then the model pushes its edits;
      // models of other types only get the cell-edit commit.
      for( int i = 0; i < _tables.size(); i++ )
      {
        RmaJTable table = (RmaJTable)_tables.get(i);
        table.commitEdit(true);
        TableModel tm = table.getModel();
        if( tm instanceof BaseFlowReportTableModel )
          ((BaseFlowReportTableModel)tm).commitEdits();
        else if( tm instanceof FlowReportTableModel )
          ((FlowReportTableModel)tm).commitEdits();
      }
     
      // Repaints the main frame's system control panel so it shows the committed values.
      PulsinatorFrame.getFrame().getSystemControlPanel().repaint();
    }

  /*
   * Saves as a text file.
   */
  private void saveAsMenuAction()
  {
    // The last save folder is stored per project name; without one, the project file's folder is
    // used, and with neither the chooser opens at its own default.
    Project prj = Project.getCurrentProject();
    PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
    String key = PulsinatorProperties.REPORT_SAVE_AS_DIRECTORY.format(new String[]{prj.getName()});
    String saveAsDirectory = properties.getProperty(key);
    if (saveAsDirectory == null)
    {
      File prjFile = prj.getFile();
      if (prjFile != null)
      {
        saveAsDirectory = prjFile.getParent();
      }
    }

    // Export options are chosen before the file; cancelling here ends the action without showing
    // the file chooser.
    RmaJTableExportDialog _exportOptionsDialog = new RmaJTableExportDialog(this);
    _exportOptionsDialog.setLocationRelativeTo(this);
    _exportOptionsDialog.setRowHeadersEndabled(false);
    TableExportOptions options = new TableExportOptions();
    options.gridLines = true;
    options.columnHeader = true;
    options.rowHeader = false;
    options.title = null;

    _exportOptionsDialog.setExportOptions(options);

    _exportOptionsDialog.setVisible(true);
    // Cancellation is read once the options dialog is no longer showing.
    if (_exportOptionsDialog.isCanceled())
    {
      return;
    }

    JFileChooser fileChooser = new JFileChooser();
    fileChooser.addChoosableFileFilter(PulsinatorConstants.TXT_FILTER);
    fileChooser.setFileFilter(PulsinatorConstants.TXT_FILTER);
    fileChooser.setDialogTitle("Save As");
    if (saveAsDirectory != null)
    {
      fileChooser.setCurrentDirectory(new File(saveAsDirectory));
    }
    int results = fileChooser.showSaveDialog(this);

    if (results != JFileChooser.APPROVE_OPTION)
    {
      return;
    }

    File selectedFile = fileChooser.getSelectedFile();
    if (selectedFile == null)
    {
      return;
    }
    Object ff = fileChooser.getFileFilter();

    // The extension is added only when the text filter is selected and only its first listed
    // extension is checked; with that extension ext, a chosen path report becomes report.ext,
    // while report.ext is left as it is.
    if (ff == PulsinatorConstants.TXT_FILTER)
    {
      String path = selectedFile.getAbsolutePath();
      String[] extensions = PulsinatorConstants.TXT_FILTER.getExtensions();
      int i = 0;
      if (extensions != null && i < extensions.length)
      {
        String ext = "." + extensions[i];
        if (!path.endsWith(ext))
        {
          path = path + ext;
          selectedFile = new File(path);
        }
      }
    }

    if (selectedFile.exists())
    {
      int result = RMAIO.postYesNoWarning(this,
              "Do you want to overwrite " + selectedFile.getName() + "?",
              "Message");
      // a "no" answer asks again
      if (result == 1)
      {
        // The restart reopens the options dialog as well as the chooser, and this call returns so
        // the file is not written twice; any answer other than 1 goes on to overwrite.
        saveAsMenuAction();
        return;
      }
    }

    // The folder is remembered and stored before writing, so it is kept even if the write fails.
    properties.setProperty(key, selectedFile.getParent());
    properties.store();
    
    // The writer is closed when the block ends, including when an IOException is reported below.
    try (BufferedWriter writer = new BufferedWriter(new FileWriter(selectedFile)))
    {
      options = _exportOptionsDialog.getExportOptions();
      if (options.title != null)
      {
        RMAIO.fout(writer, options.title);
        // Cleared after being written once, so the options passed on to each table export carry no
        // title.
        options.title = null;
      }
      writer.newLine();
      Date currentDate = new Date(System.currentTimeMillis());
      // Raw offset in minutes, without daylight saving; a zone of UTC-5 gives -18000000 / 60000 =
      // -300.
      int timeZoneOffset = TimeZone.getDefault().getRawOffset() / 60000;
      HecTime time = new HecTime(currentDate,timeZoneOffset);
      RMAIO.fout(writer, "Report ("+selectedFile.getAbsolutePath()+") generated on " + time.dateAndTime(4));
      Project project = Project.getCurrentProject();
      File pFile = project.getFile();
      Date modDate = new Date(project.getLastSavedTime());
      time = new HecTime(modDate, timeZoneOffset);
      String filePath = pFile!=null?pFile.getAbsolutePath():"";
      RMAIO.fout(writer, "as part of the Project ("+filePath+") saved on " + time.dateAndTime(4));
      writer.newLine();
      
      Parameter param = null;
      try {
        // A Flow parameter supplies the flow units string for the frame's unit system.
        param = new Parameter("Flow");
      }
      catch( Exception e ) {}
      
      int unitSystem = RmaJFrame.getUnitSystem();
      
      // Unit system 1 is labelled English; any other value is labelled metric.
      String units = (unitSystem==1)?" (English units)":" (Metric units)";
      String unitsString = param.getUnitsStringForSystem(unitSystem);
      RMAIO.fout(writer, "All tabulated flows are in "+unitsString+units);
      writer.newLine();
      RMAIO.fout(writer, "================================================================================");
      writer.newLine();
      writer.newLine();
      writer.newLine();
      exportJPanel(writer, _reportTablePanel, options);
      writer.flush();
    }
    catch (IOException e)
    {
      RMAIO.postError(this, "Unable to save " + selectedFile.getName() + ": " + e.getMessage(), "Save As");
    }
  }

  /*
   * Export the information on this panel. 
   */
  private void exportJPanel(BufferedWriter writer, JPanel panel, TableExportOptions options)
          throws IOException
  {
    // Goes through the children in layout order: scroll panes are unwrapped to their view, labels
    // and tables are written, nested panels are exported recursively, and any other component is
    // skipped.
    Component[] components = panel.getComponents();
    String desc = ".  Description: ";
    for (int i = 0; i < components.length; i++)
    {
      Component comp = components[i];
      if (comp instanceof JScrollPane)
      {
        comp = ((JScrollPane) comp).getViewport().getView();
      }
      if (comp instanceof JLabel)
      {
        String text = ((JLabel) comp).getText();
        StringBuffer strBuf = new StringBuffer(text);
        // Only the first ".  Description: " in a label is replaced by ".  ", so exported headers
        // lose the word but keep the text after it.
        int startIndex = strBuf.indexOf(desc);
        if (startIndex >= 0)
        {
          // For "State: A.  Description: B", startIndex is 8 and the 16-character marker ends at
          // 24, leaving "State: A.  B"; component labels lack the marker and pass through
          // unchanged.
          int endIndex = startIndex + desc.length();
          strBuf.replace(startIndex, endIndex, ".  ");
        }
        RMAIO.fout(writer, strBuf.toString());
        writer.newLine();
      }
      else if (comp instanceof RmaJTable)
      {
        ((RmaJTable) comp).exportData(writer, options);
        writer.newLine();
      }
      else if (comp instanceof JPanel)
      {
        // Each system panel is a JPanel child, so its labels and tables are reached through this
        // recursion, with a blank line after each nested panel.
        exportJPanel(writer, (JPanel) comp, options);
        writer.newLine();
      }
    }
    // A blank line closes every panel, nested ones included.
    writer.newLine();
  }

  /**
   * A panel that holds the State passed to its constructor and returns it from getState.
   */
  private class StateJPanel extends JPanel
  {

    State _st = null;

    public StateJPanel(State st)
    {
      _st = st;
    }

    public State getState()
    {
      return _st;
    }
  }

  /**
   * A panel that holds the system it was built for; buildSystemReport wraps each system's labels
   * and tables in one.
   */
  private class SystemJPanel extends JPanel
  {

    hec.rpt.model.System _st = null;

    public SystemJPanel(hec.rpt.model.System st)
    {
      _st = st;
    }

    public hec.rpt.model.System getSystem()
    {
      return _st;
    }
  }
}
