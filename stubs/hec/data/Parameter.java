/* Stand-in for the outside class hec.data.Parameter (library not available): only the members this program calls. */
package hec.data;

/** A data parameter (Flow, Elevation, Stage) and its units in the English (1) and metric (2) systems. */
public class Parameter
{
	public static final int ENGLISH_UNITS = 1;
	public static final int PARAMID_FLOW = 1;
	/** name, English units, metric units; row index + 1 = parameter id */
	private static final String[][] PARAMS = {{"Flow", "cfs", "cms"}, {"Elevation", "ft", "m"}, {"Stage", "ft", "m"}};

	private final int _id;

	public Parameter(String name)
	{
		_id = find(name) + 1;
	}

	private static int find(String name)
	{
		for (int i = 0; i < PARAMS.length; i++)
		{
			if (PARAMS[i][0].equalsIgnoreCase(name))
			{
				return i;
			}
		}
		throw new DataSetIllegalArgumentException("Unknown parameter: " + name);
	}

	public int getParameterId()
	{
		return _id;
	}

	public String getUnitsStringForSystem(int unitSystem)
	{
		return Units.isValidUnitsSystem(unitSystem) ? PARAMS[_id - 1][unitSystem] : "";
	}

	public static String getUnitsStringForSystem(String name, int unitSystem)
	{
		return new Parameter(name).getUnitsStringForSystem(unitSystem);
	}

	/** @return the parameter name, "" for an unknown id */
	public static String getParamString(int id)
	{
		return id >= 1 && id <= PARAMS.length ? PARAMS[id - 1][0] : "";
	}
}
