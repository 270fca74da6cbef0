/* Stand-in for the outside class hec.data.DataSetIllegalArgumentException (library not available): only the members this program calls. */
package hec.data;

public class DataSetIllegalArgumentException extends IllegalArgumentException
{
	public DataSetIllegalArgumentException(String message)
	{
		super(message);
	}
}
