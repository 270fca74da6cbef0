/*
 * Time series data set plotted as flow on an axis named YAXIS. It can carry a type definition
 * supplied through a provider, and it computes its plot bounds from valid points only.
 */
package hec.rpt.client;

import hec.data.Parameter;
import hec.geometry.WorldRect;
import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;
import hec.rpt.model.TypeDefinition;

import rma.util.RMAConst;

public class PulsinatorTimeSeries extends TimeSeriesDataSet
{

	public PulsinatorTimeSeries(TimeSeriesContainer timeSeriesContainer)
	{
		super(timeSeriesContainer);
	}
	
	public String getYAxisName()
	{
		return "YAXIS";
	}
	public int getYAxisType()
	{
		return 100;
	}
	
	@Override
	public int getYParameterId()
	{
		return Parameter.PARAMID_FLOW;
	}
	
	/**
	 * getTypeDefinition asks the provider on every call, so it returns the provider's current
	 * definition, or null when no provider is set.
	 */
	TypeDefinitionProvider _typeDefinition = null;
	
	public void setTypeDefinition(TypeDefinitionProvider td)
	{
		_typeDefinition = td;
	}
	
	public TypeDefinition getTypeDefinition()
	{
		return _typeDefinition != null ? _typeDefinition.getTypeDefinition() : null;
	}
	
	@Override
	public WorldRect getBounds()
	{
		// Bounds are computed only while the inherited field is null and are then reused. The
		// first loop seeds from the first point whose time is valid, using the default max and min
		// values when set and the point's own y otherwise. If no such point exists, the result is
		// null and the next call scans again.
		if (bounds == null)
		{
			int k = 0;
			for (; k < numberValues; k++)
			{
				double dx;
				double dyMax;
				double dyMin;

				if (!RMAConst.isValidValue(times[k]))
				{
					continue;
				}

				if (hasDefaultMaxYValue())
				{
					dyMax = getDefaultMaxYValue();
				}
				else if (RMAConst.isValidValue(ydata[k]))
				{
					dyMax = ydata[k];
				}
				else
				{
					continue;
				}

				if (hasDefaultMinYValue())
				{
					dyMin = getDefaultMinYValue();
				}
				else if (RMAConst.isValidValue(ydata[k]))
				{
					dyMin = ydata[k];
				}
				else
				{
					continue;
				}

				dx = times[k];

				bounds = new WorldRect(dx, dyMax, dx, dyMin);
				break;
			}
			// An empty series gets a fixed rectangle spanning the container's start and end times
			// and y from 0 to 10.
			if (numberValues == 0)
			{

				bounds = new WorldRect(_timeSeries.startTime, 0, _timeSeries.endTime, 10);
			}
			else
			{
				// Later points widen the bounds using raw y values, without the defaults, and skip
				// invalid times or values. Because of the else-if, each point moves at most one
				// side per axis, so a point at time 3 with y 8 can move e and n but not w or s.
				for (k++; k < numberValues; k++)
				{
					double dx = times[k];
					double dy = ydata[k];

					if (!RMAConst.isValidValue(dx) || !RMAConst.isValidValue(dy))
					{
						continue;
					}
					if (bounds.w > dx)
					{
						bounds.w = dx;
					}
					else if (bounds.e < dx)
					{
						bounds.e = dx;
					}
					if (bounds.s > dy)
					{
						bounds.s = dy;
					}
					else if (bounds.n < dy)
					{
						bounds.n = dy;
					}
				}
			}
		}
		return bounds;
	}

}
