/*
 * Checks the licence screens. setUp removes the stored SWL key from the preferences node
 * RegistrationView writes to and sends a Muse config with a known serial, waiting until the model
 * holds it. Tests check which first screen RemindTask shows for three flag combinations, that
 * wrong and empty keys are refused with a License Error dialog and nothing stored, and that
 * continuing unregistered opens a stream view without a menu bar.
 */
package com.evbezo.BAM;

import static com.evbezo.BAM.Live.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.prefs.Preferences;

import javax.swing.JMenuBar;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Test;

public class RegistrationTest {
	private final Preferences prefs = Preferences.userNodeForPackage(BrainMain.class);

	@Before
	public void setUp() throws Exception {
		main();
		prefs.remove("SWL");
		send("/muse/config", "{\"mac_addr\":\"00-06-66\",\"serial_number\":\"1234-TEST-0001\",\"preset\":\"14\"}");
		waitFor("the Muse serial", () -> "1234-TEST-0001".equals(b.getBTData().getMuseSerial()));
	}

	@Test
	public void firstScreenFollowsRegistrationConnectionAndLicence() throws Exception {
		// A true first flag leads to the registration screen; with it false, the last flag chooses
		// the menu over the bare stream view.
		onEdt(() -> { new RemindTask(b, true, true, false).run(); return null; });
		assertTrue(view() instanceof RegistrationView);
		onEdt(() -> { new RemindTask(b, false, true, true).run(); return null; });
		assertTrue(view() instanceof MenuView);
		onEdt(() -> { new RemindTask(b, false, true, false).run(); return null; });
		assertTrue(view() instanceof StreamView);
		assertNull(find(view(), JMenuBar.class));
	}

	@Test
	public void wrongOrEmptyKeyIsRefused() throws Exception {
		RegistrationView rv = show(() -> new RegistrationView(b));
		assertTrue(button(rv, "Register") != null);
		// The empty key is refused too, since a hex digest is never empty.
		for (String key : new String[] {"not-a-key", ""}) {
			onEdt(() -> { find(rv, JTextField.class).setText(key); return null; });
			clickLater(rv, "Register");
			assertTrue(dismissDialog().startsWith("License Error"));
			// A refused key must leave nothing stored under SWL.
			assertNull(prefs.get("SWL", null));
			assertTrue(view() == rv);
		}
	}

	@Test
	public void continueUnregisteredOpensStreamViewWithoutMenuBar() throws Exception {
		RegistrationView rv = show(() -> new RegistrationView(b));
		click(rv, "Continue Unregistered");
		assertEquals(StreamView.class, view().getClass());
		assertNull(find(view(), JMenuBar.class));
		assertTrue(button(view(), "Start Stream") != null);
	}
}
