/* Stand-in for the outside class rma.swing.table.TableExportOptions (library not available): only the members this program calls. */
package rma.swing.table;

/** What a table text export writes: grid lines, column and row headers and a title (null for none). */
public class TableExportOptions
{
	public boolean gridLines;
	public boolean columnHeader;
	public boolean rowHeader;
	public String title;
}
