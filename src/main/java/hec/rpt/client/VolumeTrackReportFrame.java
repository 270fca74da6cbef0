/*
 * Shows a Swing window that tabulates, for each flow-type system of the current project except the
 * one named <Default>, the trace, upper-bound and lower-bound volume percentages of its states,
 * and can write the report to a text file. buildAllSystemReport clears the shared report panel and
 * calls buildSystemReport once per system. Each of those calls stacks a panel of labels and a
 * table into the grid, counting rows in _numSystemsReports and showing the project label only with
 * the first system. The decimals menu restyles every table kept in _volumeTables, and Save As
 * walks the same component tree through exportJPanel.
 */
package hec.rpt.client;

import hec.data.DataSetIllegalArgumentException;
import hec.data.Parameter;
import hec.heclib.util.HecTime;
import hec.rpt.model.DSSLink;
import hec.rpt.model.Project;
import hec.rpt.model.StateReference;
import hec.rpt.model.SystemManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import rma.swing.PercentageCellRenderer;
import rma.swing.RmaInsets;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.swing.table.RmaJTableExportDialog;
import rma.swing.table.TableExportOptions;
import rma.util.RMAIO;

public class VolumeTrackReportFrame extends RmaJFrame {

  private final JPanel _reportTablePanel = new JPanel(); // all report components are added as a JPanel in this JPanel


  // report label formats
  private final MessageFormat _systemLabelFormat = new MessageFormat("System: {0}.  Time Series: {1}");
  private final MessageFormat _projectLabelFormat = new MessageFormat("Project: {0}");

  // accumulator for number of System reports created
  private int _numSystemsReports = 0;

  // flag indicating if the Project name should be displayed in the Frame.
  // it is displayed in the frame along with the first system report.  After that it is turned off.
  private boolean _showProjectName = true;

  /**
   * data for model
   */
  private VolumeReportTableModel _volumeModel = null;



  /**
   * Every table built since the last rebuild, in build order. The decimals menu walks this list,
   * and buildAllSystemReport clears it together with the panel so removed tables are not restyled.
   */
  private List<ZTable> _volumeTables = new ArrayList<>();



  /**
   * Mutually exclusive precision choices for the percentage columns. They are created in
   * buildMenuBar, which must run before any report is built because buildSystemReport reselects
   * the zero-decimal item.
   */
  JCheckBoxMenuItem _zeroDecimalsMenuItem;
  JCheckBoxMenuItem _oneDecimalsMenuItem;
  JCheckBoxMenuItem _twoDecimalsMenuItem;
  JCheckBoxMenuItem _threeDecimalsMenuItem;
  JCheckBoxMenuItem _fourDecimalsMenuItem;

  /**
   * Builds the window first, then sets the frame icon only when one is available. No report exists
   * until buildAllSystemReport is called.
   */
  public VolumeTrackReportFrame () {
    buildControls();
    Image image = PulsinatorIcons.FRAME_ICON;
    if (image != null) {
      setIconImage(image);
    }
  }

  private void buildControls () {

    setTitle(PulsinatorTitleGenerator.generateWindowTitle("Volume Report"));

    getContentPane().setLayout(new BorderLayout());

    buildMenuBar();
    JScrollPane scrollPane = new JScrollPane(_reportTablePanel);
    getContentPane().add(scrollPane,BorderLayout.CENTER);
    _reportTablePanel.setLayout(new GridBagLayout());    
    // Multiplies each scroll bar's default step by 15 so the wheel and arrow buttons move through
    // the stacked tables faster.
    int unitIncrement = scrollPane.getVerticalScrollBar().getUnitIncrement() * 15;
    scrollPane.getVerticalScrollBar().setUnitIncrement(unitIncrement);
    unitIncrement = scrollPane.getHorizontalScrollBar().getUnitIncrement() * 15;
    scrollPane.getHorizontalScrollBar().setUnitIncrement(unitIncrement);


  }

