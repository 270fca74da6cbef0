package hec.rpt.client;

import hec.geometry.Axis;
import hec.geometry.Scale;
import hec.gfx2d.DataTypeFactory;
import hec.gfx2d.G2dData;
import hec.gfx2d.G2dGlyph;
import hec.gfx2d.G2dObject;
import hec.gfx2d.G2dPanel;
import hec.gfx2d.Viewport;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hec.rpt.client.action.ThumbnailPlotCode;
import hec.rpt.gfx2d.RptScale2;
import hec.rpt.model.CleanUp;
import hec.rpt.model.DSSLink;
import hec.rpt.model.MainPlotMarker;
import hec.rpt.model.MainPlotMarkerManager.PlotMarkerType;
import hec.rpt.model.MainPlotMakerQueryDataContainer;
import hec.rpt.model.Project;
import hec.rpt.model.StateReference;
import hec.rpt.model.TypeDefinition;
import hec.rpt.model.TypeDefinitionManager;
import hec.rpt.model.TypeDefinitionNameQuery;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;

import rma.swing.RmaInsets;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * The right-hand panel: the main plot of the selected state above the thumbnail plot. The main
 * plot shows the state's bands, markers and recommendation, plus the checked time series linked to
 * the system. It follows the system and state combo boxes of the SystemControlPanel.
 */
public class PlotControlPanel extends JPanel implements ItemListener, ActionListener
{
	PulsinatorPlot _mainPlot;
	ThumbnailPlot _thumbnailPlot;
	JPanel _mainPanel;
	JSplitPane _splitPane;
	/**
	 * Divider places for the two layouts of togglePlots: main plot on top, or thumbnail on top.
	 */
	boolean _mainPlotOnTop = true;
	int _mainSliderPos = -1;
	int _thumbSliderPos = -1;
	JButton _prevStateButton;
	JButton _nextStateButton;
	JToggleButton _upperBandButton;
	JToggleButton _lowerBandButton;
	JList _dssList;
	DefaultListModel<CheckBoxListItem<StateTimeSeriesDataSet>> _dssListModel = new DefaultListModel<>();
	Project _project = null;
	hec.rpt.model.System _system = null;
	StateReference _stateRef = null;
	TypeDefinition _typeDefinition = TypeDefinitionManager.DEFAULT_FLOW_TYPE;
	/**
	 * The recommendation of the main plot, moved from state to state so that its listeners follow.
	 */
	PulseFlowPlotObject _pulseFlow = null;

	public PlotControlPanel()
	{
		super(new BorderLayout());
		_mainPlot = new PulsinatorPlot();
		_thumbnailPlot = new ThumbnailPlot();
		for (G2dPanel plot : new G2dPanel[] {_mainPlot, _thumbnailPlot})
		{
			plot.setPopupPlotCreator(new PulsinatorPopupPlotCreator());
			// The value axis carries the plotted type definition.
			for (Viewport viewport : plot.getViewports())
			{
				viewport.getScale().setAxis(new TypeDefinitionAxis(), 1);
			}
			applyTypeDefinition(plot, TypeDefinitionManager.DEFAULT_FLOW_TYPE);
		}
		buildControls();
	}

