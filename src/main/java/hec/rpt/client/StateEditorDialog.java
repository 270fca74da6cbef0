package hec.rpt.client;

import hec.rpt.model.State;
import hec.rpt.model.StateManager;
import hec.rpt.model.StateReference;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaJFrame;
import rma.swing.RmaJTable;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * The Define/Edit States window. It edits copies of the StateManager's year and script states (name,
 * years, description), the period of record, the script text and the defined-by choice. OK and Apply
 * write them back through the StateManager, mark the project modified and send "DIALOG_SAVED" to the
 * listeners; Cancel and the window close discard the edits.
 */
public class StateEditorDialog extends RmaJFrame
{
	public static final String DIALOG_SAVED = "DIALOG_SAVED";
	private static final int NAME_COL = 0;
	private static final int YEAR_COL = 1;
	private static final int DESC_COL = 2;
	/**
	 * Hidden slot of each row: the State the row edits, null for a row added in this window.
	 */
	private static final int STATE_SLOT = 3;

	StateManager _stateManager;
	List<ActionListener> _listeners = new ArrayList<>();
	List<Object[]> _yearRows = new ArrayList<>();
	List<Object[]> _scriptRows = new ArrayList<>();
	/**
	 * The rows shown in the table, _yearRows or _scriptRows after the defined-by choice.
	 */
	List<Object[]> _rows = _yearRows;
	/**
	 * The period of record of the year states, kept while the fields show the script states' years.
	 */
	String[] _yearPeriod = {"", ""};
	/**
	 * The period of record of the year states as last read from the StateManager.
	 */
	String[] _savedYearPeriod = {"", ""};
	StateTableModel _tableModel = new StateTableModel();
	RmaJTable _table;
	JRadioButton _yearRadio;
	JRadioButton _scriptRadio;
	JTextField _minYearField;
	JTextField _maxYearField;
	JButton _assignButton;
	JTextArea _scriptArea;
	JSplitPane _splitPane;
	boolean _filling = false;

	/**
	 * A frame has no owner or modality; the parent only places the window.
	 */
	public StateEditorDialog(Frame parent, boolean modal)
	{
		super();
		buildControls();
		Image img = PulsinatorIcons.FRAME_ICON;
		if (img != null)
			setIconImage(img);
		pack();
		setLocationRelativeTo(parent);
	}

	private void buildControls()
	{
		setTitle(PulsinatorTitleGenerator.generateWindowTitle("Define/Edit States"));
		getContentPane().setLayout(new BorderLayout());
		DocumentListener modifiedListener = new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				formChanged();
			}

			public void removeUpdate(DocumentEvent e)
			{
				formChanged();
			}

