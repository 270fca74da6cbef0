/* Stand-in for the outside class hec.data.DataSetException (library not available): only the members this program calls. */
package hec.data;

public class DataSetException extends Exception
{
	public DataSetException(String message)
	{
		super(message);
	}
}
