package hec.rpt;

import static hec.rpt.GuiTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import hec.rpt.client.PulsinatorFrame;
import hec.rpt.client.PulsinatorProperties;
import hec.rpt.tcu.TcuAcceptTermsDialog;
import hec.rpt.tcu.TcuInfo;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JEditorPane;

import org.junit.jupiter.api.Test;

/**
 * Start of the program: the terms of use come first, and only their acceptance opens the main
 * window.
 */
class RPTTest
{
	private static final String ACCEPT = "I agree to the above Terms and Conditions for Use";
	private static final String DENY = "I DO NOT agree with the above Terms and Conditions for Use";

	@Test
	void acceptingTheTermsOpensTheMainWindowAndIsRemembered() throws Exception
	{
		for (Window w : Window.getWindows())
		{
			onEdt(w::dispose);
		}
		PulsinatorProperties properties = PulsinatorProperties.getPulsinatorProperties();
		properties.remove("TcuStatus");
		PulsinatorFrame.FRAME = null;
		later(() -> RPT.main(new String[0]));
		Window terms = awaitWindow("Terms and Conditions for Use");
		assertNull(PulsinatorFrame.FRAME);
		assertTrue(call(() -> text(find(terms, JEditorPane.class))).contains("you must agree"));
		click(terms, ACCEPT);
		click(terms, "OK");
		awaitWindow(w -> w instanceof PulsinatorFrame, "main window");
		assertEquals("1", properties.getProperty("TcuStatus"));
		assertTrue(Files.readString(Path.of(System.getProperty("user.home"), "rpt.properties")).contains("TcuStatus=1"));
		PulsinatorFrame first = PulsinatorFrame.FRAME;
		onEdt(first::dispose);

		// the next start goes straight to the main window, without the terms
		later(() -> RPT.main(new String[0]));
		awaitWindow(w -> w instanceof PulsinatorFrame && w != first, "main window without the terms");
		onEdt(PulsinatorFrame.FRAME::dispose);
	}

	@Test
	void theTermsDialogReportsDeclineAndAccept()
	{
		// OK stays disabled while the default "do not agree" is selected; Cancel and closing decline
		assertFalse(showTerms(d -> {
			assertFalse(call(() -> button(d, "OK").isEnabled()));
			assertTrue(call(() -> button(d, DENY).isSelected()));
			click(d, "Cancel");
		}));
		assertFalse(showTerms(d -> {
			click(d, ACCEPT);
			later(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		}));
		assertFalse(showTerms(d -> {
			click(d, ACCEPT);
			click(d, DENY);
			sleep(200);
			assertFalse(call(() -> button(d, "OK").isEnabled()));
			click(d, "Cancel");
		}));
		assertTrue(showTerms(d -> {
			click(d, ACCEPT);
			click(d, "OK");
		}));
	}

	/** Shows the terms dialog as the start does, lets the driver answer it, and returns tcuAccepted. */
	private static boolean showTerms(java.util.function.Consumer<Window> driver)
	{
		AtomicReference<Boolean> accepted = new AtomicReference<>();
		later(() -> accepted.set(new TcuAcceptTermsDialog((Frame) null, TcuInfo.getTcuInfo(TcuInfo.TCU_ACCEPT)).tcuAccepted()));
		Window d = awaitWindow(w -> w instanceof TcuAcceptTermsDialog, "terms dialog");
		driver.accept(d);
		awaitClosed(d);
		for (int i = 0; i < 100 && accepted.get() == null; i++)
		{
			sleep(50);
		}
		onEdt(d::dispose);
		return accepted.get();
	}
}
