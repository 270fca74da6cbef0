package hec.rpt;

import hec.rpt.client.PulsinatorFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows in tests: starts the main window as its main method does (the
 * tests begin behind the terms of use), runs code on the event thread, waits for windows that
 * modal dialogs open, and finds and clicks their components.
 */
public final class GuiTestSupport
{
	private GuiTestSupport()
	{
	}

	/** Starts the main window through PulsinatorFrame.main, with a new project, and returns it. */
	public static PulsinatorFrame startFrame()
	{
		for (Window w : Window.getWindows())
		{
			onEdt(w::dispose);
		}
		onEdt(() -> PulsinatorFrame.main(new String[0]));
		return PulsinatorFrame.FRAME;
	}

	/** Runs the code on the event thread and waits for it. */
	public static void onEdt(Runnable r)
	{
		call(() -> {
			r.run();
			return null;
		});
	}

	/** Runs the code on the event thread and returns its result. */
	public static <T> T call(Callable<T> c)
	{
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		try
		{
			SwingUtilities.invokeAndWait(() -> {
				try
				{
					result.set(c.call());
				}
				catch (Exception e)
				{
					error.set(e);
				}
			});
		}
		catch (InterruptedException | InvocationTargetException e)
		{
			throw new IllegalStateException(e);
		}
		if (error.get() != null)
		{
			throw new IllegalStateException(error.get());
		}
		return result.get();
	}

	/** Runs the code on the event thread without waiting: for code that opens a modal dialog. */
	public static void later(Runnable r)
	{
		SwingUtilities.invokeLater(r);
	}

	/** Waits (up to 10 s) for a showing window whose title contains the text, and returns it. */
	public static Window awaitWindow(String titlePart)
	{
		return awaitWindow(w -> title(w).contains(titlePart), "window titled " + titlePart);
	}

	public static Window awaitWindow(Predicate<Window> test, String what)
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			Window found = call(() -> {
				for (Window w : Window.getWindows())
				{
					if (w.isShowing() && test.test(w))
					{
						return w;
					}
				}
				return null;
			});
			if (found != null)
			{
				return found;
			}
			sleep(50);
		}
		throw new AssertionError("no " + what + " appeared");
	}

	/** Waits until the window is closed or hidden. */
	public static void awaitClosed(Window w)
	{
		long end = System.currentTimeMillis() + 10000;
		while (call(w::isShowing))
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("window stayed open: " + title(w));
			}
			sleep(50);
		}
	}

	public static String title(Window w)
	{
		String t = w instanceof JDialog ? ((JDialog) w).getTitle() : w instanceof JFrame ? ((JFrame) w).getTitle() : null;
		return t == null ? "" : t;
	}

	/** All components of the given type inside the container, in depth-first order. */
	public static <T extends Component> List<T> findAll(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents())
		{
			if (type.isInstance(child))
			{
				found.add(type.cast(child));
			}
			if (child instanceof Container)
			{
				found.addAll(findAll((Container) child, type));
			}
		}
		return found;
	}

	public static <T extends Component> T find(Container c, Class<T> type)
	{
		List<T> all = findAll(c, type);
		if (all.isEmpty())
		{
			throw new AssertionError("no " + type.getSimpleName() + " in " + c);
		}
		return all.get(0);
	}

	/** The button (or menu item) whose text is the given one. */
	public static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : findAll(c, AbstractButton.class))
		{
			if (text.equals(b.getText()))
			{
				return b;
			}
		}
		throw new AssertionError("no button " + text + " in " + c);
	}

	/** Clicks the button later on the event thread, so that a modal dialog it opens does not block. */
	public static void click(Container c, String text)
	{
		AbstractButton b = call(() -> button(c, text));
		later(b::doClick);
	}

	/** The menu item with the given text under the frame's menu bar. */
	public static JMenuItem menuItem(JFrame frame, String text)
	{
		return call(() -> (JMenuItem) button(frame.getJMenuBar(), text));
	}

	public static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
