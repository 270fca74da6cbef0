/* Stand-in for the outside class rma.swing.RmaJDescriptionField (library not available):
 * only the members this program calls. */
package rma.swing;

/**
 * Text field for a free description.
 */
public class RmaJDescriptionField extends RmaJTextField
{
	public RmaJDescriptionField()
	{
	}
}
