/*
 * Shared harness for the GUI tests. main builds one BrainMain per JVM, starts its
 * DataBluetoothModel and shows a 640 by 960 frame on the event thread; later calls return the same
 * instance, so state left by one test class is seen by the next. send and eeg push OSC messages to
 * loopback port 5030, show, view, find, button and click drive and inspect the Swing tree, and
 * dialog, dismissDialog, chooseFile and waitFor poll with timeouts so tests can answer modal
 * dialogs opened through clickLater. onEdt runs code on the event thread and rethrows its
 * exception on the caller.
 */
package com.evbezo.BAM;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

/**
 * Test helper: the program as it stands once the licence check has let it through, with its
 * frame and its DataBluetoothModel listening on port 5030, and OSC messages sent to that port.
 */
class Live {
	/**
	 * Null until main first runs; the tests name it directly through the static import.
	 */
	static BrainMain b;
	private static OSCPortOut out;

	/**
	 * Synchronized so two callers can't build two programs; b is set only after the frame exists,
	 * so a non-null b is fully set up.
	 */
	static synchronized BrainMain main() throws Exception {
		if (b == null) {
			BrainMain m = new BrainMain();
			m.data = new DataBluetoothModel();
			m.data.run();
			onEdt(() -> {
				m.frame = new JFrame("test");
				m.frame.setSize(640, 960);
				m.frame.setVisible(true);
				return null;
			});
			out = new OSCPortOut(InetAddress.getLoopbackAddress(), 5030);
			b = m;
		}
		return b;
	}

	static void send(String address, Object... args) throws Exception {
		// Lets send work even before main has created the port.
		if (out == null) out = new OSCPortOut(InetAddress.getLoopbackAddress(), 5030);
		out.send(new OSCMessage(address, new ArrayList<Object>(Arrays.asList(args))));
		// Spaces successive messages at least 2 ms apart.
		Thread.sleep(2);
	}

	/** An EEG message as muse-io sends it with --osc-timestamp: four floats, seconds, microseconds. */
	static void eeg(float a, float b, float c, float d) throws Exception {
		long now = System.currentTimeMillis();
		// For now = 5123 ms this sends 5 seconds and 123 * 1000 = 123000 microseconds.
		send("/muse/eeg", a, b, c, d, (int) (now / 1000), (int) (now % 1000) * 1000);
	}

	/** Puts a view in the frame as the views do. */
	static <T extends JPanel> T show(Callable<T> view) throws Exception {
		// Building and swapping in one event-thread task means the view's constructor also runs on
		// the event thread, as when a view swaps itself in.
		return onEdt(() -> {
			T jp = view.call();
			JPanel contentPane = (JPanel) b.getFrame().getContentPane();
			contentPane.removeAll();
			contentPane.add(jp, BorderLayout.CENTER);
			contentPane.revalidate();
			contentPane.repaint();
			return jp;
		});
	}

	static Component view() throws Exception {
		// Index 0 is the current view, since each swap removes everything before adding one panel.
		return onEdt(() -> ((JPanel) b.getFrame().getContentPane()).getComponent(0));
	}

	/**
	 * Depth-first, parent before children, and c itself is included when it matches.
	 */
	static <T> List<T> findAll(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c)) found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) found.addAll(findAll(child, type));
		return found;
	}

	static <T> T find(Component c, Class<T> type) {
		List<T> found = findAll(c, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Returns the first button in depth-first order whose text equals the given text, or null.
	 */
	static AbstractButton button(Component c, String text) {
		for (AbstractButton button : findAll(c, AbstractButton.class))
			if (text.equals(button.getText())) return button;
		return null;
	}

	static void click(Component c, String text) throws Exception {
		AbstractButton button = button(c, text);
		assertTrue("no button " + text, button != null);
		// invokeAndWait makes the handler finish before click returns; a handler that opens a
		// modal dialog would block here, which is what clickLater avoids.
		onEdt(() -> { button.doClick(); return null; });
	}

	/** Clicks a button whose handler opens a modal dialog, without waiting for it. */
	static void clickLater(Component c, String text) {
		AbstractButton button = button(c, text);
		assertTrue("no button " + text, button != null);
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Polls every 20 ms over all windows for a showing JDialog and returns null once the time is
	 * up.
	 */
	static JDialog dialog(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
			Thread.sleep(20);
		}
		return null;
	}

	/** Waits for a message dialog, closes it and gives its title and message. */
	static String dismissDialog() throws Exception {
		JDialog d = dialog(10000);
		assertTrue("no dialog shown", d != null);
		// Title and message are joined so tests can match the title with startsWith.
		JOptionPane pane = find(d, JOptionPane.class);
		String text = d.getTitle() + ": " + pane.getMessage();
		onEdt(() -> { d.dispose(); return null; });
		return text;
	}

	/** Picks the file in the file chooser the program has opened. */
	static void chooseFile(File f) throws Exception {
		JDialog d = dialog(10000);
		assertTrue("no file chooser shown", d != null);
		JFileChooser fc = find(d, JFileChooser.class);
		// approveSelection closes the chooser as if its approve button were pressed, releasing the
		// handler waiting on it.
		onEdt(() -> { fc.setSelectedFile(f); fc.approveSelection(); return null; });
	}

	/**
	 * The condition is checked on the event thread, so it may read Swing state; after 15 s fail
	 * throws an AssertionError naming what was awaited.
	 */
	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			AtomicReference<Boolean> ok = new AtomicReference<Boolean>();
			SwingUtilities.invokeAndWait(() -> ok.set(condition.getAsBoolean()));
			if (ok.get()) return;
			Thread.sleep(20);
		}
		fail("timed out waiting for " + what);
	}

	static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		// Exceptions are caught inside the task and rethrown on the calling thread; an Error such
		// as a failed assertion isn't caught here and comes back from invokeAndWait wrapped in
		// InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) throw error.get();
		return result.get();
	}
}
