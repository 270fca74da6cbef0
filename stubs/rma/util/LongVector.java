/* Stand-in for the outside class rma.util.LongVector (library not available): only the members this program calls. */
package rma.util;

import java.util.Arrays;

/**
 * Growable list of long values.
 */
public class LongVector implements Cloneable
{
	private long[] _data = new long[16];
	private int _size;

	public LongVector()
	{
	}

	public void add(long value)
	{
		if (_size == _data.length)
		{
			_data = Arrays.copyOf(_data, _size * 2);
		}
		_data[_size++] = value;
	}

	public long get(int index)
	{
		if (index >= _size)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return _data[index];
	}

	public void setElementAt(long value, int index)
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

	@Override
	public Object clone()
	{
		try
		{
			LongVector copy = (LongVector) super.clone();
			copy._data = _data.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}
}
