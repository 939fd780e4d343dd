/*
 * Launches an external streaming process on macOS or Windows and reports, through a volatile flag,
 * when that process's output shows it has begun receiving. run starts the process with arguments
 * that send OSC over UDP to localhost ports 5000 and 5030, then hands its stdout and stderr to
 * reader threads made by inheritIO. Those threads set isRunning, which other threads poll through
 * getIsRunning.
 */
package com.evbezo.BAM;

import java.io.InputStream;
import java.io.PrintStream;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MuseThread implements Runnable {
    
	private static Logger theLogger = Logger.getLogger(MuseThread.class.getName());
    private volatile boolean isRunning;
        
    public void run() {
        // Reset on each run so a poller sees true only after this launch prints its ready line; on
        // other systems, or if starting fails, it stays false.
        isRunning = false;
    	theLogger.setLevel(Level.ALL);
        try {
            String OS = System.getProperty("os.name");
            if (OS.startsWith("Mac")) {
                ProcessBuilder pb = new ProcessBuilder( "/Applications/Muse/muse-io", "--preset",
                		"14", "--osc-timestamp", "--osc",
                		"osc.udp://localhost:5000,osc.udp://localhost:5030");
                // Lets the process's dynamic loader find libraries in its install folder.
                pb.environment().put("DYLD_LIBRARY_PATH","/Applications/Muse");
                Process p = pb.start();
                inheritIO(p.getInputStream(), System.out, this);
                inheritIO(p.getErrorStream(), System.err, this);
            } else if ( OS.startsWith("Windows") ) {
                ProcessBuilder pb = new ProcessBuilder("C:\\Program Files (x86)\\Muse\\muse-io",
                		"--preset", "14", "--osc-timestamp", "--osc",
                		"osc.udp://localhost:5000,osc.udp://localhost:5030");
                Process p = pb.start(); 
                inheritIO(p.getInputStream(), System.out, this);
                inheritIO(p.getErrorStream(), System.err, this);
            }
        } catch( Exception e ) {
           System.out.println(e.toString());
        }
    }
    
    public boolean getIsRunning() {
    	return isRunning;
    }
    
    /**
     * Each call starts one thread that reads the stream line by line until it ends, draining the
     * child's output. The first line containing "receiving at:" on either stream flips the flag,
     * and later lines are only consumed.
     */
    private static void inheritIO(final InputStream src,
    		final PrintStream dest, final MuseThread mt) {
        new Thread(new Runnable() {
        	public void run() {
        		Scanner sc = new Scanner(src);
    			while (sc.hasNextLine()) {
        			String line = sc.nextLine();
        			if (!mt.isRunning && line.contains("receiving at:")) 
        				mt.isRunning = true;
        		}
            }
        }).start();
    }
}
