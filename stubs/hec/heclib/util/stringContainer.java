/* Stand-in for the outside class hec.heclib.util.stringContainer (library not available): only the members this program calls. */
package hec.heclib.util;

/** A string out-parameter. */
public class stringContainer
{
	public String string;
}
