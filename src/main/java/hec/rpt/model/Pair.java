/*
 * Holds two values, made only through of, and hands them back unchanged, with no equality or hash
 * of its own.
 */
package hec.rpt.model;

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
}
