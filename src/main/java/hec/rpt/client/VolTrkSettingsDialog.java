/*
 * Modal dialog in which the user picks, for each flow-type system in the project, which of its
 * imported DSS time series drives volume tracking. fillForm builds a two-column table and fills
 * two maps keyed by system name: one for the systems and one from short display names to DSSLink
 * objects. saveForm reads the table back through those maps, so fillForm must run before OK or
 * Apply. Table edits mark the dialog modified, and OK and Apply save only in that case. Saving the
 * currently selected system also updates the owning PulsinatorFrame's plot panel and recomputes
 * volume tracking.
 */
package hec.rpt.client;

import hec.heclib.dss.DSSPathname;
import hec.rpt.model.DSSLink;
import hec.rpt.model.Project;
import hec.rpt.model.TypeDefinitionManager;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.table.RmaTableModel;

public class VolTrkSettingsDialog extends RmaJDialog
{  
  Project _project;
  RmaJTable _dssTable;
  /**
   * System name to system, rebuilt on each fillForm; saveForm resolves rows through it.
   */
  Map <String, hec.rpt.model.System> _systemMap;
  /**
   * System name to a map from the short display names offered in that row's combo box to the
   * DSSLink each one stands for.
   */
  Map <String, Map <String, DSSLink>> _dssLinkMap;
  
  /**
   * Creates new form
   */
  public VolTrkSettingsDialog(Frame parent, Project p)
  {
    super(parent, true);
    _project = p;
    buildControls();
  }
  
