package hec.rpt.action;

/**
 * An undoable edit of the import dialogs.
 */
public interface Command
{
	/**
	 * Performs the edit. Returns true when something changed; only then is the command kept for
	 * undo.
	 */
	public boolean doCommand();

	/**
	 * Reverses what the last successful doCommand did.
	 */
	public void undoCommand();
}
