package com.evbezo.BAM;

import java.awt.BorderLayout;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Picks the first screen. Registration comes first, then the menu only when Muse is connected and
 * the license matches, otherwise the unregistered stream view.
 */
class RemindTask extends TimerTask {
	BrainMain b;
	JFrame frame;
	DataBluetoothModel data;
	boolean regis_needed, muse_connected, license_match;
	private static Logger theLogger = Logger.getLogger(RemindTask.class.getName());

	public RemindTask(BrainMain b, boolean regis_needed, boolean muse_connected,
			boolean license_match) {
		theLogger.setLevel(Level.ALL);
		this.b = b;
		// Frame and data are read once here, not when the task runs.
		frame = b.getFrame();
		data = b.getBTData();
		this.regis_needed = regis_needed;
		this.muse_connected = muse_connected;
		this.license_match = license_match;
	}
	
	public void run() {
		// The timer runs this task on its own thread; the screen is built on the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(this);
			return;
		}
		JPanel mv;

		if (regis_needed) {
			mv = new RegistrationView(b);
		} else {
			// do not allow entering main menu if no Muse streaming or no license matching
			if (muse_connected && license_match)
				mv = new MenuView(b);
			else
				mv = new StreamView(b, false);
		}
		
		JPanel contentPane = (JPanel) frame.getContentPane();
		contentPane.removeAll();
		contentPane.add(mv, BorderLayout.CENTER);
		contentPane.revalidate();
		contentPane.repaint();
	}
}
