/* Stand-in for the outside class rma.util.IntVector (library not available): only the members this program calls. */
package rma.util;

import java.util.Arrays;

/**
 * Growable list of int values.
 */
public class IntVector implements Cloneable
{
	private int[] _data = new int[16];
	private int _size;

	public IntVector()
	{
	}

	public void add(int value)
	{
		if (_size == _data.length)
		{
			_data = Arrays.copyOf(_data, _size * 2);
		}
		_data[_size++] = value;
	}

	public int get(int index)
	{
		if (index >= _size)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return _data[index];
	}

	public void setElementAt(int value, int index)
	{
		if (index >= _size)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		_data[index] = value;
	}

	public int size()
	{
		return _size;
	}

	public void clear()
	{
		_size = 0;
	}

	/**
	 * A copy of the size() values.
	 */
	public int[] toArray()
	{
		return Arrays.copyOf(_data, _size);
	}

	@Override
	public Object clone()
	{
		try
		{
			IntVector copy = (IntVector) super.clone();
			copy._data = _data.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}
}
