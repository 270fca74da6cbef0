/*
 * Swing dialog for listing, adding, duplicating, deleting and saving the axis markers of the
 * selected system, with one editor panel per marker stacked in a scroll pane. fillForm asks
 * ProjectMarkerDataSource for one container covering all states plus one per state, each filled
 * from the project's MainPlotMarkerManager entries, and adds a panel for each marker. The Options
 * menu and the OK/Apply/Cancel buttons then act on _tabbedPaneList and the current _selectedPanel.
 * Saving deletes the stored markers for the current state type and selected system, recreates one
 * from each panel that saves, and rescales the main plot. Selection follows mouse clicks and
 * keyboard focus, both ignored while the Options menu is open, and the dialog's position and size
 * are kept in the application properties between showings.
 */
package hec.rpt.client;

import hec.geometry.Axis;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.Viewport;
import hec.rpt.model.AxisMarkers;
import hec.rpt.model.IMarkerDataContainer;
import hec.rpt.model.IMarkerDataContainerSource;
import hec.rpt.model.MainPlotMarker;
import hec.rpt.model.MainPlotMarkerManager;
import hec.rpt.model.MainPlotMarkerManager.PlotMarkerType;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateManager;
import hec.rpt.model.StateReference;
import hec.rpt.model.System;
import hec.rpt.model.SystemManager;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;
import hec.rpt.model.TypeDefinitionNameQuery;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.util.RMAConst;
import rma.util.RMAIO;

