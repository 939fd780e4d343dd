/*
 * Drives the activity-rank screens on the shared live program from Live. setUp sends a Muse config
 * carrying a serial number, a horseshoe of all ones and five EEG samples, then waits until the
 * model has both display data and the serial, so every test starts with a known headband. The
 * tests then check that reaction capture is offered only on the registered stream view, that a
 * capture colours the rank grid and Clear greys it again, and that baseline collection counts down
 * from 300 and stops when Cancel returns to the rank view.
 */
package com.evbezo.BAM;

import static com.evbezo.BAM.Live.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

public class CaptureBaselineTest {

	@Before
	public void setUp() throws Exception {
		main();
		send("/muse/config", "{\"mac_addr\":\"00-06-66\",\"serial_number\":\"1234-TEST-0001\"}");
		send("/muse/elements/horseshoe", 1f, 1f, 1f, 1f);
		for (int i = 0; i < 5; i++) eeg(800f, 810f, 820f, 830f);
		// The condition runs on the event thread through waitFor and calls updateTime before
		// reading channel 1, so it must not be moved out of the lambda.
		waitFor("Muse data", () -> { b.getBTData().updateTime(); return b.getBTData().getDisplayData(1).size() > 0
				&& b.getBTData().getMuseSerial() != null; });
	}

	@Test
	public void onlyRegisteredStreamViewCapturesReaction() throws Exception {
		b.getBTData().stopDataFlow();
		// A stream view built with false is the unregistered one, and button returns null when no
		// button carries the text.
		assertNull(button(show(() -> new StreamView(b, false)), "Capture Reaction"));
		StreamView v = show(() -> new StreamView(b, true));
		click(v, "Start Stream");
		click(v, "Capture Reaction");
		// Capture Reaction on the stream view swaps the frame content for an ActivityRankView.
		assertEquals(ActivityRankView.class, view().getClass());
		// the stream view left behind no longer clocks the live data
		eeg(4321f, 0f, 0f, 0f);
		eeg(800f, 810f, 820f, 830f);
		// Gives the listener time to take both samples before the display data is read.
		Thread.sleep(300);
		assertFalse(b.getBTData().getDisplayData(1).contains(4321f));
		b.getBTData().stopDataFlow();
	}

	@Test
	public void captureRanksOneSecondThenClearGreys() throws Exception {
		ActivityRankView v = show(() -> new ActivityRankView(b, true));
		// findAll lists the panel itself first in depth-first order, so index 0 is skipped and the
		// next 32 are the grid cells, four to a row.
		List<JPanel> cells = findAll(find(v, ActivityRankPanel.class), JPanel.class).subList(1, 33);
		// clickLater returns at once, so scores can still be sent during the second the capture's
		// handler listens.
		clickLater(v, "Capture Reaction");
		// scores arrive during the second the capture listens
		for (int i = 0; i < 40; i++) {
			send("/muse/elements/gamma_session_score", 0.1f, 0.2f, 0.3f, 0.4f);
			Thread.sleep(30);
		}
		waitFor("Clear", () -> button(v, "Clear") != null);
		// columns show channels 4, 3, 2, 1
		assertEquals(Color.red, cells.get(0).getBackground());
		assertEquals(Color.yellow, cells.get(1).getBackground());
		assertEquals(Color.green, cells.get(2).getBackground());
		assertEquals(Color.blue, cells.get(3).getBackground());
		click(v, "Clear");
		for (JPanel cell : cells) assertEquals(Color.LIGHT_GRAY, cell.getBackground());
		assertTrue(button(v, "Capture Reaction") != null);
	}

	@Test
	public void baselineCountsDownAndCancelReturns() throws Exception {
		ActivityRankView v = show(() -> new ActivityRankView(b, true));
		click(v, "Collect Baseline");
		BackgroundCollectView bc = (BackgroundCollectView) view();
		// The remaining time is the second JLabel of the collect view in depth-first order.
		JLabel timeleft = findAll(bc, JLabel.class).get(1);
		assertEquals("300", timeleft.getText());
		waitFor("the countdown", () -> Integer.parseInt(timeleft.getText()) < 300);
		click(bc, "Cancel");
		assertTrue(view() == v);
		// the collection stops with the screen
		String left = onEdt(timeleft::getText);
		Thread.sleep(1500);
		assertEquals(left, onEdt(timeleft::getText));
	}
}
