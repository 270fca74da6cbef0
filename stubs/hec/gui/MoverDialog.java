/* Stand-in for the outside class hec.gui.MoverDialog (library not available): only the members this program calls. */
package hec.gui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Two lists, "available" and "selected": items are moved between them with the arrow buttons or a
 * double click, and the selected list can be reordered with Up/Down.
 */
public class MoverDialog extends JDialog
{
	private final DefaultListModel<Object> _availableModel = new DefaultListModel<>();
	private final DefaultListModel<Object> _selectedModel = new DefaultListModel<>();
	private final JList<Object> _availableList = new JList<>(_availableModel);
	private final JList<Object> _selectedList = new JList<>(_selectedModel);
	private final JLabel _availableLabel = new JLabel("Available");
	private final JLabel _selectedLabel = new JLabel("Selected");
	/** text of the item last picked in either list */
	private final JLabel _descLabel = new JLabel(" ");
	private final JPanel _upDownPanel = new JPanel(new GridLayout(2, 1, 0, 5));
	/** all items in the order setData gave them; unsorted lists keep this order */
	private final List<Object> _order = new ArrayList<>();
	private boolean _sortEnabled = true;
	private boolean _caseInsensitiveSort = true;

	public MoverDialog(Dialog owner, boolean modal)
	{
		super(owner, modal);
		JPanel moveButtons = new JPanel(new GridLayout(4, 1, 0, 5));
		moveButtons.add(button(">", () -> moveToSelected(_availableList.getSelectedValuesList())));
		moveButtons.add(button(">>", () -> moveToSelected(listOf(_availableModel))));
		moveButtons.add(button("<", () -> moveToAvailable(_selectedList.getSelectedValuesList())));
		moveButtons.add(button("<<", () -> moveToAvailable(listOf(_selectedModel))));
		_upDownPanel.add(button("Up", () -> moveSelected(-1)));
		_upDownPanel.add(button("Down", () -> moveSelected(1)));

		_availableList.addMouseListener(doubleClick(() -> moveToSelected(_availableList.getSelectedValuesList())));
		_selectedList.addMouseListener(doubleClick(() -> moveToAvailable(_selectedList.getSelectedValuesList())));
		_availableList.addListSelectionListener(e -> showDesc(_availableList.getSelectedValue()));
		_selectedList.addListSelectionListener(e -> showDesc(_selectedList.getSelectedValue()));

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 0, 5);
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(_availableLabel, gbc);
		gbc.gridx = 2;
		panel.add(_selectedLabel, gbc);
		gbc.gridy = 1;
		gbc.gridx = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		panel.add(moveButtons, gbc);
		gbc.gridx = 3;
		panel.add(_upDownPanel, gbc);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		panel.add(scrollPane(_availableList), gbc);
		gbc.gridx = 2;
		panel.add(scrollPane(_selectedList), gbc);
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 4;
		gbc.weighty = 0.0;
		panel.add(_descLabel, gbc);
		getContentPane().add(panel, BorderLayout.CENTER);
		pack();
	}

	private static JScrollPane scrollPane(JList<Object> list)
	{
		JScrollPane scrollPane = new JScrollPane(list);
		scrollPane.setPreferredSize(new Dimension(150, 150));
		return scrollPane;
	}

	private static JButton button(String text, Runnable action)
	{
		JButton button = new JButton(text);
		button.addActionListener(e -> action.run());
		return button;
	}

	private static MouseAdapter doubleClick(Runnable action)
	{
		return new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2)
				{
					action.run();
				}
			}
		};
	}

	private static List<Object> listOf(DefaultListModel<Object> model)
	{
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < model.size(); i++)
		{
			list.add(model.get(i));
		}
		return list;
	}

	private void showDesc(Object item)
	{
		_descLabel.setText(item != null ? item.toString() : " ");
	}

	/** Order of the lists: by text when sorting is enabled, else the order setData gave. */
	private int compare(Object a, Object b)
	{
		if (!_sortEnabled)
		{
			return Integer.compare(_order.indexOf(a), _order.indexOf(b));
		}
		String sa = String.valueOf(a);
		String sb = String.valueOf(b);
		return _caseInsensitiveSort ? sa.compareToIgnoreCase(sb) : sa.compareTo(sb);
	}

	private void insertOrdered(DefaultListModel<Object> model, Object item)
	{
		int i = 0;
		while (i < model.size() && compare(model.get(i), item) <= 0)
		{
			i++;
		}
		model.add(i, item);
	}

	private void moveToSelected(List<Object> items)
	{
		for (Object item : items)
		{
			_availableModel.removeElement(item);
			// unsorted, the selected list keeps the order the items were picked in
			if (_sortEnabled)
			{
				insertOrdered(_selectedModel, item);
			}
			else
			{
				_selectedModel.addElement(item);
			}
		}
	}

	private void moveToAvailable(List<Object> items)
	{
		for (Object item : items)
		{
			_selectedModel.removeElement(item);
			insertOrdered(_availableModel, item);
		}
	}

	/** Moves the items picked in the selected list one place up (-1) or down (1). */
	private void moveSelected(int step)
	{
		int[] indices = _selectedList.getSelectedIndices();
		if (indices.length == 0 || indices[0] + step < 0 || indices[indices.length - 1] + step >= _selectedModel.size())
		{
			return;
		}
		for (int n = 0; n < indices.length; n++)
		{
			int i = indices[step < 0 ? n : indices.length - 1 - n];
			Object item = _selectedModel.remove(i);
			_selectedModel.add(i + step, item);
		}
		for (int n = 0; n < indices.length; n++)
		{
			indices[n] += step;
		}
		_selectedList.setSelectedIndices(indices);
	}

	public void setData(List available, List selected)
	{
		clearForm();
		_order.addAll(available);
		_order.addAll(selected);
		for (Object item : available)
		{
			insertOrdered(_availableModel, item);
		}
		moveToSelected(selected);
	}

	/** The items in the selected list, in their list order. */
	public Object[] getSelectedObjects()
	{
		return _selectedModel.toArray();
	}

	public void clearForm()
	{
		_availableModel.clear();
		_selectedModel.clear();
		_order.clear();
		showDesc(null);
	}

	public void setAvailableListLabel(String label)
	{
		_availableLabel.setText(label);
	}

	public void setSelectedListLabel(String label)
	{
		_selectedLabel.setText(label);
	}

	public void setCaseInsensitiveSort(boolean caseInsensitive)
	{
		_caseInsensitiveSort = caseInsensitive;
	}

	public void setSortEnabled(boolean sortEnabled)
	{
		_sortEnabled = sortEnabled;
	}

	public void setDescVisible(boolean visible)
	{
		_descLabel.setVisible(visible);
	}

	public void setMoveUpDownVisible(boolean visible)
	{
		_upDownPanel.setVisible(visible);
	}

	/** Only type 0, the two-list mover this class is, is used. */
	public void setDialogType(int type)
	{
	}

	/** Only 100 is passed; both lists always allow picking several items. */
	public void setSelectionType(int type)
	{
	}
}
