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
 * double click. The selected list keeps the order the items were picked in; an item moved back
 * returns to its place in the order setData gave.
 */
public class MoverDialog extends JDialog
{
	private final DefaultListModel<Object> _availableModel = new DefaultListModel<>();
	private final DefaultListModel<Object> _selectedModel = new DefaultListModel<>();
	private final JList<Object> _availableList = new JList<>(_availableModel);
	private final JList<Object> _selectedList = new JList<>(_selectedModel);
	private final JLabel _availableLabel = new JLabel("Available");
	private final JLabel _selectedLabel = new JLabel("Selected");
	/** all items in the order setData gave them */
	private final List<Object> _order = new ArrayList<>();

	public MoverDialog(Dialog owner, boolean modal)
	{
		super(owner, modal);
		JPanel moveButtons = new JPanel(new GridLayout(4, 1, 0, 5));
		moveButtons.add(button(">", () -> moveToSelected(_availableList.getSelectedValuesList())));
		moveButtons.add(button(">>", () -> moveToSelected(listOf(_availableModel))));
		moveButtons.add(button("<", () -> moveToAvailable(_selectedList.getSelectedValuesList())));
		moveButtons.add(button("<<", () -> moveToAvailable(listOf(_selectedModel))));

		_availableList.addMouseListener(doubleClick(() -> moveToSelected(_availableList.getSelectedValuesList())));
		_selectedList.addMouseListener(doubleClick(() -> moveToAvailable(_selectedList.getSelectedValuesList())));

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
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridx = 0;
		panel.add(scrollPane(_availableList), gbc);
		gbc.gridx = 2;
		panel.add(scrollPane(_selectedList), gbc);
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

	/** Inserts the item in the order setData gave. */
	private void insertOrdered(DefaultListModel<Object> model, Object item)
	{
		int i = 0;
		while (i < model.size() && _order.indexOf(model.get(i)) <= _order.indexOf(item))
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
			_selectedModel.addElement(item);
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
	}

	public void setAvailableListLabel(String label)
	{
		_availableLabel.setText(label);
	}

	public void setSelectedListLabel(String label)
	{
		_selectedLabel.setText(label);
	}

	/** Only false is passed: the lists are not sorted. */
	public void setCaseInsensitiveSort(boolean caseInsensitive)
	{
	}

	/** Only false is passed: the lists are not sorted. */
	public void setSortEnabled(boolean sortEnabled)
	{
	}

	/** Only false is passed: there is no description line. */
	public void setDescVisible(boolean visible)
	{
	}

	/** Only false is passed: there are no Up/Down buttons. */
	public void setMoveUpDownVisible(boolean visible)
	{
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