  private void buildControls(){
    setTitle("Volume Tracking Settings");
    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = RmaInsets.INSETS5505;
    JPanel topPanel = new JPanel(new GridBagLayout());
    cp.add(topPanel, gbc);
    
    _dssTable = new RmaJTable(this){
      //force tables modified property to be set if anything in the table is changed.
      @Override
      public boolean _editingStopped(ChangeEvent e){
        setModified(true);
        return super._editingStopped(e);
      }
    };
    _dssTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    _dssTable.setAddRemoveEnabled(false);
    _dssTable.setRowHeaderEnabled(true);
    _dssTable.setBackground(UIManager.getColor ("TextField.inactiveBackground"));
    _dssTable.setGridColor(UIManager.getColor ("TextField.inactiveBackground"));
    _dssTable.setRowHeight((int)(_dssTable.getRowHeight() * 1.3));
    
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.ipady = 0;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    add(_dssTable.getScrollPane(), gbc);
    
    ButtonCmdPanel cmdPanel = new ButtonCmdPanel(14);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    cp.add(cmdPanel, gbc);

    cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
    {
      @Override
      public void buttonCmdActionPerformed(ActionEvent e)
      {
        // The event ID from the button panel selects the apply, cancel or OK handler; other IDs
        // are ignored.
        switch (e.getID())
        {
          case 2:
            applyButtonActionPerformed();
            break;
          case 4:
            cancelButtonActionPerformed();
            break;
          case 8:
            okButtonActionPerformed();
            break;
          default:
            break;
        }
      }
    });
  }
  
  public void fillForm()
  {
    List <hec.rpt.model.System> sysList = new ArrayList();
    // get list of systems
    if (_project != null){
      List <hec.rpt.model.System> temp = _project.getSystemManager().getSystemList();
      for (int i = 0; i < temp.size(); i++){
        hec.rpt.model.System system = temp.get(i);
        // Skips the system named "<Default>" and every system whose type name differs from the
        // default flow type.
        if (!"<Default>".equals(system.getName()) && Objects.equals(system.getTypeName(), TypeDefinitionManager.DEFAULT_FLOW_TYPE.getName())){
          sysList.add(system);        
        }
      }
    }
    int size = sysList.size();
    String[] colHeaders = {"System", "Imported Time Series"};
    boolean[] editable = {false, true};
    int[] widths = {50,200};
    _dssTable.setNumColumns(2);
    RmaTableModel tableModel = new RmaTableModel(colHeaders, size, editable, null);
    _dssTable.setModel(tableModel);
    _dssTable.setColumnWidths(widths);
    // A single pathname object is reused to split each link's DSS path into parts.
    DSSPathname dssPath = new DSSPathname();
    _systemMap = new HashMap();
    _dssLinkMap = new HashMap();
    for (int i = 0; i< sysList.size(); i++){
      hec.rpt.model.System sys = sysList.get(i); 
      String sysName = sys.getName();
      _dssTable.setValueAt(sysName, i, 0);
      _systemMap.put(sysName, sys);
      DSSLink vtDssLink = sys.getVolTrkDss();
      Map<String, DSSLink> linkMap = new HashMap();
      _dssLinkMap.put(sysName, linkMap);
      Vector <String> dssVec = new Vector();
      List <DSSLink> dssPathList = sys.getDssPathList();
      dssVec = new Vector<String>();
      String selectedVal = "";
      // The blank first choice lets a system have no volume-tracking series; its key never appears
      // in linkMap, so saving it sets a null link.
      dssVec.add("");
      for (int j = 0; j < dssPathList.size(); j++){
        DSSLink dssLink = dssPathList.get(j);
        dssPath.setPathname(dssLink.getDssPath());
        // The short name joins the B, F and C parts with spaces; two links with the same parts
        // share one map key, and the later one wins.
        String shortName = dssPath.bPart() + " " + dssPath.fPart()+ " " + dssPath.cPart();
        dssVec.add(shortName);
        linkMap.put(shortName, dssLink);
        // Preselects the entry equal to the system's current volume-tracking link; if none
        // matches, the cell stays empty.
        if (vtDssLink != null && vtDssLink.equals(dssLink)){
          selectedVal = shortName;
        }
      }
      _dssTable.setComboBoxRowEditor(i,1,dssVec);
      if (selectedVal.length()> 0){
        _dssTable.setValueAt(selectedVal, i, 1);
      }
    }
  }

  
  private void okButtonActionPerformed()
  {  
    // OK saves only when something was edited, then hides the dialog either way.
    if (isModified()){
      saveForm();         
    }
    setVisible(false);
  }

  private void applyButtonActionPerformed(){
    if (isModified()){
      saveForm();         
    }    
  }
  public void cancelButtonActionPerformed(){
    // Cancel drops the modified flag and hides without writing anything to the systems.
    setModified(false);
    setVisible(false);
  }
  
  private void saveForm()
  {
    List <hec.rpt.model.System> sysList = new ArrayList();
    // get list of systems
    if (_project == null){
    } else {
      sysList = _project.getSystemManager().getSystemList();
    }
    // The owner is cast to PulsinatorFrame, so this dialog must be created with that frame as its
    // parent.
    hec.rpt.model.System currentSys = ((PulsinatorFrame)getOwner()).getSystemControlPanel().getSelectedSystem();
    //TODO: watch out for blank data source
    for (int i = 0; i < _dssTable.getRowCount(); i++){
      // Each row's system name is the key into both maps built by fillForm.
      String sysName = (String)_dssTable.getValueAt(i, 0);
      hec.rpt.model.System sys = _systemMap.get(sysName);
      if (sys != null){
        String shortName = (String)_dssTable.getValueAt(i, 1);
        Map<String, DSSLink> linkMap = _dssLinkMap.get(sysName);
        if (linkMap != null){
          DSSLink dssLink = linkMap.get(shortName);
          // A blank or unmatched cell gives a null link, which clears the system's volume-tracking
          // series.
          sys.setVolTrkDss(dssLink);
          if (sys == currentSys){
            // update user interface
            ((PulsinatorFrame)getOwner()).getPlotControlPanel().setVolTrk(dssLink);
            // recompute volume tracking for the selected system
            ((PulsinatorFrame)getOwner()).getSystemControlPanel().recomputeVolTrk();
          }
        }
      }
    }
    setModified(false);
    // The dialog's own flag is cleared while the project is flagged, moving the unsaved state to
    // the project.
    _project.setModified(true);
  }
}
