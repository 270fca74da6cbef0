/*
 * Builds and runs the application's main window: a split pane with the system control panel on the
 * left and the plot panel on the right, a menu bar, and a busy spinner at the bottom. The frame
 * holds the current Project. setProject passes that project to every listed project action, menu
 * listener and panel, and restores the per-project display settings from PulsinatorProperties.
 * New, open, quick-open and exit all call checkForModifiedProject before they drop a project.
 * Window geometry, divider position, unit system and a most-recent-first list of at most five
 * project files are kept in the same properties store.
 */
package hec.rpt.client;

import hec.geometry.Axis;
import hec.geometry.Scale;
import hec.gfx2d.AxisLabel;
import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dGlyphFactory;
import hec.gfx2d.G2dLineProperties;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.Viewport;
import hec.heclib.dss.DSSPathname;
import hec.io.Console;
import hec.rpt.action.ConsoleAction;
import hec.rpt.action.DisplayNumDecimalsAction;
import hec.rpt.action.InstallSampleProjects;
import hec.rpt.action.ShowDocumentation;
import hec.rpt.client.action.AllSystemReportAction;
import hec.rpt.client.action.DeleteFlowAction;
import hec.rpt.client.action.DeleteSystemAction;
import hec.rpt.client.action.DuplicateFlowAction;
import hec.rpt.client.action.DuplicateSystemAction;
import hec.rpt.client.action.EditStatesAction;
import hec.rpt.client.action.EditWaterYear;
import hec.rpt.client.action.ExitAction;
import hec.rpt.client.action.ExportToDssAction;
import hec.rpt.client.action.ImportFlowAction;
import hec.rpt.client.action.ImportSystemAction;
import hec.rpt.client.action.NewFlowAction;
import hec.rpt.client.action.NewProjectAction;
import hec.rpt.client.action.NewSystemAction;
import hec.rpt.client.action.OpenProjectAction;
import hec.rpt.client.action.ProjectAction;
import hec.rpt.client.action.RenameFlowAction;
import hec.rpt.client.action.RenameSystemAction;
import hec.rpt.client.action.ReorderSystemAction;
import hec.rpt.client.action.SaveAsProjectAction;
import hec.rpt.client.action.SaveProjectAction;
import hec.rpt.client.action.SystemReportMenuListener;
import hec.rpt.client.action.ThumbPlotMenuListener;
import hec.rpt.client.action.TogglePlotsAction;
import hec.rpt.client.action.VolTrkSettingsAction;
import hec.rpt.client.action.VolumeReportAction;
import hec.rpt.gfx2d.RptScale2;
import hec.rpt.model.Flow;
import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;
import hec.rpt.model.ThumbnailPlotMakerQueryDataContainer;
import hec.rpt.model.ThumbnailPlotMarker;
import hec.rpt.model.ThumbnailPlotMarkerManager;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;
import hec.rpt.model.TypeDefinitionNameQuery;
import hec.rpt.tcu.TcuAction;
import hec.rpt.text.PulsinatorDecimalFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.jdesktop.swingx.JXBusyLabel;

import rma.swing.RmaColor;
import rma.swing.RmaJDialog;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTitledSeparator;
import rma.util.RMAConst;
import rma.util.RMAFilenameFilter;
import rma.util.RMAIO;

/**
 * The frame is also published through the static FRAME field. Only main assigns it, so getFrame
 * returns null for frames built any other way unless the caller sets FRAME too.
 */
public class PulsinatorFrame extends RmaJFrame {
	/**
	 * The same text is used as the menu action name, the dialog title base and the thumbnail plot
	 * title, so all three match.
	 */
	public static final String CHOOSE_SYSTEM_AND_STATES = "Choose Systems and States";
	/**
	 * When false, exit hides the window instead of calling System.exit, once the modified-project
	 * check has passed.
	 */
	private boolean _exitOnClose = true;
	/**
	 * Option codes passed to checkForModifiedProject. YES_NO asks without a cancel choice;
	 * YES_NO_CANCEL lets the user abort the close or switch.
	 */
	private static final int YES_NO = 0;
	private static final int YES_NO_CANCEL = 1;
	/**
	 * Upper bound on entries in _quickFileOpenActions. updateQuickEditOpenActions drops the last,
	 * oldest entry once the list has reached this size.
	 */
	final static int MAX_QUICK_OPEN_FILES = 5;
	public static PulsinatorFrame FRAME = null;
	SystemControlPanel _systemPanel;
	PlotControlPanel _plotPanel;
	/**
	 * The current project, or null until newProject or openProject goes through setProject.
	 * ProjectEnabledListener enables the registered menu items based on whether this is null.
	 */
	Project _project = null;
	/**
	 * Starting folder for the file choosers. When null it is seeded from
	 * PulsinatorConstants.getRecentDirectory, and it is updated after each save-as and each open.
	 */
	File _currentDirectory = null;
	NewSystemAction _newSystemAction = null;
	RenameSystemAction _renameSystemAction = null;
	ReorderSystemAction _reorderSystemAction = null;
	DeleteSystemAction _deleteSystemAction = null;
	DuplicateSystemAction _duplicateSystemAction = null;
	ImportSystemAction _importSystemAction = null;
	EditStatesAction _editStatesAction = null;
	EditWaterYear _editWaterYearAction = null;
	NewFlowAction _newFlowAction = null;
	DeleteFlowAction _deleteFlowAction = null;
	RenameFlowAction _renameFlowAction = null;
	DuplicateFlowAction _duplicateFlowAction = null;
	ImportFlowAction _importFlowAction = null;
	VolTrkSettingsAction _vtSettingsAction = null;
	JCheckBoxMenuItem _activeVolTrk;
	JMenuItem _vtSettingsItem;
	ExportToDssAction _exportToDssAction = null;
	AllSystemReportAction _allSystemReportAction = null;
	VolumeReportAction _volumeReportAction = null;
	JMenu _fileMenu = null;
	JMenu _recentlyOpened = null;
	/**
	 * Recent-project actions, most recent first. Entries loaded from properties may be null;
	 * buildQuickFileOpenActions and saveProperties skip them.
	 */
	protected List _quickFileOpenActions = new ArrayList();
	protected int _quickFileOpenStartPos = 0;

	JSplitPane _plotSplitPane;
	JSplitPane _controlPanelSplitPane;
	/**
	 * Identity set of menu components: each key maps to itself. ProjectEnabledListener enables a
	 * registered component only while _project is non-null and leaves unregistered components
	 * alone.
	 */
	Map _projectEnabledMenuItems = new HashMap();

	/**
	 * Actions that receive the current project in setProject. Each entry is cast to ProjectAction
	 * there, so only ProjectAction instances may be added.
	 */
	List _projectActionList = new ArrayList();

	/**
	 * Menu listeners that get the current project in setProject, separately from
	 * _projectActionList.
	 */
	ThumbPlotMenuListener _thumnailPlotMenuListener = null;
	SystemReportMenuListener _systemReportMenuListener = null;

	JCheckBoxMenuItem _englishMenuItem;
	JCheckBoxMenuItem _siMenuItem;

	JCheckBoxMenuItem _displayFlowCompWindow;
	JCheckBoxMenuItem _autoDisplayFlowCompName;
	JCheckBoxMenuItem _displayFlowCompName;
	JCheckBoxMenuItem _displayFlowRecomenation;
	JCheckBoxMenuItem _displayFlowBanding;
	JCheckBoxMenuItem _thumbAutoDisplayFlowCompName;
	JCheckBoxMenuItem _thumbDisplayFlowCompWindow;
	JCheckBoxMenuItem _thumbDisplayFlowCompName;
	JCheckBoxMenuItem _thumbDisplayFlowRecomenation;
	JCheckBoxMenuItem _thumbDisplayFlowBanding;

	JCheckBoxMenuItem _zeroDecimalsMenuItem;
	JCheckBoxMenuItem _oneDecimalsMenuItem;
	JCheckBoxMenuItem _twoDecimalsMenuItem;
	JCheckBoxMenuItem _threeDecimalsMenuItem;
	JCheckBoxMenuItem _fourDecimalsMenuItem;

	/**
	 * 15x15 spinner in the bottom strip. setBusy shows it and runs its animation together.
	 */
	JXBusyLabel _busyLabel;

