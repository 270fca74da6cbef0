/* Stand-in for the outside class rma.swing.RmaJTable (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

import hec.data.ParamDouble;
import rma.swing.event.TableUpdateEvent;
import rma.swing.table.RmaCellEditor;
import rma.swing.table.RmaTableModel;
import rma.swing.table.TableExportOptions;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Table for editing data: cell selection, a popup menu and keys for cut, copy, paste, clear, add
 * and delete row, linear and repeat fill (each bulk edit is told to the table change listeners),
 * headers with several lines and units for the display unit system, text, date, decimal and
 * combo box editors, an optional row number header, a modified flag and text export.
 */
public class RmaJTable extends JTable
{
	/**
	 * Told about bulk edits of the table's cells.
	 */
	public interface TableChangeListener
	{
		void tableUpdated(TableUpdateEvent e);
	}

	private boolean _editable = true;
	private boolean _addRemoveEnabled = true;
	private boolean _popupMenuEnabled = true;
	private boolean _processKeyEvents = true;
	private boolean _rowHeaderEnabled;
	private boolean _modified;
	private int _precision = 2;
	private JScrollPane _scrollPane;
	private RowHeader _rowHeader;
	private JTextArea _measureArea;
	private final Map<Integer, Color> _rowColors = new HashMap<>();
	private final Map<Point, TableCellEditor> _cellEditors = new HashMap<>();
	private final Set<Integer> _textAreaColumns = new HashSet<>();
	private final List<CellEditorListener> _cellEditorListeners = new ArrayList<>();
	private final List<TableChangeListener> _tableChangeListeners = new ArrayList<>();

