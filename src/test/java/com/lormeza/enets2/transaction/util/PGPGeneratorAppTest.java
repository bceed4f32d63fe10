/*
 * Drives the key generator window through Swing. main opens it once for the class; the helpers
 * find components by polling the showing windows, fill text fields, choose the output folder
 * through the file chooser, and press Generate, returning the message shown. The tests check that
 * a good user id and passphrase write a key pair PGPImpl can use, that a second press adds a
 * second pair, and that a weak passphrase or a badly formatted expiry date writes no file.
 */
package com.lormeza.enets2.transaction.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The key generator window, opened by its main (under Xvfb where there is no display). */
public class PGPGeneratorAppTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Static because the window is opened once and shared by both tests; each test chooses its own
	 * folder with browse.
	 */
	private static PGPGeneratorApp app;

	@BeforeClass
	public static void open() {
		PGPGeneratorApp.main(new String[0]);
		// main does not return the window, so it is looked up among all open frames.
		app = (PGPGeneratorApp) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof PGPGeneratorApp).findFirst().get();
	}

	/** The first component of the type in a showing dialog (in the window for a button), waited for. */
	private static <T extends Component> T find(Class<T> type, String buttonText) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds, because a dialog opens on the event
		// thread only after the click has been queued.
		for (int i = 0; i < 200; i++, Thread.sleep(50)) {
			for (Window window : Window.getWindows()) {
				// With button text, only the generator window itself is searched; without it, only
				// dialogs such as the file chooser and the message box.
				boolean inScope = buttonText != null ? window == app : window instanceof JDialog;
				T found = inScope && window.isShowing() ? find(window, type, buttonText) : null;
				if (found != null) return found;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}

	private static <T extends Component> T find(Container container, Class<T> type, String buttonText) {
		for (Component c : container.getComponents()) {
			// The cast to JButton holds only because callers pass button text only when the type
			// is JButton.
			if (type.isInstance(c) && (buttonText == null || buttonText.equals(((JButton) c).getText()))) return type.cast(c);
			T found = c instanceof Container ? find((Container) c, type, buttonText) : null;
			if (found != null) return found;
		}
		return null;
	}

	private static void type(JTextComponent field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			// setText alone fires no key event; the synthetic key release lets the window's key
			// listeners react as if the user had typed.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
		});
	}

	private static void browse(File dir) throws Exception {
		JButton browse = find(JButton.class, "Browse");
		// invokeLater rather than invokeAndWait, because the click opens a modal chooser and would
		// not return until the chooser closes.
		SwingUtilities.invokeLater(browse::doClick);
		JFileChooser chooser = find(JFileChooser.class, null);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(dir);
			chooser.approveSelection();
		});
	}

	/** Presses Generate and gives the message shown, closing it. */
	private static String generate() throws Exception {
		JButton generate = find(JButton.class, "Generate");
		assertTrue("Generate is enabled", generate.isEnabled());
		SwingUtilities.invokeLater(generate::doClick);
		JOptionPane pane = find(JOptionPane.class, null);
		// Setting the pane's value closes the message dialog, so the click queued in generate can
		// return.
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		return pane.getMessage().toString();
	}

	@Test
	public void generatesKeysUsableByPGPImpl() throws Exception {
		File dir = tmp.getRoot();
		browse(dir);
		type(app.txtUserid, "Merchant One");
		type(app.txtPasskey, "Str0ng!Pass");
		String message = generate();
		// The one-second pause gives the second pair a name that differs in its 14 digits, so it
		// is written beside the first rather than over it.
		Thread.sleep(1000);
		String second = generate();

		String[] files = dir.list();
		Arrays.sort(files);
		assertEquals("a second pair keeps the first: " + second, 4, files.length);
		// After sorting, the first pair comes first, and its private file sorts ahead of its
		// public file with the same digits, since "priv" sorts before "pub".
		assertTrue(files[0], files[0].matches("\\d{14}-priv\\.pgp\\.asc") && files[1].equals(files[0].replace("priv", "pub")));
		assertTrue(message, message.contains(dir + "/" + files[0]) && message.contains(dir + "/" + files[1]));
		// Throws, and so fails the test, if the new files or the passphrase cannot be used to sign
		// and encrypt.
		PGPImpl.signAndEncrypt("x", new FileInputStream(new File(dir, files[0])), "Str0ng!Pass", new FileInputStream(new File(dir, files[1])));
	}

	@Test
	public void weakKeyPassOrBadDateWritesNothing() throws Exception {
		File dir = tmp.getRoot();
		browse(dir);
		type(app.txtUserid, "Merchant One");
		type(app.txtPasskey, "weak");
		String message = generate();
		assertTrue(message, message.contains("[1] must be at least 8 characters long.")
				&& message.contains("[4] must contain at least 1 symbol from this list [!@_#$%]."));

		// Saves the default expiry so it can be restored for the window shared between tests.
		String expiry = app.txtExpiryDate.getText();
		type(app.txtExpiryDate, "2030-01-01");
		type(app.txtPasskey, "Str0ng!Pass");
		assertEquals("Please enter the expiry date in the correct format i.e. dd/MM/yyyy", generate());
		type(app.txtExpiryDate, expiry);
		// Neither refused attempt wrote a file.
		assertArrayEquals(new String[0], dir.list());
	}
}
