/* Stand-in for the outside interface rma.lang.Modifiable (library not available): only the members this program calls. */
package rma.lang;

/**
 * An object with a modified (unsaved changes) flag.
 */
public interface Modifiable
{
	boolean isModified();

	void setModified(boolean modified);
}
