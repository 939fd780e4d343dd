/*
 * Drives the main views on live OSC input. setUp makes sure the shared program exists and that EEG
 * under a good horseshoe has reached the display data; each test then puts a view in the frame,
 * clicks through it, sends messages and waits for the model and the Swing components to show them.
 * Menu navigation, EEG layout, status colours and clock, the avatar overlay, the activity grid
 * ranking, the camera's PNG output and the two battery warnings are checked in turn.
 */
package com.evbezo.BAM;

import static com.evbezo.BAM.Live.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

public class LiveViewsTest {

	@Before
	public void setUp() throws Exception {
		main();
		send("/muse/elements/horseshoe", 1f, 1f, 1f, 1f);
		for (int i = 0; i < 5; i++) eeg(800f, 810f, 820f, 830f);
		waitFor("EEG data", () -> { b.getBTData().updateTime(); return b.getBTData().getDisplayData(1).size() > 0; });
	}

	@Test
	public void menuButtonsOpenTheirViews() throws Exception {
		String[] buttons = {"EEG", "BrainAvatar", "ActivityRank", "File Management"};
		Class<?>[] views = {EEGView.class, BrainAvatarView.class, StreamView.class, FileManageView.class};
		// The menu is rebuilt each round because the click replaces it in the frame.
		for (int i = 0; i < 4; i++) {
			MenuView menu = show(() -> new MenuView(b));
			click(menu, buttons[i]);
			assertEquals(views[i], view().getClass());
			// Views opened from the menu carry a menu bar, unlike the unregistered stream view.
			assertTrue(find(view(), JMenuBar.class) != null);
		}
	}

	@Test
	public void eegViewShowsTracesStatusAndClock() throws Exception {
		EEGView v = show(() -> new EEGView(b));
		// the four channels stay in one column however wide the window is
		List<EEGPanel> traces = findAll(v, EEGPanel.class);
		// Widened to check the traces share one x position, then set back to 640 so later tests
		// see the usual size.
		onEdt(() -> { b.getFrame().setSize(1300, 960); b.getFrame().validate(); return null; });
		for (EEGPanel trace : traces) assertEquals(traces.get(0).getX(), trace.getX());
		onEdt(() -> { b.getFrame().setSize(640, 960); b.getFrame().validate(); return null; });
		click(v, "Receive Muse Data");
		assertTrue(button(v, "Stop Receiving Muse Data") != null);
		send("/muse/elements/gamma_absolute", 0.2f, 0.3f, 0.4f, 0.5f);
		// the status panels show channels 2, 3, 1, 4 (FP1, FP2, TP9, TP10)
		send("/muse/elements/horseshoe", 1f, 2f, 3f, 1f);
		for (int i = 0; i < 5; i++) eeg(700f, 812.5f, 900f, 650f);
		send("/muse/elements/gamma_absolute", 0.2f, 0.3f, 0.4f, 0.5f);
		eeg(700f, 812.5f, 900f, 650f);
		waitFor("the EEG values", () -> b.getBTData().getDisplayData(2).contains(812.5f)
				&& b.getBTData().getGammaDisplayData(4).contains(0.5f));
		List<EEGStatusPanel> stats = findAll(v, EEGStatusPanel.class);
		waitFor("status colours", () -> stats.get(0).getBackground().equals(Color.yellow)
				&& stats.get(1).getBackground().equals(Color.red) && stats.get(2).getBackground().equals(Color.green));
		// The clock reads as hours, minutes, seconds and milliseconds, for example 10:00:00:300.
		waitFor("the clock", () -> find(find(v, JMenuBar.class), JLabel.class).getText().matches("\\d\\d:\\d\\d:\\d\\d:\\d\\d\\d"));
		click(v, "Stop Receiving Muse Data");
		assertTrue(button(v, "Receive Muse Data") != null);
		assertTrue(!b.getBTData().runState());
	}

