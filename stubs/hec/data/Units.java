/* Stand-in for the outside class hec.data.Units (library not available): only the members this program calls. */
package hec.data;

/** Units spellings and English/metric conversion of parameter values. */
public class Units
{
	/** canonical spelling first, then its aliases */
	private static final String[][] ALIASES = {{"cfs", "ft3/s", "cu ft/s", "ft^3/s", "ft**3/s"},
			{"cms", "m3/s", "cu m/s", "m^3/s", "m**3/s"}, {"ft", "feet", "foot"}, {"m", "meter", "meters", "metre", "metres"}};
	/** metric value of one English unit of flow (cfs), elevation and stage (ft), by parameter id */
	private static final double[] FACTORS = {0.028316846592, 0.3048, 0.3048};

	/** @return the canonical spelling of a units alias (case ignored), null if unknown */
	public static String getUnitsForAlias(String units)
	{
		for (String[] aliases : ALIASES)
		{
			for (String alias : aliases)
			{
				if (units != null && alias.equalsIgnoreCase(units.trim()))
				{
					return aliases[0];
				}
			}
		}
		return null;
	}

	public static boolean isValidUnitsSystem(int unitSystem)
	{
		return unitSystem == Parameter.ENGLISH_UNITS || unitSystem == 2;
	}

	/** Converts a value of the parameter from one unit system to the other; missing values stay. */
	public static double convertUnits(double value, int paramId, int fromUnitSystem, int toUnitSystem)
			throws DataSetException
	{
		if (fromUnitSystem == toUnitSystem || !Double.isFinite(value))
		{
			return value;
		}
		if (paramId < 1 || paramId > FACTORS.length || !isValidUnitsSystem(fromUnitSystem) || !isValidUnitsSystem(toUnitSystem))
		{
			throw new DataSetException("Cannot convert parameter " + paramId + " from unit system " + fromUnitSystem
					+ " to " + toUnitSystem);
		}
		return fromUnitSystem == Parameter.ENGLISH_UNITS ? value * FACTORS[paramId - 1] : value / FACTORS[paramId - 1];
	}
}
