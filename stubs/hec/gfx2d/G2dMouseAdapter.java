/* Stand-in for the outside class hec.gfx2d.G2dMouseAdapter (library not available): only the members this program calls. */
package hec.gfx2d;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.SwingUtilities;

/**
 * Mouse handling a viewport hands over to while it is installed (Viewport.setMouseAdapter). The
 * viewport shows getCursor() and follows its "Cursor" property changes.
 */
public class G2dMouseAdapter
{
	protected PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);

	public G2dMouseAdapter()
	{
	}

	public void addPropertyChangeListener(PropertyChangeListener l)
	{
		_propertyChangeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l)
	{
		_propertyChangeSupport.removePropertyChangeListener(l);
	}

	public Cursor getCursor()
	{
		return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
	}

	protected boolean pressedButton1(MouseEvent e)
	{
		return SwingUtilities.isLeftMouseButton(e);
	}

	public void mouseClicked(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseMoved(MouseEvent e)
	{
	}
}
