/* Stand-in for the outside class rma.services.units.UnitsComponent (library not available):
 * only the members this program calls. */
package rma.services.units;

/**
 * A component that shows values or labels in the display unit system (1 English, 2 metric).
 * RmaJFrame.updateUnitSystem pushes the current system into every one it finds.
 */
public interface UnitsComponent
{
	void setDisplayUnitsSystem(int unitSystem);
}
