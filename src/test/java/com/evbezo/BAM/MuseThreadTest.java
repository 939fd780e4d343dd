/*
 * Checks that MuseThread reports running only after muse-io prints its receiving line. The private
 * static inheritIO is reached by reflection and fed canned text as if it were the child process's
 * output, so the flag can change only through that text. Output without the receiving line must
 * leave the flag false; output with it must set the flag within five seconds.
 */
package com.evbezo.BAM;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;

public class MuseThreadTest {

	private static void readOutput(MuseThread mt, String output) throws Exception {
		Method inheritIO = MuseThread.class.getDeclaredMethod("inheritIO", InputStream.class, PrintStream.class, MuseThread.class);
		inheritIO.setAccessible(true);
		// The null target is used because inheritIO is static.
		inheritIO.invoke(null, new ByteArrayInputStream(output.getBytes()), System.out, mt);
	}

	@Test
	public void runningOnlyOnceMuseIoIsReceiving() throws Exception {
		MuseThread mt = new MuseThread();
		mt.run();
		// on Linux nothing is launched
		assertFalse(mt.getIsRunning());
		readOutput(mt, "muse-io starting\nconnecting to Muse\n");
		// Gives an asynchronous reader time to act before the flag is checked again.
		Thread.sleep(300);
		assertFalse(mt.getIsRunning());
		readOutput(mt, "muse-io starting\nreceiving at: osc.udp://localhost:5030\n");
		// Polls because the flag may be set by another thread after inheritIO returns.
		long end = System.currentTimeMillis() + 5000;
		while (!mt.getIsRunning() && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue(mt.getIsRunning());
	}
}
