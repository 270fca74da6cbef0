/* Stand-in for the outside class hec.data.ParamDouble (library not available): only the members this program calls. */
package hec.data;

/** A double value with its parameter id, unit system and display precision. */
public class ParamDouble
{
	private double _value = Double.NEGATIVE_INFINITY;
	private int _paramId = -1;
	private int _unitSystem;
	private int _precision = -1;

	public ParamDouble()
	{
	}

	public ParamDouble(double value, int paramId, int unitSystem)
	{
		_value = value;
		_paramId = paramId;
		_unitSystem = unitSystem;
	}

	public double getValue()
	{
		return _value;
	}

	public void setValue(double value)
	{
		_value = value;
	}

	/** text that is no number gives the undefined value */
	public void setValue(String text)
	{
		try
		{
			_value = Double.parseDouble(text.trim());
		}
		catch (NumberFormatException | NullPointerException e)
		{
			_value = Double.NEGATIVE_INFINITY;
		}
	}

	public int getUnitSystem()
	{
		return _unitSystem;
	}

	public void setUnitSystem(int unitSystem)
	{
		_unitSystem = unitSystem;
	}

	public int getParameterId()
	{
		return _paramId;
	}

	public void setParameterId(int paramId)
	{
		_paramId = paramId;
	}

	public void setPrecision(int precision)
	{
		_precision = precision;
	}

	public int getPrecision()
	{
		return _precision;
	}

	public boolean isPrecisionSet()
	{
		return _precision >= 0;
	}

	@Override
	public String toString()
	{
		return Double.isFinite(_value) ? Double.toString(_value) : "";
	}
}
