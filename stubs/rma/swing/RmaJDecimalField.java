/* Stand-in for the outside class rma.swing.RmaJDecimalField (library not available):
 * only the members this program calls. */
package rma.swing;

import java.text.DecimalFormat;

import hec.data.DataSetException;
import hec.data.ParamDouble;
import hec.data.Units;
import rma.services.units.UnitsComponent;
import rma.util.RMAConst;
import rma.util.RMAIO;

/**
 * Field for a number that belongs to a parameter and a unit system (a ParamDouble). The value is
 * shown converted to the display unit system, and text typed by the user is converted back to the
 * value's own unit system when read. Subclasses change the conversion by overriding
 * getParamValue and convertAndDisplayParamValue.
 */
public class RmaJDecimalField extends RmaJTextField implements UnitsComponent
{
	protected ParamDouble _paramValue;
	protected int _displayUnitsSystem = RmaJFrame.getUnitSystem();
	/** True while the shown text is the value converted to another unit system. */
	protected boolean _needsConversion;
	/** Read by subclasses: no parameter is shown scaled here. */
	protected int _paramScaleId = -1;
	protected double _scaleFactor = 1.0;

	private DecimalFormat _decimalFormat;
	private boolean _useDecimalFormatForParameters;

	public RmaJDecimalField()
	{
		setHorizontalAlignment(RIGHT);
	}

	/**
	 * Stores a copy of the value and shows it in the display unit system; an undefined value shows
	 * empty. The field is then unmodified.
	 */
	public void setValue(ParamDouble value)
	{
		if (value != null)
		{
			ParamDouble copy = new ParamDouble(value.getValue(), value.getParameterId(), value.getUnitSystem());
			if (value.isPrecisionSet())
			{
				copy.setPrecision(value.getPrecision());
			}
			value = copy;
		}
		_paramValue = value;
		_needsConversion = value != null && value.getUnitSystem() != _displayUnitsSystem;
		getDocument().removeDocumentListener(this);
		try
		{
			if (value == null || !RMAConst.isValidValue(value.getValue()))
			{
				setText("");
			}
			else
			{
				convertAndDisplayParamValue(value, value.getUnitSystem(), _displayUnitsSystem);
			}
		}
		finally
		{
			getDocument().addDocumentListener(this);
		}
		super.setModified(false);
	}

	/**
	 * Clearing the flag of edited text makes the edited value the stored one, so the field keeps
	 * showing it when the display unit system changes.
	 */
	@Override
	public void setModified(boolean modified)
	{
		if (!modified && isModified() && _paramValue != null)
		{
			_paramValue = getParamValue();
		}
		super.setModified(modified);
	}

	/**
	 * The value in its own unit system: the stored one while the text is unedited, else the text
	 * converted back. Negative infinity when the text is not a number.
	 */
	public ParamDouble getParamValue()
	{
		if (_paramValue != null && !isModified())
		{
			return _paramValue;
		}
		int unitSystem = _paramValue != null ? _paramValue.getUnitSystem() : _displayUnitsSystem;
		int paramId = _paramValue != null ? _paramValue.getParameterId() : -1;
		double value = RMAIO.parseDouble(getText().trim(), Double.NEGATIVE_INFINITY);
		if (RMAConst.isValidValue(value))
		{
			value = convert(value, paramId, _displayUnitsSystem, unitSystem);
			if (_paramValue != null && _paramValue.isPrecisionSet())
			{
				double p = Math.pow(10, _paramValue.getPrecision());
				value = Math.round(value * p) / p;
			}
		}
		ParamDouble pd = new ParamDouble(value, paramId, unitSystem);
		if (_paramValue != null && _paramValue.isPrecisionSet())
		{
			pd.setPrecision(_paramValue.getPrecision());
		}
		return pd;
	}

	private static double convert(double value, int paramId, int fromUnitSystem, int toUnitSystem)
	{
		if (fromUnitSystem == toUnitSystem || fromUnitSystem <= 0 || toUnitSystem <= 0)
		{
			return value;
		}
		try
		{
			return Units.convertUnits(value, paramId, fromUnitSystem, toUnitSystem);
		}
		catch (DataSetException e)
		{
			return value;
		}
	}

	/**
	 * Shows pd's value converted from one unit system to the other.
	 */
	public void convertAndDisplayParamValue(ParamDouble pd, int fromUnitSystem, int toUnitSystem)
	{
		double value = convert(pd.getValue(), pd.getParameterId(), fromUnitSystem, toUnitSystem);
		String text;
		if (_decimalFormat != null && (_useDecimalFormatForParameters || !pd.isPrecisionSet()))
		{
			text = _decimalFormat.format(value);
		}
		else if (pd.isPrecisionSet())
		{
			text = RMAIO.setPrecision2(value, pd.getPrecision());
		}
		else
		{
			text = RMAIO.toString(value);
		}
		setText(text);
	}

	/**
	 * Shows the value in another unit system. Text the user typed is converted too, and stays
	 * marked modified.
	 */
	public void setDisplayUnitsSystem(int unitSystem)
	{
		if (_paramValue == null || (unitSystem == _displayUnitsSystem && isModified()))
		{
			_displayUnitsSystem = unitSystem;
			return;
		}
		ParamDouble pd = getParamValue();
		_displayUnitsSystem = unitSystem;
		_needsConversion = _paramValue.getUnitSystem() != unitSystem;
		if (!RMAConst.isValidValue(pd.getValue()))
		{
			return;
		}
		getDocument().removeDocumentListener(this);
		try
		{
			convertAndDisplayParamValue(pd, pd.getUnitSystem(), unitSystem);
		}
		finally
		{
			getDocument().addDocumentListener(this);
		}
	}

	/**
	 * The value in its own unit system; negative infinity when the field is empty or not a number.
	 */
	public double getValue()
	{
		ParamDouble pd = getParamValue();
		return pd != null ? pd.getValue() : Double.NEGATIVE_INFINITY;
	}

	/**
	 * Like getValue, but an empty field always gives the undefined value, whatever a subclass's
	 * getParamValue makes of empty text.
	 */
	public double getValueUndefined()
	{
		return getText().trim().isEmpty() ? Double.NEGATIVE_INFINITY : getValue();
	}

	public void setDecimalFormat(DecimalFormat format)
	{
		_decimalFormat = format;
	}

	public void setUseDecimalFormatForParameters(boolean use)
	{
		_useDecimalFormatForParameters = use;
	}

	public boolean useDecimalFormatForParameters()
	{
		return _useDecimalFormatForParameters;
	}

	/**
	 * Only true is passed, by fields that read and show values with their own getParamValue and
	 * convertAndDisplayParamValue; nothing here rounds or formats for them.
	 */
	public void setIgnoreParameterRoundOnRetrive(boolean ignore)
	{
	}

	/**
	 * Like setIgnoreParameterRoundOnRetrive.
	 */
	public void setPrecisionSet(boolean precisionSet)
	{
	}
}
