/* Stand-in for the outside class hec.gfx2d.SimpleJTableData (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.WorldRect;

/**
 * Plot data held as arrays [curve][point]; one empty curve until filled.
 */
public class SimpleJTableData extends G2dData
{
	protected double[][] xdata = new double[1][0];
	protected double[][] ydata = new double[1][0];

	public SimpleJTableData()
	{
	}

	public int getCurveCount()
	{
		return ydata.length;
	}

	public double[] getXValues()
	{
		return xdata[0];
	}

	public double[] getYValues(int curve)
	{
		return ydata[curve];
	}

	/**
	 * @return a new rectangle around the valid points, null when there is none
	 */
	public WorldRect getBounds()
	{
		WorldRect r = null;
		for (int c = 0; c < ydata.length; c++)
		{
			double[] x = xdata[Math.min(c, xdata.length - 1)];
			double[] y = ydata[c];
			for (int i = 0; i < Math.min(x.length, y.length); i++)
			{
				if (!G2dLine.isValid(x[i]) || !G2dLine.isValid(y[i]))
				{
					continue;
				}
				if (r == null)
				{
					r = new WorldRect(x[i], y[i], x[i], y[i]);
				}
				r.w = Math.min(r.w, x[i]);
				r.e = Math.max(r.e, x[i]);
				r.s = Math.min(r.s, y[i]);
				r.n = Math.max(r.n, y[i]);
			}
		}
		return r;
	}
}
