package hec.rpt.client;

import hec.rpt.model.StateReference;

/**
 * The system and state reference shown in the main window. Set by the system panel on selection;
 * read by the band editing adapters and, off the event thread, by the band volume computation.
 */
public final class CurrentDisplayedSystem
{
	private static volatile hec.rpt.model.System _system;
	private static volatile StateReference _state;

	private CurrentDisplayedSystem()
	{
	}

	public static hec.rpt.model.System getCurrentSystem()
	{
		return _system;
	}

	/**
	 * Leaves the current state as it is: the panel selects the state before it sets the system.
	 */
	public static void setCurrentSystem(hec.rpt.model.System system)
	{
		_system = system;
	}

	public static StateReference getCurrentState()
	{
		return _state;
	}

	public static void setCurrentState(StateReference state)
	{
		_state = state;
	}
}