@SuppressWarnings("unchecked")
public class EditAxisMarkerDialog extends RmaJDialog
{
  /**
   * When true, addMarkerAction leaves the system named "<Default>" out of its selection list; with
   * false that filter loop never runs.
   */
  boolean FILTER_DEFAULT_SYSTEM = false;
  JPanel _componentPane;
  /**
   * Shared constraints for each new marker panel; addNewMarkerTabPane changes its gridy before
   * every add, which works because GridBagLayout stores its own copy of the constraints on add.
   */
  GridBagConstraints TAB_CONSTRAINTS =
    new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
      GridBagConstraints.BOTH, RmaInsets.INSETS5505, 0, 0);
  /**
   * Marker panels in the order they were added, kept alongside the panels in _componentPane;
   * saveDialog walks this list, not the pane's children.
   */
  List _tabbedPaneList = new ArrayList();
  SystemManager _systemManager = null;
  /**
   * Panel chosen by click or focus, or null; duplicate and delete refuse to act while it is null.
   */
  EditAxisMarkerPropertyPanel _selectedPanel = null;
  /**
   * Set by fillForm from the frame; saveDialog's delete filter reads its index, and
   * addMarkerAction uses it instead of prompting.
   */
  System _selectedSystem = null;
  FocusPropertyChangeListener _focusListener = new FocusPropertyChangeListener();
  /**
   * True from the moment the Options popup becomes visible until it is cancelled or a menu item's
   * action ends; while true, click and focus selection changes are ignored.
   */
  boolean _menuOpened = false;
  JMenuItem _duplicateMarkerMenuItem;
  JMenuItem _deleteMarkerMenuItem;

  public EditAxisMarkerDialog(Frame parent)
  {
    super(parent, false);
    buildControls();
  }

  public EditAxisMarkerDialog()
  {
    buildControls();
  }

  /**
   * Enables Duplicate and Delete only while the component pane has at least one child, checked
   * each time the Options menu is selected.
   */
  private class MenuEnabledListener implements MenuListener
  {

    public MenuEnabledListener()
    {

    }

    public void menuSelected(MenuEvent e)
    {
      _duplicateMarkerMenuItem.setEnabled(_componentPane.getComponentCount() > 0);
      _deleteMarkerMenuItem.setEnabled(_componentPane.getComponentCount() > 0);
    }

    public void menuCanceled(MenuEvent e)
    {

    }

    public void menuDeselected(MenuEvent e)
    {

    }
  }

  private void buildMenuItems()
  {
    JMenuBar menuBar = new JMenuBar();
    setJMenuBar(menuBar);
    JMenu propertiesMenu = new JMenu("Options");
    // Tracks whether the popup is showing so that clicking menu items does not move the marker
    // selection through the focus or mouse listeners.
    propertiesMenu.getPopupMenu().addPopupMenuListener(new PopupMenuListener()
    {
      public void popupMenuCanceled(PopupMenuEvent e)
      {
        _menuOpened = false;
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
      {
      }

      public void popupMenuWillBecomeVisible(PopupMenuEvent e)
      {

        _menuOpened = true;
      }

    });
    propertiesMenu.addMenuListener(new MenuListener()
    {
      public void menuSelected(MenuEvent e)
      {
      }

      public void menuDeselected(MenuEvent e)
      {
      }

      public void menuCanceled(MenuEvent e)
      {
      }

    });
    menuBar.add(propertiesMenu);
    propertiesMenu.addMenuListener(new MenuEnabledListener());

    JMenuItem menuItem = new JMenuItem("Add New Marker");
    propertiesMenu.add(menuItem);
    menuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          addMarkerAction();
        }
        finally
        {
          //try to make sure this doesn't stay locked.
          _menuOpened = false;
        }
      }
    });

    _duplicateMarkerMenuItem = new JMenuItem("Duplicate Marker");
    propertiesMenu.add(_duplicateMarkerMenuItem);
    _duplicateMarkerMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          duplicateMarkerAction();
        }
        finally
        {
          //try to make sure this doesn't stay locked.
          _menuOpened = false;
        }
      }
    });

    _deleteMarkerMenuItem = new JMenuItem("Delete Marker");
    propertiesMenu.add(_deleteMarkerMenuItem);
    _deleteMarkerMenuItem.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        try
        {
          deleteMarkerAction();
        }
        finally
        {
          //try to make sure this doesn't stay locked.
          _menuOpened = false;
        }
      }
    });
  }
  JLabel WATER_MARK = new JLabel("<html><body><i>Add new markers via the Options Menu.</i></body></html>");
  JPanel WATER_MARK_PANEL = new JPanel(new GridBagLayout());

  /**
   * Lays out the scrollable marker pane in row 0 and the command buttons in row 1, puts the water
   * mark panel inside the marker pane, and routes button events to the OK, Cancel and Apply
   * actions.
   */
  private void buildControls()
  {
    // create the menu items
    buildMenuItems();
    setTitle("Add/Edit Markers");
    // create the scrollable pane holding the marker panels
    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    _componentPane = new JPanel(new GridBagLayout());
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS5505;
    JScrollPane sp = new JScrollPane(_componentPane);
    sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    // Multiplies the default vertical scroll step by 15 so each arrow or wheel step moves a larger
    // distance through the stacked panels.
    int unitIncrement = sp.getVerticalScrollBar().getUnitIncrement();
    unitIncrement = unitIncrement * 15;
    sp.getVerticalScrollBar().setUnitIncrement(unitIncrement);
    cp.add(sp, gbc);

    // add water mark panel
    addWaterMarkPanel();

    // grid bag constraints for the water mark label
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS0000;
    // The label sits centred, unstretched, inside the water mark panel, which itself fills the
    // marker pane.
    WATER_MARK_PANEL.add(WATER_MARK, gbc);

    ButtonCmdPanel cmdPanel = new ButtonCmdPanel(14);
    // grid bag constraints for layout of the buttons
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5555;
    // Weight y of 0 keeps the button row at its preferred height and gives all extra height to the
    // scroll pane above.
    cp.add(cmdPanel, gbc);

    cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener()
    {
      public void buttonCmdActionPerformed(ActionEvent e)
      {
        // Only these three button IDs are handled; any other ID from the panel is ignored.
        switch (e.getID())
        {
          case 8:
          {
            okButtonAction();
            break;
          }
          case 4:
          {
            cancelButtonAction();
            break;
          }
          case 2:
          {
            applyButtonAction();
            break;
          }
        } // switch
      }
    });
    setOKButtonSearchString("Apply");
  }

  /**
   * Adds the water mark panel at row 255, placing it below marker panels added later, whose rows
   * count up from the component count, as long as fewer than 255 children exist.
   */
  private void addWaterMarkPanel()
  {
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 255;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS0000;
    _componentPane.add(WATER_MARK_PANEL, gbc);
  }

  /**
   * Appends a new empty marker panel as the last row, hides the water mark text, and wires the
   * click selection listener; callers must then call setData and fillPanel on the returned panel.
   */
  private EditAxisMarkerPropertyPanel addNewMarkerTabPane()
  {
    WATER_MARK.setVisible(false);
    EditAxisMarkerPropertyPanel component = new EditAxisMarkerPropertyPanel();
    _tabbedPaneList.add(component);
    Component[] comps = _componentPane.getComponents();
    // Clearing weight y on every existing child leaves the new last panel as the only one that
    // takes extra vertical space, keeping earlier panels packed at the top.
    for (int i = 0; comps != null && i < comps.length; i++)
    {
      GridBagConstraints gbc = ((GridBagLayout) _componentPane.getLayout()).getConstraints(comps[i]);
      if (gbc != null)
      {
        //remove the weight y from any components
        gbc.weighty = 0.0;
        ((GridBagLayout) _componentPane.getLayout()).setConstraints(comps[i], gbc);
      }
    }
    // Row index equals the current child count; for example, with the water mark panel and two
    // markers present the new panel goes to row 3.
    TAB_CONSTRAINTS.gridy = (comps != null ? comps.length : 0);
    TAB_CONSTRAINTS.weighty = 1.0;
    _componentPane.add(component, TAB_CONSTRAINTS);
    SelectionAdapter adapter = new SelectionAdapter();
    component.addMouseListener(adapter);
    // The listener is also added to the selectable child, since clicks on that child are delivered
    // to it rather than to the panel.
    component.getSelectableComponent().addMouseListener(adapter);
    return component;
  }
  /*
   * Methods that interact with/for the SystemManager
   */

  public void setData(SystemManager systemManager)
  {
    _systemManager = systemManager;
  }

  /**
   * Removes every panel and the water mark panel, forgets the selection and re-adds the water mark
   * panel, leaving the pane with a single child.
   */
  public void clearForm()
  {
    _componentPane.removeAll();
    _tabbedPaneList.clear();
    _selectedPanel = null;
    addWaterMarkPanel();
  }

  /**
   * Rebuilds the panels from the project's stored markers for the frame's selected system, one
   * panel per AxisMarkers in each container, and clears the modified flag; with no system manager
   * or system list the water mark text is shown instead.
   */
  public void fillForm()
  {

    List<AxisMarkers> sysAllStates = new ArrayList<AxisMarkers>();

    clearForm();
    List systemList = null;
    if (_systemManager != null
      && ((systemList = _systemManager.getSystemList()) != null))
    {
      PulsinatorFrame frame = PulsinatorFrame.getFrame();
      _selectedSystem = frame.getSelectedSystem();;
      // The data source is built once here, so every panel filled below shares the same containers
      // and the marker lists they hold.
      ProjectMarkerDataSource pmds = new ProjectMarkerDataSource(_selectedSystem.getPulseManager().getProject(), _selectedSystem);
      for (IMarkerDataContainer markerContainer : pmds.getMarkerDataContainers())
      {
        List<AxisMarkers> markerList = markerContainer.getMarkerList();
        for (AxisMarkers axisMarkers : markerList)
        {
          EditAxisMarkerPropertyPanel panel = addNewMarkerTabPane();
          panel.setData(pmds, false, null);
          panel.fillPanel(markerContainer, axisMarkers);
        }
      }
      setModified(false);
      return;
    }
    WATER_MARK.setVisible(true);

  }

  /**
   * Returns true only when every state reference of the system already lists this marker, so a
   * system with no states gives true; null system or marker gives false.
   */
  private boolean isAllStatesMarker(System system, AxisMarkers marker)
  {
    if (system == null || marker == null)
    {
      return false;
    }
    List srList = system.getStates();
    StateReference sr;
    for (int i = 0; i < srList.size(); i++)
    {
      sr = (StateReference) srList.get(i);
      if (!sr.getMarkerList().contains(marker))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Hides the dialog only when saveDialog reports that every panel saved; otherwise it stays open
   * so the user can correct the failing panel.
   */
  public void okButtonAction()
  {
    if (!saveDialog())
    {
      return;
    }
    setVisible(false);
  }

  public void applyButtonAction()
  {
    saveDialog();
  }

  public void cancelButtonAction()
  {
    setVisible(false);
  }

  /**
   * Replaces the stored main plot markers for the current state type and selected system with one
   * new marker per panel that saves, then replots; with no current project nothing happens and
   * true is returned.
   */
  private boolean saveDialog()
  {
    boolean success = true;
    Project p = Project.getCurrentProject();
    if(p == null)
    {
      return success;
    }
    MainPlotMarkerManager mainPlotMarkerManager = p.getMainPlotMarkerManager();
    // "DEFINED_BY_YEAR" maps to state type 0 and any other setting to 1; ProjectMarkerDataSource
    // computes the same value, so saved and loaded markers match.
    int stateType = p.getStateManager().getStateDefinedBy().equals("DEFINED_BY_YEAR")?0:1;
    Predicate<MainPlotMarker> p1 = tpm -> tpm.getStateType() == stateType;
    Predicate<MainPlotMarker> p2 = tpm -> tpm.getSystemId() == _selectedSystem.getIndex();
    // All markers for this system and state type are removed first, so panels that were deleted
    // from the dialog disappear from storage as well.
    mainPlotMarkerManager.deleteMakers(p1.and(p2));

    for (int i = 0; i < _tabbedPaneList.size(); i++)
    {

      EditAxisMarkerPropertyPanel panel = (EditAxisMarkerPropertyPanel) _tabbedPaneList.get(i);
      boolean panelSuccess = panel.savePanel();
      // Non-short-circuit AND, so every panel is still saved after an earlier one fails, while the
      // overall result stays false.
      success = success & panelSuccess;
      // A panel that fails to save gets no new marker, and its earlier entry was already removed
      // by the delete above.
      if (panelSuccess)
      {
        // The cast requires the panel's selected container to come from a ProjectMarkerDataSource
        // built in this class.
        PrivateMarkerDatContainer selectedMarkerDataContainer = (PrivateMarkerDatContainer)panel.getSelectedMarkerDataContainer();
        MainPlotMarker createNewMarker = mainPlotMarkerManager.createNewMarker();
        createNewMarker.setPlotType(selectedMarkerDataContainer.getMarkerType());
        // System and state indexes fall back to -1 when the container has none, as the all-states
        // container has no state.
        createNewMarker.setSystemId( selectedMarkerDataContainer.getSystem()!=null ? selectedMarkerDataContainer.getSystem().getIndex() : -1L);
        createNewMarker.setStateId(selectedMarkerDataContainer.getState()!=null ? selectedMarkerDataContainer.getState().getIndex() : -1L);
        createNewMarker.setStateType(selectedMarkerDataContainer.getStateType());
        createNewMarker.setAxisMarker(panel.getAxisMarkers());
      }
    }
    setModified(false);
    fireReplotEvent();
    return success;
  }

  /**
   * Forces the main plot to pick up marker changes: marker plot objects lose their cached bounds,
   * data limits are reset, and each axis is zoomed back to its previous view clipped to the new
   * limits.
   */
  private void fireReplotEvent()
  {
    PulsinatorFrame frame = PulsinatorFrame.getFrame();
    G2dPanel p = frame.getPlotControlPanel().getMainPlot();
    Viewport[] viewports = p.getViewports();
    // The plot is hidden during the rescale and shown again at the end, so intermediate zoom steps
    // are not drawn.
    p.setVisible(false);
    for (int i = 0; i < viewports.length; i++)
    {
      Vector glyphs = viewports[i].getGlyphVector();
      for (int z = 0; z < glyphs.size(); z++)
      {
        G2dObject gobj = ((G2dGlyph) glyphs.get(z)).getG2dObject();
        if (gobj instanceof MarkerPlotObject)
        {
          ((MarkerPlotObject) gobj).setBounds(null);
        }
      }

      Axis xaxis = viewports[i].getScale().getAxis(0);
      Axis yaxis = viewports[i].getScale().getAxis(1);
      // Visible (zoomed) extents are read before resetAllDataLimits changes the axis limits.
      double actMax = xaxis.getActMax();
      double actMin = xaxis.getActMin();
      double actYMax = yaxis.getActMax();
      double actYMin = yaxis.getActMin();

      double origYMin = yaxis.getMin();
      double origYMax = yaxis.getMax();
      viewports[i].getScale().invalidateRegionExtents();
      viewports[i].resetAllDataLimits(true);
      double min = xaxis.getMin();
      double max = xaxis.getMax();
      // Clipping keeps the old view inside the new limits; for example, an old view of 0 to 50
      // with new limits 10 to 40 zooms to 10 to 40.
      if (actMin < min)
      {
        actMin = min;
      }
      if (actMax > max)
      {
        actMax = max;
      }
      xaxis.zoomIn(actMin, actMax);
      min = yaxis.getMin();
      max = yaxis.getMax();
      if (actYMin < min)
      {
        actYMin = min;
      }
      if (actYMax > max)
      {
        actYMax = max;
      }
      // Y keeps the old view only where it differed from the old full range; for example, unzoomed
      // at max 100 with a new max of 120 gives 120, so new markers show, while a view zoomed to 80
      // stays at 80.
      double vMaxY = (Math.abs(origYMax - actYMax) > 0.000001 ? actYMax : yaxis.getMax());
      double vMinY = (Math.abs(origYMin - actYMin) > 0.000001 ? actYMin : yaxis.getMin());
      yaxis.zoomIn(vMinY, vMaxY);
      viewports[i].setDirty();
      p.revalidate();
      p.repaint();
    }
    p.setVisible(true);
  }

  /**
   * Showing restores the stored position and size and starts focus-based selection; hiding stops
   * it and records the current position and size under the same property keys.
   */
  public void setVisible(boolean b)
  {
    PulsinatorProperties properties =
      PulsinatorProperties.getPulsinatorProperties();
    if (b)
    {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().
        addPropertyChangeListener(_focusListener);

      Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
      Rectangle screenSize = new Rectangle(size);

      String value = properties.getProperty("MarkerWindow.position.x");
      int ix = RMAIO.parseInt(value);
      value = properties.getProperty("MarkerWindow.position.y");
      int iy = RMAIO.parseInt(value);
      // The stored position is used only when both values pass RMAConst.isValidValue and the point
      // lies on the screen; otherwise the dialog's current location is kept.
      if (RMAConst.isValidValue(ix) && RMAConst.isValidValue(iy) && screenSize.contains(ix, iy))
      {
        this.setLocation(ix, iy);
      }

      Dimension prefSize = this.getPreferredSize();
      int width = prefSize.width;
      int height = prefSize.height;
      value = properties.getProperty("MarkerWindow.size.width");
      int w = RMAIO.parseInt(value);
      value = properties.getProperty("MarkerWindow.size.height");
      int h = RMAIO.parseInt(value);

      if (RMAConst.isValidValue(w))
      {
        width = w;
      }
      if (RMAConst.isValidValue(h))
      {
        height = h;
      }

      // The size is applied only when the stored width and height both exceed 100 and a rectangle
      // of that size at the origin fits on the screen.
      if (screenSize.contains(new Rectangle(w, h)) && w > 100 && h > 100)
      {
        this.setSize(width, height);
      }
    }
    // Saving geometry after the superclass call records the size and location the window had when
    // it was hidden.
    super.setVisible(b);
    if (!b)
    {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().
        removePropertyChangeListener(_focusListener);
      Dimension d = this.getSize();
      Point p = this.getLocation();
      properties.put("MarkerWindow.position.x", RMAIO.toString(p.x));
      properties.put("MarkerWindow.position.y", RMAIO.toString(p.y));

      properties.put("MarkerWindow.size.width", RMAIO.toString(d.width));
      properties.put("MarkerWindow.size.height", RMAIO.toString(d.height));
    }
  }

  /**
   * Copies the selected panel's current markers, bumps the copy's duplicate count, and shows it in
   * a new panel bound to the same source and state reference; nothing is stored until the dialog
   * is saved.
   */
  private void duplicateMarkerAction()
  {
    if (_selectedPanel == null)
    {
      RMAIO.postError(this, "Selected a marker first.", "Message");
      return;
    }
    IMarkerDataContainerSource system = _selectedPanel.getSystem();
    Object sr = _selectedPanel.getSelectedStateReference();
    AxisMarkers marker = _selectedPanel.getCurrentAxisMarkers().copy();
    marker.increaseDuplicateCount();
    EditAxisMarkerPropertyPanel panel = addNewMarkerTabPane();
    panel.setData(system, false, null);
    panel.fillPanel(sr, marker);
  }

  /**
   * After confirmation, removes the selected marker from its container and the dialog, renumbers
   * the remaining rows, restores the water mark when no marker is left, and replots.
   */
  private void deleteMarkerAction()
  {
    if (_selectedPanel == null)
    {
      RMAIO.postError(this, "Selected a marker first.", "Message");
      return;
    }

    int option = RMAIO.postYesNoWarning(this,
      "Are you sure you want to remove the selected marker?", "Message");
    if (option != JOptionPane.YES_OPTION)
    {
      return;
    }

    try
    {
      Object sr = _selectedPanel.getSelectedStateReference();
      if (sr == null)
      {
        return;
      }
      AxisMarkers markers = _selectedPanel.getAxisMarkers();
      // The container's list is changed only when the selected state reference is a marker data
      // container, for example one from ProjectMarkerDataSource.
      if (markers != null && sr instanceof IMarkerDataContainer)
      {
        ((IMarkerDataContainer) sr).getMarkerList().remove(markers);
        ((IMarkerDataContainer) sr).setModified(true);
      }

      _tabbedPaneList.remove(_selectedPanel);
      _componentPane.remove(_selectedPanel);
      Component[] comps = _componentPane.getComponents();
      Component c = null;
      // Rows are renumbered 0 to n-1 in their current order and the last child gets weight y 1;
      // for example, deleting the middle of rows 0, 1 and 2 leaves rows 0 and 1.
      for (int z = 0; comps != null && z < comps.length; z++)
      {
        c = comps[z];
        GridBagConstraints gbc = ((GridBagLayout) _componentPane.getLayout()).getConstraints(c);
        if (z == comps.length - 1)
        {
          gbc.weighty = 1.0;
        }
        gbc.gridy = z;
        ((GridBagLayout) _componentPane.getLayout()).setConstraints(c, gbc);
      }
      _componentPane.revalidate();
      _componentPane.repaint();
      _selectedPanel = null;
      if (_tabbedPaneList.isEmpty())
      {
        addWaterMarkPanel();
        WATER_MARK.setVisible(true);
      }
      fireReplotEvent();
    }
    finally
    {
      // The selection is still set here only when the method returned or failed before clearing
      // it, such as when the panel has no selected state reference; that panel is then cleared.
      if (_selectedPanel != null)
      {
        _selectedPanel.clearPanel();
      }
    }
  }
  
  /**
   * Adds an empty all-states marker panel for the selected system, or for a system the user picks
   * when none is selected; it returns without a panel when there is no project, no system or the
   * choice is cancelled.
   */
  private void addMarkerAction()
  {
    Project p = Project.getCurrentProject();
    if (p == null)
    {
      return;
    }

    hec.rpt.model.System tempSelectedSystem = _selectedSystem;
    if (_selectedSystem == null)
    {
      List systems = p.getSystemManager().getSystemList();
      // The sublist is a view of the manager's list, so a removal made through it would also
      // change that list.
      systems = systems.subList(0, systems.size());
      for (int i = 0; FILTER_DEFAULT_SYSTEM && i < systems.size(); i++)
      {
        hec.rpt.model.System system = (hec.rpt.model.System) systems.get(i);
        if (system != null && "<Default>".equalsIgnoreCase(system.getName()))
        {
          systems.remove(system);
          break;
        }
      }

      if (systems.isEmpty())
      {
        return;
      }

      Object[] data = systems.toArray();
      Object selectedObject = JOptionPane.showInputDialog(this, "Select System to add marker to",
        "Add Marker", JOptionPane.QUESTION_MESSAGE, null, data, data[0]);
      // showInputDialog returns null on cancel, which the check below turns into an early return.
      tempSelectedSystem = (hec.rpt.model.System) selectedObject;
    }
    if (tempSelectedSystem == null)
    {
      return;
    }

    EditAxisMarkerPropertyPanel panel = addNewMarkerTabPane();
    panel.setData(new ProjectMarkerDataSource(p, tempSelectedSystem), false, null);
    panel.fillPanel(EditAxisMarkerPropertyPanel.ALL_STATES, new AxisMarkers());
  }

  /**
   * Selects the marker panel containing the clicked component; press, release, enter and exit
   * events are ignored.
   */
  private class SelectionAdapter extends MouseAdapter
  {

    public SelectionAdapter()
    {

    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
      //do nothing
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
      //do nothing
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
      if (_menuOpened)
      {
        return;
      }
      EditAxisMarkerPropertyPanel p = getPropertyPanel((Component) e.getSource());
      if (p == null)
      {
        return;
      }

      // Clicking the panel that is already selected changes nothing, so it is not deselected and
      // reselected.
      if (p == _selectedPanel)
      {
        return;
      }
      if (_selectedPanel != null)
      {
        _selectedPanel.setSelected(false);
      }
      _selectedPanel = p;
      if (_selectedPanel != null)
      {
        _selectedPanel.setSelected(true);
      }
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    /**
     * Climbs the parent chain from the component until a marker panel is found; it returns null
     * for null input or when the top of the hierarchy is reached first.
     */
    private EditAxisMarkerPropertyPanel getPropertyPanel(Component c)
    {
      if (c instanceof EditAxisMarkerPropertyPanel)
      {
        return (EditAxisMarkerPropertyPanel) c;
      }
      if (c == null)
      {
        return null;
      }
      Container container = c.getParent();
      if (container == null)
      {
        return null;
      }

      if (container instanceof EditAxisMarkerPropertyPanel)
      {
        return (EditAxisMarkerPropertyPanel) container;
      }

      return getPropertyPanel(container);
    }
  }

  /**
   * Selects the marker panel that contains the new permanent focus owner, so tabbing into a panel
   * selects it just as a click does.
   */
  private class FocusPropertyChangeListener implements PropertyChangeListener
  {

    public FocusPropertyChangeListener()
    {

    }
    /**
     * When true, focus changes leave the selection alone; it starts false and is changed only
     * through the setter.
     */
    boolean ingoreFocusChange = false;

    public void setIngnoreFocusChange(boolean b)
    {
      ingoreFocusChange = b;
    }

    public void propertyChange(PropertyChangeEvent e)
    {
      if (_menuOpened)
      {
        return;
      }
      if (ingoreFocusChange)
      {
        return;
      }
      String prop = e.getPropertyName();
      if ("permanentFocusOwner".equals(prop) && e.getNewValue() != null)
      {
        Component comp = ((Component) e.getNewValue());
        // Walks up from the focused component; focus outside any marker panel leaves comp null and
        // the selection unchanged.
        while (comp != null && !(comp instanceof
          EditAxisMarkerPropertyPanel))
        {
          comp = comp.getParent();
        }

        if ((comp instanceof EditAxisMarkerPropertyPanel))
        {
          if (comp == _selectedPanel)
          {
            return;
          }
          if (_selectedPanel != null)
          {
            _selectedPanel.setSelected(false);
          }
          _selectedPanel = (EditAxisMarkerPropertyPanel) comp;
          _selectedPanel.setSelected(true);
        }
      }
    }
  }

  /**
   * @param args the command line arguments
   */
  public static void main(String[] args)
  {
  }

  /**
   * All-states entry for a system that looks up the system's type definition by its type name,
   * with TypeDefinitionManager.DEFAULT_FLOW_TYPE passed as the second argument to find, and shows
   * as "All States".
   */
  private class SystemAllStates implements EditAxisMarkerPropertyPanel.AllStates
  {
    TypeDefinition td;

    public SystemAllStates(System system)
    {
      TypeDefinitionManager typeDefinitionManager = system.getPulseManager().getProject().getTypeDefinitionManager();
      td = typeDefinitionManager.find(new TypeDefinitionNameQuery(system.getTypeName()), TypeDefinitionManager.DEFAULT_FLOW_TYPE);
    }

    public TypeDefinition getTypeDefinition()
    {
      return td;
    }

    @Override
    public String toString()
    {
      return "All States";
    }
  }

  /**
   * Builds, once at construction, the marker containers for one system: first an all-states
   * container, then one container per state of the project's current state definition, each
   * preloaded from the project's stored main plot markers.
   */
  private class ProjectMarkerDataSource implements IMarkerDataContainerSource {
    private final System _system;

    List<IMarkerDataContainer> _dataContainers = new ArrayList<IMarkerDataContainer>();
    private final Project _project;

    public ProjectMarkerDataSource(Project p, System system) {
      _system = system;
      _project = p;
      TypeDefinitionManager typeDefinitionManager = _project.getTypeDefinitionManager();
      StateManager stateManager = _project.getStateManager();
      MainPlotMarkerManager plotMarkerManager = _project.getMainPlotMarkerManager();
      TypeDefinition typeDefinition = typeDefinitionManager.find(new TypeDefinitionNameQuery(system.getTypeName()),
              TypeDefinitionManager.DEFAULT_FLOW_TYPE);

      // Same year/other mapping to 0 or 1 as saveDialog, so only markers saved under the current
      // state definition are loaded.
      int stateType = stateManager.getStateDefinedBy().equals("DEFINED_BY_YEAR")?0:1;
      PrivateMarkerDatContainer dc = null;

      int systemId = _system.getIndex();
      dc = new PrivateMarkerDatContainer(PlotMarkerType.ALL_STATES, _system, null,stateType ,typeDefinition );
      // Collects the AxisMarkers of each stored entry that matches the state type, the system
      // index and the all-states plot type.
      List<AxisMarkers> allSystem = plotMarkerManager.getPlotMakers().stream().
              filter(pm -> pm.getStateType()== stateType
                      && pm.getSystemId() == systemId
                      && pm.getPlotType().equals(PlotMarkerType.ALL_STATES))
              .map(pm -> pm.getAxisMarker())
              .collect(Collectors.toList());

      dc._markers.addAll(allSystem);
      _dataContainers.add(dc);

      List<State> states = stateManager.getStates(stateManager.getStateDefinedBy());
      for (State state : states)
      {
        // Each per-state container carries the state's own state type, while the filter below
        // matches against the project-wide value computed above.
        dc = new PrivateMarkerDatContainer(PlotMarkerType.ONE_STATE, _system, state, state.getStateType(), typeDefinition);
        List<AxisMarkers> eachState = plotMarkerManager
                .getPlotMakers()
                .stream()
                .filter
                (pm -> pm.getStateType() == stateType
                        && pm.getSystemId() == systemId
                        && pm.getPlotType().equals(PlotMarkerType.ONE_STATE)
                        && pm.getStateId() == state.getIndex())
                .map(pm -> pm.getAxisMarker())
                .collect(Collectors.toList());

        dc._markers.addAll(eachState);
        _dataContainers.add(dc);
      }

    }

    @Override
    public List<IMarkerDataContainer> getMarkerDataContainers() {
      return _dataContainers;
    }

    @Override
    public String getName() {
      return _system.getName();
    }


  }
/**
 * Marker container used by this dialog, holding one system, an optional state and the markers for
 * that scope, plus a modified flag; saveDialog reads its type, system, state and state type to
 * build the stored marker.
 */
private class PrivateMarkerDatContainer implements IMarkerDataContainer
{
  boolean _modified = false;
  /**
   * getMarkers and getMarkerList return this same list, so changes made through either are seen by
   * both; setMarkerList replaces the list itself.
   */
  List<AxisMarkers> _markers = new ArrayList<>();
  private final State _state;
  private final System _system;
  private final PlotMarkerType _markerType;
  private final int _stateType;
  private final TypeDefinition _td;

  public PrivateMarkerDatContainer(PlotMarkerType markerType, System system, State state, int stateType, TypeDefinition td)
  {
    _markerType = markerType;
    _system = system;
    _state = state;
    _stateType = stateType;
    _td = td;
  }

  public TypeDefinition getTypeDefinition()
  {
    return _td;
  }
  
  public boolean isModified()
  {
    return _modified;
  }

  public List<AxisMarkers> getMarkers()
  {
    return _markers;
  }

  public State getState() 
  {
    return _state;
  }

  public System getSystem() 
  {
    return _system;
  }

  public PlotMarkerType getMarkerType() 
  {
    return _markerType;
  }

  public int getStateType() 
  {
    return _stateType;
  }
  
  public void setModified(boolean modified)
  {
    _modified = modified;
  }

  public void setMarkerList(List<AxisMarkers> markerList)
  {
    _markers = markerList;
  }

  public List<AxisMarkers> getMarkerList()
  {
    return _markers;
  }

  @Override
  public String toString()
  {
    StringBuilder sbuilder = new StringBuilder();

    // The all-states container shows its type's label and a state container shows the state's
    // name; a non-all-states container with no state gives an empty string.
    if (PlotMarkerType.ALL_STATES.equals(_markerType))
    {
      sbuilder.append(_markerType.getLabel());
    }
    else if (_state != null)
    {
      sbuilder.append(_state.getName());
    }
    return sbuilder.toString();
  }
}
}
