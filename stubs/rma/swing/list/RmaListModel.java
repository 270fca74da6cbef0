/* Stand-in for the outside class rma.swing.list.RmaListModel (library not available): only the members this program calls. */
package rma.swing.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListModel;

/**
 * List model usable by JList and JComboBox. A sorted model keeps its elements in the order of
 * their text, ignoring case.
 */
public class RmaListModel<E> extends DefaultListModel<E> implements ComboBoxModel<E>
{
	private final boolean _sorted;
	private Object _selectedItem;

	public RmaListModel(boolean sorted)
	{
		_sorted = sorted;
	}

	public RmaListModel(boolean sorted, Collection<? extends E> items)
	{
		this(sorted);
		setAll(items);
	}

	@SuppressWarnings("unchecked")
	public RmaListModel(boolean sorted, Object[] items)
	{
		this(sorted, (Collection<E>) Arrays.asList(items));
	}

	/** Replaces the contents; the selected item is kept. */
	public void setAll(Collection<? extends E> items)
	{
		List<E> list = new ArrayList<>(items);
		if (_sorted)
		{
			list.sort((a, b) -> compare(a, b));
		}
		super.removeAllElements();
		super.addAll(list);
	}

	public Vector<E> getVector()
	{
		Vector<E> v = new Vector<>();
		for (int i = 0; i < size(); i++)
		{
			v.addElement(elementAt(i));
		}
		return v;
	}

	@Override
	public void addElement(E element)
	{
		if (!_sorted)
		{
			super.addElement(element);
			return;
		}
		int i = 0;
		while (i < size() && compare(elementAt(i), element) <= 0)
		{
			i++;
		}
		insertElementAt(element, i);
	}

	@Override
	public void addAll(Collection<? extends E> c)
	{
		if (!_sorted)
		{
			super.addAll(c);
			return;
		}
		for (E element : c)
		{
			addElement(element);
		}
	}

	@Override
	public void removeAllElements()
	{
		_selectedItem = null;
		super.removeAllElements();
	}

	@Override
	public void clear()
	{
		_selectedItem = null;
		super.clear();
	}

	@Override
	public Object getSelectedItem()
	{
		return _selectedItem;
	}

	@Override
	public void setSelectedItem(Object item)
	{
		if (!Objects.equals(_selectedItem, item))
		{
			_selectedItem = item;
			fireContentsChanged(this, -1, -1);
		}
	}

	private static int compare(Object a, Object b)
	{
		return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
	}
}
