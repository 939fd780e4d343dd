/*
 * Records live data through FileManageView into a chosen file and checks what was written: the
 * header, one EEG, one gamma and one session-score row, then a mark row stamped with the EEG row's
 * time, while EEG sent after stopping is left out. A second test picks a path inside a missing
 * folder and expects a File Error dialog with saving left off.
 */
package com.evbezo.BAM;

import static com.evbezo.BAM.Live.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class RecordTest {

	@Test
	public void recordingHoldsHeaderRowsAndMarks() throws Exception {
		main();
		File file = new File("recording.txt").getAbsoluteFile();
		// an older, longer recording in the chosen file is replaced
		Files.writeString(file.toPath(), "an older recording of other rows\n".repeat(20));
		FileManageView fm = show(() -> new FileManageView(b));
		clickLater(fm, "Begin Saving EEG Data");
		chooseFile(file);
		waitFor("saving", () -> button(fm, "Stop Saving EEG Data") != null);
		send("/muse/elements/horseshoe", 1f, 1f, 1f, 1f);
		eeg(801f, 802f, 803f, 804f);
		send("/muse/elements/gamma_absolute", 0.2f, 0.3f, 0.4f, 0.5f);
		send("/muse/elements/gamma_session_score", 0.1f, 0.2f, 0.3f, 0.4f);
		// The model's maximum gamma reaching 0.5 shows the sent rows have been taken.
		waitFor("rows", () -> b.getBTData().getMaxGamma() == 0.5f);
		Thread.sleep(200);
		click(fm, "EEG View");
		click(view(), "Mark Stimulus");
		click(view(), "File Management");
		click(view(), "Stop Saving EEG Data");
		// Sent after saving stopped; the count of five lines shows it was not written.
		eeg(900f, 900f, 900f, 900f);
		Thread.sleep(200);

		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals("TimeStamp, TP9, FP1, FP2, TP10", lines.get(0));
		assertEquals(5, lines.size());
		assertTrue(lines.get(1).endsWith(", 801.0, 802.0, 803.0, 804.0, EEG"));
		assertTrue(lines.get(2).endsWith(", 0.2, 0.3, 0.4, 0.5, Gamma"));
		assertTrue(lines.get(3).endsWith(", 0.1, 0.2, 0.3, 0.4, GammaSession"));
		assertTrue(lines.get(4).endsWith(", , , , , MARKED_BY_USER"));
		// The first comma-separated field is the timestamp, so the mark carries the EEG row's
		// time.
		assertTrue(lines.get(4).startsWith(lines.get(1).split(",")[0]));
	}

	@Test
	public void fileThatCannotBeCreatedIsNotSavedTo() throws Exception {
		main();
		FileManageView fm = show(() -> new FileManageView(b));
		clickLater(fm, "Begin Saving EEG Data");
		chooseFile(new File("no-such-folder/recording.txt").getAbsoluteFile());
		assertTrue(dismissDialog().startsWith("File Error"));
		waitFor("the click to finish", () -> true);
		assertTrue(button(fm, "Begin Saving EEG Data") != null);
		// The failed file must leave the model not saving.
		assertFalse(b.getBTData().getIsSavingData());
	}
}
