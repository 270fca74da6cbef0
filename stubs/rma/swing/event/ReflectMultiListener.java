/* Stand-in for the outside class rma.swing.event.ReflectMultiListener (library not available):
 * only the members this program calls. */
package rma.swing.event;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * One action listener for many sources: each source is bound to a no-argument method of a target,
 * found by name (private methods too) and called when that source fires.
 */
public class ReflectMultiListener implements ActionListener
{
	private final Map<Object, Object[]> _bindings = new HashMap<>();

	public ReflectMultiListener()
	{
	}

	/**
	 * Binds source to target.methodName() and returns this listener, to be added to the source.
	 * A method that does not exist is reported when the source fires.
	 */
	public ActionListener add(Object target, Object source, String methodName)
	{
		_bindings.put(source, new Object[] { target, methodName, findMethod(target.getClass(), methodName) });
		return this;
	}

	private static Method findMethod(Class<?> cls, String name)
	{
		for (Class<?> c = cls; c != null; c = c.getSuperclass())
		{
			try
			{
				Method m = c.getDeclaredMethod(name);
				m.setAccessible(true);
				return m;
			}
			catch (NoSuchMethodException e)
			{
			}
		}
		return null;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object[] binding = _bindings.get(e.getSource());
		if (binding == null)
		{
			return;
		}
		Method m = (Method) binding[2];
		if (m == null)
		{
			System.err.println("ReflectMultiListener: no method " + binding[1] + "() in " + binding[0].getClass().getName());
			return;
		}
		try
		{
			m.invoke(binding[0]);
		}
		catch (ReflectiveOperationException ex)
		{
			Throwable t = ex.getCause() != null ? ex.getCause() : ex;
			if (t instanceof RuntimeException)
			{
				throw (RuntimeException) t;
			}
			throw new IllegalStateException(t);
		}
	}
}
