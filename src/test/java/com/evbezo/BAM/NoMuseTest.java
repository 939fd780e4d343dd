/*
 * Runs views with nothing sent to port 5030 and checks that the EEG view shows a connection
 * warning and that reaction capture refuses without a Muse serial, each leaving its start button
 * in place. Buttons are clicked with clickLater because each handler blocks on a modal message
 * dialog until dismissDialog closes it.
 */
package com.evbezo.BAM;

import static com.evbezo.BAM.Live.*;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Without a headband nothing arrives on port 5030. */
public class NoMuseTest {

	@Before
	public void setUp() throws Exception {
		main();
	}

	@Test
	public void eegViewWarnsWhenNoDataArrives() throws Exception {
		EEGView v = show(() -> new EEGView(b));
		clickLater(v, "Receive Muse Data");
		assertTrue(dismissDialog().startsWith("Connection warning"));
		// A condition of true just waits one event-thread round, so the handler released by
		// closing the dialog has finished before the button is checked.
		waitFor("the click to finish", () -> true);
		assertTrue(button(v, "Receive Muse Data") != null);
	}

	@Test
	public void captureReactionNeedsMuseSerial() throws Exception {
		ActivityRankView v = show(() -> new ActivityRankView(b, true));
		clickLater(v, "Capture Reaction");
		assertTrue(dismissDialog().startsWith("Muse Connection Error"));
		waitFor("the click to finish", () -> true);
		assertTrue(button(v, "Capture Reaction") != null);
	}
}
