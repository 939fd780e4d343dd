/*
 * Plays recordings written in FileManageView's text format through the file-backed model.
 * recording writes such a file, backgrounds collects every background colour a panel takes on
 * through property-change events, and time reads the clock label in a view's menu bar. Tests load
 * a file through the chooser or build DataFileModel directly, start and pause playback, and check
 * that magenta appears only for marked rows, that playback runs past the mark and past the last
 * gamma row, and that avatar and activity views follow the playback point.
 */
package com.evbezo.BAM;

import static com.evbezo.BAM.Live.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

import org.junit.Before;
import org.junit.Test;

public class PlaybackTest {

	@Before
	public void setUp() throws Exception {
		main();
	}

	/**
	 * A recording as FileManageView saves it: 40 EEG rows 10 ms apart, gamma on every second row,
	 * 32 gamma session rows ranked one way and then the other, and marks at rows 20 to 24.
	 */
	private static File recording(String name, boolean marked) throws Exception {
		StringBuilder s = new StringBuilder("TimeStamp, TP9, FP1, FP2, TP10\n");
		for (int i = 0; i < 40; i++) {
			// Row i is stamped i * 10 ms, so row 30 reads 10:00:00:300 and the last, row 39, reads
			// 10:00:00:390.
			String t = String.format("2026 Dec 17 10:00:00:%03d.0", i * 10);
			s.append(t + ", " + (800 + i) + ".0, 810.0, 820.0, 830.0, EEG\n");
			if (i % 2 == 0) s.append(t + ", 0.2, 0.3, 0.4, 0.5, Gamma\n");
			// Rows 0 to 15 score channel 4 highest, rows 16 to 31 channel 1, and rows 32 to 39
			// have no session row.
			if (i < 16) s.append(t + ", 0.1, 0.2, 0.3, 0.4, GammaSession\n");
			else if (i < 32) s.append(t + ", 0.4, 0.3, 0.2, 0.1, GammaSession\n");
			// A mark row has empty values and only the MARKED_BY_USER tag.
			if (marked && i >= 20 && i < 25) s.append(t + ", , , , , MARKED_BY_USER\n");
		}
		File f = new File(name).getAbsoluteFile();
		Files.writeString(f.toPath(), s);
		return f;
	}

	private static Set<Color> backgrounds(List<? extends JComponent> panels) {
		// A concurrent set because listeners add on the event thread while the test thread reads.
		Set<Color> seen = ConcurrentHashMap.newKeySet();
		for (JComponent p : panels) p.addPropertyChangeListener("background", e -> seen.add((Color) e.getNewValue()));
		return seen;
	}

	private static JLabel time(Object view) {
		// The clock is the first JLabel inside the view's menu bar.
		return find(find((JComponent) view, JMenuBar.class), JLabel.class);
	}

	@Test
	public void loadedRecordingPlaysInEegView() throws Exception {
		File f = recording("plain.txt", false);
		FileManageView fm = show(() -> new FileManageView(b));
		clickLater(fm, "Load EEG File");
		chooseFile(f);
		// The Stream Live EEG Data button appearing shows the file model is in place.
		waitFor("the file model", () -> button(fm, "Stream Live EEG Data") != null);
		click(fm, "EEG View");
		EEGView v = (EEGView) view();
		Set<Color> seen = backgrounds(findAll(v, EEGPanel.class));
		seen.addAll(backgrounds(findAll(v, EEGStatusPanel.class)));
		click(v, "Start");
		waitFor("the end of the recording", () -> time(v).getText().compareTo("10:00:00:300") >= 0);
		// The recording has no marks, so no panel may have turned magenta.
		assertFalse(seen.contains(Color.magenta));
		click(v, "Pause");
		String paused = onEdt(() -> time(v).getText());
		// A paused clock must not move during the 100 ms.
		Thread.sleep(100);
		assertEquals(paused, onEdt(() -> time(v).getText()));
	}

	@Test
	public void markShowsMagentaAndPlaybackGoesOn() throws Exception {
		DataFileModel data = new DataFileModel(recording("marked.txt", true));
		data.run();
		EEGView v = show(() -> new EEGView(b, data));
		Set<Color> seen = backgrounds(findAll(v, EEGPanel.class));
		click(v, "Start");
		waitFor("the mark", () -> seen.contains(Color.magenta));
		// More than 30 display rows means playback went well past the marks at rows 20 to 24.
		waitFor("rows past the mark", () -> data.getDisplayData(1).size() > 30
				&& time(v).getText().compareTo("10:00:00:300") >= 0);
	}

	@Test
	public void eegPlaybackPastTheLastGammaRowKeepsGammaReadable() throws Exception {
		// The only gamma row is at time 000, followed by 40 EEG rows.
		StringBuilder s = new StringBuilder("TimeStamp, TP9, FP1, FP2, TP10\n2026 Dec 17 10:00:00:000.0, 0.2, 0.3, 0.4, 0.5, Gamma\n");
		for (int i = 0; i < 40; i++)
			s.append(String.format("2026 Dec 17 10:00:00:%03d.0, 800.0, 810.0, 820.0, 830.0, EEG\n", i * 10));
		File f = new File("one-gamma.txt").getAbsoluteFile();
		Files.writeString(f.toPath(), s);
		DataFileModel data = new DataFileModel(f);
		data.run();
		EEGView v = show(() -> new EEGView(b, data));
		click(v, "Start");
		waitFor("EEG rows past the gamma row", () -> time(v).getText().compareTo("10:00:00:100") >= 0);
		click(v, "Pause");
		// the avatar reads the gamma point and its time where EEG playback left them
		assertEquals(0f, data.get4ChanGammaData()[0], 0f);
		assertEquals("10:00:00:000", data.getTimeStamp("gamma"));
	}

	@Test
	public void avatarAndActivityFollowPlaybackPoint() throws Exception {
		DataFileModel data = new DataFileModel(recording("plain.txt", false));
		data.run();
		BrainAvatarView av = show(() -> new BrainAvatarView(b, data));
		Set<Color> seen = backgrounds(findAll(av, BrainAvatarPanel.class));
		click(av, "Start");
		waitFor("late gamma rows", () -> time(av).getText().compareTo("10:00:00:300") >= 0);
		click(av, "Pause");
		assertFalse(seen.contains(Color.magenta));

		StreamView sv = show(() -> new StreamView(b, data, true));
		List<JPanel> cells = findAll(find(sv, StreamPanel.class), JPanel.class).subList(1, 33);
		// Only the top-left cell, channel 4 in the oldest row, is watched: with 0.4 in rows 0 to
		// 15 it shows red, and with 0.1 from row 16 it shows blue.
		Set<Color> topLeft = backgrounds(cells.subList(0, 1));
		click(sv, "Start");
		// the oldest of the eight rows shown is ranked one way up to row 15 and the other way after
		waitFor("both rankings", () -> topLeft.contains(Color.red) && topLeft.contains(Color.blue));
		assertFalse(topLeft.contains(Color.magenta));
	}
}
