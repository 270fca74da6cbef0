/* Stand-in for the outside class hec.heclib.dss.HecDataConversion (library not available): only the members this program calls. */
package hec.heclib.dss;

import hec.data.DataSetException;
import hec.data.Parameter;
import hec.data.Units;
import hec.io.TimeSeriesContainer;

/** Unit conversion of a whole time series. */
public class HecDataConversion
{
	/**
	 * Converts the values and units of tsc to the unit system (1 English, 2 metric). Units of no
	 * known parameter are left as they are.
	 */
	public static void convertUnits(TimeSeriesContainer tsc, int unitSystem)
	{
		String units = Units.isValidUnitsSystem(unitSystem) ? Units.getUnitsForAlias(tsc.units) : null;
		for (int id = 1; units != null && !Parameter.getParamString(id).isEmpty(); id++)
		{
			String name = Parameter.getParamString(id);
			for (int us = 1; us <= 2; us++)
			{
				if (units.equalsIgnoreCase(Parameter.getUnitsStringForSystem(name, us)))
				{
					try
					{
						for (int i = 0; tsc.values != null && i < tsc.values.length; i++)
						{
							tsc.values[i] = Units.convertUnits(tsc.values[i], id, us, unitSystem);
						}
						tsc.units = Parameter.getUnitsStringForSystem(name, unitSystem);
					}
					catch (DataSetException e)
					{
					}
					return;
				}
			}
		}
	}
}