	/**
	 * Each mapping tells G2dGlyphFactory which glyph class to create for a plot object class. All
	 * of them are registered before buildControls creates the plot panel.
	 */
	public PulsinatorFrame() {
		// register the glyphs for the plot objects
		G2dGlyphFactory.addMapping(ThumbnailMarkerPlotObject.class.getName(), ThumbnailMarkerGlyph.class.getName());
		G2dGlyphFactory.addMapping(MarkerPlotObject.class.getName(), MarkerGlyph.class.getName());
		G2dGlyphFactory.addMapping(BaseFlowPlotObject.class.getName(), BaseFlowGlyph.class.getName());
		G2dGlyphFactory.addMapping(PulseFlowPlotObject.class.getName(), PulseFlowGlyph.class.getName());
		G2dGlyphFactory.addMapping(StateFlowComponentTimeSeries.class.getName(),
				StateFlowComponentTimeSeriesGlyph.class.getName());
		G2dGlyphFactory.addMapping(AllFlowComponentsTimeSeries.class.getName(),
				AllFlowComponentsTimeSeriesGlyph.class.getName());

		G2dGlyphFactory.addMapping(StateTimeSeriesDataSet.class.getName(), StateTimeSeriesGlyph.class.getName());
		G2dGlyphFactory.addMapping(MultiYearTimeSeries.class.getName(), MultiYearTimeSeriesGlyph.class.getName());

		G2dGlyphFactory.addMapping(BandFlowMainPlotObject.class.getName(), BandFlowMainGlyph.class.getName());
		G2dGlyphFactory.addMapping(BandFlowThumbnailPlotObject.class.getName(), BandFlowThumbnailGlyph.class.getName());
		G2dGlyphFactory.addMapping(BandFlowOneStateAllSystemsPlotObject.class.getName(),
				BandFlowOneStateAllSystemsGlyph.class.getName());

		buildControls();
		// DO_NOTHING_ON_CLOSE stops Swing from closing the window on its own. The window listener
		// below sends the close through exit, where the modified-project prompt can cancel it.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		WindowAdapter ca = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				exit();
			}
		};
		addWindowListener(ca);

		// The icon is optional; when the image is null the platform default icon stays.
		Image image = PulsinatorIcons.FRAME_ICON;
		if (image != null) {
			setIconImage(image);
		}

	}

	public static PulsinatorFrame getFrame() {
		return FRAME;
	}

	public void setExitOnClose(boolean exitOnClose) {
		_exitOnClose = exitOnClose;
	}

	/**
	 * These selection accessors delegate to the system panel, which owns the current system, flow
	 * and state choices.
	 */
	public State getSelectedState() {
		return _systemPanel.getSelectedState();
	}

	public void setSelectedState(String stateName) {
		_systemPanel.setSelectedState(stateName);
	}

	public SystemControlPanel getSystemControlPanel() {
		return _systemPanel;
	}

	public PlotControlPanel getPlotControlPanel() {
		return _plotPanel;
	}

	public hec.rpt.model.System getSelectedSystem() {
		return _systemPanel.getSelectedSystem();
	}

	public Flow getSelectedFlow() {
		return _systemPanel.getSelectedFlow();
	}

	public void setSelectedFlow(String flowName) {
		_systemPanel.setSelectedFlow(flowName);
	}

	/**
	 * Runs once from the constructor, before any project exists. It builds the busy strip, the
	 * split panes and the whole menu bar, registers the items that depend on a project in
	 * _projectEnabledMenuItems, and lists the project actions in _projectActionList.
	 */
	private void buildControls() {
		// Recent files must be loaded first: buildQuickFileOpenActions, called while the first
		// menu is built, reads _quickFileOpenActions.
		loadProperties(); // Load previously opened files
		_busyLabel = new JXBusyLabel(new Dimension(15, 15));
		_busyLabel.setVisible(false);
		// The spinner sits on the west side and a fixed 15x15 spacer on the east side, so the
		// strip keeps the same height whether or not the spinner is visible.
		JPanel busyPanel = new JPanel(new BorderLayout());
		busyPanel.add(_busyLabel, BorderLayout.WEST);
		JPanel spacerPanel = new JPanel();
		spacerPanel.setPreferredSize(new Dimension(15, 15));
		busyPanel.add(spacerPanel, BorderLayout.EAST);

		setTitle(PulsinatorTitleGenerator.generateWindowTitle(""));

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(busyPanel, BorderLayout.SOUTH);
		Container c = new JPanel(new BorderLayout());
		contentPane.add(c, BorderLayout.CENTER);
		c.setLayout(new BorderLayout());
		// A zero minimum size on both panels lets the split pane divider move all the way to
		// either edge.
		Dimension dd = new Dimension(0, 0);
		_systemPanel = new SystemControlPanel();
		_plotPanel = new PlotControlPanel();
		// The panels are wired both ways. The plot panel's next and previous state listeners
		// notify the system panel, and the system panel's system and flow combo boxes notify the
		// plot panel.
		_plotPanel.setBaseFlowTable(_systemPanel.getBaseFlowTable());
		_plotPanel.addNextStateActionListner(_systemPanel);
		_plotPanel.addPrevStateActionListner(_systemPanel);

		_systemPanel.addFlowComboBoxItemListener(_plotPanel);
		_systemPanel.addSystemComboBoxItemListener(_plotPanel);

		_systemPanel.setMinimumSize(dd);
		_plotPanel.setMinimumSize(dd);
		_plotSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		c.add(_plotSplitPane, BorderLayout.CENTER);

		_controlPanelSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		_controlPanelSplitPane.setLeftComponent(_systemPanel);
		_plotSplitPane.setLeftComponent(_systemPanel);
		_plotSplitPane.setRightComponent(_plotPanel);
		c.add(_plotSplitPane, BorderLayout.CENTER);

		// One listener instance is shared by every top-level menu it is attached to. Each time
		// such a menu opens, it sets the enabled state of that menu's registered items.
		ProjectEnabledListener listener = new ProjectEnabledListener();

		JMenuItem menuItem = null;
		JMenuBar menubar = new JMenuBar();
		setJMenuBar(menubar);

		_fileMenu = new JMenu(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00001"));
		_fileMenu.add(new NewProjectAction());
		_fileMenu.add(new OpenProjectAction());
		// JMenu.add(Action) returns the JMenuItem it creates. That item is what gets registered,
		// so the listener can find it among the menu's components.
		Object o = _fileMenu.add(new SaveProjectAction());
		_projectEnabledMenuItems.put(o, o);
		o = _fileMenu.add(new SaveAsProjectAction());
		_projectEnabledMenuItems.put(o, o);
		_fileMenu.addSeparator();
		_recentlyOpened = new JMenu(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00002"));
		_recentlyOpened.setIcon(PulsinatorIcons.EMPTY_ICON);
		_fileMenu.add(_recentlyOpened);
		_fileMenu.addSeparator();
		_fileMenu.add(new ExitAction());
		_quickFileOpenStartPos = _fileMenu.getPopupMenu().getComponentCount();
		buildQuickFileOpenActions();
		_fileMenu.addMenuListener(listener);
		menubar.add(_fileMenu);

		JMenu menu2 = new JMenu(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00003"));
		menu2.addMenuListener(listener);
		menubar.add(menu2);
		_editWaterYearAction = new EditWaterYear();
		o = menu2.add(_editWaterYearAction);
		_projectEnabledMenuItems.put(o, o);

		_editStatesAction = new EditStatesAction(null);
		o = menu2.add(_editStatesAction);
		_projectEnabledMenuItems.put(o, o);
		// The submenu itself is registered, so it is disabled as a whole when its parent menu
		// opens without a project. Its import system item is not registered.
		JMenu smenu = new JMenu(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00004"));
		_projectEnabledMenuItems.put(smenu, smenu);
		_newSystemAction = new NewSystemAction(null);
		menuItem = smenu.add(_newSystemAction);
		_projectEnabledMenuItems.put(menuItem, menuItem);
		_renameSystemAction = new RenameSystemAction(null);
		menuItem = smenu.add(_renameSystemAction);
		_projectEnabledMenuItems.put(menuItem, menuItem);
		_reorderSystemAction = new ReorderSystemAction(null);
		menuItem = smenu.add(_reorderSystemAction);
		_projectEnabledMenuItems.put(menuItem, menuItem);
		_duplicateSystemAction = new DuplicateSystemAction(null);
		menuItem = smenu.add(_duplicateSystemAction);
		_projectEnabledMenuItems.put(menuItem, menuItem);
		_deleteSystemAction = new DeleteSystemAction(null);
		menuItem = smenu.add(_deleteSystemAction);
		_projectEnabledMenuItems.put(menuItem, menuItem);
		_importSystemAction = new ImportSystemAction(null);
		smenu.add(_importSystemAction);

		smenu.addSeparator();

		// These five system type items call private methods of this frame, which dereference
		// _project directly. They are not registered for project-based enabling.
		menuItem = new JMenuItem(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00005"));
		menuItem.addActionListener(ae -> newSystemType());
		smenu.add(menuItem);

		menuItem = new JMenuItem(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00006"));
		menuItem.addActionListener(ae -> editSystemType());
		smenu.add(menuItem);

		menuItem = new JMenuItem(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00007"));
		menuItem.addActionListener(ae -> switchSystemType());
		smenu.add(menuItem);

		menuItem = new JMenuItem(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00008"));
		menuItem.addActionListener(ae -> renameSystemType());
		smenu.add(menuItem);

		menuItem = new JMenuItem(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00009"));
		menuItem.addActionListener(ae -> deleteSystemType());
		smenu.add(menuItem);

		menu2.add(smenu);

		smenu = new JMenu(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00010"));
		_projectEnabledMenuItems.put(smenu, smenu);
		_newFlowAction = new NewFlowAction(null);
		o = smenu.add(_newFlowAction);
		_projectEnabledMenuItems.put(o, o);
		_renameFlowAction = new RenameFlowAction(null);
		menuItem = smenu.add(_renameFlowAction);
		_projectEnabledMenuItems.put(_renameFlowAction, _renameFlowAction);
		_duplicateFlowAction = new DuplicateFlowAction(null);
		menuItem = smenu.add(_duplicateFlowAction);
		_projectEnabledMenuItems.put(_duplicateFlowAction, _duplicateFlowAction);
		_deleteFlowAction = new DeleteFlowAction(null);
		o = smenu.add(_deleteFlowAction);
		_projectEnabledMenuItems.put(o, o);
		menu2.add(smenu);

		_importFlowAction = new ImportFlowAction(null);
		o = smenu.add(_importFlowAction);
		_projectEnabledMenuItems.put(o, o);
		menu2.add(smenu);

		// The volume tracking submenu, its settings item and its check box are all registered. The
		// check box's initial state comes from the per-project property read in setProject.
		JMenu volTrackingMenu = new JMenu(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00011"));
		menu2.add(volTrackingMenu);
		_projectEnabledMenuItems.put(volTrackingMenu, volTrackingMenu);
		_vtSettingsAction = new VolTrkSettingsAction(null);
		_vtSettingsItem = volTrackingMenu.add(_vtSettingsAction);
		_projectEnabledMenuItems.put(_vtSettingsItem, _vtSettingsItem);

		_activeVolTrk = new JCheckBoxMenuItem(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00012"));
		_projectEnabledMenuItems.put(_activeVolTrk, _activeVolTrk);
		VolTrkMenuListener vtlistener = new VolTrkMenuListener();
		_activeVolTrk.addActionListener(vtlistener);
		volTrackingMenu.add(_activeVolTrk);

		JMenu unitsMenu = new JMenu(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00013"));
		menu2.add(unitsMenu);
		_projectEnabledMenuItems.put(unitsMenu, unitsMenu);

		// One listener serves both unit items and tells them apart by event source.
		// setDisplayUnitSystem then sets both check boxes so only one is ticked.
		UnitsMenuItemListener unitslistener = new UnitsMenuItemListener();
		_siMenuItem = new JCheckBoxMenuItem(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00014"));
		_siMenuItem.addActionListener(unitslistener);
		unitsMenu.add(_siMenuItem);
		_englishMenuItem = new JCheckBoxMenuItem(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00015"));
		_englishMenuItem.addActionListener(unitslistener);
		unitsMenu.add(_englishMenuItem);

		// Export starts disabled. Its parent menu carries the shared listener, which enables the
		// item whenever that menu opens with a project loaded.
		_exportToDssAction = new ExportToDssAction(null);
		menuItem = menu2.add(_exportToDssAction);
		menuItem.setEnabled(false);
		_projectEnabledMenuItems.put(menuItem, menuItem);

		// The five items share one ButtonGroup, so at most one decimal count from 0 to 4 is
		// ticked. setProject ticks the item that matches the project's saved count.
		JMenu decimalsMenu = new JMenu(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00016"));
		menu2.add(decimalsMenu);
		_zeroDecimalsMenuItem = new JCheckBoxMenuItem(new DisplayNumDecimalsAction(this, 0));
		_oneDecimalsMenuItem = new JCheckBoxMenuItem(new DisplayNumDecimalsAction(this, 1));
		_twoDecimalsMenuItem = new JCheckBoxMenuItem(new DisplayNumDecimalsAction(this, 2));
		_threeDecimalsMenuItem = new JCheckBoxMenuItem(new DisplayNumDecimalsAction(this, 3));
		_fourDecimalsMenuItem = new JCheckBoxMenuItem(new DisplayNumDecimalsAction(this, 4));
		ButtonGroup bg = new ButtonGroup();
		bg.add(_zeroDecimalsMenuItem);
		bg.add(_oneDecimalsMenuItem);
		bg.add(_twoDecimalsMenuItem);
		bg.add(_threeDecimalsMenuItem);
		bg.add(_fourDecimalsMenuItem);
		decimalsMenu.add(_zeroDecimalsMenuItem);
		decimalsMenu.add(_oneDecimalsMenuItem);
		decimalsMenu.add(_twoDecimalsMenuItem);
		decimalsMenu.add(_threeDecimalsMenuItem);
		decimalsMenu.add(_fourDecimalsMenuItem);

		// menu2 is reused for each top-level menu. This one holds the plot menus and is added to
		// the menu bar after the display option submenus.
		menu2 = new JMenu(ResourceBundle.getBundle("hec/rpt/client/Bundle").getString("00017"));
		menu2.addMenuListener(listener);

		{ // Scope block to organize PredefinedPlot menus
			JMenu predefinedPlotMenu;
			predefinedPlotMenu = new JMenu("Predefined Plots");
			// The thumbnail plot listener is bound to the thumbnail plot here. It receives the
			// project later, in setProject.
			ThumbnailPlot thumbnailPlot = _plotPanel.getThumbnailPlot();
			_thumnailPlotMenuListener = new ThumbPlotMenuListener(thumbnailPlot);
			predefinedPlotMenu.addMenuListener(_thumnailPlotMenuListener);

			// Of these four submenus, only allStates, eachState and quantilePlot are registered;
			// multiYearTrace is not.
			JMenu multiYearTrace = new JMenu("Multi-Year Traces");
			JMenu allStates = new JMenu("All States for one System");
			JMenu eachState = new JMenu("One State for all Systems");
			JMenu quantilePlot = new JMenu("Percentile Plots");
			_projectEnabledMenuItems.put(predefinedPlotMenu, predefinedPlotMenu);
			_projectEnabledMenuItems.put(allStates, allStates);
			_projectEnabledMenuItems.put(eachState, eachState);
			_projectEnabledMenuItems.put(quantilePlot, quantilePlot);

			RmaJTitledSeparator separator = new MenuTitledSeperator("Flow Recommendations", JLabel.LEFT);
			predefinedPlotMenu.add(separator);
			predefinedPlotMenu.add(allStates);
			predefinedPlotMenu.add(eachState);

			// Pops up the Choose Systems and States dialog
			Action chooseSystemStateAction = new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					chooseSystemStateMenuItemSelected();
				}
			};
			chooseSystemStateAction.putValue(Action.NAME, CHOOSE_SYSTEM_AND_STATES);

			predefinedPlotMenu.add(chooseSystemStateAction);

			// This anonymous subclass makes the separator 20 percent wider than its normal
			// preferred width; for example, 200 pixels becomes 240.
			RmaJTitledSeparator sep = new MenuTitledSeperator("Recommendations and Historical Data",
					SwingConstants.LEFT) {
				@Override
				public Dimension getPreferredSize() {
					Dimension d = super.getPreferredSize();
					d.width = (int) (d.width * 1.2);
					return d;
				}
			};
			predefinedPlotMenu.add(sep);
			predefinedPlotMenu.add(multiYearTrace);
			predefinedPlotMenu.add(quantilePlot);

			menu2.add(predefinedPlotMenu);

		} // End PredefinedPlot menu scope

		// The main and thumbnail option menus share one FlowWindowMenuListener. It saves each
		// toggle under the current project's name and redraws the plot that toggle affects.
		JMenu _plotOptionsMenu = new JMenu("Main Plot Display Options");
		_displayFlowCompWindow = new JCheckBoxMenuItem("Display Graphical Window");
		_displayFlowCompName = new JCheckBoxMenuItem("Display Window Labels");
		_displayFlowBanding = new JCheckBoxMenuItem("Display Banding");
		_displayFlowRecomenation = new JCheckBoxMenuItem("Display Recommendations");
		_autoDisplayFlowCompName = new JCheckBoxMenuItem("Auto Display Window Labels");

		_projectEnabledMenuItems.put(_displayFlowCompWindow, _displayFlowCompWindow);
		_projectEnabledMenuItems.put(_displayFlowCompName, _displayFlowCompName);
		_projectEnabledMenuItems.put(_displayFlowBanding, _displayFlowBanding);
		_projectEnabledMenuItems.put(_displayFlowRecomenation, _displayFlowRecomenation);
		_projectEnabledMenuItems.put(_autoDisplayFlowCompName, _autoDisplayFlowCompName);
		_projectEnabledMenuItems.put(_plotOptionsMenu, _plotOptionsMenu);
		FlowWindowMenuListener flistener = new FlowWindowMenuListener();
		_displayFlowCompWindow.addActionListener(flistener);
		_displayFlowCompName.addActionListener(flistener);
		_displayFlowBanding.addActionListener(flistener);
		_displayFlowRecomenation.addActionListener(flistener);
		_autoDisplayFlowCompName.addActionListener(flistener);

		_plotOptionsMenu.add(_displayFlowCompWindow);
		_plotOptionsMenu.add(_displayFlowCompName);
		_plotOptionsMenu.add(_displayFlowBanding);
		_plotOptionsMenu.add(_displayFlowRecomenation);
		_plotOptionsMenu.add(_autoDisplayFlowCompName);
		menu2.add(_plotOptionsMenu);

		JMenu _thumbplotOptionsMenu = new JMenu("Thumbnail Plot Display Options");
		_thumbDisplayFlowCompWindow = new JCheckBoxMenuItem("Display Graphical Window");
		_thumbDisplayFlowCompName = new JCheckBoxMenuItem("Display Window Labels");
		_thumbDisplayFlowBanding = new JCheckBoxMenuItem("Display Banding");
		_thumbDisplayFlowRecomenation = new JCheckBoxMenuItem("Display Recommendations");
		_thumbAutoDisplayFlowCompName = new JCheckBoxMenuItem("Auto Display Window Labels");

		_projectEnabledMenuItems.put(_thumbDisplayFlowCompWindow, _thumbDisplayFlowCompWindow);
		_projectEnabledMenuItems.put(_thumbDisplayFlowCompName, _thumbDisplayFlowCompName);
		_projectEnabledMenuItems.put(_thumbDisplayFlowBanding, _thumbDisplayFlowBanding);
		_projectEnabledMenuItems.put(_thumbDisplayFlowRecomenation, _thumbDisplayFlowRecomenation);
		_projectEnabledMenuItems.put(_thumbAutoDisplayFlowCompName, _thumbAutoDisplayFlowCompName);
		_projectEnabledMenuItems.put(_thumbplotOptionsMenu, _thumbplotOptionsMenu);
		_thumbDisplayFlowCompWindow.addActionListener(flistener);
		_thumbDisplayFlowCompName.addActionListener(flistener);
		_thumbDisplayFlowBanding.addActionListener(flistener);
		_thumbDisplayFlowRecomenation.addActionListener(flistener);
		_thumbAutoDisplayFlowCompName.addActionListener(flistener);

		menu2.add(_thumbplotOptionsMenu);
		_thumbplotOptionsMenu.add(_thumbDisplayFlowCompWindow);
		_thumbplotOptionsMenu.add(_thumbDisplayFlowCompName);
		_thumbplotOptionsMenu.add(_thumbDisplayFlowBanding);
		_thumbplotOptionsMenu.add(_thumbDisplayFlowRecomenation);
		_thumbplotOptionsMenu.add(_thumbAutoDisplayFlowCompName);
		// The plot toggle item is registered for enabling but is not in _projectActionList, so
		// setProject never passes it the project.
		menuItem = menu2.add(new TogglePlotsAction());
		_projectEnabledMenuItems.put(menuItem, menuItem);

		menubar.add(menu2);

		menu2 = new JMenu("Reports");
		// JMenuBar.add returns the menu it was given, so the shared listener is attached in the
		// same statement.
		menubar.add(menu2).addMenuListener(listener);
		_allSystemReportAction = new AllSystemReportAction();
		menuItem = menu2.add(_allSystemReportAction);
		_projectEnabledMenuItems.put(menuItem, menuItem);

		JMenu systemReportMenu = new JMenu("System");
		menu2.add(systemReportMenu);
		_projectEnabledMenuItems.put(systemReportMenu, systemReportMenu);

		_systemReportMenuListener = new SystemReportMenuListener();
		systemReportMenu.addMenuListener(_systemReportMenuListener);

		_volumeReportAction = new VolumeReportAction();
		menuItem = menu2.add(_volumeReportAction);
		// Ctrl+Alt+V triggers the volume report through the menu item's accelerator.
		menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK));
		_projectEnabledMenuItems.put(menuItem, menuItem);

		// The console item is not registered, so it stays usable with no project loaded.
		ConsoleAction console = new ConsoleAction();
		menu2.add(console);

		JMenu helpMenu = new JMenu("Help");
		InstallSampleProjects sampleProjectsAction = new InstallSampleProjects(this);
		helpMenu.add(sampleProjectsAction);
		helpMenu.addSeparator();
		ShowDocumentation docAction = new ShowDocumentation(this);
		helpMenu.add(docAction);

		helpMenu.addSeparator();

		// The action gets this frame as its parent before it is added to the menu.
		TcuAction action = new TcuAction();
		action.setParent(this);
		helpMenu.add(action);
		helpMenu.addSeparator();

		helpMenu.add(new AboutAction(this));
		menubar.add(helpMenu);

		// Setup actions
		_projectActionList.add(_newSystemAction);
		_projectActionList.add(_renameSystemAction);
		_projectActionList.add(_reorderSystemAction);
		_projectActionList.add(_duplicateSystemAction);
		_projectActionList.add(_deleteSystemAction);
		_projectActionList.add(_editStatesAction);
		_projectActionList.add(_editWaterYearAction);
		_projectActionList.add(_newFlowAction);
		_projectActionList.add(_deleteFlowAction);
		_projectActionList.add(_duplicateFlowAction);
		_projectActionList.add(_renameFlowAction);
		_projectActionList.add(_vtSettingsAction);
		_projectActionList.add(_exportToDssAction);

		_projectActionList.add(_allSystemReportAction);
		_projectActionList.add(_volumeReportAction);

		// Initial divider positions. setVisible(true) later replaces them with the saved value or
		// a value based on the frame's size.
		_plotSplitPane.setDividerLocation(250);
		_controlPanelSplitPane.setDividerLocation(200);
	}

	/**
	 * Gives the dialog the set of existing type names, lets the user fill in a fresh
	 * TypeDefinition, and adds it to the manager only if the dialog was not canceled. Needs a
	 * loaded project.
	 */
	private void newSystemType() {

		TypeDefinitionManager typeDefManager = _project.getTypeDefinitionManager();

		TypeDefinitionDialog td = new TypeDefinitionDialog(this, "New System Type", Dialog.ModalityType.DOCUMENT_MODAL,
				TypeDefinitionDialog.EDITOR_TYPE.NEW_DEFITION);

		Set<String> existingNames = typeDefManager.getTypeDefinitions().stream().map(typedef -> typedef.getName())
				.collect(Collectors.toSet());

		td.setExisingTypeDefinitionNames(existingNames);

		TypeDefinition tempTypeDefinition = new TypeDefinition();
		td.fillPanel(tempTypeDefinition);

		// Size, minimum size and maximum size are all set to the same 330x320, which fixes the
		// dialog's size.
		Dimension d = new Dimension(330, 320);

		td.setSize(d);
		td.setMaximumSize(d);
		td.setMinimumSize(d);

		td.setLocationRelativeTo(this);

		// The dialog is document-modal, so setVisible blocks until it closes, and isCanceled can
		// be read right afterwards.
		td.setVisible(true);

		if (td.isCanceled()) {
			return;
		}

		// The dialog's fields are copied into the definition only after the cancel check, so a
		// canceled dialog leaves the manager unchanged.
		td.savePanel(tempTypeDefinition);

		typeDefManager.addTypeDefinition(tempTypeDefinition);
	}

	/**
	 * There is no cancel check here. After the dialog closes, both panels refresh and the project
	 * is marked modified whatever the user chose.
	 */
	private void editSystemType() {

		TypeDefinitionManager typeDefManager = _project.getTypeDefinitionManager();

		TypeDefinitionDialog td = new TypeDefinitionDialog(this, "Edit System Type", Dialog.ModalityType.DOCUMENT_MODAL,
				TypeDefinitionDialog.EDITOR_TYPE.EDIT_DEFINITIONS);

		td.setTypeDefinitionEditList(typeDefManager.getTypeDefinitions());

		Dimension d = new Dimension(330, 320);

		td.setSize(d);
		td.setMaximumSize(d);
		td.setMinimumSize(d);

		td.setLocationRelativeTo(this);

		td.setVisible(true);

		_systemPanel.systemTypeChanged();
		_plotPanel.systemTypeChanged();
		_project.setModified(true);
	}

	/**
	 * A type can be deleted only when no system uses it and it is neither the default elevation
	 * type nor the default flow type. The combo box lists every type but will not select a
	 * referenced one.
	 */
	private void deleteSystemType() {

		Collection<TypeDefinition> typeDefinitions = _project.getTypeDefinitionManager().getTypeDefinitions();
		ArrayList<TypeDefinition> tdList = new ArrayList<TypeDefinition>(typeDefinitions);

		// Distinct type names in use across all systems. For example, systems typed A, A and B
		// give [A, B]; with types A, B and C defined, only C is deletable.
		List<String> collect = _project.getSystemManager().getSystemList().stream().map(s -> s.getTypeName())
				.distinct().collect(Collectors.toList());

		List<String> deletableTypeDefList = new ArrayList<String>();

		for (int i = 0; i < tdList.size(); i++) {
			String tdName = tdList.get(i).getName();
			if (!collect.contains(tdName) && !tdName.equals(TypeDefinitionManager.DEFAULT_ELEVATION_TYPE.getName())
					&& !tdName.equals(TypeDefinitionManager.DEFAULT_FLOW_TYPE.getName())) {
				deletableTypeDefList.add(tdName);
			}
		}

		// When nothing is deletable, the user gets a warning and no dialog is shown.
		if (deletableTypeDefList.isEmpty()) {
			String msg = "Can only delete system types that are not referenced by a system.\n"
					+ "Currently, there are no unreferenced system types.";
			RMAIO.postWarning(this, msg);
			return;
		}

		deletableTypeDefList.toArray();

		JPanel panel = new JPanel(new GridBagLayout());

		// Overriding setSelectedItem makes referenced types unselectable: choosing one keeps the
		// previous selection. Null is let through so that setSelectedIndex(-1) can clear the
		// selection.
		JComboBox<TypeDefinition> systemTypeComboBox = new JComboBox<TypeDefinition>(
				new DefaultComboBoxModel(tdList.toArray(TypeDefinition[]::new))) {
			@Override
			public void setSelectedItem(Object anObject) {
				if (anObject == null) {
					super.setSelectedItem(anObject);
					return;
				}
				TypeDefinition td = (TypeDefinition) anObject;

				// only unreferenced types can be selected
				if (deletableTypeDefList.contains(td.getName())) {
					super.setSelectedItem(anObject);
				}
			}
		};
		// A new DefaultListCellRenderer draws each cell. Referenced types get the look and feel's
		// inactive text field background unless the cell is highlighted.
		systemTypeComboBox.setRenderer(new ListCellRenderer<TypeDefinition>() {
			@Override
			public Component getListCellRendererComponent(JList<? extends TypeDefinition> list, TypeDefinition value,
					int index, boolean isSelected, boolean cellHasFocus) {
				Component listCellRendererComponent = new DefaultListCellRenderer()
						.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value != null && !deletableTypeDefList.contains(value.getName()) && !isSelected) {
					listCellRendererComponent.setBackground((Color) UIManager.get("TextField.inactiveBackground"));
				}
				return listCellRendererComponent;
			}
		});
		// The combo box starts with nothing selected, so pressing OK without choosing a type leads
		// to the null check below and deletes nothing.
		systemTypeComboBox.setSelectedIndex(-1);
		String msg = "<html>Select system type to delete:<br>"
				+ "(can only delete system types that are not associated with any systems)</html>";
		panel.add(new JLabel(msg), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		panel.add(systemTypeComboBox, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

		// Button orientation is changed for this one dialog only; the previous UIManager value is
		// restored as soon as the modal dialog returns.
		Object oldValue = UIManager.get("OptionPane.buttonOrientation");
		UIManager.put("OptionPane.buttonOrientation", SwingConstants.RIGHT);
		Object returnValue = JOptionPane.showOptionDialog(this, panel, "Delete System Type",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);
		UIManager.put("OptionPane.buttonOrientation", oldValue);
		// showOptionDialog returns an Integer. Objects.equals compares it with OK_OPTION by value,
		// so cancel or closing the window returns here.
		if (!Objects.equals(returnValue, JOptionPane.OK_OPTION)) {
			return;
		}

		TypeDefinition deletedObj = (TypeDefinition) systemTypeComboBox.getSelectedItem();
		if (deletedObj == null) {
			return;
		}

		// Deletion matches by name, so every definition with the selected name is removed. The
		// project is then marked modified.
		_project.getTypeDefinitionManager().deleteTypeDefinitions(td -> td.getName().equals(deletedObj.getName()));

		_project.setModified(true);
	}

	/**
	 * Renames in two passes. Systems that use the old name are retyped first, then the matching
	 * definitions are renamed, so each system's type name still matches a definition. Both panels
	 * refresh afterwards.
	 */
	private void renameSystemType() {

		RenameSystemTypeDialog dlg = new RenameSystemTypeDialog(this, Dialog.ModalityType.APPLICATION_MODAL);
		dlg.setSize(300, 150);
		dlg.setLocationRelativeTo(this);

		Collection<TypeDefinition> availableTypeDefs = _project.getTypeDefinitionManager().getTypeDefinitions();
		// The dialog receives a read-only view of the definitions. All renaming is done here,
		// after the dialog closes and only if it was not canceled.
		dlg.setData(Collections.unmodifiableCollection(availableTypeDefs));

		dlg.setVisible(true);
		if (dlg.isCanceled()) {
			return;
		}

		String selectedSystemOldTypeName = dlg.getSelectedTypeDefinitionName();
		String newTypeDefinitionName = dlg.getNewTypeDefinitionName();

		_project.getSystemManager().getSystemList().stream()
				.filter(system -> system.getTypeName().equals(selectedSystemOldTypeName))
				.forEach(system -> system.setTypeName(newTypeDefinitionName));

		_project.getTypeDefinitionManager().getTypeDefinitions().stream()
				.filter(td -> td.getName().equals(selectedSystemOldTypeName))
				.forEach(td -> td.setName(newTypeDefinitionName));

		_project.setModified(true);

		_systemPanel.systemTypeChanged();
		_plotPanel.systemTypeChanged();
	}

	/**
	 * Refuses when no system is selected or when the selected system is named <Default>. Otherwise
	 * it applies the type chosen in the dialog to that one system and refreshes both panels.
	 */
	private void switchSystemType() {

		hec.rpt.model.System selectedSystem = _systemPanel.getSelectedSystem();
		if (selectedSystem == null) {
			RMAIO.postError(this, "Please choose a system before trying to switch the type.");
			return;
		}
		if (selectedSystem.getName().equals("<Default>")) {
			RMAIO.postError(this, "Please choose a system other than the default system.");
			return;
		}

		SwitchSystemTypeDialog dlg = new SwitchSystemTypeDialog(this, Dialog.ModalityType.APPLICATION_MODAL);
		dlg.setSize(300, 150);
		dlg.setTitle("Switch System Type");
		dlg.setLocationRelativeTo(this);

		Collection<TypeDefinition> availableTypeDefs = _project.getTypeDefinitionManager().getTypeDefinitions();
		dlg.setData(selectedSystem, Collections.unmodifiableCollection(availableTypeDefs));

		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
		if (dlg.isCanceled()) {
			return;
		}

		String typeName = dlg.getSelectedTypeName();
		selectedSystem.setTypeName(typeName);

		_systemPanel.systemTypeChanged();
		_plotPanel.systemTypeChanged();
		_project.setModified(true);
	}

	/**
	 * Starts or stops the spinner animation and shows or hides it together.
	 */
	public void setBusy(boolean b) {
		_busyLabel.setBusy(b);
		_busyLabel.setVisible(b);
	}

	private class UnitsMenuItemListener implements ActionListener {
		public UnitsMenuItemListener() {

		}

		/**
		 * Maps the clicked item to a unit system code: 2 for the SI item, 1 for the English item.
		 * Events from any other source are ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			if (src == _siMenuItem) {
				setDisplayUnitSystem(2); // SI
			} else if (src == _englishMenuItem) {
				setDisplayUnitSystem(1); // English
			}
		}
	}

	private class FlowWindowMenuListener implements ActionListener {
		public FlowWindowMenuListener() {

		}

		/**
		 * Each branch saves YES or NO under a key formatted with the current project's name, then
		 * marks the main or thumbnail plot dirty and repaints it. Project.getCurrentProject must
		 * be non-null, because every branch calls getName on it.
		 */
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
			Project p = Project.getCurrentProject();

			G2dPanel plot = null;
			// The first five sources belong to the main plot and the last five to the thumbnail
			// plot. An unknown source leaves plot null, so nothing is redrawn.
			if (src == _displayFlowCompName) {
				boolean selected = _displayFlowCompName.isSelected();
				String key = PulsinatorProperties.PLOT_FLOW_COMPONENT_NAME.format(new String[] { p.getName() });
				properties.put(key, selected ? "YES" : "NO");
				plot = getPlotControlPanel().getMainPlot();
			} else if (src == _displayFlowCompWindow) {
				boolean selected = _displayFlowCompWindow.isSelected();
				String key = PulsinatorProperties.PLOT_FLOW_COMPONENT_WINDOW.format(new String[] { p.getName() });
				properties.put(key, selected ? "YES" : "NO");
				plot = getPlotControlPanel().getMainPlot();
			} else if (src == _displayFlowBanding) {
				boolean selected = _displayFlowBanding.isSelected();
				String key = PulsinatorProperties.PLOT_FLOW_BANDING.format(new String[] { p.getName() });
				properties.put(key, selected ? "YES" : "NO");
				plot = getPlotControlPanel().getMainPlot();
			} else if (src == _displayFlowRecomenation) {
				boolean selected = _displayFlowRecomenation.isSelected();
				String key = PulsinatorProperties.PLOT_FLOW_RECOMMENDATIONS.format(new String[] { p.getName() });
				properties.put(key, selected ? "YES" : "NO");
				plot = getPlotControlPanel().getMainPlot();
			} else if (src == _autoDisplayFlowCompName) {
				boolean selected = _autoDisplayFlowCompName.isSelected();
				String key = PulsinatorProperties.AUTO_PLOT_FLOW_COMPONENT_NAME.format(new String[] { p.getName() });
				properties.put(key, selected ? "YES" : "NO");
				plot = getPlotControlPanel().getMainPlot();
			} else if (src == _thumbDisplayFlowCompName) {
				boolean selected = _thumbDisplayFlowCompName.isSelected();
				String key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_COMPONENT_NAME.format(new String[] { p.getName() });
				properties.put(key, selected ? "YES" : "NO");
				plot = getPlotControlPanel().getThumbnailPlot();
			} else if (src == _thumbDisplayFlowCompWindow) {
				boolean selected = _thumbDisplayFlowCompWindow.isSelected();
				String key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_COMPONENT_WINDOW
						.format(new String[] { p.getName() });
				properties.put(key, selected ? "YES" : "NO");
				plot = getPlotControlPanel().getThumbnailPlot();
			} else if (src == _thumbDisplayFlowBanding) {
				boolean selected = _thumbDisplayFlowBanding.isSelected();
				String key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_BANDING.format(new String[] { p.getName() });
				properties.put(key, selected ? "YES" : "NO");
				plot = getPlotControlPanel().getThumbnailPlot();
			} else if (src == _thumbDisplayFlowRecomenation) {
				boolean selected = _thumbDisplayFlowRecomenation.isSelected();
				String key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_RECOMMENDATIONS
						.format(new String[] { p.getName() });
				properties.put(key, selected ? "YES" : "NO");
				plot = getPlotControlPanel().getThumbnailPlot();
			} else if (src == _thumbAutoDisplayFlowCompName) {
				boolean selected = _thumbAutoDisplayFlowCompName.isSelected();
				String key = PulsinatorProperties.THUMBNAIL_AUTO_PLOT_FLOW_COMPONENT_NAME
						.format(new String[] { p.getName() });
				properties.put(key, selected ? "YES" : "NO");
				plot = getPlotControlPanel().getThumbnailPlot();
			}
			if (plot != null) {
				plot.setDirty();
				plot.repaint();
			}

		}
	}

	/**
	 * The dialog is created before the selection check, so with no system selected the method
	 * returns without showing it. The dialog is filled for the selected system's type, and its map
	 * from systems to states is applied only if the dialog was not canceled.
	 */
	private void chooseSystemStateMenuItemSelected() {

		Window parent = this;
		String titleBase = CHOOSE_SYSTEM_AND_STATES;
		ChooseSystemThumbnailPlotDialog dialog = new ChooseSystemThumbnailPlotDialog(parent, titleBase,
				Dialog.ModalityType.APPLICATION_MODAL);

		hec.rpt.model.System selectedSystem = getSelectedSystem();
		if (selectedSystem == null) {
			return;
		}

		String title = String.format("%s - %s", titleBase, selectedSystem.getTypeName());
		dialog.setTitle(title);

		dialog.fillForm(_project, selectedSystem.getTypeName());
		dialog.setSize(850, 500);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		if (dialog.isCanceled()) {
			return;
		}
		Map<hec.rpt.model.System, List<State>> data = dialog.getSelection();
		chooseSystemStatesActionPerformed(data);
	}

	/**
	 * Replaces the contents of the thumbnail plot's first viewport with a comparison plot. It
	 * holds one state time series per resolved state reference, one marker object per reference,
	 * and two band layers per reference, drawn first. dataStyles runs parallel to g2dObjects, so
	 * every insert into one list is matched by an insert at the same index in the other.
	 */
	public void chooseSystemStatesActionPerformed(Map<hec.rpt.model.System, List<State>> data) {

		// The series cycle through these eight colors; the ninth series wraps back to the first,
		// since 8 % 8 = 0.
		Color[] _colorList = new Color[] { RmaColor.lightblue, RmaColor.purple, RmaColor.gray, RmaColor.black,
				RmaColor.darkgreen, RmaColor.red, RmaColor.orange, RmaColor.blue };

		ThumbnailPlot thumbnailPlot = _plotPanel._thumbnailPlot;

		Viewport[] viewports = thumbnailPlot.getViewports();

		// With no viewport, nothing is changed.
		if (viewports == null || viewports.length == 0) {
			return;
		}

		// Emptying the glyph vector removes the previous plot contents before the new objects are
		// added.
		Vector glyphs = viewports[0].getGlyphVector();
		glyphs.removeAllElements();

		Set<hec.rpt.model.System> systems = data.keySet();
		List<G2dObject> g2dObjects = new ArrayList<G2dObject>();
		List<StateReference> stateReferences = new ArrayList<>();
		Map<StateReference, hec.rpt.model.System> systemMap = new HashMap<>();
		List<TypeDefinition> tdList = new ArrayList<>();

		TypeDefinitionManager typeDefinitionManager = _project.getTypeDefinitionManager();
		// For each system, the type definition whose name matches the system's type is collected,
		// or the default flow type if none matches. Each requested state is resolved to that
		// system's StateReference; states without a reference are skipped.
		systems.forEach(system -> {

			List<TypeDefinition> typeDefinitions = typeDefinitionManager
					.find(new TypeDefinitionNameQuery(system.getTypeName()));

			TypeDefinition td = typeDefinitions.isEmpty() ? TypeDefinitionManager.DEFAULT_FLOW_TYPE
					: typeDefinitions.get(0);
			tdList.add(td);

			List<State> states = data.get(system);
			for (State state : states) {

				StateReference sr = system.getStateReference(state);
				if (sr == null) {
					continue;
				}

				stateReferences.add(sr);
				systemMap.put(sr, system);
			}
		});

		// FixMe: this might not be correct, there could be multiple types across the
		// systems
		TypeDefinition _typeDefinition = tdList.isEmpty() ? TypeDefinitionManager.DEFAULT_FLOW_TYPE : tdList.get(0);

		List<G2dObject> bandFlowPlotObject = new ArrayList<G2dObject>();
		List<G2dLineProperties> bandFlowDataStyles = new ArrayList<G2dLineProperties>();

		// One time series is created per state reference, with the system name as its F part. The
		// series' full name then has its A part set to DEFINED_BY_SCRIPT when the state type is 1,
		// and to DEFINED_BY_YEAR otherwise.
		for (int i = 0; i < stateReferences.size(); i++) {

			StateReference sr = stateReferences.get(i);

			hec.rpt.model.System system = systemMap.get(sr);

			String fPart = system.getName();
			DSSPathname dssPath = new DSSPathname();
			dssPath.setAPart(sr.getName());
			dssPath.setCPart(system.getTypeName());
			dssPath.setEPart("1DAY");

			StateFlowComponentTimeSeries object = new StateFlowComponentTimeSeries(sr.getState(), sr, fPart,
					_typeDefinition);
			object.setShowSystemNameInLegend(true);
			object.setIgnoreColorChangeEvents(true);
			g2dObjects.add(object);

			// update the dss part in the timeseries for displaying
			dssPath = new DSSPathname(object._timeSeries.fullName);
			dssPath.setAPart(sr.getState().getStateType() == 1 ? "DEFINED_BY_SCRIPT" : "DEFINED_BY_YEAR");

			object._timeSeries.fullName = dssPath.toString();
		}

		// The factory is reset before it is asked for line properties, so this object list gets a
		// fresh style assignment.
		DataTypeFactory.getFactory().reset();
		List dataStyles = DataTypeFactory.getFactory().getLineProperties(g2dObjects);

		// The plot is hidden while it is rebuilt and shown again at the end of the method.
		thumbnailPlot.setVisible(false);

		// Each factory style is replaced with a step line in the next palette color, keeping the
		// width of the first factory style. For example, the third series (idx 2) gets gray.
		int idx = 0;
		for (int i = 0; i < dataStyles.size(); i++) {

			Color clr = _colorList[idx % _colorList.length];
			G2dLineProperties defaultProp = (G2dLineProperties) dataStyles.get(0);
			G2dLineProperties properties = new G2dLineProperties();
			properties._lineColor = clr;
			properties.setLineStepStyle(1);
			if (defaultProp != null)
				properties.setLineWidth(defaultProp.getLineWidth());
			dataStyles.set(i, properties);
			idx++;
		}

		Project project = _project;
		// For each reference, a marker object is inserted at index 0 with a null style. Two band
		// objects, built with last arguments 1 and 0, each get a clone of one fill style in that
		// reference's palette color.
		for (int i = 0; i < stateReferences.size(); i++) {

			StateReference sr = stateReferences.get(i);

			ThumbnailPlotMarkerManager thumbnailPlotMarkerManager = project.getThumbnailPlotMarkerManager();

			// Markers are kept when their plot type is the choose-system-states type or the
			// all-plots type and their system type id equals the index of the type definition
			// chosen above.
			Predicate<ThumbnailPlotMarker> p1 = tpm -> (ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.CHOOSE_SYSTEM_STATES
					.equals(tpm.getPlotType()) && tpm.getSystemTypeId() == _typeDefinition.getIndex());

			Predicate<ThumbnailPlotMarker> p2 = tpm -> (ThumbnailPlotMarkerManager.ThumbnailPlotMarkerType.ALL_PLOTS
					.equals(tpm.getPlotType()) && tpm.getSystemTypeId() == _typeDefinition.getIndex());

			ThumbnailMarkerPlotObject plotObject = new ThumbnailMarkerPlotObject();

			plotObject.setData(project,
					new ThumbnailPlotMakerQueryDataContainer(thumbnailPlotMarkerManager, p1.or(p2)));
			g2dObjects.add(0, plotObject);
			// marker data has no line properties of its own
			dataStyles.add(0, null);

			// two band flow layers for this state reference share the same properties
			BandFlowThumbnailPlotObject obj = new BandFlowOneStateAllSystemsPlotObject(systemMap.get(sr), sr, 1);
			bandFlowPlotObject.add(obj);
			Color clr = _colorList[i % _colorList.length];
			// Line width is copied from the last style in the list. Because the null marker styles
			// are inserted at the front, the last style is one of the step styles set above.
			G2dLineProperties defaultProp = (G2dLineProperties) dataStyles.get(dataStyles.size() - 1);
			G2dLineProperties properties = new G2dLineProperties();
			properties._lineColor = clr;
			properties._fillType = obj.getLineProperties().getFillType();
			properties._fillColor = clr;
			properties.setFillTransparency(obj.getLineProperties().getFillTransparency());
			properties.setLineStepStyle(1);
			if (defaultProp != null) {
				properties.setLineWidth(defaultProp.getLineWidth());
			}
			// Each band layer gets its own clone of the style rather than the shared object.
			bandFlowDataStyles.add(properties.clone());

			obj = new BandFlowOneStateAllSystemsPlotObject(systemMap.get(sr), sr, 0);
			bandFlowPlotObject.add(obj);
			bandFlowDataStyles.add(properties.clone());
		}
		// Insert the band flow items ahead of the other items
		g2dObjects.addAll(0, bandFlowPlotObject);
		// Styles are inserted at the same index as the objects, which keeps both lists aligned.
		// The final order is band layers, then markers (newest first), then state series.
		dataStyles.addAll(0, bandFlowDataStyles);

		thumbnailPlot.setTitle(PulsinatorFrame.CHOOSE_SYSTEM_AND_STATES);

		viewports[0].addG2dObjects(g2dObjects, dataStyles);

		// Every scale of the thumbnail plot is cast to RptScale2 and given the chosen type
		// definition.
		Scale[] scales = thumbnailPlot.getScales();
		for (Scale s : scales) {
			((RptScale2) s).setTypeDefinition(_typeDefinition);
		}

		// Data limits are recomputed once the objects and the type definition are in place, so the
		// axes cover the new data.
		viewports[0].resetAllDataLimits(false);

		// Also assign the type definition and the name of the value axis
		Axis viewportAxis = thumbnailPlot.getViewportAxis(viewports[0], 2);
		// Only an axis of the panel's TypeDefinitionAxis class receives the type definition; any
		// other axis is left as it is.
		if (viewportAxis instanceof PlotControlPanel.TypeDefinitionAxis) {
			((PlotControlPanel.TypeDefinitionAxis) viewportAxis).setTypeDefinition(_typeDefinition);
		}

		AxisLabel viewportAxisLabel = thumbnailPlot.getViewportAxisLabel(viewports[0], 2);
		viewportAxisLabel.setText(_typeDefinition.getName() + " (%S)");
		viewportAxisLabel.repaint();

		// The thumbnail no longer scrolls by year
		thumbnailPlot.setPlotScrollingMultiYear(false);
		thumbnailPlot.setVisible(true);

	}

	private class VolTrkMenuListener implements ActionListener {
		public VolTrkMenuListener() {

		}

		/**
		 * Saves the volume tracking choice under the current project's name, repaints the system
		 * panel and asks it to recompute. Project.getCurrentProject must be non-null.
		 */
		public void actionPerformed(ActionEvent e) {
			Object src = e.getSource();
			PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
			Project p = Project.getCurrentProject();
			if (src == _activeVolTrk) {
				boolean selected = _activeVolTrk.isSelected();
				String key = PulsinatorProperties.ACTIVE_VOLTRK.format(new String[] { p.getName() });
				properties.put(key, selected ? "YES" : "NO");
				getSystemControlPanel().repaint();
				getSystemControlPanel().recomputeVolTrk();
			}
		}
	}

	/**
	 * Sets the display unit system: 1 for English, 2 for SI.
	 */
	public void setDisplayUnitSystem(int unitSystem) {
		// Any code other than 1 or 2 is ignored, which leaves the menus and properties unchanged.
		if ((unitSystem != 1) && (unitSystem != 2)) {
			return;
		}
		String units;
		if (unitSystem == 1) {
			_siMenuItem.setState(false);
			_englishMenuItem.setState(true);
			units = "English";
		} else {
			_siMenuItem.setState(true);
			_englishMenuItem.setState(false);
			units = "Metric";
		}

		// Sets the shared unit system on both the RMA dialog class and the RMA frame class. It
		// then saves the choice per project as English or Metric, when a project exists, and
		// globally as DisplayUnits, storing the properties immediately.
		RmaJDialog.setUnitSystem(unitSystem);
		RmaJFrame.setUnitSystem(unitSystem);

		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();

		if (Project.getCurrentProject() != null) {
			String[] projKey = new String[] { Project.getCurrentProject().getName() };

			String key = PulsinatorProperties.PROJECT_UNIT_SYSTEM.format(projKey);
			properties.setProperty(key, units);
		}

		properties.setProperty("DisplayUnits", Integer.toString(unitSystem));
		properties.store();

	}

	/**
	 * Showing the frame restores its saved position, size, split divider and unit system from the
	 * properties, and the panels restore their own settings. Hiding only passes through to the
	 * superclass.
	 */
	public void setVisible(boolean visible) {
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		if (visible) {
			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle screenSize = new Rectangle(size);
			int ix, iy, width, height, w, h;
			String value = properties.getProperty("MainWindow.position.x");
			ix = RMAIO.parseInt(value);
			value = properties.getProperty("MainWindow.position.y");
			iy = RMAIO.parseInt(value);
			// The saved position is used only when RMAConst accepts both values and the point lies
			// inside the screen rectangle.
			if (RMAConst.isValidValue(ix) && RMAConst.isValidValue(iy) && screenSize.contains(ix, iy)) {
				setLocation(ix, iy);
			}

			Dimension prefSize = getPreferredSize();
			width = prefSize.width;
			height = prefSize.height;
			value = properties.getProperty("MainWindow.size.width");
			w = RMAIO.parseInt(value);
			value = properties.getProperty("MainWindow.size.height");
			h = RMAIO.parseInt(value);

			if (RMAConst.isValidValue(w)) {
				width = w;
			}
			if (RMAConst.isValidValue(h)) {
				height = h;
			}

			// The saved size is applied only when a w-by-h rectangle at the origin fits on the
			// screen and both values exceed 100. For example, 1200x800 on a 1920x1080 screen is
			// applied, but 90x800 is not.
			if (screenSize.contains(new Rectangle(w, h)) && (w > 100) && (h > 100)) {
				setSize(width, height);
			}
			_systemPanel.restoreProperties();
			_plotPanel.restoreProperties();

		}
		if (visible) {
			Dimension d = getSize();
			int dividerLocation;
			String value = properties.getProperty("MainWindow.slider.position");
			// A stored divider position above zero is used as is. Otherwise the left pane gets the
			// frame width divided by 2.7, for example 296 pixels for an 800-pixel-wide frame.
			dividerLocation = RMAIO.parseInt(value, -1);
			if (dividerLocation > 0) {
				_plotSplitPane.setDividerLocation(dividerLocation);
			} else {
				_plotSplitPane.setDividerLocation((int) (d.width / 2.7));
			}
			// The vertical split is reset to half the frame height every time the frame is shown.
			_controlPanelSplitPane.setDividerLocation((int) (d.height / 2));
			String units = properties.getProperty("DisplayUnits");
			// A missing or unparseable DisplayUnits value falls back to 1, and the value then goes
			// through setDisplayUnitSystem.
			int unitSystem = RMAIO.parseInt(units, 1);
			setDisplayUnitSystem(unitSystem);
		}
		super.setVisible(visible);
	}

	/**
	 * The cancelable form, used by new, open and quick-open.
	 */
	private boolean checkForModifiedProject() {
		return checkForModifiedProject(YES_NO_CANCEL);
	}

	/**
	 * Returns true when the current project may be discarded. Open state editor windows with
	 * unsaved changes are handled first, then the project and the frame. A save through
	 * saveProject counts as success only when it returns 0.
	 */
	private boolean checkForModifiedProject(int option) {
		if (_project == null) {
			return true;
		}
		int result;
		// For each open state editor with unsaved changes, the answer 0 applies the changes, 1
		// discards them, and any other answer aborts the whole check.
		List<RmaJFrame> openFrames = RmaJFrame.getOpenWindows();
		for (RmaJFrame frame : openFrames) {
			if (frame instanceof StateEditorDialog) {
				if (!frame.isModified()) {
					continue;
				}
				result = RMAIO.postYesNoCancelWarning(this,
						"The Define/Edit States window is open and the settings have been changed.\n"
								+ "Would you like to apply these changes before closing the project?",
						"Message");
				if (result == 1) {
					((StateEditorDialog) frame).cancelButtonAction();
				} else if (result == 0) {
					((StateEditorDialog) frame).okButtonAction();
				} else {
					return false;
				}
			}
		}

		// The frame's own modified flag also triggers the prompt, not only the project's flag.
		if ((_project != null && _project.isModified()) || isModified()) {

			if (option == YES_NO) {
				result = RMAIO.postYesNoWarning(this, "This project has been modified.\n"
						+ "Would you like to save?", "Message");
			} else {
				result = RMAIO.postYesNoCancelWarning(this, "This project has been modified.\n"
						+ "Would you like to save?", "Message");
			}

			// Answer 0 saves and continues only if saveProject returns 0. Answer 1 continues
			// without saving. Any other answer, including cancel, stops the caller.
			if (result == 0) {
				return (saveProject() == 0);
			} else {
				return (result == 1);
			}
		}
		return true;
	}

	/**
	 * Creates an empty project in unit system 1, clears the plot panel and the state colors, and
	 * installs the project through setProject. It then resets both plots' axes to 1 through 10 and
	 * adds a placeholder pulse flow object to the thumbnail. The modified flags are cleared last,
	 * because setModified(true) was called earlier in this method.
	 */
	public void newProject() {
		if (!checkForModifiedProject()) {
			return;
		}
		_project = new Project();
		_project.setUnitSystem(1);
		_project.setModified(true);
		_plotPanel.clearForm();
		// Clear out all styles assigned by the DataTypeFactory
		DataTypeFactory df = DataTypeFactory.getFactory();
		// Only a StateColorFactory has per-state colors to clear; main installs one before the
		// frame is built.
		if (df instanceof StateColorFactory) {
			((StateColorFactory) df).clearAll();
		}
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		String key = PulsinatorProperties.ACTIVE_VOLTRK.format(new String[] { _project.getName() });
		// Written before setProject, so setProject reads NO for the new project's volume tracking
		// key.
		properties.put(key, "NO");
		setProject(_project); // Previous properties loaded here.
		G2dPanel[] plots = new G2dPanel[2];
		plots[0] = _plotPanel.getMainPlot();
		plots[1] = _plotPanel.getThumbnailPlot();

		plots[0].setTitle("");

		// Each plot is hidden while its viewports are reset so both axes span 1 to 10, then zoomed
		// to all and shown again.
		for (int zz = 0; zz < plots.length; zz++) {
			plots[zz].setVisible(false);
			Viewport[] viewports = plots[zz].getViewports();
			for (int ii = 0; viewports != null && ii < viewports.length; ii++) {
				viewports[ii].getScale().invalidateRegionExtents();
				viewports[ii].resetAllDataLimits();
				viewports[ii].getScale().getAxis(0).setMinMax(1, 10);
				viewports[ii].getScale().getAxis(0).zoomIn(1, 10);
				viewports[ii].getScale().getAxis(1).setMinMax(1, 10);
				viewports[ii].getScale().getAxis(1).zoomIn(1, 10);
			}
			plots[zz].setTitle("");
			plots[zz].zoomToAll();
			plots[zz].setVisible(true);
		}

		G2dData gObj = _plotPanel.createPulseFlowPlotData();
		gObj.setName("TempPlotObjName");

		plots[1].addPlotObject(gObj);
		_plotPanel.setThumnailYear();

		_plotPanel.revalidate();
		_plotPanel.repaint();
		setModified(false);
		_project.setModified(false);
	}

	/**
	 * Returns 0 on success, -5 when there is no project, and -6 when writing fails. When the
	 * project has no file yet, it returns whatever saveAsProject returns. commitData runs first so
	 * that pending panel edits reach the project before it is written.
	 */
	public int saveProject() {
		if (_project == null) {
			return -5;
		}

		if (_project.getFile() == null) {
			return saveAsProject();
		}

		try {
			commitData();
			_project.writeData();
			_project.setModified(false);
			setModified(false);

			return 0;
		} catch (IOException e) {
			RMAIO.postError(this, e.getMessage(), "Message");
			e.printStackTrace();
			return -6;
		}
	}

	/**
	 * Pushes pending edits from both panels into the project. Both save paths call it before
	 * writing.
	 */
	public void commitData() {
		_systemPanel.commitData();
		_plotPanel.commitData();
	}

	/**
	 * Returns 2 on cancel, -6 for a null or directory selection or a failed write, and 0 on
	 * success. The file name is rebuilt with the .eco extension, and its base name becomes the
	 * project name.
	 */
	public int saveAsProject() {

		commitData();

		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();

		JFileChooser fileChooser = new JFileChooser();
		fileChooser.addChoosableFileFilter(PulsinatorConstants.PROJECT_FILTER);
		fileChooser.setFileFilter(PulsinatorConstants.PROJECT_FILTER);
		if (_currentDirectory == null) {
			_currentDirectory = PulsinatorConstants.getRecentDirectory();
		}
		fileChooser.setCurrentDirectory(_currentDirectory);
		if (_project != null && _project.getFile() != null) {
			fileChooser.setSelectedFile(_project.getFile());
		}
		fileChooser.setDialogTitle("Save As");
		int retval = fileChooser.showSaveDialog(this);
		if (retval == JFileChooser.CANCEL_OPTION) {
			return 2;
		}

		File f = null;
		if (((f = fileChooser.getSelectedFile()) == null) || (f.isDirectory())) {
			return -6;
		}

		_currentDirectory = f.getParentFile();

		if (f.exists()) {
			int result = RMAIO.postYesNoWarning(this, "File " + f.getName() + " already exists!\n"
					+ "Do you want to overwrite it?", "Message");
			// Declining to overwrite reopens the chooser recursively. It starts in the chosen
			// file's folder, because _currentDirectory was updated just above.
			if (result != 0) {
				return saveAsProject();
			}
		}

		// Saves project name in case of failure
		String oldProjectName = _project.getName();
		File oldProjectFile = _project.getFile();

		// Sets project name
		String name = RMAIO.getFileNameNoExtension(f.getAbsolutePath());
		_project.setName(name);

		String fileName = name;
		// The path is built from the chosen file's parent folder, the name returned by
		// getFileNameNoExtension, and the .eco extension.
		String path = (f.getParentFile().toString() + File.separator + fileName + ".eco");

		System.out.println(path);

		File projectFile = new File(path);
		_project.setFile(projectFile);

		// Saves last directory
		_currentDirectory = projectFile.getParentFile();
		// The folder is recorded as RecentDirectory here; the properties are stored later, by
		// saveProperties.
		properties.put("RecentDirectory", _currentDirectory.getAbsolutePath());

		// Write ECO Package file.
		try {
			_project.writeData();
			_project.setModified(false);
		} catch (Exception e) {
			_project.setName(oldProjectName);
			_project.setFile(oldProjectFile);
			RMAIO.postError(this, e.getMessage(), "Message");
			return -6;
		}

		// The new file moves to the top of the recent list, the recent menu is rebuilt, and the
		// list is saved.
		updateQuickEditOpenActions(new QuickFileOpenAction(projectFile));
		buildQuickFileOpenActions();
		saveProperties();

		// Updates window title with project name
		setTitle(PulsinatorTitleGenerator.generateWindowTitle(_project.getName()));

		// The selected-thumbnail setting saved under the old project name is copied to the new
		// name, so a project saved under a new name keeps its thumbnail choice.
		if (oldProjectName != null) {
			String key = PulsinatorProperties.PROJECT_SELECTED_THUMBNAIL.format(new String[] { oldProjectName });
			String thumbCmd = properties.getProperty(key);
			if (thumbCmd != null) {
				key = PulsinatorProperties.PROJECT_SELECTED_THUMBNAIL.format(new String[] { _project.getName() });
				properties.setProperty(key, thumbCmd);
			}
		}
		setModified(false);
		return 0;
	}

	/**
	 * Asks about unsaved work, lets the user pick a file, and opens it. Cancel, a null selection
	 * or a directory leave the current project in place.
	 */
	public void openProject() {
		if (!checkForModifiedProject()) {
			return;
		}
		JFileChooser fileChooser = new JFileChooser();

		RMAFilenameFilter filter = PulsinatorConstants.PROJECT_FILTER;
		fileChooser.addChoosableFileFilter(filter);
		fileChooser.setFileFilter(filter);

		if (_currentDirectory == null) {
			_currentDirectory = PulsinatorConstants.getRecentDirectory();
		}
		fileChooser.setCurrentDirectory(_currentDirectory);
		int retval = fileChooser.showOpenDialog(this);
		if (retval == JFileChooser.CANCEL_OPTION) {
			return;
		}

		File f = null;
		if (((f = fileChooser.getSelectedFile()) == null) || (f.isDirectory())) {
			return;
		}

		openProject(f);
	}

	/**
	 * Reads the file into a new Project before touching the UI, so a read failure shows an error
	 * and keeps the current project. The recent folder is saved even when reading fails. This
	 * overload does not ask about unsaved changes; its callers do that first.
	 */
	public void openProject(File f) {
		_currentDirectory = f.getParentFile();
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		properties.put("RecentDirectory", _currentDirectory.getAbsolutePath());
		properties.store();
		Project project = new Project();
		project.setFile(f);
		try {
			project.readData();
		} catch (Exception e) {
			RMAIO.postError(this, e.getMessage(), "Message");
			return;
		}

		_plotPanel.clearForm();

		setProject(project);
		updateQuickEditOpenActions(new QuickFileOpenAction(f));
		buildQuickFileOpenActions();
		saveProperties();
	}

	/**
	 * Makes p the current project everywhere: the title, the per-project display check boxes, the
	 * decimal formats, every listed action and listener, both panels, and the unit system. Most
	 * display toggles default to YES; auto labels and volume tracking default to NO. p must be
	 * non-null, because its name is used to build every property key.
	 */
	private void setProject(Project p) {
		_editStatesAction.newProject();
		// Both calls run while the previous project is still current, before _project and
		// Project.setCurrentProject change.
		_plotPanel.storeProjectProperties();
		_project = p;
		Project.setCurrentProject(_project);
		String projName = (_project != null) ? _project.getName() : "";
		setTitle(PulsinatorTitleGenerator.generateWindowTitle(projName));

		String[] projKey = new String[] { p.getName() };
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();

		String key = PulsinatorProperties.ACTIVE_VOLTRK.format(projKey);
		String activeVolTrk = properties.getProperty(key, "NO");
		_activeVolTrk.setSelected("YES".equalsIgnoreCase(activeVolTrk));

		key = PulsinatorProperties.PLOT_FLOW_COMPONENT_WINDOW.format(projKey);
		String plotFlowWindow = properties.getProperty(key, "YES");
		key = PulsinatorProperties.PLOT_FLOW_COMPONENT_NAME.format(projKey);
		String plotFlowName = properties.getProperty(key, "YES");
		key = PulsinatorProperties.PLOT_FLOW_BANDING.format(projKey);
		String plotFlowBanding = properties.getProperty(key, "YES");
		key = PulsinatorProperties.PLOT_FLOW_RECOMMENDATIONS.format(projKey);
		String plotFlowRecomendation = properties.getProperty(key, "YES");
		key = PulsinatorProperties.AUTO_PLOT_FLOW_COMPONENT_NAME.format(projKey);
		String autoPlotFlowName = properties.getProperty(key, "NO");

		_displayFlowCompWindow.setSelected("YES".equalsIgnoreCase(plotFlowWindow));
		_displayFlowCompName.setSelected("YES".equalsIgnoreCase(plotFlowName));
		_displayFlowBanding.setSelected("YES".equalsIgnoreCase(plotFlowBanding));
		_displayFlowRecomenation.setSelected("YES".equalsIgnoreCase(plotFlowRecomendation));
		_autoDisplayFlowCompName.setSelected("YES".equalsIgnoreCase(autoPlotFlowName));

		key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_COMPONENT_WINDOW.format(projKey);
		String thumpPlotFlowWindow = properties.getProperty(key, "YES");
		key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_COMPONENT_NAME.format(projKey);
		String thumpPlotFlowName = properties.getProperty(key, "YES");
		key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_BANDING.format(projKey);
		String thumpPlotFlowBanding = properties.getProperty(key, "YES");
		key = PulsinatorProperties.THUMBNAIL_PLOT_FLOW_RECOMMENDATIONS.format(projKey);
		String thumpPlotFlowRecomendation = properties.getProperty(key, "YES");
		key = PulsinatorProperties.THUMBNAIL_AUTO_PLOT_FLOW_COMPONENT_NAME.format(projKey);
		String thumbAutoPlotFlowName = properties.getProperty(key, "NO");

		_thumbDisplayFlowCompWindow.setSelected("YES".equalsIgnoreCase(thumpPlotFlowWindow));
		_thumbDisplayFlowCompName.setSelected("YES".equalsIgnoreCase(thumpPlotFlowName));
		_thumbDisplayFlowBanding.setSelected("YES".equalsIgnoreCase(thumpPlotFlowBanding));
		_thumbDisplayFlowRecomenation.setSelected("YES".equalsIgnoreCase(thumpPlotFlowRecomendation));
		_thumbAutoDisplayFlowCompName.setSelected("YES".equalsIgnoreCase(thumbAutoPlotFlowName));

		int numDecimals = p.getViewNumberDecimals();
		// Counts outside 0 through 4 tick the zero-decimals item.
		switch (numDecimals) {
		case 0:
			_zeroDecimalsMenuItem.setSelected(true);
			break;
		case 1:
			_oneDecimalsMenuItem.setSelected(true);
			break;
		case 2:
			_twoDecimalsMenuItem.setSelected(true);
			break;
		case 3:
			_threeDecimalsMenuItem.setSelected(true);
			break;
		case 4:
			_fourDecimalsMenuItem.setSelected(true);
			break;
		default:
			_zeroDecimalsMenuItem.setSelected(true);
			break;
		}

		// Every registered decimal format gets the same minimum and maximum fraction digits, so a
		// count of 2 shows 3.5 as 3.50.
		List formats = PulsinatorDecimalFormat.getDecimalFormats();
		PulsinatorDecimalFormat pdf;
		for (int i = 0; formats != null && i < formats.size(); ++i) {
			pdf = (PulsinatorDecimalFormat) formats.get(i);
			pdf.setMinimumFractionDigits(numDecimals);
			pdf.setMaximumFractionDigits(numDecimals);
		}

		for (int i = 0; i < _projectActionList.size(); ++i) {
			((ProjectAction) _projectActionList.get(i)).setProject(_project);
		}

		_thumnailPlotMenuListener.setProject(_project);
		_systemReportMenuListener.setProject(_project);
		// The panels get the project after the actions and listeners; the unit system is applied
		// after the panels, and the plot panel's project properties are restored last.
		_plotPanel.setData(_project);
		_systemPanel.setData(_project);
		key = PulsinatorProperties.PROJECT_UNIT_SYSTEM.format(projKey);
		String units = properties.getProperty(key, "English");
		// Any stored value other than English (case-insensitive), including Metric, maps to unit
		// system 2.
		int unitSystem = ("English".equalsIgnoreCase(units)) ? 1 : 2;
		setDisplayUnitSystem(unitSystem);

		_plotPanel.restoreProjectProperties();

		// Clears only the frame's modified flag; the project's flag is left unchanged.
		setModified(false);
	}

	/**
	 * The cancelable form, reached from the window close button.
	 */
	public void exit() {
		exit(YES_NO_CANCEL);
	}

	/**
	 * After the modified-project check passes, saves window position and size, the divider and the
	 * panel settings, stores the properties, and then ends the JVM or only hides the window,
	 * depending on _exitOnClose.
	 */
	public void exit(int warnOptions) {
		if (!checkForModifiedProject(warnOptions)) {
			return;
		}
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		Dimension d = getSize();
		Point p = getLocation();
		_plotPanel.storeProperties();
		_plotPanel.storeProjectProperties();
		properties.put("MainWindow.position.x", RMAIO.toString(p.x));
		properties.put("MainWindow.position.y", RMAIO.toString(p.y));
		properties.put("MainWindow.size.width", RMAIO.toString(d.width));
		properties.put("MainWindow.size.height", RMAIO.toString(d.height));
		int dividerLocation = _plotSplitPane.getDividerLocation();
		// A divider at 0 or below is not saved, so setVisible falls back to the width-based
		// default next time.
		if (dividerLocation > 0) {
			properties.put("MainWindow.slider.position", RMAIO.toString(dividerLocation));
		}
		_systemPanel.storeProperties();
		_plotPanel.storeProperties();
		properties.store();

		if (_exitOnClose) {
			System.exit(0);
		} else {
			setVisible(false);
		}
	}

	/**
	 * Rebuilds the recent submenu from the list, skipping null entries. Each item's tooltip shows
	 * its path, and the item from index 0 gets Ctrl+0.
	 */
	protected void buildQuickFileOpenActions() {
		_recentlyOpened.removeAll();
		if (_quickFileOpenActions.isEmpty()) {
			return;
		}
		QuickFileOpenAction act;
		JMenuItem mi;
		int cnt = 1;
		for (int i = 0; i < _quickFileOpenActions.size(); ++i) {
			act = (QuickFileOpenAction) _quickFileOpenActions.get(i);
			if (act != null) {
				mi = new JMenuItem(act);
				mi.setToolTipText(act.getFile().getPath());
				_recentlyOpened.add(mi);
				if (i == 0) {
					mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, KeyEvent.CTRL_MASK));
				}
				++cnt;
			}
		}
	}

	/**
	 * Removes every entry with the same path, drops the last entry when five or more remain, and
	 * then puts q first. Reopening C from [A,B,C,D,E] gives [C,A,B,D,E]; opening a new F from the
	 * same list drops E and gives [F,A,B,C,D].
	 */
	protected void updateQuickEditOpenActions(QuickFileOpenAction q) {
		if (q == null) {
			return;
		}
		QuickFileOpenAction act;
		for (int i = 0; i < _quickFileOpenActions.size(); ++i) {
			String path = q.getFile().getPath();
			act = (QuickFileOpenAction) _quickFileOpenActions.get(i);
			if (act != null && path.equals(act.getFile().getPath())) {
				_quickFileOpenActions.remove(act);
				// Steps back one index so the element shifted into this slot is also checked.
				--i;
			}
		}
		if (_quickFileOpenActions.size() >= MAX_QUICK_OPEN_FILES) {
			_quickFileOpenActions.remove(_quickFileOpenActions.size() - 1);
		}
		_quickFileOpenActions.add(0, q);
	}

	/**
	 * Appends one action per stored recent file and keeps null slots as null entries. It runs from
	 * buildControls, before the menus are built.
	 */
	protected void loadProperties() {
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		List fileList = properties.getRecentFileList();
		File f;
		for (int i = 0; fileList != null && i < fileList.size(); ++i) {
			f = (File) fileList.get(i);
			_quickFileOpenActions.add(f == null ? null : new QuickFileOpenAction(f));
		}
	}

	/**
	 * Writes each non-null entry as RecentFile followed by its list index, so a null slot leaves a
	 * gap in the numbering, then stores the properties.
	 */
	protected void saveProperties() {
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();

		QuickFileOpenAction act;
		for (int i = 0; i < _quickFileOpenActions.size(); ++i) {
			act = (QuickFileOpenAction) _quickFileOpenActions.get(i);
			if (act != null) {
				String path = act.getFile().getPath();
				properties.put("RecentFile" + i, path);
			}
		}
		properties.store();
	}

	/**
	 * When a menu opens, enables each registered direct child of that menu only while a project is
	 * loaded. Unregistered items keep their state, and items inside submenus are not examined.
	 */
	protected class ProjectEnabledListener implements MenuListener {
		public ProjectEnabledListener() {
		}

		public void menuSelected(MenuEvent event) {
			JMenu menu = (JMenu) event.getSource();
			Component[] components = menu.getMenuComponents();
			for (int i = 0; i < components.length; ++i) {
				if (_projectEnabledMenuItems.get(components[i]) != null) {
					components[i].setEnabled(_project != null);
				}
			}
		}

		public void menuDeselected(MenuEvent e) {
		}

		public void menuCanceled(MenuEvent e) {
		}
	}

	/**
	 * Menu action that reopens one project file after the usual unsaved-changes prompt. Both its
	 * name and its tooltip are the file's absolute path.
	 */
	public class QuickFileOpenAction extends AbstractAction {
		File m_file = null;

		/**
		 * f must be non-null, because its absolute path is read at once for the action's name and
		 * tooltip.
		 */
		public QuickFileOpenAction(File f) {
			m_file = f;
			putValue(Action.NAME, m_file.getAbsolutePath());
			putValue(Action.SHORT_DESCRIPTION, m_file.getAbsolutePath());
		}

		public void actionPerformed(ActionEvent e) {
			if (m_file == null) {
				return;
			}

			if (!checkForModifiedProject()) {
				return;
			}
			openProject(m_file);
		}

		public File getFile() {
			return m_file;
		}
	}

	/**
	 * Sets the system look and feel and ignores any failure to do so. It creates the console
	 * first, and installs StateColorFactory before the frame builds any plots. It then builds the
	 * frame, publishes it in FRAME, starts an empty project and shows it. The modified flags are
	 * cleared again after newProject, so the window opens with nothing marked unsaved.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
		}
		Console.getConsole(); // Force the Console on first
		DataTypeFactory.setFactory(new StateColorFactory());

		PulsinatorFrame frame = new PulsinatorFrame();
		FRAME = frame;
		frame.setLocation(250, 250);
		frame.setSize(800, 600);
		frame.newProject();
		frame.setModified(false);
		if (Project.getCurrentProject() != null) {
			Project.getCurrentProject().setModified(false);
		}
		frame.setVisible(true);
	}

	/**
	 * A titled separator whose title uses the look and feel's menu item font, so it matches the
	 * menu entries around it.
	 */
	private static class MenuTitledSeperator extends RmaJTitledSeparator {
		public MenuTitledSeperator(String text, int align) {
			super(text, align);
			_title.setFont(UIManager.getFont("MenuItem.font"));
		}

		public MenuTitledSeperator(String text) {
			super(text);
			_title.setFont(UIManager.getFont("MenuItem.font"));
		}
	}
}
