/*
 * Shows a list of objects as a one-column, read-only table in a dialog and lets the user pick one
 * row. Callers fill it with setSelectableObjects, which installs a fresh
 * DefaultSelectableObjectModel and then marks the rows that may not be chosen. The selection
 * listener enables OK only for a choosable row. OK and Cancel set m_isCanceled and close the
 * dialog, and closing the window sets it as Cancel does. The caller then reads isCanceled and
 * getSelectedObjects.
 */
package hec.rpt.client;

import hec.lang.NamedType;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import rma.swing.ButtonCmdPanel;
import rma.swing.RmaGridBagConstraints;
import rma.swing.RmaInsets;
import rma.swing.RmaJDialog;
import rma.swing.RmaJTable;
import rma.swing.table.AbstractRmaTableModel;

public class SelectObjectDialog<T> extends RmaJDialog
{
	ButtonCmdPanel m_cmdPanel;
	RmaJTable m_selectObjectTable;
	/**
	 * Holds one flag per model row, rebuilt by setUnSelectableRows. The selection listener indexes
	 * it by the selected row, which is why setSelectableObjects rebuilds it right after installing
	 * each new model.
	 */
	boolean[] m_unselectableRows;
	private boolean m_isCanceled = false;
	private DefaultSelectableObjectModel m_tableModel;


	public SelectObjectDialog(Dialog parent, String title,
			boolean modal) {
		super(parent, title, modal);
		// 64 + 4 combines the OK (64) and Cancel (4) command IDs that the listener in
		// buildControls switches on.
		m_cmdPanel = new ButtonCmdPanel(64 + 4);
		buildControls();
	}

