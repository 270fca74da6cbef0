package hec.rpt.client;

import hec.rpt.model.Project;
import hec.rpt.model.State;
import hec.rpt.model.StateReference;
import hec.rpt.model.SystemManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaJDialog;

/**
 * Lets the user check systems of one type and, per system, the states to plot together on the
 * thumbnail. The selection keeps the order in which systems and states were checked, which decides
 * the colours of the series.
 */
public class ChooseSystemThumbnailPlotDialog extends RmaJDialog
{
	private boolean _canceled = true;
	JList _systemList;
	DefaultListModel<CheckBoxListItem<hec.rpt.model.System>> _systemListModel = new DefaultListModel<>();
	JList _stateList;
	DefaultListModel<CheckBoxListItem<State>> _stateListModel = new DefaultListModel<>();
	/**
	 * Checked systems in the order checked, each with its checked states in the order checked.
	 */
	Map<hec.rpt.model.System, List<State>> _selection = new LinkedHashMap<>();

	public ChooseSystemThumbnailPlotDialog(Window parent, String title, ModalityType type)
	{
		super(parent, title, type);
		buildComponents();
	}

	private void buildComponents()
	{
		setLayout(new GridBagLayout());
		add(new JLabel("Systems:"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		add(new JLabel("States:"), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

		_systemList = new JList(_systemListModel);
		_systemList.setCellRenderer(new CheckBoxCellRenderer());
		_systemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Highlighting a system shows its states on the right.
		_systemList.addListSelectionListener(e -> fillStateList());
		_systemList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int idx = _systemList.locationToIndex(e.getPoint());
				if (idx >= 0 && _systemList.getCellBounds(idx, idx).contains(e.getPoint()))
				{
					toggleSystem(_systemListModel.get(idx).getCheckBoxItem());
				}
			}
		});
		add(new JScrollPane(_systemList), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		_stateList = new JList(_stateListModel);
		_stateList.setCellRenderer(new CheckBoxCellRenderer());
		_stateList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				int idx = _stateList.locationToIndex(e.getPoint());
				hec.rpt.model.System system = getHighlightedSystem();
				if (system != null && idx >= 0 && _stateList.getCellBounds(idx, idx).contains(e.getPoint()))
				{
					toggleState(system, _stateListModel.get(idx).getCheckBoxItem());
				}
			}
		});
		add(new JScrollPane(_stateList), new GridBagConstraints(1, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		// 12: OK and Cancel buttons
		ButtonCmdPanel buttonCmdPanel = new ButtonCmdPanel(12);
		add(buttonCmdPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
		buttonCmdPanel.addCmdPanelListener(event ->
		{
			// Only OK (8) clears the cancel flag; every button hides the dialog.
			_canceled = event.getID() != 8;
			setVisible(false);
		});
		// Closing from the title bar counts as Cancel.
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				_canceled = true;
			}
		});
	}

	/**
	 * Lists the project's systems of the given type, except "<Default>". Nothing is checked and the
	 * first system is highlighted.
	 */
	public void fillForm(Project project, String typeName)
	{
		_selection.clear();
		_systemListModel.clear();
		for (hec.rpt.model.System system : project.getSystemManager().getSystemList())
		{
			if (!SystemManager.DEFAULT_SYSTEM_NAME.equals(system.getName()) && system.getTypeName().equals(typeName))
			{
				_systemListModel.addElement(new CheckBoxListItem<>(false, system));
			}
		}
		if (!_systemListModel.isEmpty())
		{
			_systemList.setSelectedIndex(0);
		}
		fillStateList();
	}

	private hec.rpt.model.System getHighlightedSystem()
	{
		CheckBoxListItem<hec.rpt.model.System> item = (CheckBoxListItem<hec.rpt.model.System>) _systemList.getSelectedValue();
		return item != null ? item.getCheckBoxItem() : null;
	}

	/**
	 * Shows the states the highlighted system refers to in the current state mode.
	 */
	private void fillStateList()
	{
		_stateListModel.clear();
		hec.rpt.model.System system = getHighlightedSystem();
		if (system == null)
		{
			return;
		}
		List<State> checked = _selection.get(system);
		for (StateReference sr : system.getStates())
		{
			State state = sr.getState();
			CheckBoxListItem<State> item = new CheckBoxListItem<>(checked != null && checked.contains(state), state);
			item.setVolTrkVisible(false);
			_stateListModel.addElement(item);
		}
	}

	/**
	 * Checking a system checks all its states in list order; unchecking drops it with its states.
	 */
	private void toggleSystem(hec.rpt.model.System system)
	{
		if (_selection.remove(system) == null)
		{
			List<State> states = new ArrayList<>();
			system.getStates().forEach(sr -> states.add(sr.getState()));
			_selection.put(system, states);
		}
		refreshChecks();
	}

	/**
	 * Checking a state of an unchecked system also checks the system; the system is unchecked again
	 * when its last state is.
	 */
	private void toggleState(hec.rpt.model.System system, State state)
	{
		List<State> states = _selection.computeIfAbsent(system, s -> new ArrayList<>());
		if (!states.remove(state))
		{
			states.add(state);
		}
		if (states.isEmpty())
		{
			_selection.remove(system);
		}
		refreshChecks();
	}

	private void refreshChecks()
	{
		for (int i = 0; i < _systemListModel.size(); i++)
		{
			CheckBoxListItem<hec.rpt.model.System> item = _systemListModel.get(i);
			item.setSelected(_selection.containsKey(item.getCheckBoxItem()));
		}
		List<State> checked = _selection.get(getHighlightedSystem());
		for (int i = 0; i < _stateListModel.size(); i++)
		{
			CheckBoxListItem<State> item = _stateListModel.get(i);
			item.setSelected(checked != null && checked.contains(item.getCheckBoxItem()));
		}
		_systemList.repaint();
		_stateList.repaint();
	}

	public boolean isCanceled()
	{
		return _canceled;
	}

	/**
	 * Returns a new map of the checked systems and their checked states, in the order checked.
	 */
	public Map<hec.rpt.model.System, List<State>> getSelection()
	{
		Map<hec.rpt.model.System, List<State>> selection = new LinkedHashMap<>();
		_selection.forEach((system, states) -> selection.put(system, new ArrayList<>(states)));
		return selection;
	}
}