  public void buildMenuBar () {
    JMenuBar menuBar = new JMenuBar();
    setJMenuBar(menuBar);

    JMenu menu = new JMenu("Report");
    menuBar.add(menu);

    JMenuItem menuItem = new JMenuItem("Refresh");
    menuItem.addActionListener( event -> {
        // Rebuilds from the current project, also when no table was built before.
        buildAllSystemReport(Project.getCurrentProject());
        // pack resizes the window to the rebuilt content, which may hold more or fewer system
        // tables than before.
        pack();
      });
    menuItem.setAccelerator(KeyStroke.getKeyStroke("F5"));
    menu.add(menuItem);
    menuItem = new JMenuItem("Save As...");
    menuItem.addActionListener(e -> saveAsMenuAction());
    menu.add(menuItem);

    menuItem = new JMenuItem("Close");
    menuItem.addActionListener( e -> {
      // Hides the window, then releases its native resources.
      setVisible(false);
      dispose();
    });
    menu.add(menuItem);
    
    // The label comes from the resource bundle under key 00016. The submenu sits inside the Report
    // menu.
    JMenu decimalsMenu = new JMenu(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00016"));
    menu.add(decimalsMenu);

    _zeroDecimalsMenuItem = new JCheckBoxMenuItem("0.");
    _oneDecimalsMenuItem = new JCheckBoxMenuItem("0.0");
    _twoDecimalsMenuItem = new JCheckBoxMenuItem("0.00");
    _threeDecimalsMenuItem = new JCheckBoxMenuItem("0.000");
    _fourDecimalsMenuItem = new JCheckBoxMenuItem("0.0000");
     
    _zeroDecimalsMenuItem.addActionListener( e -> {
      setDisplayNumberDecimalsAction(0);
    });
    _oneDecimalsMenuItem.addActionListener( e -> {
      setDisplayNumberDecimalsAction(1);
    });
    _twoDecimalsMenuItem.addActionListener( e -> {
      setDisplayNumberDecimalsAction(2);
    });
    _threeDecimalsMenuItem.addActionListener( e -> {
      setDisplayNumberDecimalsAction(3);
    });
    _fourDecimalsMenuItem.addActionListener( e -> {
      setDisplayNumberDecimalsAction(4);
    });
    // The button group keeps one precision selected at a time. Zero decimals is the starting
    // choice, matching the precision buildSystemReport gives new tables.
    ButtonGroup bg = new ButtonGroup();
    bg.add(_zeroDecimalsMenuItem);
    bg.add(_oneDecimalsMenuItem);
    bg.add(_twoDecimalsMenuItem);
    bg.add(_threeDecimalsMenuItem);
    bg.add(_fourDecimalsMenuItem);
    _zeroDecimalsMenuItem.setSelected(true);
    decimalsMenu.add(_zeroDecimalsMenuItem);
    decimalsMenu.add(_oneDecimalsMenuItem);
    decimalsMenu.add(_twoDecimalsMenuItem);
    decimalsMenu.add(_threeDecimalsMenuItem);
    decimalsMenu.add(_fourDecimalsMenuItem);
  }

  /**
   * Applies the chosen precision to columns 1 to 3 of every table in _volumeTables and leaves
   * column 0 as is. The renderer is changed in place, so the repaint is what redraws cells already
   * on screen.
   */
  private void setDisplayNumberDecimalsAction (int numberDecimals) {
    for (ZTable volumeTable : _volumeTables) {
      TableColumnModel columnModel = volumeTable.getColumnModel();
      for (int i = 1; i < 4; i++) {
        updateTableColumn(columnModel.getColumn(i), numberDecimals);
      }
      volumeTable.repaint();
    }
  }

  /**
   * Runs the Save As flow. It picks a start directory, asks for export options and then a file,
   * confirms any overwrite, and remembers the directory. It then writes a header followed by the
   * exported report.
   */
  private void saveAsMenuAction () {
    Project prj = Project.getCurrentProject();
    PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
    // The remembered directory is stored per project, keyed by the project name. When none is
    // stored, the project file's folder is used, and when the project has no file the chooser
    // opens at its default folder.
    String key = PulsinatorProperties.REPORT_SAVE_AS_DIRECTORY.format(new String[]{prj.getName()});
    String saveAsDirectory = properties.getProperty(key);
    if (saveAsDirectory == null) {
      File prjFile = prj.getFile();
      if (prjFile != null) {
        saveAsDirectory = prjFile.getParent();
      }
    }
    
    RmaJTableExportDialog _exportOptionsDialog = new RmaJTableExportDialog(this);
    _exportOptionsDialog.setLocationRelativeTo(this);
    _exportOptionsDialog.setRowHeadersEndabled(false);
    TableExportOptions options = new TableExportOptions();
    // Defaults offered to the user: grid lines and column headers on, no row headers and no title.
    options.gridLines = true;
    options.columnHeader = true;
    options.rowHeader = false;
    options.title = null;
    _exportOptionsDialog.setExportOptions(options);
    _exportOptionsDialog.setVisible(true);
    // Cancel in the options dialog ends the action before any file is chosen.
    if(_exportOptionsDialog.isCanceled()) {
      return;
    }

    JFileChooser fileChooser = new JFileChooser();
     fileChooser.addChoosableFileFilter(PulsinatorConstants.TXT_FILTER);
     fileChooser.setFileFilter(PulsinatorConstants.TXT_FILTER);
     
    fileChooser.setDialogTitle("Save As");
    if (saveAsDirectory != null) {
      fileChooser.setCurrentDirectory(new File(saveAsDirectory));
    }
    int results = fileChooser.showSaveDialog(this);

    // Any result other than 0, which is JFileChooser.APPROVE_OPTION, ends the action; cancel is
    // one such result.
    if (results != 0) {
      return;
    }
    File selectedFile = fileChooser.getSelectedFile();
    if (selectedFile == null) {
      return;
    }

    Object fileFilter =  fileChooser.getFileFilter();
    // The extension is enforced only when the text filter is the active one. With another filter
    // the name is kept as typed.
    if(fileFilter == PulsinatorConstants.TXT_FILTER)
    {
      String path = selectedFile.getAbsolutePath();
      String[] extensions = PulsinatorConstants.TXT_FILTER.getExtensions();
      // only the first extension is applied
      for(int i=0; (extensions != null) && (i<extensions.length); ++i) {
        // The loop stops after the first entry. A path that does not already end in that extension
        // gets it appended, so report becomes report.<first extension>.
        String ext = "." + extensions[i];
        if(!path.endsWith(ext)) {
          path += ext;
          selectedFile = new File(path);
        }
        break;
      }
    }
    

    if (selectedFile.exists()) {
      int result = RMAIO.postYesNoWarning(this, "Do you want to overwrite " + selectedFile.getName() + "?", "Message");
      // Declining the overwrite restarts the whole Save As flow, including the options dialog, and
      // this call returns without writing.
      if (result == JOptionPane.NO_OPTION) {
        saveAsMenuAction();
        return;
      }
    }
    // The directory is remembered only after the target is confirmed. It is persisted before
    // writing, so it is kept even if the write fails.
    properties.setProperty(key, selectedFile.getParent()); // save directory name
    properties.store();

    // try-with-resources closes the writer on success and on failure. An IOException is reported
    // in a dialog instead of propagating.
    try (BufferedWriter writer = new BufferedWriter(new FileWriter(selectedFile))) {

      options = _exportOptionsDialog.getExportOptions();
      // The user's title is written once at the top, then cleared so the options passed on to the
      // table export carry no title.
      if(options.title != null) {   
        RMAIO.fout(writer, options.title);
        options.title = null;
      }
      writer.newLine();
      Date currentDate = new Date(System.currentTimeMillis());
      // Raw offset from UTC in minutes, ignoring daylight saving; for example, -18000000 ms gives
      // -300. Both time stamps use it.
      int timeZoneOffset = TimeZone.getDefault().getRawOffset() / 60000;
      HecTime time = new HecTime(currentDate, timeZoneOffset);
      RMAIO.fout(writer, "Report (" + selectedFile.getAbsolutePath() + ") generated on " + time.dateAndTime(4));
      Project project = Project.getCurrentProject();
      File pFile = project.getFile();
      Date modDate = new Date(project.getLastSavedTime());
      time = new HecTime(modDate, timeZoneOffset);
      // A project with no file gets an empty path in this line.
      String filePath = pFile != null ? pFile.getAbsolutePath() : "";
      RMAIO.fout(writer, "as part of the Project (" + filePath + ") saved on " + time.dateAndTime(4));
      writer.newLine();

      // add some meta data to textfile output
      Parameter param = null;
      try {
        // Used only to look up flow units. If it cannot be created, the units string is empty and
        // only the unit-system name is written.
        param = new Parameter("Flow");
      } catch (DataSetIllegalArgumentException ignore) {
      }

      int unitSystem = RmaJFrame.getUnitSystem();
      // Unit system 1 is labelled English; any other value is labelled Metric.
      String units = unitSystem == 1 ? " (English units)" : " (Metric units)";
      String unitsString = param != null ? param.getUnitsStringForSystem(unitSystem) : "";
      RMAIO.fout(writer, "All tabulated flows are in " + unitsString + units);
      writer.newLine();
      RMAIO.fout(writer, "================================================================================");
      writer.newLine();
      writer.newLine();
      writer.newLine();

      // Writes the report body in the same order the panels appear on screen.
      exportJPanel(writer, _reportTablePanel, options);

      writer.flush();
    } catch (IOException ex) {
      RMAIO.postError(this, "Unable to save " + selectedFile.getName() + ": " + ex.getMessage(), "Save As");
    }

  }

  /**
   * Writes a panel's children depth-first, in component order. A scroll pane is replaced by its
   * view, a label is written as text, a table exports its own data with the given options, a
   * nested panel recurses, and anything else is skipped. Each item is followed by a blank line,
   * and the panel ends with one more.
   */
  private void exportJPanel (BufferedWriter writer, JPanel panel, TableExportOptions options) throws IOException {
    Component[] components = panel.getComponents();

    String desc = " Description: ";

    for (Component comp : components) {

      if(comp instanceof JScrollPane){
        comp = ((JScrollPane)comp).getViewport().getView();
      }

      if (comp instanceof JLabel) {

        String text = ((JLabel) comp).getText();
        StringBuilder strBuf = new StringBuilder(text);
        // Replaces the first " Description: " in a label with ".  ", so "A Description: B" is
        // written as "A.  B".
        int startIndex = strBuf.indexOf(desc);
        if (startIndex >= 0) {
          int endIndex = startIndex + desc.length();
          strBuf.replace(startIndex, endIndex, ".  ");
        }
        RMAIO.fout(writer, strBuf.toString());
        writer.newLine();
      } else if (comp instanceof RmaJTable) {
        ((RmaJTable) comp).exportData(writer, options);
        writer.newLine();
      } else if (comp instanceof JPanel) {
        exportJPanel(writer, (JPanel) comp, options);
        writer.newLine();
      }
    }
    writer.newLine();
    return;
  }

  /*
   * Build all the reports for the system
   */
  public void buildAllSystemReport (Project p) {

    // Clears previous output and resets the flags before the null check, so passing null leaves an
    // empty report.
    _reportTablePanel.removeAll();
    _volumeTables.clear();

    // initialize flags 
    _numSystemsReports = 0;
    _showProjectName = true;

    if (p == null) {
      return;
    }
    
    SystemManager systemManager = p.getSystemManager();
    List<hec.rpt.model.System> systemList = systemManager.getSystemList();

    // return if there are no Systems
    if (systemList == null || systemList.isEmpty()) {
      return;
    }

    // Reports only systems whose type name is Flow and whose name is not <Default>, in list order,
    // so grid rows follow the system list.
    systemList.stream().filter((s) -> (s.getTypeName().equals("Flow"))).filter((s) -> (!s.getName().equals("<Default>"))).forEach((system) -> {
      buildSystemReport(system, p);
    });

    // A blank filler panel in the row after the last system takes all extra vertical space
    // (weighty 1.0), which keeps the reports pinned to the top-left.
    GridBagConstraints gbc = new GridBagConstraints(0, _numSystemsReports, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.HORIZONTAL, RmaInsets.INSETS0000, 0, 0);
    _reportTablePanel.add(new JPanel(), gbc);
  }

  /**
   * Builds one system block as a nested panel: the project label in row 0 (first system only), the
   * system label in row 1 and the scrolled table in row 2. The block is then added to the main
   * panel at row _numSystemsReports, and that count is incremented. Indents step by 10 from 5,
   * placing the project label at 5, the system label at 15 and the table at 25 pixels.
   */
  private void buildSystemReport (hec.rpt.model.System system, Project project) {

    GridBagConstraints gbc = new GridBagConstraints();

    final int INDENT_DELTA = 10;
    final int START_POS = 5;
    // Starts at 1 because row 0 is reserved for the project label.
    int ypos = 1;  // current vertical position on panel
    int INDENT = START_POS;

    List<StateReference> stateList = system.getStates();
    ArrayList<Data> data = new ArrayList<>();

    // One data row per state, in the state list's order: name, trace volume percent, upper-bound
    // volume percent and lower-bound volume percent.
    for (int i = 0; i < stateList.size(); i++) {
      StateReference stateRef = stateList.get(i);
      data.add(new Data(stateRef.getStateName(), stateRef.getTraceVolumePercent(), stateRef.getUpperBoundVolumePercent(),
              stateRef.getLowerBoundVolumePercent()));

    }

    JPanel tempPanel = new SystemJPanel(system);
    tempPanel.setLayout(new GridBagLayout());

    // Only add Project name the first time
    if (_showProjectName) {
      String projectText = _projectLabelFormat.format(new Object[]{project.getName(),
        project.getDescription()});
      JLabel projectLabel = new JLabel(projectText);
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.gridwidth = 1;
      gbc.gridheight = 1;
      gbc.weightx = 1.0;
      gbc.weighty = 0;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.fill = GridBagConstraints.NONE;
      gbc.insets = RmaInsets.insets(5, INDENT, 0, 5);
      tempPanel.add(projectLabel, gbc);

      // Cleared here so later systems skip the label until buildAllSystemReport resets it.
      _showProjectName = false;

    }

    DSSLink volTrkLink = system.getVolTrkDss();
    // A missing link and a null path both become an empty string, so the label never shows null.
    String dssPath = volTrkLink != null ? volTrkLink.getDssPath() : "";

    if (dssPath == null) {
      dssPath = "";
    }

    String systemText = _systemLabelFormat.format(new Object[]{system.getName(),
      dssPath});
    JLabel systemLabel = new JLabel(systemText);
    INDENT += INDENT_DELTA;
    gbc.gridx = 0;
    gbc.gridy = ypos++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.insets(5, INDENT, 0, 5);
    tempPanel.add(systemLabel, gbc);

    ZTable volumeTable = new ZTable(this);
    // Registered so later decimal-menu changes reach this table.
    _volumeTables.add(volumeTable);

    _volumeModel = new VolumeReportTableModel(data);

    volumeTable.setModel(_volumeModel);
    volumeTable.setMlHeaderRenderer();
    volumeTable.setColumnWidth(1, 90);
    volumeTable.setColumnWidth(2, 90);
    volumeTable.setColumnWidth(3, 90);
    volumeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    // Every table built here starts at zero decimals, so the menu selection is reset to match.
    // setSelected does not fire the item's action listener, so this call re-renders no other
    // table.
    _zeroDecimalsMenuItem.setSelected(true);
    TableColumnModel cm = volumeTable.getColumnModel();
    updateTableColumn(cm.getColumn(1), 0);
    updateTableColumn(cm.getColumn(2), 0);
    updateTableColumn(cm.getColumn(3), 0);
    
    INDENT += INDENT_DELTA;
    gbc.gridx = 0;
    gbc.gridy = ypos++;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    // Only the table row gets vertical weight inside the system panel.
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.insets(5, INDENT, 0, 5);
    tempPanel.add(new JScrollPane(volumeTable), gbc);

    // add the System panel to the panel

    gbc.gridx = 0;
    // Each system panel occupies its own row of the main grid, in build order.
    gbc.gridy = _numSystemsReports;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS0000;
    _reportTablePanel.add(tempPanel, gbc);

    _numSystemsReports++;
  }

  /**
   * Update a specific Table column by setting and updating its renderer
   *
   * @param tcolumn  TableColumn to update
   * @param precision Number of digits to show after decimal
   */
  private void updateTableColumn (TableColumn tcolumn, int precision) {
    // The column's renderer must be null or a PercentageCellRenderer, because any other type fails
    // this cast. The first call creates a renderer with a no-grouping format; later calls reuse it
    // and only change the precision.
    PercentageCellRenderer pdrenderer = (PercentageCellRenderer) tcolumn.getCellRenderer();
    if (pdrenderer == null) {
      pdrenderer = new PercentageCellRenderer(0);
      pdrenderer.setDecimalFormat(createDecimalFormat());
      tcolumn.setCellRenderer(pdrenderer);
    }
    pdrenderer.setPrecision(precision);
    pdrenderer.setIgnoreParameterRounding(true);
  }

  // to make the percentages to 0 decimal format
  private DecimalFormat createDecimalFormat () {
    // No thousands separators and no fraction digits. With the default half-even rounding, 1234.6
    // formats as 1235.
    DecimalFormat df = new DecimalFormat();
    df.setGroupingUsed(false);
    df.setDecimalSeparatorAlwaysShown(false);
    df.setMaximumFractionDigits(0);
    df.setMinimumFractionDigits(0);
    return df;
  }

  /**
   * Table whose viewport shows four rows. getMaximumSize returns that same size so the layout does
   * not stretch it, and setModel only forwards to the base class.
   */
  private class ZTable extends RmaJTable {

    public ZTable (Component parent) {
      super(parent);
    }

    @Override
    public Dimension getPreferredScrollableViewportSize () {
      Dimension d = super.getPreferredScrollableViewportSize();

      // The height is fixed at four rows regardless of the row count; the width comes from the
      // base class.
      d.height = 4 * getRowHeight();

      return d;
    }

    @Override
    public Dimension getMaximumSize () {
      return getPreferredScrollableViewportSize();

    }

    @Override
    public void setModel (TableModel model) {
      super.setModel(model);
    }
  }

  /**
   * Panel for one system block that keeps a reference to its system, readable through getSystem.
   */
  private class SystemJPanel extends JPanel {

    hec.rpt.model.System _st = null;

    public SystemJPanel (hec.rpt.model.System st) {
      _st = st;
    }

    public hec.rpt.model.System getSystem () {
      return _st;
    }
  }

  /**
   * One table row: a state name plus its trace (val1), upper-bound (val2) and lower-bound (val3)
   * volume percentages, taken from the state reference.
   */
  class Data {

    String stateStr;
    double val1;
    double val2;
    double val3;

    Data (String stateStr, double val1, double val2, double val3) {
      this.stateStr = stateStr;

      this.val1 = val1;
      this.val2 = val2;
      this.val3 = val3;
    }
  }

}
