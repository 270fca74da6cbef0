/*
 * Lets an object return a State through getState.
 */
package hec.rpt.model;

public interface StateContainer
{
	public State getState();
}
