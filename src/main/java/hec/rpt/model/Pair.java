package hec.rpt.model;

import java.util.Objects;

/**
 * Immutable pair of two values.
 */
public final class Pair<L, R>
{
	private final L _left;
	private final R _right;

	private Pair(L left, R right)
	{
		_left = left;
		_right = right;
	}

	public static <L, R> Pair<L, R> of(L left, R right)
	{
		return new Pair<L, R>(left, right);
	}

	public L getLeft()
	{
		return _left;
	}

	public R getRight()
	{
		return _right;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof Pair))
		{
			return false;
		}
		Pair<?, ?> p = (Pair<?, ?>) obj;
		return Objects.equals(_left, p._left) && Objects.equals(_right, p._right);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(_left, _right);
	}

	@Override
	public String toString()
	{
		return "(" + _left + ", " + _right + ")";
	}
}
