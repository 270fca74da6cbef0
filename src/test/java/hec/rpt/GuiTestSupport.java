package hec.rpt;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Drives the program's windows in tests: starts the main window as its main method does (the
 * tests begin behind the terms of use), runs code on the event thread, waits for windows that
 * modal dialogs open, and finds and clicks their components.
 */
public final class GuiTestSupport
{
	private static final String SAMPLE = "/hec/rpt/action/samples/SampleRiver.eco";

	private GuiTestSupport()
	{
	}

	/**
	 * Starts the main window through PulsinatorFrame.main, with a new project and no user settings
	 * left by an earlier test, and returns it.
	 */
	public static PulsinatorFrame startFrame()
	{
		for (Window w : Window.getWindows())
		{
			onEdt(w::dispose);
		}
		PulsinatorProperties.getPulsinatorProperties().clear();
		onEdt(() -> PulsinatorFrame.main(new String[0]));
		return PulsinatorFrame.FRAME;
	}

	/** Starts the main window and opens a copy (in dir) of the sample project SampleRiver.eco. */
	public static PulsinatorFrame startWithSample(Path dir)
	{
		PulsinatorFrame frame = startFrame();
		File eco = copySample(dir.resolve("SampleRiver.eco").toFile());
		onEdt(() -> frame.openProject(eco));
		return frame;
	}

	/** Copies the sample project SampleRiver.eco to the file and returns the file. */
	public static File copySample(File file)
	{
		try (InputStream in = GuiTestSupport.class.getResourceAsStream(SAMPLE))
		{
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return file;
	}

	/** The text of the sample project SampleRiver.eco. */
	public static String sampleText()
	{
		try (InputStream in = GuiTestSupport.class.getResourceAsStream(SAMPLE))
		{
			return new String(in.readAllBytes());
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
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
		AtomicReference<Window> found = new AtomicReference<>();
		awaitTrue(() -> {
			for (Window w : Window.getWindows())
			{
				if (w.isShowing() && test.test(w))
				{
					found.set(w);
					return true;
				}
			}
			return false;
		}, what + " to appear");
		return found.get();
	}

	/** Waits until the window is closed or hidden. */
	public static void awaitClosed(Window w)
	{
		awaitTrue(() -> !w.isShowing(), "window to close: " + title(w));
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

	/** Waits for a message box titled as given, presses its button and returns the message text. */
	public static String answer(String title, String buttonText)
	{
		Window w = awaitWindow(x -> title(x).equals(title) && !findAll(x, JOptionPane.class).isEmpty(), "message box " + title);
		String msg = call(() -> String.valueOf(find(w, JOptionPane.class).getMessage()));
		click(w, buttonText);
		awaitClosed(w);
		return msg;
	}

	/** Sends c a mouse event (id MouseEvent.MOUSE_PRESSED, ...) of button 1 or 3; a button 3 press is a popup trigger. */
	public static void mouse(Component c, int id, int x, int y, int button, int clicks)
	{
		int mask = button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, clicks,
				button == 3 && id == MouseEvent.MOUSE_PRESSED, button == 3 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
	}

	/** Waits for a showing popup menu holding an item with the text and returns that item. */
	public static JMenuItem popupItem(String text)
	{
		AtomicReference<JMenuItem> item = new AtomicReference<>();
		awaitWindow(w -> {
			for (JPopupMenu p : findAll(w, JPopupMenu.class))
			{
				for (JMenuItem i : findAll(p, JMenuItem.class))
				{
					if (p.isShowing() && text.equals(i.getText()))
					{
						item.set(i);
						return true;
					}
				}
			}
			return false;
		}, "popup item " + text);
		return item.get();
	}

	/** Edits a table cell through its cell editor, as double click, typing and Enter do. */
	public static void editCell(JTable table, int row, int col, String text)
	{
		onEdt(() -> {
			table.editCellAt(row, col);
			((JTextComponent) table.getEditorComponent()).setText(text);
			table.getCellEditor().stopCellEditing();
		});
	}

	/** Puts the text into a field and tells its focus listeners that the focus left, as a user's tab does. */
	public static void typeAndLeave(JTextComponent field, String text)
	{
		onEdt(() -> {
			field.setText(text);
			for (FocusListener l : field.getFocusListeners())
			{
				l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
			}
		});
	}

	/** The plain text the editor shows. */
	public static String text(JEditorPane pane)
	{
		try
		{
			return pane.getDocument().getText(0, pane.getDocument().getLength());
		}
		catch (BadLocationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Waits for a file chooser window, selects the file in it (null: cancels) and returns the window. */
	public static Window chooseFile(File file)
	{
		Window w = awaitWindow(x -> !findAll(x, javax.swing.JFileChooser.class).isEmpty(), "file chooser");
		onEdt(() -> {
			javax.swing.JFileChooser chooser = find(w, javax.swing.JFileChooser.class);
			if (file == null)
			{
				chooser.cancelSelection();
				return;
			}
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		return w;
	}

	/**
	 * Waits (up to 10 s) until the condition, tested on the event thread, holds, e.g. for work a
	 * background thread or a dialog does.
	 */
	public static void awaitTrue(java.util.function.BooleanSupplier condition, String what)
	{
		long end = System.currentTimeMillis() + 10000;
		while (!call(condition::getAsBoolean))
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("timed out waiting for " + what);
			}
			sleep(50);
		}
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
