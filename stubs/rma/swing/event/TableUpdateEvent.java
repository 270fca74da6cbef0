/* Stand-in for the outside class rma.swing.event.TableUpdateEvent (library not available):
 * only the members this program calls. */
package rma.swing.event;

import java.util.EventObject;

/**
 * Tells the listeners of an RmaJTable that a bulk edit changed its cells.
 */
public class TableUpdateEvent extends EventObject
{
	public static final int PASTE = 1;
	public static final int CLEAR = 2;
	public static final int CUT = 3;
	public static final int DELETE_ROW = 4;
	public static final int LINEAR_FILL = 5;
	public static final int REPEAT_FILL = 6;

	private final int _changeReason;

	public TableUpdateEvent(Object source, int changeReason)
	{
		super(source);
		_changeReason = changeReason;
	}

	public int getChangeReason()
	{
		return _changeReason;
	}
}
