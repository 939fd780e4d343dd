/*
 * Stand-in for the Muse headband and its muse-io bridge, which cannot be had on every machine.
 * It takes the arguments MuseThread passes to muse-io and sends the OSC messages of a session
 * file to every --osc target, one every 1/220 s, starting over at the end until it is killed.
 *
 *   java -cp target/BAM-1.1.jar stubs/MuseIo.java [--preset N] [--osc-timestamp] --osc URL[,URL...] SESSIONFILE
 *
 * SESSIONFILE holds one message a line: the address, then its arguments separated by blanks; an
 * argument with a '.' is a float, a whole number is an int, anything else is a string. Blank
 * lines and lines starting with '#' are skipped. With --osc-timestamp each /muse/eeg message gets
 * two more ints, the seconds and the microseconds of the current time.
 */
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortOut;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class MuseIo {

	public static void main(String[] args) throws Exception {
		boolean timestamp = false;
		String session = null;
		List<OSCPortOut> targets = new ArrayList<OSCPortOut>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--preset")) {
				i++; // accepted and ignored
			} else if (args[i].equals("--osc-timestamp")) {
				timestamp = true;
			} else if (args[i].equals("--osc")) {
				for (String url : args[++i].split(",")) {
					// osc.udp://host:port
					String hostPort = url.substring(url.indexOf("://") + 3);
					int colon = hostPort.lastIndexOf(':');
					targets.add(new OSCPortOut(InetAddress.getByName(hostPort.substring(0, colon)),
							Integer.parseInt(hostPort.substring(colon + 1))));
				}
			} else {
				session = args[i];
			}
		}
		if (targets.isEmpty() || session == null) {
			System.err.println("usage: MuseIo [--preset N] [--osc-timestamp] --osc URL[,URL...] SESSIONFILE");
			System.exit(2);
		}

		List<String> addresses = new ArrayList<String>();
		List<List<Object>> arguments = new ArrayList<List<Object>>();
		for (String line : Files.readAllLines(Paths.get(session))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			String[] words = line.split("\\s+");
			List<Object> values = new ArrayList<Object>();
			for (int w = 1; w < words.length; w++) {
				if (words[w].contains(".")) values.add(Float.parseFloat(words[w]));
				else if (words[w].matches("-?\\d+")) values.add(Integer.parseInt(words[w]));
				else values.add(words[w]);
			}
			addresses.add(words[0]);
			arguments.add(values);
		}

		System.out.println("muse-io stand-in receiving at: " + session);
		long period = 1000000000L / 220;
		long next = System.nanoTime();
		while (true) {
			for (int m = 0; m < addresses.size(); m++) {
				OSCMessage message = new OSCMessage(addresses.get(m), new ArrayList<Object>(arguments.get(m)));
				if (timestamp && addresses.get(m).equals("/muse/eeg")) {
					Instant now = Instant.now();
					message.addArgument((int) now.getEpochSecond());
					message.addArgument(now.getNano() / 1000);
				}
				for (OSCPortOut target : targets) target.send(message);
				next += period;
				long wait = next - System.nanoTime();
				if (wait > 0) Thread.sleep(wait / 1000000, (int) (wait % 1000000));
			}
		}
	}
}
