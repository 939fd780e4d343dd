/*
 * Loads the project's logging.properties from the directory named by the basedir property, points
 * ErrorLogHandler's port at a loopback server on a free port, and reinstalls that configuration
 * through LogManager. A severe record on the BrainMain logger must then reach the server as an XML
 * record holding the message text. The finally block resets LogManager so the altered handler
 * doesn't stay installed for tests that run later in the same JVM.
 */
package com.evbezo.BAM;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.junit.Test;

public class ErrorLogHandlerTest {

	@Test
	public void shippedConfigurationSendsRecordsAsXml() throws Exception {
		Properties config = new Properties();
		try (InputStream in = new FileInputStream(new File(System.getProperty("basedir"), "logging.properties"))) {
			config.load(in);
		}
		// Port 0 lets the system pick a free port; a backlog of one is enough for the single
		// handler connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			config.setProperty("com.evbezo.BAM.ErrorLogHandler.port", Integer.toString(server.getLocalPort()));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Written back out as properties text because readConfiguration only takes an
			// InputStream.
			config.store(bytes, null);
			LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(bytes.toByteArray()));
			Logger.getLogger(BrainMain.class.getName()).severe("remote error log test");
			try (Socket client = server.accept()) {
				client.setSoTimeout(10000);
				StringBuilder received = new StringBuilder();
				byte[] buffer = new byte[4096];
				// Reads until the closing record tag arrives or the stream ends; the 10 s timeout
				// makes a silent handler fail the read instead of hanging the test.
				while (received.indexOf("</record>") < 0) {
					int n = client.getInputStream().read(buffer);
					if (n < 0) break;
					received.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
				}
				assertTrue(received.toString(), received.indexOf("<message>remote error log test</message>") > 0);
			}
		} finally {
			LogManager.getLogManager().reset();
		}
	}
}
