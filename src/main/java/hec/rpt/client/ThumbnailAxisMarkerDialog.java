/*
 * Swing dialog for viewing, adding, duplicating, deleting and saving the current project's
 * thumbnail-plot axis markers, with one EditAxisMarkerPropertyPanel per marker stacked in a
 * scrolling GridBagLayout pane. fillForm builds a ProjectMarkerDataSource that sorts the project's
 * ThumbnailPlotMarkers into PrivateMarkerDatContainers keyed by plot type, system, state and type
 * definition, then adds a panel for each marker. The Options menu actions act on _selectedPanel,
 * which mouse clicks and keyboard focus changes update unless the _menuOpened flag is set.
 * saveDialog deletes the stored markers that match its filters and recreates one per panel, then
 * fireReplotEvent refreshes the thumbnail plot while keeping each viewport's zoom. setVisible
 * restores and stores the window bounds through PulsinatorProperties.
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
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateManager;
import hec.rpt.model.SystemManager;
import hec.rpt.model.ThumbnailPlotMarker;
import hec.rpt.model.ThumbnailPlotMarkerManager;
import hec.rpt.model.ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType;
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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JList;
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
import rma.swing.list.RmaListCellRenderer;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Dialog to display and select markers.
 */

public class ThumbnailAxisMarkerDialog extends RmaJDialog {
  boolean FILTER_DEFAULT_SYSTEM = false;

