/*
 * Starts the application: it shows a splash window, starts a MuseThread and the DataBluetoothModel
 * receiver, sets three license flags, then hands them to a RemindTask. main fixes the order of
 * these steps. The receiver must be running before checkLicense, which waits for it to report a
 * Muse serial. startup only runs after checkLicense has set regis_needed, muse_connected and
 * license_match. The frame field holds the splash window and, with getBTData, is exposed to any
 * code given this instance.
 */
package com.evbezo.BAM;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BrainMain {
	
	JFrame frame;
	DataBluetoothModel data;
	MuseThread mt;
	boolean license_match;
	boolean muse_connected;
	boolean regis_needed;
	boolean isDev ;
	private static Logger theLogger = Logger.getLogger(BrainMain.class.getName());

	public static void main(String[] args) 
	{
		theLogger.setLevel(Level.ALL); 
		
		BrainMain b = new BrainMain();
		// Setting isDev to true makes checkLicense skip every check and report a licensed,
		// connected device that needs no registration.
		b.isDev=false;
		b.createAndShowSplash();
		
		b.mt = new MuseThread();
		// run is called directly, so it executes on the main thread and finishes before the next
		// step starts.
		b.mt.run();
		
		b.data =  new DataBluetoothModel();
		b.data.run();
		
		b.checkLicense();
		
		b.startup(b);
	}
	
	public DataBluetoothModel getBTData()
	{
		return data;
	}
	
	public JFrame getFrame()
	{
		return frame;
	}
	/**
	 * Sets the flags from stored Preferences. An expired_time in the past ends the program, and a
	 * missing serial clears muse_connected. A stored SWL of "0" sets regis_needed. Otherwise SWL
	 * must equal RegistrationUtility.sha1, or failing that md5, of the serial plus "basic" for
	 * license_match to be set.
	 */
	private void checkLicense()
	{
		if (isDev) {
			regis_needed = false;
			license_match = true;
			muse_connected = true;
			return;
		}
		regis_needed = false;
		license_match = false;
		muse_connected = true;
		Preferences prefs = Preferences.userNodeForPackage(BrainMain.class);
		Long exptime = prefs.getLong("expired_time", 0);
	    Long now = new Timestamp(Calendar.getInstance().getTime().getTime()).getTime();
		// Zero is the default when no expiry is stored, so only a stored nonzero time, in epoch
		// milliseconds, that is earlier than now ends the program.
		if (exptime != 0 && exptime <now) {
		    String msg = "The license on this application has expired.\nPlease contact licensing.example to renew or upgrade";
			JOptionPane.showMessageDialog(null, msg, "License Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		// give the Muse time to report its serial number
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		 if (data.getMuseSerial() == null) {
			 muse_connected = false;
			 String memsg = "The Muse must be connected to verify the license.\n\nNot all functionality will be available at this time.\n";
				JOptionPane.showMessageDialog(null, memsg, "License Verification Error", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		 String software_lic0 = prefs.get("SWL", "0");
		 if (software_lic0.equals("0")) {
			 // no license stored yet, registration is required
			 regis_needed = true;
			 return;
		 }

		String muse_ser;
		try {
			// Any exception from the digests is swallowed and leaves license_match false, with no
			// message shown.
			muse_ser = RegistrationUtility.sha1(data.getMuseSerial() + "basic");
			 String software_lic = prefs.get("SWL", "0");
			 if (software_lic.equals(muse_ser)) {
				 license_match = true;
			}
			else {
				 muse_ser = RegistrationUtility.md5(data.getMuseSerial() + "basic");
			                if (software_lic.equals(muse_ser)) {
			                    license_match = true;
			                } else {
			                	String memsg = "The Muse serial number does not match your license.\n\nNot all functionality will be available at this time.\n";
			    				JOptionPane.showMessageDialog(null, memsg, "License Verification Error", JOptionPane.INFORMATION_MESSAGE);
			                }
			}

		} catch (Exception e) {
		}
	}
	private void startup(BrainMain b)
	{
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
		        Timer timer = new Timer();
		        // The flags are copied into RemindTask when this runs on the event thread, after
		        // checkLicense has finished; the task fires once, 3000 ms later.
		        timer.schedule(new RemindTask(b, regis_needed, muse_connected, license_match), 3000);
			}
		});
	}
	private void createAndShowSplash()
	{
        //Create and set up the window.
        frame = new JFrame("BrainAvatar Muse MOOD");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setBackground(Color.BLACK);
        frame.setSize(640, 960);
        
        JPanel basePanel = new JPanel();
        basePanel.setPreferredSize(new Dimension(640,960));
        basePanel.setSize(640,960);
        
		String imageResource = "launch-portrait-brainavatar-muse.png";
		// The image is loaded through the class loader, so it must sit at the classpath root.
		URL imageURL = getClass().getClassLoader().getResource(imageResource);
		BufferedImage img = null;
		try {
			img = ImageIO.read(imageURL);
		} catch (IOException e) {
			e.printStackTrace();
		}
	
    	JLabel picLabel = new JLabel(new ImageIcon(img), JLabel.CENTER);
    	basePanel.setBackground(Color.black);
    	basePanel.add(picLabel);
        frame.getContentPane().add(basePanel, BorderLayout.CENTER);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
	}

}