	public RmaJTable()
	{
		setCellSelectionEnabled(true);
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		TableCellRenderer numbers = new NumberRenderer();
		setDefaultRenderer(Number.class, numbers);
		setDefaultRenderer(Double.class, numbers);
		setDefaultRenderer(Float.class, numbers);
		setDefaultRenderer(ParamDouble.class, numbers);
		setDefaultEditor(Number.class, new RmaCellEditor(new RmaJDecimalField()));
		setDefaultEditor(Double.class, new RmaCellEditor(new RmaJDecimalField()));
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				showPopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				showPopup(e);
			}
		});
		bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK), "rmaCut", TableUpdateEvent.CUT);
		bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK), "rmaCopy", 0);
		bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK), "rmaPaste", TableUpdateEvent.PASTE);
		bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "rmaClear", TableUpdateEvent.CLEAR);
	}

	/**
	 * The parent is the window the table is shown in; nothing here needs it.
	 */
	public RmaJTable(Component parent)
	{
		this();
	}

	private void bindKey(KeyStroke key, String name, int reason)
	{
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key, name);
		getActionMap().put(name, new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (_processKeyEvents)
				{
					bulkEdit(reason);
				}
			}
		});
	}

	// ---------------------------------------------------------------- listeners, modified flag

	public void addTableChangeListener(TableChangeListener listener)
	{
		_tableChangeListeners.add(listener);
	}

	/**
	 * Told when a cell edit stops or is cancelled, after the value is stored.
	 */
	public void addCellEditorListener(CellEditorListener listener)
	{
		_cellEditorListeners.add(listener);
	}

	/**
	 * Setting the flag also marks the panel, dialog or frame around the table modified.
	 */
	public void setModified(boolean modified)
	{
		_modified = modified;
		if (modified)
		{
			RmaJFrame.modifyAncestor(this);
		}
	}

	@Override
	public void editingStopped(ChangeEvent e)
	{
		_editingStopped(e);
	}

	/**
	 * Stores the edited value; a changed value marks the table modified. Returns false when no
	 * cell was being edited.
	 */
	public boolean _editingStopped(ChangeEvent e)
	{
		if (!isEditing())
		{
			return false;
		}
		int row = getEditingRow();
		int col = getEditingColumn();
		Object before = getValueAt(row, col);
		super.editingStopped(e);
		if (!Objects.equals(before, getValueAt(row, col)))
		{
			setModified(true);
		}
		for (CellEditorListener l : new ArrayList<>(_cellEditorListeners))
		{
			l.editingStopped(e);
		}
		updateRowHeights();
		return true;
	}

	@Override
	public void editingCanceled(ChangeEvent e)
	{
		super.editingCanceled(e);
		for (CellEditorListener l : new ArrayList<>(_cellEditorListeners))
		{
			l.editingCanceled(e);
		}
	}

	/**
	 * Ends the current cell edit, storing the value (or dropping it when commit is false or the
	 * editor refuses the text).
	 */
	public void commitEdit(boolean commit)
	{
		if (!isEditing())
		{
			return;
		}
		TableCellEditor editor = getCellEditor();
		if (!commit || !editor.stopCellEditing())
		{
			editor.cancelCellEditing();
		}
	}

	// ---------------------------------------------------------------- settings

	public void setEditable(boolean editable)
	{
		_editable = editable;
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return _editable && super.isCellEditable(row, column);
	}

	public void setAddRemoveEnabled(boolean enabled)
	{
		_addRemoveEnabled = enabled;
	}

	public void setPopupMenuEnabled(boolean enabled)
	{
		_popupMenuEnabled = enabled;
	}

	/**
	 * Switches the cut, copy, paste and clear keys on or off.
	 */
	public void setProcessKeyEvents(boolean process)
	{
		_processKeyEvents = process;
	}

	/**
	 * Decimals shown by the table's number renderer.
	 */
	public void setPrecision(int precision)
	{
		_precision = precision;
		repaint();
	}

	public void setNumColumns(int numColumns)
	{
		if (getModel() instanceof DefaultTableModel)
		{
			((DefaultTableModel) getModel()).setColumnCount(numColumns);
		}
	}

	public void setColumnWidth(int column, int width)
	{
		TableColumn tc = getColumnModel().getColumn(column);
		tc.setPreferredWidth(width);
		tc.setWidth(width);
	}

	public int getColumnWidth(int column)
	{
		return getColumnModel().getColumn(column).getWidth();
	}

	public void setColumnWidths(int[] widths)
	{
		for (int i = 0; i < widths.length && i < getColumnCount(); i++)
		{
			setColumnWidth(i, widths[i]);
		}
	}

	public int[] getColumnWidths()
	{
		int[] widths = new int[getColumnCount()];
		for (int i = 0; i < widths.length; i++)
		{
			widths[i] = getColumnWidth(i);
		}
		return widths;
	}

	public void setRowBackground(int row, Color color)
	{
		_rowColors.put(row, color);
		repaint();
	}

	// ---------------------------------------------------------------- renderers and editors

	/**
	 * Puts the table's standard renderer for its class on every column.
	 */
	public void setCellRenderer()
	{
		for (int i = 0; i < getColumnCount(); i++)
		{
			getColumnModel().getColumn(i).setCellRenderer(getDefaultRenderer(getColumnClass(i)));
		}
	}

	/**
	 * Column names may hold "\n" for more lines.
	 */
	public void setMlHeaderRenderer()
	{
		setHeaderRenderer(false);
	}

	/**
	 * Like setMlHeaderRenderer; "%S" in a name is replaced by getDisplayUnitsString for the
	 * display unit system.
	 */
	public void setUnitsHeaderRenderer()
	{
		setHeaderRenderer(true);
	}

	private void setHeaderRenderer(boolean units)
	{
		TableCellRenderer base = getTableHeader().getDefaultRenderer();
		if (base instanceof HeaderRenderer)
		{
			base = ((HeaderRenderer) base)._base;
		}
		getTableHeader().setDefaultRenderer(new HeaderRenderer(base, units));
		getTableHeader().resizeAndRepaint();
	}

	/**
	 * Units shown for a model column in the given unit system: none here; the tables with a
	 * units header give their own.
	 */
	public String getDisplayUnitsString(int unitSystem, int column)
	{
		return "";
	}

	private String headerText(int column)
	{
		String name = getColumnName(column);
		if (name == null)
		{
			return "";
		}
		TableCellRenderer r = getTableHeader() != null ? getTableHeader().getDefaultRenderer() : null;
		if (r instanceof HeaderRenderer && ((HeaderRenderer) r)._units)
		{
			name = name.replace("%S", getDisplayUnitsString(RmaJFrame.getUnitSystem(), convertColumnIndexToModel(column)));
		}
		return name;
	}

	/**
	 * Decimal editor; the flag of the callers changes nothing here.
	 */
	public void setDoubleCellEditor(int column, boolean flag)
	{
		getColumnModel().getColumn(column).setCellEditor(new RmaCellEditor(new RmaJDecimalField()));
	}

	/**
	 * Date editor for the format (e.g. "ddMMM"); the flag of the callers changes nothing here.
	 */
	public void setDateCellEditor(int column, String format, boolean flag)
	{
		getColumnModel().getColumn(column).setCellEditor(new RmaCellEditor(new RmaJDateField(format, "")));
	}

	/**
	 * Multi-line text, wrapped in the cell; rows grow to show it (see getPreferredLineHeight).
	 */
	public void setTextAreaCellEditor(int column)
	{
		TableColumn tc = getColumnModel().getColumn(column);
		tc.setCellEditor(new TextAreaEditor());
		tc.setCellRenderer(new TextAreaRenderer());
		_textAreaColumns.add(tc.getModelIndex());
		updateRowHeights();
	}

	public void setComboBoxEditor(int column, Vector items)
	{
		getColumnModel().getColumn(column).setCellEditor(new DefaultCellEditor(new JComboBox(items)));
	}

	/**
	 * A combo box editor for one cell only.
	 */
	public void setComboBoxRowEditor(int row, int column, Vector items)
	{
		_cellEditors.put(new Point(convertColumnIndexToModel(column), row), new DefaultCellEditor(new JComboBox(items)));
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column)
	{
		TableCellEditor editor = _cellEditors.get(new Point(convertColumnIndexToModel(column), row));
		return editor != null ? editor : super.getCellEditor(row, column);
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		if (!_rowColors.isEmpty() && renderer instanceof DefaultTableCellRenderer)
		{
			((DefaultTableCellRenderer) renderer).setBackground(null);
		}
		Component c = super.prepareRenderer(renderer, row, column);
		Color bg = _rowColors.get(row);
		if (bg != null && !isCellSelected(row, column))
		{
			c.setBackground(bg);
		}
		return c;
	}

	/**
	 * Height in pixels needed to show text wrapped to the width.
	 */
	public int getPreferredLineHeight(String text, int width)
	{
		if (_measureArea == null)
		{
			_measureArea = new JTextArea();
			_measureArea.setLineWrap(true);
			_measureArea.setWrapStyleWord(true);
		}
		_measureArea.setFont(getFont());
		_measureArea.setText(text);
		_measureArea.setSize(Math.max(width, 1), Short.MAX_VALUE);
		return _measureArea.getPreferredSize().height + getRowMargin();
	}

	private void updateRowHeights()
	{
		if (_textAreaColumns == null || _textAreaColumns.isEmpty())
		{
			return;
		}
		for (int r = 0; r < getRowCount(); r++)
		{
			int h = getRowHeight();
			for (int c = 0; c < getColumnCount(); c++)
			{
				if (_textAreaColumns.contains(convertColumnIndexToModel(c)))
				{
					Object v = getValueAt(r, c);
					h = Math.max(h, getPreferredLineHeight(v == null ? "" : v.toString(), getColumnModel().getColumn(c).getWidth()));
				}
			}
			if (getRowHeight(r) != h)
			{
				setRowHeight(r, h);
			}
		}
	}

	@Override
	public void tableChanged(TableModelEvent e)
	{
		super.tableChanged(e);
		if (_textAreaColumns == null)
		{
			return; // still being built
		}
		updateRowHeights();
		if (_rowHeader != null)
		{
			_rowHeader.revalidate();
			_rowHeader.repaint();
		}
	}

	@Override
	public void columnMarginChanged(ChangeEvent e)
	{
		super.columnMarginChanged(e);
		updateRowHeights();
	}

	// ---------------------------------------------------------------- scroll pane, row header

	public void setRowHeaderEnabled(boolean enabled)
	{
		_rowHeaderEnabled = enabled;
		if (_scrollPane != null)
		{
			_rowHeader = enabled ? new RowHeader() : null;
			_scrollPane.setRowHeaderView(_rowHeader);
		}
	}

	/**
	 * The scroll pane holding the table (and the row numbers when the row header is enabled).
	 */
	public JScrollPane getScrollPane()
	{
		if (_scrollPane == null)
		{
			_scrollPane = new JScrollPane(this);
			setRowHeaderEnabled(_rowHeaderEnabled);
		}
		return _scrollPane;
	}

	// ---------------------------------------------------------------- bulk edits

	private void showPopup(MouseEvent e)
	{
		if (!e.isPopupTrigger() || !_popupMenuEnabled)
		{
			return;
		}
		int row = rowAtPoint(e.getPoint());
		int col = columnAtPoint(e.getPoint());
		if (row >= 0 && col >= 0 && !isCellSelected(row, col))
		{
			changeSelection(row, col, false, false);
		}
		JPopupMenu menu = new JPopupMenu();
		addItem(menu, "Cut", TableUpdateEvent.CUT, _editable);
		addItem(menu, "Copy", 0, true);
		addItem(menu, "Paste", TableUpdateEvent.PASTE, _editable);
		addItem(menu, "Clear", TableUpdateEvent.CLEAR, _editable);
		if (_addRemoveEnabled)
		{
			menu.addSeparator();
			addItem(menu, "Add Row", -1, _editable);
			addItem(menu, "Delete Row", TableUpdateEvent.DELETE_ROW, _editable);
		}
		menu.addSeparator();
		addItem(menu, "Linear Fill", TableUpdateEvent.LINEAR_FILL, _editable);
		addItem(menu, "Repeat Fill", TableUpdateEvent.REPEAT_FILL, _editable);
		menu.show(this, e.getX(), e.getY());
	}

	private void addItem(JPopupMenu menu, String text, int reason, boolean enabled)
	{
		JMenuItem item = menu.add(text);
		item.setEnabled(enabled);
		item.addActionListener(e -> bulkEdit(reason));
	}

	/**
	 * Runs one bulk edit on the selected cells: 0 copy, -1 add row, else a TableUpdateEvent reason.
	 */
	private void bulkEdit(int reason)
	{
		commitEdit(true);
		int[] rows = getSelectedRows();
		int[] cols = getSelectedColumns();
		if (reason == 0 || reason == TableUpdateEvent.CUT)
		{
			copy(rows, cols);
			if (reason == 0)
			{
				return;
			}
		}
		if (!_editable)
		{
			return;
		}
		if (reason == -1)
		{
			addModelRow();
			setModified(true);
			return;
		}
		boolean changed;
		if (reason == TableUpdateEvent.PASTE)
		{
			changed = paste(rows, cols);
		}
		else if (reason == TableUpdateEvent.DELETE_ROW)
		{
			changed = deleteRows(rows);
		}
		else if (reason == TableUpdateEvent.LINEAR_FILL || reason == TableUpdateEvent.REPEAT_FILL)
		{
			changed = fill(rows, cols, reason == TableUpdateEvent.LINEAR_FILL);
		}
		else
		{
			changed = false;
			for (int r : rows)
			{
				for (int c : cols)
				{
					changed |= store("", r, c);
				}
			}
		}
		if (!changed)
		{
			return;
		}
		setModified(true);
		updateRowHeights();
		repaint();
		TableUpdateEvent event = new TableUpdateEvent(this, reason);
		for (TableChangeListener l : new ArrayList<>(_tableChangeListeners))
		{
			l.tableUpdated(event);
		}
	}

	private boolean store(Object value, int row, int col)
	{
		if (row >= getRowCount() || col >= getColumnCount() || !isCellEditable(row, col))
		{
			return false;
		}
		setValueAt(value, row, col);
		return true;
	}

	private void copy(int[] rows, int[] cols)
	{
		StringBuilder sb = new StringBuilder();
		for (int r : rows)
		{
			for (int i = 0; i < cols.length; i++)
			{
				sb.append(i > 0 ? "\t" : "").append(cellText(r, cols[i]));
			}
			sb.append('\n');
		}
		StringSelection s = new StringSelection(sb.toString());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
	}

	private boolean paste(int[] rows, int[] cols)
	{
		if (rows.length == 0 || cols.length == 0)
		{
			return false;
		}
		String text;
		try
		{
			text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		}
		catch (Exception e)
		{
			Toolkit.getDefaultToolkit().beep();
			return false;
		}
		String[] lines = text.split("\r?\n");
		boolean changed = false;
		for (int i = 0; i < lines.length; i++)
		{
			int r = rows[0] + i;
			while (r >= getRowCount() && _addRemoveEnabled && addModelRow())
			{
			}
			String[] cells = lines[i].split("\t", -1);
			for (int j = 0; j < cells.length; j++)
			{
				changed |= store(cells[j], r, cols[0] + j);
			}
		}
		return changed;
	}

	private boolean deleteRows(int[] rows)
	{
		boolean changed = false;
		for (int k = rows.length - 1; k >= 0; k--)
		{
			for (int c = 0; c < getColumnCount(); c++)
			{
				for (int r = rows[k]; r < getRowCount() - 1; r++)
				{
					changed |= store(getValueAt(r + 1, c), r, c);
				}
				changed |= store("", getRowCount() - 1, c);
			}
		}
		return changed;
	}

	/**
	 * Linear: values between the first and last selected cell of each column are interpolated
	 * (both must be numbers). Repeat: the first selected cell is copied down the selection.
	 */
	private boolean fill(int[] rows, int[] cols, boolean linear)
	{
		if (rows.length < 2)
		{
			return false;
		}
		int r0 = rows[0];
		int r1 = rows[rows.length - 1];
		boolean changed = false;
		for (int c : cols)
		{
			Object first = getValueAt(r0, c);
			double v0 = number(first);
			double v1 = number(getValueAt(r1, c));
			if (linear && !(RMAConst.isValidValue(v0) && RMAConst.isValidValue(v1)))
			{
				continue;
			}
			for (int i = 1; i < rows.length; i++)
			{
				int r = rows[i];
				if (!linear)
				{
					changed |= store(first, r, c);
				}
				else if (r != r1)
				{
					double v = v0 + (v1 - v0) * (r - r0) / (r1 - r0);
					changed |= store(v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v), r, c);
				}
			}
		}
		return changed;
	}

	static double number(Object value)
	{
		if (value instanceof ParamDouble)
		{
			return ((ParamDouble) value).getValue();
		}
		return RMAIO.parseDouble(value, Double.NEGATIVE_INFINITY);
	}

	/**
	 * Appends a row through the model (RmaTableModel.addRow or DefaultTableModel.addRow).
	 */
	private boolean addModelRow()
	{
		TableModel model = getModel();
		if (model instanceof RmaTableModel)
		{
			((RmaTableModel) model).appendRow();
		}
		else if (model instanceof DefaultTableModel)
		{
			((DefaultTableModel) model).addRow(new Vector());
		}
		else
		{
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------- export

	/**
	 * The text a cell shows on screen.
	 */
	private String cellText(int row, int col)
	{
		Component c = prepareRenderer(getCellRenderer(row, col), row, col);
		String text;
		if (c instanceof JLabel)
		{
			text = ((JLabel) c).getText();
		}
		else if (c instanceof JTextComponent)
		{
			text = ((JTextComponent) c).getText();
		}
		else
		{
			Object v = getValueAt(row, col);
			text = v == null ? "" : v.toString();
		}
		return text == null ? "" : text.replace('\n', ' ').replace('\t', ' ');
	}

	/**
	 * Writes the table as text columns: title, header lines, then the rows as shown (empty rows
	 * at the end are left out), with optional row numbers and grid lines.
	 */
	public void exportData(BufferedWriter writer, TableExportOptions options) throws IOException
	{
		int nc = getColumnCount();
		int nr = getRowCount();
		String[][] cells = new String[nr][nc];
		int last = -1;
		for (int r = 0; r < nr; r++)
		{
			for (int c = 0; c < nc; c++)
			{
				cells[r][c] = cellText(r, c);
				if (!cells[r][c].trim().isEmpty())
				{
					last = r;
				}
			}
		}
		nr = last + 1;
		String[][] header = new String[nc][];
		int headerLines = 0;
		int[] widths = new int[nc];
		for (int c = 0; c < nc; c++)
		{
			header[c] = options.columnHeader ? headerText(c).split("\n") : new String[0];
			headerLines = Math.max(headerLines, header[c].length);
			for (String s : header[c])
			{
				widths[c] = Math.max(widths[c], s.length());
			}
			for (int r = 0; r < nr; r++)
			{
				widths[c] = Math.max(widths[c], cells[r][c].length());
			}
		}
		int rowHeaderWidth = options.rowHeader ? String.valueOf(nr).length() : 0;
		String sep = options.gridLines ? " | " : "  ";
		if (options.title != null)
		{
			writer.write(options.title);
			writer.newLine();
		}
		for (int line = 0; line < headerLines; line++)
		{
			String[] parts = new String[nc];
			for (int c = 0; c < nc; c++)
			{
				int k = line - (headerLines - header[c].length); // names sit on the bottom lines
				parts[c] = k >= 0 ? header[c][k] : "";
			}
			writeLine(writer, "", rowHeaderWidth, parts, widths, sep);
		}
		if (headerLines > 0 && options.gridLines)
		{
			String[] rules = new String[nc];
			for (int c = 0; c < nc; c++)
			{
				rules[c] = "-".repeat(widths[c]);
			}
			writeLine(writer, "-".repeat(rowHeaderWidth), rowHeaderWidth, rules, widths, "-+-");
		}
		for (int r = 0; r < nr; r++)
		{
			writeLine(writer, String.valueOf(r + 1), rowHeaderWidth, cells[r], widths, sep);
		}
	}

	private static void writeLine(BufferedWriter writer, String rowHeader, int rowHeaderWidth, String[] parts, int[] widths,
			String sep) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		if (rowHeaderWidth > 0)
		{
			sb.append(pad(rowHeader, rowHeaderWidth)).append(sep);
		}
		for (int c = 0; c < parts.length; c++)
		{
			sb.append(c > 0 ? sep : "").append(pad(parts[c], widths[c]));
		}
		writer.write(sb.toString().replaceAll("\\s+$", ""));
		writer.newLine();
	}

	private static String pad(String s, int width)
	{
		return s + " ".repeat(Math.max(0, width - s.length()));
	}

	// ---------------------------------------------------------------- helper components

	/**
	 * Wraps the look-and-feel header renderer: names get one line per "\n" and, for units
	 * headers, the units in place of "%S".
	 */
	private class HeaderRenderer implements TableCellRenderer
	{
		final TableCellRenderer _base;
		final boolean _units;

		HeaderRenderer(TableCellRenderer base, boolean units)
		{
			_base = base;
			_units = units;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column)
		{
			String text = headerText(column);
			if (text.indexOf('\n') >= 0)
			{
				text = "<html><center>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>")
						+ "</center></html>";
			}
			return _base.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Numbers with the table's precision; undefined values show empty, other values as text.
	 */
	private class NumberRenderer extends DefaultTableCellRenderer
	{
		NumberRenderer()
		{
			setHorizontalAlignment(RIGHT);
		}

		@Override
		protected void setValue(Object value)
		{
			if (!(value instanceof Number || value instanceof ParamDouble))
			{
				super.setValue(value);
				return;
			}
			double d = number(value);
			setText(RMAConst.isValidValue(d) ? RMAIO.setPrecision2(d, _precision) : "");
		}
	}

	private static class TextAreaRenderer extends JTextArea implements TableCellRenderer
	{
		TextAreaRenderer()
		{
			setLineWrap(true);
			setWrapStyleWord(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column)
		{
			setFont(table.getFont());
			setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : null);
			setText(value == null ? "" : value.toString());
			return this;
		}
	}

	private static class TextAreaEditor extends AbstractCellEditor implements TableCellEditor
	{
		private final JTextArea _area = new JTextArea();

		TextAreaEditor()
		{
			_area.setLineWrap(true);
			_area.setWrapStyleWord(true);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			_area.setFont(table.getFont());
			_area.setText(value == null ? "" : value.toString());
			return _area;
		}

		public Object getCellEditorValue()
		{
			return _area.getText();
		}

		@Override
		public boolean isCellEditable(EventObject e)
		{
			return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
		}
	}

	/**
	 * Row numbers beside the table.
	 */
	private class RowHeader extends JComponent
	{
		RowHeader()
		{
			setFont(getTableHeader() != null ? getTableHeader().getFont() : RmaJTable.this.getFont());
		}

		@Override
		public Dimension getPreferredSize()
		{
			FontMetrics fm = getFontMetrics(getFont());
			return new Dimension(fm.stringWidth(String.valueOf(Math.max(getRowCount(), 10))) + 12, RmaJTable.this.getPreferredSize().height);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			Rectangle clip = g.getClipBounds();
			Color bg = UIManager.getColor("TableHeader.background");
			g.setColor(bg != null ? bg : getBackground());
			g.fillRect(clip.x, clip.y, clip.width, clip.height);
			FontMetrics fm = g.getFontMetrics(getFont());
			for (int r = 0; r < getRowCount(); r++)
			{
				Rectangle cell = getCellRect(r, 0, true);
				if (cell.y > clip.y + clip.height || cell.y + cell.height < clip.y)
				{
					continue;
				}
				g.setColor(getGridColor());
				g.drawLine(0, cell.y + cell.height - 1, getWidth(), cell.y + cell.height - 1);
				String s = String.valueOf(r + 1);
				g.setColor(getForeground());
				g.drawString(s, (getWidth() - fm.stringWidth(s)) / 2, cell.y + (cell.height + fm.getAscent() - fm.getDescent()) / 2);
			}
		}
	}
}
