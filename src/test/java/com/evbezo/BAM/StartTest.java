/*
 * Starts the program with its stored "SWL" preference removed, sends it a Muse config message over
 * OSC, waits for the registration view to show, and checks that no component was marked for
 * repaint off the Swing event thread meanwhile.
 */
package com.evbezo.BAM;

import static com.evbezo.BAM.Live.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartTest {

	private static Object firstScreen() throws Exception {
		// A one-element array lets the lambda hand its result back out.
		Object[] view = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			// Yields null while no JFrame is showing; if several are showing, the last one found
			// wins.
			for (Frame f : Frame.getFrames())
				if (f instanceof JFrame && f.isShowing())
					view[0] = ((JPanel) ((JFrame) f).getContentPane()).getComponent(0);
		});
		return view[0];
	}

	@Test(timeout = 60000)
	public void museWithoutStoredKeyLeadsToRegistration() throws Exception {
		Preferences.userNodeForPackage(BrainMain.class).remove("SWL");
		Thread program = new Thread(() -> BrainMain.main(new String[0]));
		program.start();
		// the Muse reports its serial while the licence check waits for it
		for (int i = 0; i < 30; i++) {
			send("/muse/config", "{\"mac_addr\":\"00-06-66\",\"serial_number\":\"1234-TEST-0001\"}");
			Thread.sleep(200);
		}
		// from here on the first screen is built, which must happen on the event thread
		List<String> offEdt = Collections.synchronizedList(new ArrayList<String>());
		// Installed only after the config messages, so repaints requested earlier are not
		// recorded.
		SwingUtilities.invokeAndWait(() -> RepaintManager.setCurrentManager(new RepaintManager() {
			@Override
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (!SwingUtilities.isEventDispatchThread()) offEdt.add(c.getClass().getName());
				super.addDirtyRegion(c, x, y, w, h);
			}
		}));
		// If registration never appears, the test's 60 s timeout ends it.
		while (!(firstScreen() instanceof RegistrationView)) {
			Thread.sleep(200);
		}
		assertTrue(firstScreen() instanceof RegistrationView);
		// Passes only when the recorded list is empty.
		assertEquals(List.of(), offEdt);
	}
}
