/* Stand-in for the outside class hec.gfx2d.SimpleJTableData (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.WorldRect;

import rma.util.RMAConst;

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
				if (RMAConst.isValidValue(x[i]) && RMAConst.isValidValue(y[i]))
				{
					r = include(r, x[i], y[i]);
				}
			}
		}
		return r;
	}
}