	public SelectObjectDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		m_cmdPanel = new ButtonCmdPanel(64 + 4);
		buildControls();
	}

	protected void buildControls() {
		Container cPane = getContentPane();
		RmaGridBagConstraints gc = new RmaGridBagConstraints();
		cPane.setLayout(new GridBagLayout());

		// create table
		m_selectObjectTable = new RmaJTable(this) {
			// Keeps the table's own preferred width but fixes the viewport height at 200 pixels,
			// so pack() gives the same dialog height whatever the row count.
			public Dimension getPreferredScrollableViewportSize() {
				Dimension d = super.getPreferredScrollableViewportSize();
				d.height = 200;
				return d;
			}

			 // debug tooltip shown with Alt+Ctrl+Shift held down
			 public String getToolTipText(MouseEvent e) {
		            if(e.isAltDown() && e.isControlDown() && e.isShiftDown())
		            {

		            int row = rowAtPoint(e.getPoint());
		            if(row > -1)
		            {

	            	Object obj = ((SelectorObjectModel) getModel()).getSelectableObject(row);

	        	
		            if(obj != null)
		            {
		            	// The tooltip shows the row object's class name and identity hash, plus
		            	// getIndex for a NamedType. Without all three modifier keys, or over no
		            	// row or a null object, the normal tooltip is used.
		            	String s = "<html><b>Object:</b>" + obj.getClass().getName() + " @" + System.identityHashCode(obj);
		            	
		            	if(obj instanceof hec.lang.NamedType) { 
		            		int index=((NamedType)obj).getIndex();
		            		s=s.concat("<br>");
		            		s=s.concat("Index:");
		            		s=s.concat(String.valueOf(index));
		            	}
		            	
		           		return s;
		            
		            
		         }
		            
		            }
		            }
		        
				return super.getToolTipText(e);	
			 }
     
		};

		m_selectObjectTable.setPopupMenuEnabled(false);

		// Create default table model
		m_tableModel = new DefaultSelectableObjectModel();

		// install the table model
		setSelectorObjectTableModel(m_tableModel);

		// add the scroll pane containing the table for object selection
		// to the diaog
		gc.set(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, RmaInsets.INSETS5505, 0, 0);
		cPane.add(new JScrollPane(m_selectObjectTable), gc);

		// add the control panel (ok and cancel buttons)
		gc.set(0, 2, 1, 1, 1, 0, GridBagConstraints.SOUTHWEST,
				GridBagConstraints.HORIZONTAL, RmaInsets.INSETS5555, 0, 0);
		cPane.add(m_cmdPanel, gc);

		// hook up command panel to cancel (4) and ok (64) actions
		m_cmdPanel.setButtonEnable(64, false);
		m_cmdPanel.addCmdPanelListener(e -> {
				switch (e.getID()) {
				case 4:
					m_isCanceled = true;
					break;

				case 64:
					m_isCanceled = false;
					break;

				default:
					break;
				}

				// disappear, disappear, disappear.
				setVisible(false);
				// Every command hides and disposes the dialog, so a modal caller's
				// setVisible(true) returns with m_isCanceled already set by the case above.
				dispose();

		});

		// when the window is closing behave as cancel is pushed
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing from the window frame sets only the flag, giving the same isCanceled
				// result as the Cancel button.
				m_isCanceled = true;
			}
		});

		// Packing after both parts are added sizes the dialog around the 200-pixel table viewport
		// and the button row.
		pack();
	}

	public boolean isCanceled() {
		return m_isCanceled;
	}

	public void setSelectionMode(int selectionMode) {
		m_selectObjectTable.setSelectionMode(selectionMode);
	}

	/**
	 * Every new model gets the renderer and selection settings applied again. Single selection is
	 * forced here, which overrides any earlier setSelectionMode call, so getSelectedObjects sees
	 * at most one row.
	 */
	public void setSelectorObjectTableModel(SelectorObjectModel<T> model) {
		m_selectObjectTable.setModel(model);

		m_selectObjectTable.setCellRenderer();

		m_selectObjectTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_selectObjectTable.setColumnSelectionAllowed(false);
		m_selectObjectTable.setCellSelectionEnabled(false);
		m_selectObjectTable.setRowSelectionAllowed(true);
		m_selectObjectTable.setEditable(false);
		m_selectObjectTable.setEnabled(true);
		m_selectObjectTable.setAddRemoveEnabled(false);
		// m-line renderer for all table headers
		m_selectObjectTable.setMlHeaderRenderer();
		m_selectObjectTable.setProcessKeyEvents(false);
		// A new listener is added to the table's selection model on each call.
		m_selectObjectTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				int row = m_selectObjectTable.getSelectedRow();
				if(row < 0)
					return;
				// A row of -1 (selection cleared) returns early and leaves the OK button as it
				// was.
				m_cmdPanel.setButtonEnable(64, !m_unselectableRows[row]);
			}
			
		});

	}

	/**
	 * The model keeps a reference to the given list. colName becomes the header of column 0.
	 * setUnSelectableRows runs afterwards so its flags are sized to the new row count.
	 */
	public void setSelectableObjects(List<T> selectableObjects, int[] unselectableRows, String colName) {
		DefaultSelectableObjectModel selector = new DefaultSelectableObjectModel(selectableObjects);
		selector.setColumnName(0, colName);
		this.setSelectorObjectTableModel(selector);
		((SelectorObjectModel) m_selectObjectTable.getModel()).setSelectableObjects(selectableObjects);
		setUnSelectableRows(unselectableRows);
	}

	public void setUnSelectableRows(int[] unselectableRows){
		// Example: with 5 rows and input {1, 7, -2}, only row 1 is flagged and shaded, because 7
		// and -2 fall outside 0..4 and are skipped. A null input leaves every row choosable.
		int size = m_selectObjectTable.getModel().getRowCount();
		m_unselectableRows = new boolean[size];
		Arrays.fill(m_unselectableRows, false);
		if(unselectableRows == null)
			return;
		for (int i = 0; i < unselectableRows.length; i++) {
			if (unselectableRows[i] < 0 || unselectableRows[i] >= size)
				continue;
			m_unselectableRows[unselectableRows[i]] = true;
			// Rows that cannot be chosen are shaded with the look-and-feel's disabled text field
			// background.
			m_selectObjectTable.setRowBackground(unselectableRows[i], UIManager.getColor("TextField.disabledBackground"));
		}
	}

	public void setSelectableObjects(List<T> selectableObjects, String colName) {
		this.setSelectableObjects(selectableObjects, null, colName);
	}

	/**
	 * Returns a new Vector holding the selected object, or an empty one when no row is selected,
	 * since row -1 makes getSelectableObject return null.
	 */
	public List<T> getSelectedObjects() {
		int selectedRow = m_selectObjectTable.getSelectedRow();
		List<T> list = null;
		list = new Vector<T>();
		Object obj = ((SelectorObjectModel) m_selectObjectTable.getModel()).getSelectableObject(selectedRow);
		if (obj != null)
			list.add((T) obj);

		return list;
	}

	/**
	 * A table model that can also return the object behind a row; the default model returns null
	 * for rows it lacks.
	 */
	public interface SelectorObjectModel<T> extends TableModel {
		public void setSelectableObjects(List<T> selectableObjects);

		public Object getSelectableObject(int row);
	}

	/**
	 * Each row shows its object's toString in a single column. The row count comes from the list
	 * and is 0 while the list is null.
	 */
	private class DefaultSelectableObjectModel extends AbstractRmaTableModel implements SelectorObjectModel<T> {
		List<T> m_selectableObjects = null;

		DefaultSelectableObjectModel() {
			// Set column name
			m_columnNames = new String[] { "Name" };
		}
		DefaultSelectableObjectModel(List<T> selectableObjects) {
			this();
			m_selectableObjects = selectableObjects;
		}

		public void setColumnName(int col, String column)
		{
			// Only index 0 exists, because the constructor creates a single column name.
			m_columnNames[col] = column;
		}
		public void setSelectableObjects(List<T> selectableObjects) {
			m_selectableObjects = selectableObjects;
		}

		public Object getSelectableObject(int rowIndex) {
			if (m_selectableObjects == null)
				return null;
			if (rowIndex < 0 || rowIndex >= m_selectableObjects.size())
				return null;
			return m_selectableObjects.get(rowIndex);
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		@Override
		public int getRowCount() {
			return m_selectableObjects != null ? m_selectableObjects.size()
					: 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (m_selectableObjects == null)
				return null;
			if (rowIndex < 0 || rowIndex >= m_selectableObjects.size())
				return null;
			return m_selectableObjects.get(rowIndex).toString();

		}
	}
}
