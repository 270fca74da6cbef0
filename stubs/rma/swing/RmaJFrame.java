/* Stand-in for the outside class rma.swing.RmaJFrame (library not available):
 * only the members this program calls. */
package rma.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

import rma.lang.Modifiable;
import rma.services.units.UnitsComponent;

/**
 * Frame with a modified flag and the display unit system shared by all frames and dialogs
 * (1 English, 2 metric).
 */
public class RmaJFrame extends JFrame implements Modifiable
{
	private static int _unitSystem = 1;

	private boolean _modified;

	public RmaJFrame()
	{
	}

	/**
	 * Every RmaJFrame that is open (displayable).
	 */
	public static List<RmaJFrame> getOpenWindows()
	{
		List<RmaJFrame> list = new ArrayList<>();
		for (Frame f : Frame.getFrames())
		{
			if (f instanceof RmaJFrame && f.isDisplayable())
			{
				list.add((RmaJFrame) f);
			}
		}
		return list;
	}

	public static int getUnitSystem()
	{
		return _unitSystem;
	}

	/**
	 * Sets the shared display unit system and shows it in every window, also one not shown yet.
	 */
	public static void setUnitSystem(int unitSystem)
	{
		_unitSystem = unitSystem;
		for (Window w : Window.getWindows())
		{
			pushUnitSystem(w, unitSystem);
			w.repaint();
		}
	}

	/**
	 * Gives the current display unit system to every UnitsComponent inside the container.
	 * Tables take it up when they repaint.
	 */
	public void updateUnitSystem(Container container)
	{
		pushUnitSystem(container, _unitSystem);
		container.repaint();
	}

	private static void pushUnitSystem(Component c, int unitSystem)
	{
		if (c instanceof UnitsComponent)
		{
			((UnitsComponent) c).setDisplayUnitsSystem(unitSystem);
		}
		if (c instanceof Container)
		{
			for (Component child : ((Container) c).getComponents())
			{
				pushUnitSystem(child, unitSystem);
			}
		}
	}

	/**
	 * Marks the nearest Modifiable container of c (a panel, dialog or frame) modified.
	 */
	static void modifyAncestor(Component c)
	{
		for (Container p = c.getParent(); p != null; p = p.getParent())
		{
			if (p instanceof Modifiable)
			{
				((Modifiable) p).setModified(true);
				return;
			}
		}
	}

	public boolean isModified()
	{
		return _modified;
	}

	public void setModified(boolean modified)
	{
		_modified = modified;
	}
}