	private void buildControls()
	{
		JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
		_prevStateButton = new JButton("< Previous State");
		_prevStateButton.addActionListener(e -> stepState(-1));
		toolBar.add(_prevStateButton);
		_nextStateButton = new JButton("Next State >");
		_nextStateButton.addActionListener(e -> stepState(1));
		toolBar.add(_nextStateButton);
		updateStateButtons();

		JPanel sidePanel = new JPanel(new GridBagLayout());
		_upperBandButton = new JToggleButton("Draw Upper Band");
		_upperBandButton.addActionListener(e -> bandButtonChanged(_lowerBandButton));
		sidePanel.add(_upperBandButton, new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 5, 0, 5), 0, 0));
		_lowerBandButton = new JToggleButton("Draw Lower Band");
		_lowerBandButton.addActionListener(e -> bandButtonChanged(_upperBandButton));
		sidePanel.add(_lowerBandButton, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, RmaInsets.insets(5, 5, 0, 5), 0, 0));
		sidePanel.add(new JLabel("Time Series:"), new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, RmaInsets.insets(10, 5, 0, 5), 0, 0));
		_dssList = new JList(_dssListModel);
		_dssList.setCellRenderer(new CheckBoxCellRenderer());
		// A click on a row's check box toggles whether that series is plotted.
		_dssList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int idx = _dssList.locationToIndex(e.getPoint());
				if (idx >= 0 && _dssList.getCellBounds(idx, idx).contains(e.getPoint()))
				{
					toggleTimeSeries(_dssListModel.get(idx));
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(_dssList);
		scrollPane.setPreferredSize(new Dimension(160, 60));
		sidePanel.add(scrollPane, new GridBagConstraints(0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, RmaInsets.insets(5, 5, 0, 5), 0, 0));
		JButton button = new JButton("Add...");
		button.addActionListener(e -> addTimeSeries());
		sidePanel.add(button, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0));
		button = new JButton("Remove");
		button.addActionListener(e -> removeTimeSeries());
		sidePanel.add(button, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, RmaInsets.INSETS5505, 0, 0));

		_mainPanel = new JPanel(new BorderLayout());
		_mainPanel.add(toolBar, BorderLayout.NORTH);
		_mainPanel.add(_mainPlot, BorderLayout.CENTER);
		_mainPanel.add(sidePanel, BorderLayout.EAST);

		_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, _mainPanel, _thumbnailPlot);
		_splitPane.setResizeWeight(0.6);
		_splitPane.setOneTouchExpandable(true);
		add(_splitPane, BorderLayout.CENTER);
	}

	public G2dPanel getMainPlot()
	{
		return _mainPlot;
	}

	public ThumbnailPlot getThumbnailPlot()
	{
		return _thumbnailPlot;
	}

	/**
	 * The main plot does not use the low flow table.
	 */
	public void setBaseFlowTable(RmaJTable table)
	{
	}

	public void addNextStateActionListner(ActionListener l)
	{
		_nextStateButton.addActionListener(l);
	}

	public void addPrevStateActionListner(ActionListener l)
	{
		_prevStateButton.addActionListener(l);
	}

	/**
	 * Selects the state step places after the displayed one in the system's state list, through the
	 * frame so that the system panel follows.
	 */
	private void stepState(int step)
	{
		if (_stateRef == null)
		{
			return;
		}
		List<StateReference> states = _stateRef.getSystem().getStates();
		int idx = states.indexOf(_stateRef) + step;
		if (idx >= 0 && idx < states.size())
		{
			PulsinatorFrame.getFrame().setSelectedState(states.get(idx).getStateName());
		}
	}

	private void updateStateButtons()
	{
		List<StateReference> states = _stateRef != null ? _stateRef.getSystem().getStates() : Collections.emptyList();
		int idx = states.indexOf(_stateRef);
		_prevStateButton.setEnabled(idx > 0);
		_nextStateButton.setEnabled(idx >= 0 && idx < states.size() - 1);
	}

	/**
	 * Only one band is drawn at a time: pressing one button releases the other.
	 */
	private void bandButtonChanged(JToggleButton other)
	{
		other.setSelected(false);
		restartBandEditing();
	}

	/**
	 * Starts drawing the band of the pressed button afresh (none when no button is pressed).
	 */
	private void restartBandEditing()
	{
		int bandFlowType = _upperBandButton.isSelected() ? BandFlowPlotObject.UPPER_BAND_FLOW
				: _lowerBandButton.isSelected() ? BandFlowPlotObject.LOWER_BAND_FLOW : -1;
		((PulsinatorViewport) _mainPlot.getViewports()[0]).setBandEditing(bandFlowType);
	}

	private void stopBandEditing()
	{
		_upperBandButton.setSelected(false);
		_lowerBandButton.setSelected(false);
		restartBandEditing();
	}

	/**
	 * Gets the events of the system combo box (System items) and of the state combo box
	 * (StateReference items). A system event comes before the panel refills its states, a state
	 * event after CurrentDisplayedSystem holds the new state.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		Object item = e.getItem();
		boolean selected = e.getStateChange() == ItemEvent.SELECTED;
		if (item instanceof hec.rpt.model.System)
		{
			setSystem(selected ? (hec.rpt.model.System) item : null);
		}
		else if (item instanceof StateReference)
		{
			setStateReference(selected ? (StateReference) item : null);
		}
	}

	/**
	 * After the state editor saved, the displayed state is drawn again if the system still lists
	 * it; otherwise the system panel selects another state, which redraws the plot.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if ("DIALOG_SAVED".equalsIgnoreCase(e.getActionCommand()) && _stateRef != null
				&& _stateRef.getSystem().getStates().contains(_stateRef))
		{
			setStateReference(_stateRef);
		}
	}

	private void setSystem(hec.rpt.model.System system)
	{
		_system = system;
		_typeDefinition = findTypeDefinition(system);
		applyTypeDefinition(_mainPlot, _typeDefinition);
		fillTimeSeriesList();
	}

	private TypeDefinition findTypeDefinition(hec.rpt.model.System system)
	{
		if (system == null || _project == null)
		{
			return TypeDefinitionManager.DEFAULT_FLOW_TYPE;
		}
		return _project.getTypeDefinitionManager().find(new TypeDefinitionNameQuery(system.getTypeName()),
				TypeDefinitionManager.DEFAULT_FLOW_TYPE);
	}

	/**
	 * Puts the type definition on the plot's scales and value axes, as the thumbnail plots do.
	 */
	private static void applyTypeDefinition(G2dPanel plot, TypeDefinition td)
	{
		for (Scale s : plot.getScales())
		{
			((RptScale2) s).setTypeDefinition(td);
		}
		for (Viewport viewport : plot.getViewports())
		{
			Axis axis = plot.getViewportAxis(viewport, 2);
			if (axis instanceof TypeDefinitionAxis)
			{
				((TypeDefinitionAxis) axis).setTypeDefinition(td);
			}
			plot.getViewportAxisLabel(viewport, 2).setText(td.getName() + " (%S)");
			viewport.setDirty();
		}
		plot.repaint();
	}

	/**
	 * Draws the main plot for the state reference: its upper and lower bands, its markers, its
	 * recommendation and the checked time series of its system. Null leaves the plot empty.
	 */
	private void setStateReference(StateReference sr)
	{
		_stateRef = sr;
		clearPlot(_mainPlot);
		updateStateButtons();
		// Points drawn for the previous state are dropped.
		restartBandEditing();
		if (sr == null || _project == null)
		{
			_mainPlot.repaint();
			return;
		}
		hec.rpt.model.System system = sr.getSystem();
		List<G2dObject> objects = new ArrayList<>();
		if (_pulseFlow == null)
		{
			_pulseFlow = (PulseFlowPlotObject) createPulseFlowPlotData();
		}
		else
		{
			_pulseFlow.setData(_project, sr, _pulseFlow._baseFlow, _pulseFlow._baseYear, _typeDefinition);
		}
		objects.add(_pulseFlow);
		for (int i = 0; i < _dssListModel.size(); i++)
		{
			if (_dssListModel.get(i).isSelected())
			{
				objects.add(_dssListModel.get(i).getCheckBoxItem());
			}
		}
		List styles = DataTypeFactory.getFactory().getLineProperties(objects);

		// Main plot markers of this system for all states or for this state, of the current state
		// type (the filter EditAxisMarkerDialog saves them with).
		int stateType = "DEFINED_BY_YEAR".equals(_project.getStateManager().getStateDefinedBy()) ? 0 : 1;
		long systemId = system.getIndex();
		long stateId = sr.getState().getIndex();
		Predicate<MainPlotMarker> p = m -> m.getStateType() == stateType && m.getSystemId() == systemId
				&& (PlotMarkerType.ALL_STATES.equals(m.getPlotType())
						|| (PlotMarkerType.ONE_STATE.equals(m.getPlotType()) && m.getStateId() == stateId));
		MarkerPlotObject markers = new MarkerPlotObject();
		markers.setData(_project, sr.getState(), new MainPlotMakerQueryDataContainer(_project.getMainPlotMarkerManager(), p));
		// Bands go first so that they are drawn under the curves; each object keeps its style index.
		objects.add(0, markers);
		styles.add(0, null);
		objects.add(0, new BandFlowMainPlotObject(system, sr, BandFlowPlotObject.LOWER_BAND_FLOW));
		styles.add(0, null);
		objects.add(0, new BandFlowMainPlotObject(system, sr, BandFlowPlotObject.UPPER_BAND_FLOW));
		styles.add(0, null);

		_mainPlot.getViewports()[0].addG2dObjects(objects, styles);
		refreshMainPlot();
	}

	/**
	 * Fits the main plot's data limits to what it shows now and paints it again.
	 */
	private void refreshMainPlot()
	{
		Viewport viewport = _mainPlot.getViewports()[0];
		viewport.getScale().invalidateRegionExtents();
		viewport.resetAllDataLimits(false);
		viewport.setDirty();
		_mainPlot.repaint();
	}

	/**
	 * Removes every glyph of the plot and detaches it from its data, so that data objects kept for
	 * later (or still listening to the model) no longer reach it.
	 */
	private void clearPlot(G2dPanel plot)
	{
		for (Viewport viewport : plot.getViewports())
		{
			Vector glyphs = viewport.getGlyphVector();
			for (Object o : glyphs)
			{
				G2dGlyph glyph = (G2dGlyph) o;
				Object obj = glyph.getG2dObject();
				if (obj instanceof Observable)
				{
					((Observable) obj).deleteObserver(glyph);
				}
				if (obj instanceof CleanUp)
				{
					((CleanUp) obj).cleanUp();
				}
				// Band objects listen to their state reference and the project; they are not reused.
				if (obj instanceof BandFlowPlotObject)
				{
					BandFlowPlotObject band = (BandFlowPlotObject) obj;
					band.mStateReference.removePropertyChanageListener(band);
					if (_project != null)
					{
						_project.removePropertyChanageListener(band);
					}
				}
			}
			glyphs.removeAllElements();
			viewport.setDirty();
		}
	}

	/**
	 * One data set per time series linked to the system, read over the link's time window. A row's
	 * check box is the link's selected flag; "*" marks the volume-tracking series.
	 */
	private void fillTimeSeriesList()
	{
		clearTimeSeriesList();
		if (_system == null)
		{
			return;
		}
		for (DSSLink link : _system.getDssPathList())
		{
			addTimeSeriesItem(link, readTimeSeries(link, new HecTime(link.getStartTime(), 1), new HecTime(link.getEndTime(), 1)));
		}
	}

	/**
	 * Empties the list; its data sets stop listening to their links.
	 */
	private void clearTimeSeriesList()
	{
		for (int i = 0; i < _dssListModel.size(); i++)
		{
			_dssListModel.get(i).getCheckBoxItem().setDssLink(null);
		}
		_dssListModel.clear();
	}

	private static TimeSeriesContainer readTimeSeries(DSSLink link, HecTime start, HecTime end)
	{
		TimeSeriesContainer tsc = new TimeSeriesContainer();
		HecTimeSeries hts = new HecTimeSeries();
		hts.setDSSFileName(link.getDssFile());
		hts.setPathname(link.getDssPath());
		hts.setStartTime(start);
		hts.setEndTime(end);
		int status = hts.read(tsc, false);
		hts.close();
		if (status < 0)
		{
			Logger.getLogger(PlotControlPanel.class.getName()).log(Level.WARNING, "DSS read status {0} for {1} in {2}",
					new Object[] {status, link.getDssPath(), link.getDssFile()});
		}
		return tsc;
	}

	private void addTimeSeriesItem(DSSLink link, TimeSeriesContainer tsc)
	{
		StateTimeSeriesDataSet dataSet = new StateTimeSeriesDataSet(tsc);
		dataSet.setDssLink(link);
		CheckBoxListItem<StateTimeSeriesDataSet> item = new CheckBoxListItem<>(link.getSelected(), dataSet);
		item.setVolTrk(link.equals(_system.getVolTrkDss()));
		_dssListModel.addElement(item);
	}

	/**
	 * Shows or hides the series on the main plot and keeps the choice in its link.
	 */
	private void toggleTimeSeries(CheckBoxListItem<StateTimeSeriesDataSet> item)
	{
		boolean selected = !item.isSelected();
		item.setSelected(selected);
		StateTimeSeriesDataSet dataSet = item.getCheckBoxItem();
		dataSet.getDssLink().setSelected(selected);
		dataSet.setVisible(selected);
		_system.setModified(true);
		Viewport viewport = _mainPlot.getViewports()[0];
		if (selected && _stateRef != null)
		{
			List<G2dObject> objects = Collections.singletonList(dataSet);
			viewport.addG2dObjects(objects, DataTypeFactory.getFactory().getLineProperties(objects));
		}
		else
		{
			for (Object o : new ArrayList(viewport.getGlyphVector()))
			{
				if (((G2dGlyph) o).getG2dObject() == dataSet)
				{
					dataSet.deleteObserver((G2dGlyph) o);
					_mainPlot.removeGlyph((G2dGlyph) o);
				}
			}
		}
		refreshMainPlot();
		_dssList.repaint();
	}

	/**
	 * Links time series of a DSS file to the displayed system: the user picks the file and then its
	 * records. Each link covers the whole record as read up to now.
	 */
	private void addTimeSeries()
	{
		if (_system == null)
		{
			return;
		}
		JFileChooser chooser = new JFileChooser(PulsinatorConstants.getRecentDirectory());
		chooser.setFileFilter(PulsinatorConstants.DSS_FILTER);
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
		{
			return;
		}
		String file = chooser.getSelectedFile().getAbsolutePath();
		Vector pathnames = new Vector();
		HecDSSUtilities utilities = new HecDSSUtilities();
		utilities.setDSSFileName(file);
		utilities.searchDSSPaths("", "", "", "", "", "", pathnames);
		utilities.close();
		if (pathnames.isEmpty())
		{
			RMAIO.postWarning(this, "No time series found in\n" + file, "Message");
			return;
		}
		JList pathList = new JList(pathnames);
		if (JOptionPane.showConfirmDialog(this, new JScrollPane(pathList), "Select Time Series",
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
		{
			return;
		}
		for (Object pathname : pathList.getSelectedValuesList())
		{
			DSSLink link = new DSSLink(file, pathname.toString());
			if (_system.getDssPathList().contains(link))
			{
				continue;
			}
			TimeSeriesContainer tsc = readTimeSeries(link, new HecTime(0, 1), new HecTime(new Date(), 0));
			link.setStartTime(tsc.startTime);
			link.setEndTime(tsc.endTime);
			_system.getDssPathList().add(link);
			addTimeSeriesItem(link, tsc);
			_system.setModified(true);
			if (_stateRef != null)
			{
				List<G2dObject> objects = Collections.singletonList(_dssListModel.lastElement().getCheckBoxItem());
				_mainPlot.getViewports()[0].addG2dObjects(objects, DataTypeFactory.getFactory().getLineProperties(objects));
			}
		}
		refreshMainPlot();
	}

	/**
	 * Unlinks the highlighted series from the system; the volume-tracking link is cleared with it.
	 */
	private void removeTimeSeries()
	{
		List<CheckBoxListItem<StateTimeSeriesDataSet>> items = _dssList.getSelectedValuesList();
		if (_system == null || items.isEmpty())
		{
			return;
		}
		for (CheckBoxListItem<StateTimeSeriesDataSet> item : items)
		{
			if (item.isSelected())
			{
				toggleTimeSeries(item);
			}
			DSSLink link = item.getCheckBoxItem().getDssLink();
			_system.getDssPathList().remove(link);
			if (link.equals(_system.getVolTrkDss()))
			{
				_system.setVolTrkDss(null);
			}
			item.getCheckBoxItem().setDssLink(null);
			_dssListModel.removeElement(item);
		}
		_system.setModified(true);
	}

	/**
	 * Marks the given link's series with "*" as the volume-tracking one; null marks none.
	 */
	public void setVolTrk(DSSLink link)
	{
		for (int i = 0; i < _dssListModel.size(); i++)
		{
			CheckBoxListItem<StateTimeSeriesDataSet> item = _dssListModel.get(i);
			item.setVolTrk(link != null && link.equals(item.getCheckBoxItem().getDssLink()));
		}
		_dssList.repaint();
	}

	/**
	 * Takes the new project; its system and state arrive afterwards through the combo box events.
	 */
	public void setData(Project project)
	{
		_project = project;
		_pulseFlow = null;
		_system = null;
		stopBandEditing();
		setStateReference(null);
		clearTimeSeriesList();
	}

	/**
	 * Empties both plots and the time series list; the plots themselves are kept.
	 */
	public void clearForm()
	{
		stopBandEditing();
		setStateReference(null);
		clearPlot(_thumbnailPlot);
		_mainPlot.setTitle("");
		_thumbnailPlot.setTitle("");
		clearTimeSeriesList();
		_thumbnailPlot.repaint();
	}

	/**
	 * The time series check boxes are written to their links at once and band drawings are kept
	 * only when saved on the plot, so nothing is pending here.
	 */
	public void commitData()
	{
	}

	/**
	 * The displayed system's type, or its definition, changed: the main plot takes the new type
	 * definition and is drawn again.
	 */
	public void systemTypeChanged()
	{
		setSystem(_system);
		if (_stateRef != null)
		{
			setStateReference(_stateRef);
		}
	}

	/**
	 * @return a new recommendation object for the displayed state (none when no state is shown)
	 */
	public G2dData createPulseFlowPlotData()
	{
		return new PulseFlowPlotObject(_project, _stateRef, new BaseFlowPlotObject(), _typeDefinition);
	}

	/**
	 * Shows one water year on the thumbnail's time axis, laid on the base years the thumbnail
	 * curves use (start in 1901, end in 1902, or both in 1901 when that span would pass a year).
	 */
	public void setThumnailYear()
	{
		if (_project == null)
		{
			return;
		}
		HecTime start = PulsinatorConstants.setYear(_project.getWaterYearStart(), 1901);
		HecTime end = PulsinatorConstants.setYear(_project.getWaterYearEnd(), 1902);
		if (end.value() - start.value() > PulsinatorConstants.MIN_PER_YER)
		{
			end = PulsinatorConstants.setYear(end, 1901);
		}
		for (Viewport viewport : _thumbnailPlot.getViewports())
		{
			Axis axis = viewport.getScale().getAxis(0);
			axis.setMinMax(start.value(), end.value());
			axis.zoomIn(start.value(), end.value());
			viewport.setDirty();
		}
		_thumbnailPlot.repaint();
	}

	/**
	 * Swaps the main plot and the thumbnail between the upper and the lower part. Each layout keeps
	 * its own divider place.
	 */
	public void togglePlots()
	{
		int pos = _splitPane.getDividerLocation();
		keepDividerLocation();
		_mainPlotOnTop = !_mainPlotOnTop;
		_splitPane.remove(_mainPanel);
		_splitPane.remove(_thumbnailPlot);
		_splitPane.setTopComponent(_mainPlotOnTop ? _mainPanel : _thumbnailPlot);
		_splitPane.setBottomComponent(_mainPlotOnTop ? _thumbnailPlot : _mainPanel);
		int newPos = _mainPlotOnTop ? _mainSliderPos : _thumbSliderPos;
		_splitPane.setDividerLocation(newPos > 0 ? newPos : pos);
		revalidate();
		repaint();
	}

	/**
	 * Keeps the divider place as the one of the layout shown now.
	 */
	private void keepDividerLocation()
	{
		if (_mainPlotOnTop)
		{
			_mainSliderPos = _splitPane.getDividerLocation();
		}
		else
		{
			_thumbSliderPos = _splitPane.getDividerLocation();
		}
	}

	public void storeProperties()
	{
		keepDividerLocation();
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		// A divider at 0 or below is not saved, so the previous place stays on record.
		if (_mainSliderPos > 0)
		{
			properties.put(PulsinatorProperties.PLOT_CONTROL_PANEL_MAIN_SLIDER_POS, RMAIO.toString(_mainSliderPos));
		}
		if (_thumbSliderPos > 0)
		{
			properties.put(PulsinatorProperties.PLOT_CONTROL_PANEL_THUMB_SLIDER_POS, RMAIO.toString(_thumbSliderPos));
		}
	}

	public void restoreProperties()
	{
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		_mainSliderPos = RMAIO.parseInt(properties.getProperty(PulsinatorProperties.PLOT_CONTROL_PANEL_MAIN_SLIDER_POS), -1);
		_thumbSliderPos = RMAIO.parseInt(properties.getProperty(PulsinatorProperties.PLOT_CONTROL_PANEL_THUMB_SLIDER_POS), -1);
		int pos = _mainPlotOnTop ? _mainSliderPos : _thumbSliderPos;
		if (pos > 0)
		{
			_splitPane.setDividerLocation(pos);
		}
	}

	/**
	 * Keeps the visible range of the main plot under the name of the project shown so far.
	 */
	public void storeProjectProperties()
	{
		if (_project == null)
		{
			return;
		}
		String[] projKey = {_project.getName()};
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		Scale scale = _mainPlot.getViewports()[0].getScale();
		properties.put(PulsinatorProperties.PROJECT_SELECTED_XAXIS_MIN.format(projKey), RMAIO.toString(scale.getAxis(0).getActMin()));
		properties.put(PulsinatorProperties.PROJECT_SELECTED_XAXIS_MAX.format(projKey), RMAIO.toString(scale.getAxis(0).getActMax()));
		properties.put(PulsinatorProperties.PROJECT_SELECTED_YAXIS_MIN.format(projKey), RMAIO.toString(scale.getAxis(1).getActMin()));
		properties.put(PulsinatorProperties.PROJECT_SELECTED_YAXIS_MAX.format(projKey), RMAIO.toString(scale.getAxis(1).getActMax()));
	}

	/**
	 * Draws the project's last thumbnail plot again and zooms the main plot to its last range.
	 */
	public void restoreProjectProperties()
	{
		if (_project == null)
		{
			return;
		}
		String[] projKey = {_project.getName()};
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		String cmd = properties.getProperty(PulsinatorProperties.PROJECT_SELECTED_THUMBNAIL.format(projKey));
		if (cmd != null && !cmd.isBlank())
		{
			try
			{
				Action action = ThumbnailPlotCode.getAction(cmd, _thumbnailPlot);
				if (action != null)
				{
					action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "restore"));
				}
			}
			catch (RuntimeException e)
			{
				// A thumbnail that cannot be drawn again leaves the thumbnail empty; the project
				// still opens.
				Logger.getLogger(PlotControlPanel.class.getName()).log(Level.WARNING, "Thumbnail plot not restored: " + cmd, e);
			}
		}
		double xMin = RMAIO.parseDouble(properties.getProperty(PulsinatorProperties.PROJECT_SELECTED_XAXIS_MIN.format(projKey)));
		double xMax = RMAIO.parseDouble(properties.getProperty(PulsinatorProperties.PROJECT_SELECTED_XAXIS_MAX.format(projKey)));
		double yMin = RMAIO.parseDouble(properties.getProperty(PulsinatorProperties.PROJECT_SELECTED_YAXIS_MIN.format(projKey)));
		double yMax = RMAIO.parseDouble(properties.getProperty(PulsinatorProperties.PROJECT_SELECTED_YAXIS_MAX.format(projKey)));
		if (RMAConst.isValidValue(xMin) && RMAConst.isValidValue(xMax) && RMAConst.isValidValue(yMin)
				&& RMAConst.isValidValue(yMax) && xMin < xMax && yMin < yMax)
		{
			Viewport viewport = _mainPlot.getViewports()[0];
			// the kept range is in the project's display units, which the frame has just set
			viewport.getScale().setDisplayUnitSystem(RmaJFrame.getUnitSystem());
			viewport.getScale().getAxis(0).zoomIn(xMin, xMax);
			viewport.getScale().getAxis(1).zoomIn(yMin, yMax);
			viewport.setDirty();
			_mainPlot.repaint();
		}
	}

	/**
	 * The value axis of a plot: it carries the type definition of the plotted system, whose units
	 * replace "%S" in the axis label.
	 */
	public static class TypeDefinitionAxis extends Axis
	{
		TypeDefinition _typeDefinition = TypeDefinitionManager.DEFAULT_FLOW_TYPE;

		public TypeDefinition getTypeDefinition()
		{
			return _typeDefinition;
		}

		public void setTypeDefinition(TypeDefinition td)
		{
			_typeDefinition = td;
		}

		/**
		 * @return the English units of the type for unit system 1, the metric ones for 2, else ""
		 */
		public String getUnitsString(int unitSystem)
		{
			if (_typeDefinition == null)
			{
				return "";
			}
			return unitSystem == 1 ? _typeDefinition.getEnglishUnits() : unitSystem == 2 ? _typeDefinition.getMetricUnits() : "";
		}
	}
}
