/*
 * A logging handler that behaves exactly as java.util.logging.SocketHandler.
 */
package com.evbezo.BAM;

import java.io.IOException;
import java.util.logging.SocketHandler;

public class ErrorLogHandler extends SocketHandler {

	public ErrorLogHandler() throws IOException {
		// Host and port come from LogManager properties; failing to connect throws IOException.
		super();
	}

}