			public void changedUpdate(DocumentEvent e)
			{
				formChanged();
			}
		};

		JPanel topPanel = new JPanel(new GridLayout(2, 1));
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_yearRadio = new JRadioButton("Water Year");
		_scriptRadio = new JRadioButton("Script");
		ButtonGroup group = new ButtonGroup();
		group.add(_yearRadio);
		group.add(_scriptRadio);
		_yearRadio.addActionListener(e -> definedByChanged());
		_scriptRadio.addActionListener(e -> definedByChanged());
		panel.add(new JLabel("Define States By:"));
		panel.add(_yearRadio);
		panel.add(_scriptRadio);
		topPanel.add(panel);

		panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		_minYearField = new JTextField(6);
		_maxYearField = new JTextField(6);
		_minYearField.getDocument().addDocumentListener(modifiedListener);
		_maxYearField.getDocument().addDocumentListener(modifiedListener);
		panel.add(new JLabel("Period of Record:  Water Year"));
		panel.add(_minYearField);
		panel.add(new JLabel("to"));
		panel.add(_maxYearField);
		topPanel.add(panel);
		getContentPane().add(topPanel, BorderLayout.NORTH);

		_table = new RmaJTable(this);
		_table.setModel(_tableModel);
		JPanel buttonPanel = new JPanel(new GridLayout(0, 1, 5, 5));
		JButton button = new JButton("Add State");
		button.addActionListener(e -> addStateAction());
		buttonPanel.add(button);
		button = new JButton("Delete State");
		button.addActionListener(e -> deleteStateAction());
		buttonPanel.add(button);
		_assignButton = new JButton("Assign Years...");
		_assignButton.addActionListener(e -> assignYearsAction());
		buttonPanel.add(_assignButton);
		JPanel tablePanel = new JPanel(new BorderLayout(5, 5));
		tablePanel.add(new JScrollPane(_table), BorderLayout.CENTER);
		JPanel eastPanel = new JPanel(new BorderLayout());
		eastPanel.add(buttonPanel, BorderLayout.NORTH);
		tablePanel.add(eastPanel, BorderLayout.EAST);

		_scriptArea = new JTextArea(8, 40);
		_scriptArea.getDocument().addDocumentListener(modifiedListener);
		JPanel scriptPanel = new JPanel(new BorderLayout());
		scriptPanel.add(new JLabel("Script:"), BorderLayout.NORTH);
		scriptPanel.add(new JScrollPane(_scriptArea), BorderLayout.CENTER);

		_splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePanel, scriptPanel);
		_splitPane.setResizeWeight(0.5);
		getContentPane().add(_splitPane, BorderLayout.CENTER);

		// 14: OK, Cancel and Apply buttons
		ButtonCmdPanel cmdPanel = new ButtonCmdPanel(14);
		cmdPanel.addCmdPanelListener(e -> {
			switch (e.getID())
			{
				case 8: // OK
					okButtonAction();
					break;
				case 4: // Cancel
					cancelButtonAction();
					break;
				case 2: // Apply
					applyButtonAction();
					break;
				default:
					break;
			}
		});
		getContentPane().add(cmdPanel, BorderLayout.SOUTH);

		// Closing from the title bar counts as a cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				cancelButtonAction();
			}
		});
	}

	public void addActionListener(ActionListener listener)
	{
		_listeners.add(listener);
	}

	public void setData(StateManager sm)
	{
		_stateManager = sm;
		fillForm();
	}

	private void fillForm()
	{
		if (_table.isEditing())
			_table.getCellEditor().cancelCellEditing();
		_filling = true;
		fillRows(_yearRows, StateManager.STATE_DEFINED_BY_YEAR);
		fillRows(_scriptRows, StateManager.STATE_DEFINED_BY_SCRIPT);
		boolean byYear = StateManager.STATE_DEFINED_BY_YEAR.equalsIgnoreCase(_stateManager.getStateDefinedBy());
		(byYear ? _yearRadio : _scriptRadio).setSelected(true);
		if (byYear)
		{
			_savedYearPeriod[0] = yearText(_stateManager.getMinWaterYear());
			_savedYearPeriod[1] = yearText(_stateManager.getMaxWaterYear());
		}
		_yearPeriod[0] = _savedYearPeriod[0];
		_yearPeriod[1] = _savedYearPeriod[1];
		// In script mode these are the years the script states cover, shown read-only.
		_minYearField.setText(yearText(_stateManager.getMinWaterYear()));
		_maxYearField.setText(yearText(_stateManager.getMaxWaterYear()));
		_scriptArea.setText(_stateManager.getScript());
		showRows();
		_filling = false;
		setModified(false);
	}

	private void fillRows(List<Object[]> rows, String definedBy)
	{
		rows.clear();
		boolean byYear = StateManager.STATE_DEFINED_BY_YEAR.equals(definedBy);
		for (State st : _stateManager.getStates(definedBy))
		{
			String years = joinYears(byYear ? st.getYears() : st.getScriptWaterYears());
			rows.add(new Object[] {st.getName(), years, Objects.toString(st.getDescription(), ""), st});
		}
	}

	private static String yearText(int year)
	{
		return RMAConst.isValidValue(year) ? Integer.toString(year) : "";
	}

	private static String joinYears(int[] years)
	{
		return Arrays.stream(years).mapToObj(Integer::toString).collect(Collectors.joining(","));
	}

	private void formChanged()
	{
		if (!_filling)
			setModified(true);
	}

	private void definedByChanged()
	{
		formChanged();
		if (_minYearField.isEnabled())
		{
			_yearPeriod[0] = _minYearField.getText();
			_yearPeriod[1] = _maxYearField.getText();
		}
		showRows();
	}

	/**
	 * Shows the rows of the chosen kind and enables what belongs to it.
	 */
	private void showRows()
	{
		_table.commitEdit(true);
		boolean byYear = _yearRadio.isSelected();
		_rows = byYear ? _yearRows : _scriptRows;
		if (byYear)
		{
			_minYearField.setText(_yearPeriod[0]);
			_maxYearField.setText(_yearPeriod[1]);
		}
		_minYearField.setEnabled(byYear);
		_maxYearField.setEnabled(byYear);
		_assignButton.setEnabled(byYear);
		_scriptArea.setEnabled(!byYear);
		_tableModel.fireTableDataChanged();
	}

	private void addStateAction()
	{
		_table.commitEdit(true);
		_rows.add(new Object[] {"", "", "", null});
		_tableModel.fireTableRowsInserted(_rows.size() - 1, _rows.size() - 1);
		setModified(true);
	}

	/**
	 * Drops the selected rows; their states are deleted from the model on OK or Apply.
	 */
	private void deleteStateAction()
	{
		_table.commitEdit(true);
		int[] selected = _table.getSelectedRows();
		for (int i = selected.length - 1; i >= 0; i--)
			_rows.remove(selected[i]);
		if (selected.length > 0)
		{
			_tableModel.fireTableDataChanged();
			setModified(true);
		}
	}

	/**
	 * Opens the year-by-year editor on the year rows and takes back the years it assigns; a state
	 * it returns no years for gets none.
	 */
	private void assignYearsAction()
	{
		_table.commitEdit(true);
		int min = RMAIO.parseInt(_minYearField.getText().trim());
		int max = RMAIO.parseInt(_maxYearField.getText().trim());
		if ((!RMAConst.isValidValue(min) || !RMAConst.isValidValue(max))
				&& _yearRows.stream().allMatch(row -> row[YEAR_COL].toString().isBlank()))
		{
			RMAIO.postWarning(this, "The period of record cannot be empty when no state has years.", "Message");
			return;
		}
		StateYearEditor editor = new StateYearEditor(this, true);
		editor.setData(_tableModel, min, max);
		editor.pack();
		editor.setLocationRelativeTo(this);
		editor.setVisible(true);
		if (editor.isCanceled())
			return;
		List<State> assigned = editor.getData();
		for (Object[] row : _yearRows)
		{
			row[YEAR_COL] = "";
			for (State st : assigned)
			{
				if (st.getName().equals(row[NAME_COL].toString()))
					row[YEAR_COL] = joinYears(st.getYears());
			}
		}
		_tableModel.fireTableDataChanged();
		setModified(true);
	}

	public void okButtonAction()
	{
		if (applyButtonAction())
			setVisible(false);
	}

	public void cancelButtonAction()
	{
		fillForm();
		setVisible(false);
	}

	/**
	 * Writes the form to the StateManager. Returns false, after a warning, when a name is blank or
	 * used twice in one kind.
	 */
	private boolean applyButtonAction()
	{
		_table.commitEdit(true);
		if (!isFormValid(_yearRows) || !isFormValid(_scriptRows))
			return false;
		boolean byYear = _yearRadio.isSelected();
		if (byYear)
		{
			// A blank bound is taken from the states' years, as the year editor does: the plots of
			// year states need a period of record.
			IntSummaryStatistics years = new IntSummaryStatistics();
			State filter = new State();
			for (Object[] row : _yearRows)
			{
				filter.setYears(row[YEAR_COL].toString());
				Arrays.stream(filter.getYears()).forEach(years);
			}
			int min = RMAIO.parseInt(_minYearField.getText().trim());
			int max = RMAIO.parseInt(_maxYearField.getText().trim());
			_stateManager.setMinWaterYear(RMAConst.isValidValue(min) || years.getCount() == 0 ? min : years.getMin());
			_stateManager.setMaxWaterYear(RMAConst.isValidValue(max) || years.getCount() == 0 ? max : years.getMax());
		}
		_stateManager.setScript(_scriptArea.getText());
		// The chosen kind goes last so the StateManager is left in that mode.
		if (byYear)
		{
			applyStates(StateManager.STATE_DEFINED_BY_SCRIPT, _scriptRows);
			applyStates(StateManager.STATE_DEFINED_BY_YEAR, _yearRows);
		}
		else
		{
			applyStates(StateManager.STATE_DEFINED_BY_YEAR, _yearRows);
			applyStates(StateManager.STATE_DEFINED_BY_SCRIPT, _scriptRows);
		}
		_stateManager.getProject().setModified(true);
		fillForm();
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, DIALOG_SAVED);
		for (ActionListener listener : new ArrayList<>(_listeners))
			listener.actionPerformed(event);
		return true;
	}

	private boolean isFormValid(List<Object[]> rows)
	{
		List<String> names = new ArrayList<>();
		for (Object[] row : rows)
		{
			String name = row[NAME_COL].toString().trim();
			if (name.isEmpty())
			{
				RMAIO.postWarning(this, "The state name cannot be empty.", "Message");
				return false;
			}
			if (names.stream().anyMatch(n -> n.equalsIgnoreCase(name)))
			{
				RMAIO.postWarning(this, "A state already exists with the name:\n" + name + "\nPlease choose a new name.", "Message");
				return false;
			}
			names.add(name);
		}
		return true;
	}

	/**
	 * The StateManager deletes from and looks names up in the list of its current mode, so the mode
	 * is set first. Deletes go first and renames before new states, so a name given up is free to
	 * be taken. New and deleted states reach every system through the StateManager's events.
	 */
	private void applyStates(String definedBy, List<Object[]> rows)
	{
		_stateManager.setStateDefinedBy(definedBy);
		boolean byYear = StateManager.STATE_DEFINED_BY_YEAR.equals(definedBy);
		for (State st : new ArrayList<>(_stateManager.getStates(definedBy)))
		{
			if (rows.stream().noneMatch(row -> row[STATE_SLOT] == st))
				_stateManager.deleteState(st);
		}
		for (Object[] row : rows)
		{
			State st = (State) row[STATE_SLOT];
			if (st == null)
				continue;
			String name = row[NAME_COL].toString().trim();
			if (!name.equals(st.getName()))
				renameState(st, name);
			st.setDescription(row[DESC_COL].toString());
			if (byYear)
				st.setYears(row[YEAR_COL].toString());
		}
		for (Object[] row : rows)
		{
			if (row[STATE_SLOT] != null)
				continue;
			String name = row[NAME_COL].toString().trim();
			if (byYear)
				_stateManager.newYearState(name, row[DESC_COL].toString(), row[YEAR_COL].toString());
			else
				_stateManager.newScriptState(name, row[DESC_COL].toString());
		}
	}

	/**
	 * A StateReference caches its state's name; setState refreshes it on every system.
	 */
	private void renameState(State st, String name)
	{
		st.setName(name);
		for (hec.rpt.model.System sys : _stateManager.getProject().getSystemManager().getSystemList())
		{
			for (StateReference sr : sys.getStates(st.getStateType()))
			{
				if (sr.getState() == st)
					sr.setState(st);
			}
		}
	}

	/**
	 * Applies the stored column widths and divider on show and stores them with the window's place
	 * and size on hide.
	 */
	@Override
	public void setVisible(boolean b)
	{
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		String[] colKeys = {PulsinatorProperties.STATE_DIALOG_STATE_COL_WIDTH,
				PulsinatorProperties.STATE_DIALOG_YEAR_COL_WIDTH, PulsinatorProperties.STATE_DIALOG_DESC_COL_WIDTH};
		if (b)
		{
			for (int i = 0; i < colKeys.length; i++)
			{
				int width = RMAIO.parseInt(properties.getProperty(colKeys[i]), -1);
				if (width >= 0)
					_table.setColumnWidth(i, width);
			}
			int divider = RMAIO.parseInt(properties.getProperty(PulsinatorProperties.STATE_DIALOG_DIVIDER_LOG), -1);
			if (divider > 0)
				_splitPane.setDividerLocation(divider);
		}
		else if (isVisible())
		{
			for (int i = 0; i < colKeys.length; i++)
				properties.put(colKeys[i], RMAIO.toString(_table.getColumnWidth(i)));
			properties.put(PulsinatorProperties.STATE_DIALOG_DIVIDER_LOG, RMAIO.toString(_splitPane.getDividerLocation()));
			properties.put(PulsinatorProperties.STATE_DIALOG_XLOC, RMAIO.toString(getX()));
			properties.put(PulsinatorProperties.STATE_DIALOG_YLOC, RMAIO.toString(getY()));
			properties.put(PulsinatorProperties.STATE_DIALOG_WIDTH, RMAIO.toString(getWidth()));
			properties.put(PulsinatorProperties.STATE_DIALOG_HEIGHT, RMAIO.toString(getHeight()));
		}
		super.setVisible(b);
	}

	/**
	 * Columns State, Years and Description over the shown rows. Years of script states come from
	 * their active times and are read-only.
	 */
	private class StateTableModel extends AbstractTableModel
	{
		private final String[] _columnNames = {"State", "Years", "Description"};

		public int getRowCount()
		{
			return _rows.size();
		}

		public int getColumnCount()
		{
			return _columnNames.length;
		}

		@Override
		public String getColumnName(int col)
		{
			return _columnNames[col];
		}

		public Object getValueAt(int row, int col)
		{
			return _rows.get(row)[col];
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			return col != YEAR_COL || _rows == _yearRows;
		}

		@Override
		public void setValueAt(Object value, int row, int col)
		{
			_rows.get(row)[col] = value != null ? value.toString() : "";
			setModified(true);
			fireTableCellUpdated(row, col);
		}
	}
}
