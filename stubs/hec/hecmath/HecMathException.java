/* Stand-in for the outside class hec.hecmath.HecMathException (library not available): only the members this program calls. */
package hec.hecmath;

public class HecMathException extends Exception
{
	public HecMathException(String message)
	{
		super(message);
	}
}
