/* Stand-in for the outside class rma.util.DoubleVector (library not available): only the members this program calls. */
package rma.util;

import java.util.Arrays;

/**
 * Growable list of double values.
 */
public class DoubleVector implements Cloneable
{
	private double[] _data = new double[16];
	private int _size;

	public DoubleVector()
	{
	}

	public void add(double value)
	{
		if (_size == _data.length)
		{
			_data = Arrays.copyOf(_data, _size * 2);
		}
		_data[_size++] = value;
	}

	public double get(int index)
	{
		if (index >= _size)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return _data[index];
	}

	public void setElementAt(double value, int index)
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
	public double[] toArray()
	{
		return Arrays.copyOf(_data, _size);
	}

	@Override
	public Object clone()
	{
		try
		{
			DoubleVector copy = (DoubleVector) super.clone();
			copy._data = _data.clone();
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e);
		}
	}
}