  /**
   * Holds the marker panels in a single GridBagLayout column, plus the hint panel, which
   * addWaterMarkPanel places at gridy 255.
   */
  JPanel _componentPane;
  /**
   * One constraints object is reused for every added panel, with its gridy and weighty rewritten
   * before each add. Reuse works because GridBagLayout keeps its own copy of the constraints on
   * add.
   */
  GridBagConstraints TAB_CONSTRAINTS = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
      ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
      RmaInsets.INSETS5505, 0, 0);

  /**
   * Marker panels in the order they were added. saveDialog walks this list to write markers, and
   * the menu listener uses its emptiness to enable Duplicate and Delete.
   */
  List _tabbedPaneList = new ArrayList();
  /**
   * Target of Duplicate and Delete. It is set by a mouse click or by a focus change inside a
   * panel, and reset to null by clearForm and after a delete.
   */
  EditAxisMarkerPropertyPanel _selectedPanel = null;

  /**
   * dialog to display the project's axis markers
   *
   * @param parent
   */
  public ThumbnailAxisMarkerDialog(Frame parent) {
    // The false argument makes the dialog non-modal, so the plot can be used while the dialog is
    // open.
    super(parent, false);
    buildControls();
  }

  /**
   * dialog to display the project's axis markers
   *
   */
  public ThumbnailAxisMarkerDialog() {
    buildControls();
  }

  /**
   * Each time the Options menu is selected, enables Duplicate and Delete only if at least one
   * marker panel exists, so they are greyed out on an empty form.
   */
  private class MenuEnabledListener implements MenuListener {
    public MenuEnabledListener() {
      super();
    }

    public void menuSelected(MenuEvent e) {
      _duplicateMarkerMenuItem.setEnabled(!_tabbedPaneList.isEmpty());
      _deleteMarkerMenuItem.setEnabled(!_tabbedPaneList.isEmpty());
    }

    public void menuCanceled(MenuEvent e) {
      ;
    }

    public void menuDeselected(MenuEvent e) {
      ;
    }
  }

  JMenuItem _duplicateMarkerMenuItem;
  JMenuItem _deleteMarkerMenuItem;

  /**
   * Builds the Options menu. While its popup is showing, _menuOpened is true, which makes the
   * mouse and focus selection listeners ignore the clicks and focus shifts the menu causes. The
   * flag is cleared when the popup is cancelled, and in a finally block after each item's action,
   * so an exception in the action still clears it.
   */
  private void buildMenuItems() {
    JMenuBar menuBar = new JMenuBar();
    setJMenuBar(menuBar);
    final JMenu propertiesMenu = new JMenu("Options");
    propertiesMenu.getPopupMenu().addPopupMenuListener(new PopupMenuListener() {
      public void popupMenuCanceled(PopupMenuEvent e) {
        _menuOpened = false;
      }

      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        _menuOpened = true;
      }
    });
    propertiesMenu.addMenuListener(new MenuListener() {
      public void menuSelected(MenuEvent e) {
      }

      public void menuDeselected(MenuEvent e) {
      }

      public void menuCanceled(MenuEvent e) {
      }
    });
    menuBar.add(propertiesMenu);
    propertiesMenu.addMenuListener(new MenuEnabledListener());
    JMenuItem menuItem = new JMenuItem("Add New Marker");
    propertiesMenu.add(menuItem);
    menuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          addMarkerAction();
        } finally {
          _menuOpened = false;
        }
      }
    });

    _duplicateMarkerMenuItem = new JMenuItem("Duplicate Marker");
    propertiesMenu.add(_duplicateMarkerMenuItem);
    _duplicateMarkerMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          duplicateMarkerAction();
        } finally {
          _menuOpened = false;
        }
      }
    });
    _deleteMarkerMenuItem = new JMenuItem("Delete Marker");
    propertiesMenu.add(_deleteMarkerMenuItem);
    _deleteMarkerMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          deleteMarkerAction();
        } finally {
          _menuOpened = false;
        }
      }
    });
  }

  /**
   * Italic hint shown in the pane while no marker panels exist. addNewMarkerTabPane hides it, and
   * fillForm or deleteMarkerAction show it again.
   */
  JLabel WATER_MARK = new JLabel("<html><body><i>Add new markers via the Options Menu.</i></body></html>");
  JPanel WATER_MARK_PANEL = new JPanel(new GridBagLayout());

  /**
   * Lays out the content pane in two rows. Row 0 is the scroll pane around _componentPane, with
   * weighty 1 so it takes all spare height. Row 1 is the button panel, with weighty 0.
   */
  private void buildControls() {
    buildMenuItems();
    setTitle("Add/Edit Markers");
    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    _componentPane = new JPanel(new GridBagLayout());

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS5505;
    JScrollPane sp = new JScrollPane(_componentPane);
    sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    // Scrolls fifteen times the scroll bar's default unit per arrow or wheel step, because the
    // pane holds tall marker panels.
    int unitIncrement = sp.getVerticalScrollBar().getUnitIncrement() * 15;
    sp.getVerticalScrollBar().setUnitIncrement(unitIncrement);
    cp.add(sp, gbc);
    addWaterMarkPanel();

    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor =  GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = RmaInsets.INSETS0000;
    // Centres the hint label inside the hint panel without stretching it. The same gbc object is
    // then reset for the button row.
    WATER_MARK_PANEL.add(WATER_MARK, gbc);


    // Adds the panel of OK/Apply/Cancel buttons
    ButtonCmdPanel cmdPanel = new ButtonCmdPanel(14);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = RmaInsets.INSETS5555;
    cp.add(cmdPanel, gbc);
    cmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {
      public void buttonCmdActionPerformed(ActionEvent e) {
        // Maps the button panel's event ids to the three actions. Any other id is ignored.
        switch( e.getID() ) {
          // Apply
          case 2:
            applyButtonAction();
            break;
          // Cancel
          case 4:
            cancelButtonAction();
            break;
          // OK
          case 8:
            okButtonAction();
            break;
          default:
            break;
        }
      }
    });
    // Set the default button selection to be Apply Instead of OK
    // The Enter key will now invoke Apply
    this.setOKButtonSearchString("Apply");
  }

  /**
   * Puts the hint panel at gridy 255, below the rows that addNewMarkerTabPane assigns from the
   * component count. Its weighty 1 takes the slack space while no marker panel exists. It must be
   * called again after removeAll in clearForm.
   */
  private void addWaterMarkPanel() {
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.gridx = 0;
    gbc.gridy = 255;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = RmaInsets.INSETS0000;
    _componentPane.add(WATER_MARK_PANEL, gbc);
  }

  /**
   * Creates and configures a marker panel, appends it to _tabbedPaneList and to the pane, and
   * returns it so the caller can set its data. The hint label is hidden first because at least one
   * marker will now be shown.
   */
  private EditAxisMarkerPropertyPanel addNewMarkerTabPane() {
    WATER_MARK.setVisible(false);
    EditAxisMarkerPropertyPanel component = new EditAxisMarkerPropertyPanel();
    component.setSortStateListBox(false);
    component.setSystemLabelFormat(new MessageFormat(""));
    component.setStateLabelText("Plot Type:");
    component.setSelectionComboRenderer(new ThumbanilListCellRenderer());

    _tabbedPaneList.add(component);
    // Sets every existing component's weighty to 0, so that only the newest panel absorbs extra
    // vertical space and the older ones stay packed at the top.
    Component[] comps = _componentPane.getComponents();
    for (int i = 0; comps != null && i < comps.length; i++) {
      GridBagConstraints gbc = ( (GridBagLayout) _componentPane.getLayout()).
          getConstraints(comps[i]);
      if (gbc != null) {
        gbc.weighty = 0;
        ( (GridBagLayout) _componentPane.getLayout()).setConstraints(comps[i],
            gbc);
      }
    }
    // The new row index is the component count before the add. For example, with the hint panel
    // and two marker panels present, the count is 3 and the new panel goes to gridy 3.
    TAB_CONSTRAINTS.gridy = comps != null ? comps.length : 0;
    TAB_CONSTRAINTS.weighty = 1;
    _componentPane.add(component, TAB_CONSTRAINTS);

    // The same listener is attached to the panel and to its selectable component, because a click
    // on the child component is not delivered to the panel's own mouse listeners.
    SelectionAdapter adapter = new SelectionAdapter();
    component.addMouseListener(adapter);
    component.getSelectableComponent().addMouseListener(adapter);
    return component;
  }

  /**
   * Adds nothing to RmaListCellRenderer, and passes every call through unchanged.
   */
  private class ThumbanilListCellRenderer extends RmaListCellRenderer {
    public ThumbanilListCellRenderer() {
    }

    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
      return super.getListCellRendererComponent(list, value, index, isSelected,
                                                cellHasFocus);
    }
  }

  /**
   * Empties the pane and the panel list and drops the selection. It then puts back the hint panel,
   * because removeAll also took it out. The hint label's visibility is left unchanged.
   */
  public void clearForm() {
    _componentPane.removeAll();
    _tabbedPaneList.clear();
    _selectedPanel = null;
    addWaterMarkPanel();
  }

  /**
   * Rebuilds the form from the current project. If there is no project, no marker manager or no
   * markers, it shows the hint and stops. Otherwise it adds one panel per AxisMarkers in every
   * container, in container order, and each panel shares the same data source.
   */
  public void fillForm() {
    clearForm();
    Project project = Project.getCurrentProject();
    ThumbnailPlotMarkerManager thumbnailPlotMarkerManager = null;
    // The manager is assigned inside the condition, so later checks and the data source can rely
    // on it being non-null.
    if (project == null || (thumbnailPlotMarkerManager = project.getThumbnailPlotMarkerManager()) == null
        || thumbnailPlotMarkerManager.getPlotMakers().isEmpty()) {
      WATER_MARK.setVisible(true);
      return;
    }
    ProjectMarkerDataSource pmds = new ProjectMarkerDataSource(project);
    for (IMarkerDataContainer markerContainer : pmds.getMarkerDataContainers()) {
      List<AxisMarkers> markerList = markerContainer.getMarkerList();
      for (AxisMarkers axisMarkers : markerList) {
        EditAxisMarkerPropertyPanel panel = addNewMarkerTabPane();
        panel.setData(pmds, false, null);
        panel.fillPanel(markerContainer, axisMarkers);
      }
    }

    // Clears the modified flag, so that filling the form does not count as an unsaved edit.
    this.setModified(false);
  }

  /**
   * Groups the project's markers into containers that the panels offer for selection. Containers
   * are built in a fixed order: ALL_PLOTS per type definition, ALL_STATES_ONE_SYSTEM per system,
   * CHOOSE_SYSTEM_STATES per type definition, then MULTI_YEAR_TRACE per system and state,
   * ONE_STATE_ALL_SYSTEMS per state and type definition, and PERCENTILE_PLOTS per system and
   * state. With 2 type definitions, 3 systems including "<Default>" and 4 matching states, that
   * gives 2+2+2+8+8+8 = 30 containers.
   */
  private class ProjectMarkerDataSource implements IMarkerDataContainerSource {

    private final Project _p;
    List< IMarkerDataContainer> _dataContainers = new ArrayList();

    public ProjectMarkerDataSource(Project p) {
      super();
      this._p = p;

      TypeDefinitionManager typeDefinitionManager = this._p.getTypeDefinitionManager();
      StateManager stateManager = this._p.getStateManager();
      SystemManager systemManager = this._p.getSystemManager();
      ThumbnailPlotMarkerManager thumbnailPlotMarkerManager = this._p.getThumbnailPlotMarkerManager();

      // The state type is 0 when states are defined by year and 1 otherwise. It limits the states
      // used below and the markers matched for every plot type except ALL_PLOTS and
      // ALL_STATES_ONE_SYSTEM.
      int stateType = stateManager.getStateDefinedBy().equals("DEFINED_BY_YEAR") ? 0 : 1;
      //Containers for the All Plots section, one per type definition
      Collection<TypeDefinition> typeDefinitions = typeDefinitionManager.getTypeDefinitions();
      for (TypeDefinition typeDefinition : typeDefinitions) {
        PrivateMarkerDatContainer dc = new PrivateMarkerDatContainer(
            ThumbnailPlotMarkerType.ALL_PLOTS, null, null, -1, typeDefinition);
        // ALL_PLOTS markers are matched only by plot type and system type id. The state type is
        // not checked, so both kinds of state type land in the same container.
        List<AxisMarkers> collect = thumbnailPlotMarkerManager.getPlotMakers().
            stream().
            filter(tpm -> tpm.getPlotType().equals(
            ThumbnailPlotMarkerType.ALL_PLOTS)).
            filter(tpm -> tpm.getSystemTypeId() == typeDefinition.
                  getIndex()).
            map(tpm -> tpm.getAxisMarker()).
            collect(Collectors.toList());
        dc._markers.addAll(collect);
        _dataContainers.add(dc);
      }

      //Containers for the all states one system section
      List<hec.rpt.model.System> systemList = systemManager.getSystemList();
      // Only states of the current state type get their own MULTI_YEAR_TRACE,
      // ONE_STATE_ALL_SYSTEMS and PERCENTILE_PLOTS containers.
      List<State> stateList = stateManager.getStates().stream().filter(s -> s.
          getStateType() == stateType).collect(Collectors.toList());
      for (hec.rpt.model.System system : systemList) {
        // The "<Default>" system gets no container, in this loop and in the system-and-state loops
        // below.
        if (system.getName().equals("<Default>")) {
          continue;
        }
        PrivateMarkerDatContainer dc = new PrivateMarkerDatContainer(
            ThumbnailPlotMarkerType.ALL_STATES_ONE_SYSTEM, system, null, -1,
            null);
        List<AxisMarkers> collect = thumbnailPlotMarkerManager.getPlotMakers().
            stream().
            filter(tpm -> tpm.getPlotType().equals(
            ThumbnailPlotMarkerType.ALL_STATES_ONE_SYSTEM)).
            filter(tpm -> tpm.getSystemId() == system.
                  getIndex()).
            map(tpm -> tpm.getAxisMarker()).collect(Collectors.toList());
        dc._markers.addAll(collect);
        _dataContainers.add(dc);
      }

      //Containers for the choose system & states section, one per type definition
      for (TypeDefinition typeDefinition : typeDefinitions) {
        // Unlike ALL_PLOTS, this container records the state type, and its markers must match both
        // the type definition index and the state type.
        PrivateMarkerDatContainer dc = new PrivateMarkerDatContainer(
            ThumbnailPlotMarkerType.CHOOSE_SYSTEM_STATES, null, null,
            stateType, typeDefinition);
        List<AxisMarkers> collect = thumbnailPlotMarkerManager.getPlotMakers().
            stream().
            filter(tpm -> tpm.getPlotType().equals(
            ThumbnailPlotMarkerType.CHOOSE_SYSTEM_STATES)).
            filter(tpm -> tpm.getSystemTypeId() == typeDefinition.
                  getIndex() && tpm.getStateType() == stateType).
            map(tpm -> tpm.getAxisMarker()).collect(Collectors.toList());
        dc._markers.addAll(collect);

        _dataContainers.add(dc);
      }

      //Multi year trace
      for (hec.rpt.model.System system : systemList) {
        if (system.getName().equals("<Default>")) {
          continue;
        }

        for (State state : stateList) {

          // There is one container per non-default system and state pair, so the number of
          // containers grows as systems times states.
          PrivateMarkerDatContainer dc = new PrivateMarkerDatContainer(
              ThumbnailPlotMarkerType.MULTI_YEAR_TRACE, system, state,
              stateType, null);
          List<AxisMarkers> collect
              = thumbnailPlotMarkerManager.getPlotMakers().stream().
              filter(tpm -> tpm.getPlotType().equals(
                  ThumbnailPlotMarkerType.MULTI_YEAR_TRACE)).
              filter(tpm -> tpm.getSystemId() == system.getIndex()
              && tpm.getStateId() == state.getIndex() && tpm.
                  getStateType() == stateType).
              map(tpm -> tpm.getAxisMarker()).collect(Collectors.toList());
          dc._markers.addAll(collect);
          _dataContainers.add(dc);
        }
      }

      for (State state : stateList) {
        for (TypeDefinition typeDefinition : typeDefinitions) {
          // These containers key on state and type definition and leave the system null, so
          // saveDialog writes -1 for their system id.
          PrivateMarkerDatContainer dc = new PrivateMarkerDatContainer(
              ThumbnailPlotMarkerType.ONE_STATE_ALL_SYSTEMS, null, state,
              stateType, typeDefinition);
          List<AxisMarkers> collect
              = thumbnailPlotMarkerManager.getPlotMakers().stream().
              filter(tpm -> tpm.getPlotType().equals(
                  ThumbnailPlotMarkerType.ONE_STATE_ALL_SYSTEMS)).
              filter(tpm -> tpm.getStateId() == state.getIndex()
              && tpm.getStateType() == stateType && tpm.
                  getSystemTypeId() == typeDefinition.getIndex()).
              map(tpm -> tpm.getAxisMarker()).collect(Collectors.toList());
          dc._markers.addAll(collect);
          _dataContainers.add(dc);
        }
      }

      for (hec.rpt.model.System system : systemList) {
        if (system.getName().equals("<Default>")) {
          continue;
        }

        for (State state : stateList) {

          // Built the same way as the MULTI_YEAR_TRACE containers, but for percentile-plot
          // markers.
          PrivateMarkerDatContainer dc = new PrivateMarkerDatContainer(
              ThumbnailPlotMarkerType.PERCENTILE_PLOTS, system, state,
              stateType, null);
          List<AxisMarkers> collect
              = thumbnailPlotMarkerManager.getPlotMakers().stream().
              filter(tpm -> tpm.getPlotType().equals(
                  ThumbnailPlotMarkerType.PERCENTILE_PLOTS)).
              filter(tpm -> tpm.getSystemId() == system.getIndex()
              && tpm.getStateId() == state.getIndex() && tpm.
                  getStateType() == stateType).
              map(tpm -> tpm.getAxisMarker()).collect(Collectors.toList());
          dc._markers.addAll(collect);
          _dataContainers.add(dc);
        }
      }

    }

    @Override
    public List<IMarkerDataContainer> getMarkerDataContainers() {
      return _dataContainers;
    }

    @Override
    public String getName() {
      return _p.getName();
    }

  }

  /**
   * A selectable marker bucket identified by plot type, system, state, state type and type
   * definition. Dimensions that do not apply are null, or -1 for the state type. saveDialog reads
   * these keys back from the panel's selected container to build each stored ThumbnailPlotMarker.
   */
  private class PrivateMarkerDatContainer implements IMarkerDataContainer {

    boolean _modified = false;
    List< AxisMarkers> _markers = new ArrayList<>();
    private final TypeDefinition _td;
    private final State _state;
    private final hec.rpt.model.System _system;
    private final ThumbnailPlotMarkerType _markerType;
    private final int _stateType;

    public PrivateMarkerDatContainer(ThumbnailPlotMarkerType markerType,
                                     hec.rpt.model.System system, State state,
                                     int stateType, TypeDefinition td) {
      super();
      this._markerType = markerType;
      this._system = system;
      this._state = state;
      this._stateType = stateType;
      this._td = td;
    }

    /**
     * Returns the stored type definition when there is one. Otherwise it looks one up by the
     * system's type name, passing DEFAULT_FLOW_TYPE to the lookup. The containers built without a
     * type definition (ALL_STATES_ONE_SYSTEM, MULTI_YEAR_TRACE, PERCENTILE_PLOTS) all carry a
     * system, so the lookup has a name to use.
     */
    @Override
    public TypeDefinition getTypeDefinition() {
      if (_td != null) return _td;
      TypeDefinition typedef = null;
      final String typeName = _system.getTypeName();
      typedef = _system.getPulseManager().getProject().getTypeDefinitionManager().
          find(new TypeDefinitionNameQuery(typeName), TypeDefinitionManager.
               DEFAULT_FLOW_TYPE);
      return typedef;
    }

    public boolean isModified() {
      return _modified;
    }

    public List< AxisMarkers> getMarkers() {
      return _markers;
    }

    /**
     * Unlike getTypeDefinition, this returns the raw field, which can be null. saveDialog uses it,
     * so system-based containers are stored with system type id -1.
     */
    public TypeDefinition getTd() {
      return _td;
    }

    public State getState() {
      return _state;
    }

    public hec.rpt.model.System getSystem() {
      return _system;
    }

    public ThumbnailPlotMarkerType getMarkerType() {
      return _markerType;
    }

    public int getStateType() {
      return _stateType;
    }

    @Override
    public void setModified(boolean modified) {
      this._modified = modified;
    }

    /**
     * Stores the given list itself, so later changes to the caller's list show up here.
     */
    @Override
    public void setMarkerList(List< AxisMarkers> markerList) {
      this._markers = markerList;
    }

    @Override
    public List< AxisMarkers> getMarkerList() {
      return _markers;
    }

    /**
     * Joins the marker type label with any system, state and type definition names, each separated
     * by " - ". For example, a MULTI_YEAR_TRACE container for system S1 and state W1 reads as the
     * label, then " - S1 - W1".
     */
    @Override
    public String toString() {
      StringBuilder sbuilder = new StringBuilder();
      sbuilder.append(_markerType.getLabel());

      if (_system != null) {
        sbuilder.append(" - ");
        sbuilder.append(_system.getName());
      }
      if (_state != null) {
        sbuilder.append(" - ");
        sbuilder.append(_state.getName());
      }
      if (_td != null) {
        sbuilder.append(" - ");
        sbuilder.append(_td.getName());
      }
      return sbuilder.toString();
    }

  }

  /**
   * True only if the marker is in every container of the source, and false if either argument is
   * null. An empty container list yields true, because no container can disprove the test.
   */
  private boolean isAllStatesMarker(IMarkerDataContainerSource source,
                                    AxisMarkers marker) {
    if (source == null || marker == null) {
      return false;
    }
    List srList = source.getMarkerDataContainers();
    for (int i = 0; i < srList.size(); i++) {
      IMarkerDataContainer sr = (IMarkerDataContainer) srList.get(i);
      if (!sr.getMarkerList().contains(marker)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Action for the OK button. Saves the markers and closes the dialog if
   * saving succeeded.
   */
  public void okButtonAction() {
    // When saving fails, the dialog stays open so the user can correct the failing panel.
    if (!saveDialog()) {
      return;
    }
    setVisible(false);
  }

  /**
   * Action for the Apply button. Saves the markers; the dialog remains open.
   */
  public void applyButtonAction() {
    saveDialog();
  }

  /**
   * Action for the Cancel button. Closes the dialog without saving.
   */
  public void cancelButtonAction() {
    setVisible(false);
  }

  /**
   * Replaces stored markers with the panel contents. With no project it returns true and saves
   * nothing. A panel whose savePanel returns false gets no marker and makes the result false,
   * while the other panels are still written. The modified flag is cleared and the plot is
   * refreshed even when a panel fails.
   */
  private boolean saveDialog() {
    boolean success = true;
    Project p = Project.getCurrentProject();
    if (p == null) {
      return success;
    }
    ThumbnailPlotMarkerManager thumbnailPlotMarkerManager = p.
        getThumbnailPlotMarkerManager();
    // Derived the same way as in ProjectMarkerDataSource, so deletion and recreation agree with
    // the containers the panels were built from.
    int stateType = p.getStateManager().getStateDefinedBy().equals(
        "DEFINED_BY_YEAR") ? 0 : 1;

    Predicate<ThumbnailPlotMarker> allPlotsFilter = (tpm -> ThumbnailPlotMarkerType.ALL_PLOTS.equals(
        tpm.getPlotType()));
    Predicate<ThumbnailPlotMarker> allStatesOneSystemFilter = (tpm -> ThumbnailPlotMarkerType.ALL_STATES_ONE_SYSTEM.
        equals(tpm.getPlotType()));
    Predicate<ThumbnailPlotMarker> stateTypeFilter = (tpm -> tpm.getStateType() == stateType);

    // Deletes every ALL_PLOTS and ALL_STATES_ONE_SYSTEM marker regardless of state type, plus any
    // marker of the current state type. Markers of the other state type in the remaining plot
    // types survive, because their containers were never loaded.
    thumbnailPlotMarkerManager.deleteMakers(allPlotsFilter.or(
        allStatesOneSystemFilter).or(stateTypeFilter));

    for (int i = 0; i < _tabbedPaneList.size(); i++) {
      EditAxisMarkerPropertyPanel panel
          = (EditAxisMarkerPropertyPanel) _tabbedPaneList.get(i);
      boolean panelSuccess = panel.savePanel();
      // Assumes the panel's selected container is one of this dialog's PrivateMarkerDatContainers,
      // because it reads the container's keys directly.
      PrivateMarkerDatContainer selectedMarkerDataContainer = (PrivateMarkerDatContainer) panel.
          getSelectedMarkerDataContainer();
      success &= panelSuccess;
      if (panelSuccess) {
        ThumbnailPlotMarker createNewMarker = thumbnailPlotMarkerManager.
            createNewMarker();
        createNewMarker.setPlotType(selectedMarkerDataContainer.getMarkerType());
        // An absent system, state or type definition is stored as -1, which matches no real index
        // when ProjectMarkerDataSource filters by id.
        createNewMarker.setSystemId(selectedMarkerDataContainer.getSystem() != null ?
            selectedMarkerDataContainer.getSystem().getIndex() : -1L);
        createNewMarker.setStateId(selectedMarkerDataContainer.getState() != null ?
            selectedMarkerDataContainer.getState().getIndex() : -1L);
        createNewMarker.setStateType(selectedMarkerDataContainer.getStateType());
        createNewMarker.setSystemTypeId(selectedMarkerDataContainer.getTd() != null ?
            selectedMarkerDataContainer.getTd().getIndex() : -1);
        createNewMarker.setAxisMarker(panel.getAxisMarkers());
      }
    }
    this.setModified(false);
    fireReplotEvent();
    return success;
  }

  /**
   * Refreshes the thumbnail plot after marker changes. The panel is hidden during the update and
   * shown again at the end. For each viewport it resets the cached bounds of the marker plot
   * objects, recomputes data limits, and restores the previous view clamped to the new limits.
   */
  private void fireReplotEvent() {
    PulsinatorFrame frame = PulsinatorFrame.getFrame();
    G2dPanel p = frame.getPlotControlPanel().getThumbnailPlot();
    Viewport[] viewports = p.getViewports();
    p.setVisible(false);
    for (int i = 0; i < viewports.length; i++) {
      Vector glyphs = viewports[i].getGlyphVector();
      for (int z = 0; z < glyphs.size(); z++) {
        G2dObject gobj = ((G2dGlyph) glyphs.get(z)).getG2dObject();
        if (gobj instanceof ThumbnailMarkerPlotObject) {
          ( (ThumbnailMarkerPlotObject) gobj).setBounds(null);
        }
      }
      // Axis 0 is the x axis and axis 1 is the y axis of the viewport's scale.
      Axis xaxis = viewports[i].getScale().getAxis(0);
      Axis yaxis = viewports[i].getScale().getAxis(1);
      // Save the x axis min/max
      double actMax = xaxis.getActMax();
      double actMin = xaxis.getActMin();
      // Save the y axis min/max
      double actYMax = yaxis.getActMax();
      double actYMin = yaxis.getActMin();
      // Save off the original min and maxes for these axes.
      double origYMin = yaxis.getMin();
      double origYMax = yaxis.getMax();

      // The current zoom ranges and the original y limits are recorded above before the limits are
      // recomputed here, because the recomputation changes what getMin and getMax return.
      viewports[i].getScale().invalidateRegionExtents();
      viewports[i].resetAllDataLimits(true);

      double min = xaxis.getMin(); // this gets the true min
      double max = xaxis.getMax(); // this gets the true max
      // The x axis keeps its previous visible range, clamped into the new limits. For example, a
      // view of 0..10 with new limits 2..12 becomes 2..10.
      if (actMin < min) {
        actMin = min;
      }
      if (actMax > max) {
        actMax = max;
      }
      xaxis.zoomIn(actMin, actMax);
      min = yaxis.getMin();
      max = yaxis.getMax();
      if (actYMin < min) {
        actYMin = min;
      }
      if (actYMax > max) {
        actYMax = max;
      }

      // Zoom by resetting the y min/max values.  If the zoomed value did
      // not differ from the original min/max, use the axis' current
      // min/max instead.
      double vMaxY = Math.abs(origYMax - actYMax) > 0.000001 ? actYMax
          : yaxis.getMax();
      double vMinY = Math.abs(origYMin - actYMin) > 0.000001 ? actYMin
          : yaxis.getMin();
      yaxis.zoomIn(vMinY, vMaxY);
      viewports[i].setDirty();
      p.revalidate();
      p.repaint();
    }
    p.setVisible(true);
  }

  /**
   * Method used to set the dialog visible.  Implementation of setVisible.
   *
   * @param b is the boolean that controls whether the dialog will be visible
   * or not.
   */
  public void setVisible(boolean b) {
    // Showing the dialog restores its stored position and size; hiding it stores them. The focus
    // listener is registered only while the dialog is shown, so panel selection follows focus only
    // then.
    PulsinatorProperties properties = PulsinatorProperties.
      getPulsinatorProperties();

    if (b) {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().
        addPropertyChangeListener(_focusListener);
      Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
      Rectangle screenSize = new Rectangle(size);
      String value = properties.getProperty("MarkerWindow.position.x");
      int ix = RMAIO.parseInt(value);
      value = properties.getProperty("MarkerWindow.position.y");
      int iy = RMAIO.parseInt(value);
      // The stored position is applied only if both values parse as valid and the point lies on
      // the screen. Otherwise the current location is kept.
      if (RMAConst.isValidValue(ix) && RMAConst.isValidValue(iy)) {
        if (screenSize.contains(ix, iy)) {
          setLocation(ix, iy);
        }
      }

      Dimension prefSize = getPreferredSize();
      int width = prefSize.width;
      int height = prefSize.height;
      value = properties.getProperty("MarkerWindow.size.width");
      int w = RMAIO.parseInt(value);
      value = properties.getProperty("MarkerWindow.size.height");
      int h = RMAIO.parseInt(value);
      if (RMAConst.isValidValue(w)) {
        width = w;
      }
      if (RMAConst.isValidValue(h)) {
        height = h;
      }
      // The size is applied only if a rectangle of the stored width and height at the origin fits
      // on the screen, and both exceed 100. For example, 800x600 on a 1920x1080 screen is applied,
      // while 50x600 is not.
      if (screenSize.contains(new Rectangle(w, h))) {
        if (w > 100 && h > 100) {
          setSize(width, height);
        }
      }
    }

    // On hide, the bounds are read after the superclass call, so the last position and size are
    // stored under the same keys that are read on show.
    super.setVisible(b);
    if (!b) {
      KeyboardFocusManager.getCurrentKeyboardFocusManager().
        removePropertyChangeListener(_focusListener);
      Dimension d = getSize();
      Point p = getLocation();
      properties.put("MarkerWindow.position.x", RMAIO.toString(p.x));
      properties.put("MarkerWindow.position.y", RMAIO.toString(p.y));
      properties.put("MarkerWindow.size.width", RMAIO.toString(d.width));
      properties.put("MarkerWindow.size.height", RMAIO.toString(d.height));
    }
  }

  /**
   * Adds a new panel holding a copy of the selected panel's current markers, with its duplicate
   * count increased. The copy uses the selected panel's data source and its selected state
   * reference. Without a selection it shows an error; without a data source it stops before adding
   * a panel.
   */
  private void duplicateMarkerAction() {
    if (this._selectedPanel == null) {
      RMAIO.postError(this, "Selected a marker first.",  "Message");
      return;
    }

    IMarkerDataContainerSource markerDataContanerSource = _selectedPanel.
        getSystem();
    Object sr = _selectedPanel.getSelectedStateReference();
    AxisMarkers marker = _selectedPanel.getCurrentAxisMarkers().copy();
    marker.increaseDuplicateCount();
    if (markerDataContanerSource == null) {
      return;
    }

    EditAxisMarkerPropertyPanel panel = addNewMarkerTabPane();
    panel.setData(markerDataContanerSource, false, null);
    // The new panel is filled only when the source has at least one container. Otherwise it is
    // left as created.
    List states = markerDataContanerSource.getMarkerDataContainers();
    if (!states.isEmpty()) {
      panel.fillPanel(sr, marker);
    }
  }

  /**
   * Removes the selected marker panel after a yes or no confirmation. The marker is also taken out
   * of the in-memory container lists: from the selected container when the state reference is a
   * container, or from every container of the source when the reference reads "All States".
   */
  private void deleteMarkerAction() {
    if (this._selectedPanel == null) {
      RMAIO.postError(this, "Selected a marker first.",  "Message");
      return;
    }
    int option = RMAIO.postYesNoWarning(this,
        "Are you sure you want to remove the selected marker?", "Message");
    if (option != JOptionPane.YES_OPTION) {
      return;
    }
    try {
      Object sr = this._selectedPanel.getSelectedStateReference();
      if (sr == null) {
        return;
      }
      AxisMarkers markers = this._selectedPanel.getAxisMarkers();
      if (markers != null) {
        //If single system then
        if (sr instanceof IMarkerDataContainer) {
          ( (IMarkerDataContainer) sr).getMarkerList().remove(markers);
          ( (IMarkerDataContainer) sr).setModified(true);
        }
        //else we have selected all states in system.
        else if ("All States".equalsIgnoreCase(sr.toString())) {
          IMarkerDataContainerSource system = this._selectedPanel.getSystem();
          List srList = system.getMarkerDataContainers();
          for (int i = 0; i < srList.size(); i++) {
            ( (IMarkerDataContainer) srList.get(i)).getMarkerList().remove(
                markers);
            ( (IMarkerDataContainer) srList.get(i)).setModified(true);
          }
        }
      }
      //Now remove from the panel
      this._tabbedPaneList.remove(this._selectedPanel);
      this._componentPane.remove(this._selectedPanel);
      // Renumbers the rows to 0..n-1 so the remaining components close the gap, and gives the last
      // component weighty 1 so it takes the spare height.
      Component[] comps = this._componentPane.getComponents();
      for (int z = 0; comps != null && z < comps.length; z++) {
        Component c = comps[z];
        GridBagConstraints gbc = ( (GridBagLayout) _componentPane.getLayout()).
            getConstraints(c);
        if (z == comps.length - 1) {
          gbc.weighty = 1;
        }
        gbc.gridy = z;
        ( (GridBagLayout) _componentPane.getLayout()).setConstraints(c, gbc);
      }
      this._componentPane.revalidate();
      this._componentPane.repaint();
      this._selectedPanel = null;
      // When the last marker panel has been removed, the hint panel is added back and its label
      // shown again.
      if (_tabbedPaneList.isEmpty()) {
        addWaterMarkPanel();
        WATER_MARK.setVisible(true);
      }
      fireReplotEvent();
    } finally {
      // The selection is null after a normal delete, so clearPanel runs only when the method
      // leaves before the selection is reset, for example when the panel has no state reference.
      if (this._selectedPanel != null) {
        this._selectedPanel.clearPanel();
      }
    }
  }

  /**
   * Adds an empty marker panel backed by a freshly built ProjectMarkerDataSource. It does nothing
   * without a current project. A blank AxisMarkers with no state reference is filled in only if
   * the project reports marker data containers.
   */
  private void addMarkerAction() {
    Project p = Project.getCurrentProject();
    if (p == null) {
      return;
    }

    EditAxisMarkerPropertyPanel panel = addNewMarkerTabPane();
    panel.setData(new ProjectMarkerDataSource(p), false, null);

    List states = p.getMarkerDataContainers();
    if (!states.isEmpty()) {
      panel.fillPanel(null, new AxisMarkers());
    }

  }

  /**
   * Makes a click anywhere inside a marker panel select that panel and deselect the previous one.
   * Clicks while the Options menu is open, and clicks on the panel that is already selected,
   * change nothing.
   */
  private class SelectionAdapter extends MouseAdapter {
    public SelectionAdapter() {
    }

    public void mouseReleased(MouseEvent e) {
      ;
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
      if (_menuOpened) {
        return;
      }
      EditAxisMarkerPropertyPanel p = getPropertyPanel( (Component) e.
          getSource());
      if (p == null) {
        return;
      }
      if (p == _selectedPanel) {
        return;
      }
      if (_selectedPanel != null) {
        _selectedPanel.setSelected(false);
      }
      _selectedPanel = p;
      if (_selectedPanel != null) {
        _selectedPanel.setSelected(true);
      }
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
      ;
    }

    /**
     * Walks up the parent chain from the clicked component until it reaches an
     * EditAxisMarkerPropertyPanel. It returns null if no ancestor is one.
     */
    private EditAxisMarkerPropertyPanel getPropertyPanel(Component c) {
      if (c instanceof EditAxisMarkerPropertyPanel) {
        return (EditAxisMarkerPropertyPanel) c;
      }
      if (c == null) {
        return null;
      }
      Container container = c.getParent();
      if (container == null) {
        return null;
      }
      if (container instanceof EditAxisMarkerPropertyPanel) {
        return (EditAxisMarkerPropertyPanel) container;
      }
      return getPropertyPanel(container);
    }

  }

  /**
   * Shared by the menu listeners and both selection listeners. It is true while the Options popup
   * is visible, so menu interaction cannot change the selected panel.
   */
  boolean _menuOpened = false;

  /*
   * Listens to keyboard focus changes. When the permanent focus owner
   * changes, the enclosing EditAxisMarkerPropertyPanel of the newly
   * focused component (if any) becomes the selected panel.
   */
  private class FocusPropertyChangeListener implements PropertyChangeListener {
    public FocusPropertyChangeListener() {
      super();
    }

    /**
     * Focus changes are ignored while the Options menu is open, so the menu does not move the
     * selection.
     */
    public void propertyChange(PropertyChangeEvent e) {
      if (_menuOpened) {
        return;
      }
      String prop = e.getPropertyName();
      // A null new value, such as focus leaving the window, keeps the current selection. So does a
      // focus owner with no enclosing marker panel, which the loop below walks up to find.
      if ("permanentFocusOwner".equals(prop) && (e.getNewValue() != null)) {
        Component comp = (Component) e.getNewValue();
        while (comp != null &&
               ! (comp instanceof EditAxisMarkerPropertyPanel)) {
          comp = comp.getParent();
        }
        if (comp instanceof EditAxisMarkerPropertyPanel) {
          if (comp == _selectedPanel) {
            return;
          }
          if (_selectedPanel != null) {
            _selectedPanel.setSelected(false);
          }
          _selectedPanel = (EditAxisMarkerPropertyPanel) comp;
          _selectedPanel.setSelected(true);
        }
      }
    }
  }

  /**
   * Created once per dialog, and added to or removed from the keyboard focus manager in
   * setVisible.
   */
  FocusPropertyChangeListener _focusListener = new FocusPropertyChangeListener();

  public static void main(String[] args) {
  }

}