	@Test
	public void avatarOverlayBlacksOutBadChannel() throws Exception {
		BrainAvatarView v = show(() -> new BrainAvatarView(b));
		BrainAvatarPanel panel = find(v, BrainAvatarPanel.class);
		Callable<BufferedImage> painted = () -> {
			BufferedImage img = new BufferedImage(640, 640, BufferedImage.TYPE_INT_RGB);
			// Paints into an offscreen image on the event thread so pixels can be compared before
			// and after gamma data arrives.
			panel.paint(img.getGraphics());
			return img;
		};
		BufferedImage plain = onEdt(painted);
		click(v, "Receive Muse Data");
		for (int i = 0; i < 3; i++) {
			send("/muse/elements/gamma_absolute", 0.2f, 0.3f, 0.4f, 0.5f);
			eeg(800f, 810f, 820f, 830f);
		}
		waitFor("gamma data", () -> b.getBTData().get4ChanGammaData()[0] > 0f);
		BufferedImage overlay = onEdt(painted);
		assertNotEquals(plain.getRGB(300, 400), overlay.getRGB(300, 400));
		// channel 1 is the upper right corner of the overlay; above status 2 it is black
		assertNotEquals(0x404040, onEdt(panel::getImage).getRGB(545, 335) & 0xffffff);
		// A horseshoe of 3 on channel 1 is what blacks out its corner.
		send("/muse/elements/horseshoe", 3f, 1f, 1f, 1f);
		waitFor("channel 1 black", () -> (panel.getImage().getRGB(545, 335) & 0xffffff) == 0x404040);
		click(v, "Stop Receiving Muse Data");
	}

	@Test
	public void activityGridRanksSessionScores() throws Exception {
		StreamView v = show(() -> new StreamView(b, true));
		click(v, "Start Stream");
		assertTrue(button(v, "Stop Stream") != null);
		// As in the capture test, index 0 is the grid panel itself; cells 28 to 31 are the last
		// row of four.
		List<JPanel> cells = findAll(find(v, StreamPanel.class), JPanel.class).subList(1, 33);
		// columns show channels 4, 3, 2, 1
		for (int i = 0; i < 8; i++) send("/muse/elements/gamma_session_score", 0.1f, 0.2f, 0.3f, 0.4f);
		waitFor("ranked colours", () -> cells.get(28).getBackground().equals(Color.red) && cells.get(29).getBackground().equals(Color.yellow)
				&& cells.get(30).getBackground().equals(Color.green) && cells.get(31).getBackground().equals(Color.blue));
		// A horseshoe of 3 on channel 4 blacks out its column, and channel 3 with 0.3, now the
		// highest valid score, becomes red in cell 29.
		send("/muse/elements/horseshoe", 1f, 1f, 1f, 3f);
		for (int i = 0; i < 8; i++) send("/muse/elements/gamma_session_score", 0.1f, 0.2f, 0.3f, 0.4f);
		waitFor("invalid channel black", () -> cells.get(28).getBackground().equals(Color.black)
				&& cells.get(29).getBackground().equals(Color.red));
		click(v, "Stop Stream");
		assertTrue(button(v, "Start Stream") != null);
	}

	@Test
	public void cameraSavesWindowAsPng() throws Exception {
		List<Callable<JPanel>> views = List.of(() -> new EEGView(b), () -> new BrainAvatarView(b),
				() -> new StreamView(b, true), () -> new ActivityRankView(b, true),
				() -> new BackgroundCollectView(b, new JPanel()));
		for (Callable<JPanel> view : views) {
			// Earlier screenshots in the working directory are removed so exactly one new file can
			// be counted.
			for (File f : new File(".").listFiles((d, n) -> n.startsWith("screenshot-"))) f.delete();
			JPanel v = show(view);
			click(v, "Camera");
			File[] shots = new File(".").listFiles((d, n) -> n.startsWith("screenshot-") && n.endsWith(".png"));
			assertEquals(v.getClass().getSimpleName(), 1, shots.length);
			// The image's width matching the frame's shows the whole window was captured.
			assertEquals(b.getFrame().getWidth(), ImageIO.read(shots[0]).getWidth());
		}
		// Some views started the data flow; it is stopped so later tests begin without it.
		b.getBTData().stopDataFlow();
	}

	@Test
	public void lowBatteryWarnsOnce() throws Exception {
		// A first low reading warns; 1400 then brings no second dialog, while 400 brings the next
		// warning.
		send("/muse/batt", 1500);
		assertTrue(dismissDialog().contains("battery less than 20%"));
		send("/muse/batt", 1400);
		assertNull(dialog(1000));
		send("/muse/batt", 400);
		// Waits for the warning but leaves it open.
		dialog(10000);
		// data goes on arriving while the warning is up, and a lower level warns no more
		send("/muse/batt", 300);
		eeg(1234f, 0f, 0f, 0f);
		eeg(800f, 810f, 820f, 830f);
		waitFor("EEG during the warning", () -> { b.getBTData().updateTime(); return b.getBTData().getDisplayData(1).contains(1234f); });
		assertTrue(dismissDialog().contains("less than 5%"));
		// After the second warning, the lower reading of 300 shows no further dialog.
		assertNull(dialog(1000));
	}
}
