/* Stand-in for the outside interface hec.gfx2d.G2dObject (library not available): only the members this program calls. */
package hec.gfx2d;

import hec.geometry.WorldRect;

/**
 * Data drawn by one glyph: curves of x (minutes) and y values, their bounds and units.
 */
public interface G2dObject
{
	String getName();

	/**
	 * @return the data extent, or null when there is none
	 */
	WorldRect getBounds();

	/**
	 * @return unit system of the y values: 0 none, 1 English, 2 metric
	 */
	int getUnitSystem();

	/**
	 * @return parameter id of the x values, -1 for none
	 */
	int getXParameterId();

	/**
	 * @return parameter id of the y values, -1 for none
	 */
	int getYParameterId();

	int getCurveCount();

	double[] getXValues();

	double[] getYValues(int curve);
}
