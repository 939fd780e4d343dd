/*
 * Builds the streaming screen around a StreamPanel and drives it with a Swing timer, for either
 * live Bluetooth data or a file-backed model. The constructors only choose the data source and
 * hand off to finishLayout, which adds an optional navigation bar, the grid panel and controls
 * that depend on the source, then sets up the timer. While isRunning is true, each tick advances
 * the model's time, updates the clock label and repaints the panel. actionPerformed starts, pauses
 * or stops that timer, and it swaps the frame's content pane for other views after stopping the
 * timer.
 */
package com.evbezo.BAM;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class StreamView extends JPanel implements ActionListener {
	private static final long serialVersionUID = -3199233108469929836L;
	private BrainMain b;
	private JFrame frame;
	private DataBluetoothModel data;
	private JMenuBar mb;
	private JButton streamButton;
	private JButton markStimButton;
	private JButton startButton;
	private JButton pauseButton;
	private JButton continueButton;
	private StreamPanel ARpanel;
	private Timer myTimer;
	/**
	 * Gates the timer's work; the start, stop, pause and continue commands set it, apart from the
	 * StreamPanel's own running flag.
	 */
	private boolean isRunning;
	/**
	 * Null when the screen is built unregistered, since only the menu bar path creates it.
	 */
	private JLabel dtime;
	private static Logger theLogger = Logger.getLogger(StreamView.class.getName());

	/* Constructor with a given data source, e.g. data from file */
	public StreamView(BrainMain b, DataBluetoothModel data, boolean registered) {
		theLogger.setLevel(Level.ALL);
		this.b = b;
		frame = b.getFrame();
		this.data = data;
		finishLayout(registered);
	}
	
	/* Constructor for Bluetooth Data Stream */
	public StreamView(BrainMain b, boolean registered) {
		theLogger.setLevel(Level.ALL);
		this.b = b;
		frame = b.getFrame();
		data = b.getBTData();
		finishLayout(registered);
	}

	/* Layout components for all aspects of streaming */
	private void finishLayout(boolean registered) {
		setBackground(Color.black);
		// The menu bar, camera and capture controls exist only for registered users.
		if (registered) {
			// camera button
			BufferedImage cameraImage = null;
			try {
				URL cameraUrl = getClass().getClassLoader().getResource("camera.png");
				cameraImage = ImageIO.read(cameraUrl);
			} catch (Exception e) { System.out.println(e.toString()); }
			
			//  main menu
			mb = new JMenuBar();
			// Height is fixed at 60 pixels while the width is free to stretch.
			mb.setPreferredSize(new Dimension(640, 60));
			mb.setMinimumSize(new Dimension(640, 60));
			mb.setMaximumSize(new Dimension(Integer.MAX_VALUE, 60));

			JButton eegViewButton = new JButton("EEG View");
			eegViewButton.addActionListener(this);
			JButton brainAvatarButton = new JButton("BrainAvatar");
			brainAvatarButton.addActionListener(this);
			JButton fileManageButton = new JButton("File Management");
			fileManageButton.addActionListener(this);
			JButton cameraButton = new JButton("Camera");
			cameraButton.setIcon(new ImageIcon(cameraImage));
			cameraButton.addActionListener(this);
			
			dtime = new JLabel();
			dtime.setBorder(new EmptyBorder(0, 45, 0, 0) );
			
			mb.add(eegViewButton);
			mb.add(brainAvatarButton);
			mb.add(fileManageButton);
			mb.add(cameraButton);
			mb.add(dtime);
		}

		// ARpanel is the class for painting 8 levels with different color based on gamma values
		ARpanel = new StreamPanel(data);
		ARpanel.setPreferredSize( new Dimension( 640, 640 ) );
		ARpanel.setMinimumSize( new Dimension( 640, 640 ) );
		ARpanel.setMaximumSize( new Dimension( Integer.MAX_VALUE, 640 ) );

		// different type of buttons based on data source
		if (data instanceof DataFileModel) {
			startButton = new JButton("Start");
			pauseButton = new JButton("Pause");
			continueButton = new JButton("Continue");
			startButton.addActionListener(this);
			pauseButton.addActionListener(this);
			continueButton.addActionListener(this);
		} else {				// data source from bluetooth
			streamButton = new JButton("Start Stream"); 
			streamButton.addActionListener(this);
			if (data.getIsSavingData()) {
				markStimButton = new JButton("Mark Stimulus");
				markStimButton.addActionListener(this);
			}
		}

		setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor =  GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.BOTH;

		if (data instanceof DataFileModel) {
			c.weightx = 0.0;
			c.weighty = 0.0;
	        // gridwidth stays 3 for the panel row too, so the menu bar and the panel both span all
	        // three button columns; it is reset to 1 only for the button row.
	        c.gridwidth = 3;
	        c.gridx = 0;
	        c.gridy = 0;
	        if (registered)
	        	add(mb, c);
			
			// From here on a weight of 1 lets the panel and button rows take the extra space; the
			// menu bar row keeps 0.
			c.weightx = 1.0;
			c.weighty = 1.0;
			
	        c.gridx = 0;
	        c.gridy = 1;
			add(ARpanel, c);

	        c.gridx = 0;
	        c.gridy = 2;
	        c.gridwidth = 1;
			add(startButton, c);
	        c.gridx = 1;
	        c.gridy = 2;
			add(pauseButton, c);
	        c.gridx = 2;
	        c.gridy = 2;
			add(continueButton, c);
		} else {				// data source from bluetooth
			c.weightx = 0.0;				
			c.weighty = 0.0;				
	        c.gridwidth = 3;				
	        c.gridx = 0;
	        c.gridy = 0;
	        if (registered)
	        	add(mb, c);
	        
			c.weightx = 1.0;			
			c.weighty = 1.0;			
	        c.gridx = 0;
	        c.gridy = 1;
			add(ARpanel, c);

	        c.gridx = 0;
	        c.gridy = 2;
	        c.gridwidth = 1;
			add(streamButton, c);
	        c.gridx = 1;
	        c.gridy = 2;
	        // Mark Stimulus sits in column 1 only when it exists; otherwise that cell stays empty
	        // beside Capture Reaction.
	        if (data.getIsSavingData()) {
	        	add(markStimButton, c);
	        }
	        // only registered users may capture a reaction in ActivityRankView
	        if (registered) {
	        	JButton captureButton = new JButton("Capture Reaction");
	        	captureButton.addActionListener(this);
	        	c.gridx = 2;
	        	add(captureButton, c);
	        }
		}
		
		isRunning = false;

		// A Swing timer calls this on the event thread, so it can touch components directly.
		ActionListener updater = new ActionListener() {  
			public void actionPerformed(ActionEvent e) {
				if (isRunning) {
					if (data instanceof DataFileModel) {
						data.updateGammaSessionTime();	
						String currenttime = data.getTimeStamp("gammasession");
						String usermark = data.getTimeStamp("usermark");
						// the time label only exists when the menu bar is shown
						if (dtime != null)
							dtime.setText(currenttime);
						// The comparison is on strings, so the mark counts as reached once its
						// text sorts at or before the current time's text; the panel then gets the
						// magenta overlay for this tick, and otherwise the overlay is cleared.
						if(usermark.compareTo(currenttime) <= 0) {   // this means the user mark time point has been reached and further
							data.updateUserMarkSessionTime();          // drawings should be magenta
							ARpanel.setUserMark(true);
						} else {
							ARpanel.setUserMark(false);
						}
					} else {
						// Live data shows wall-clock time in the label, not a model timestamp.
						data.updateTime();
						DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
						Calendar cal = Calendar.getInstance();
						if (dtime != null)
							dtime.setText(dateFormat.format(cal.getTime()));
					}
					// The repaint triggers StreamPanel.paintComponent, which reads the model and
					// recolors the grid.
					ARpanel.repaint();
				}
			}  
		}; 
			
		// timer delay depends on the data source: file
		if (data instanceof DataFileModel) {
			// Swing timers coalesce ticks that arrive faster than the event thread handles them,
			// so the real rate may be slower than these delays.
			myTimer = new Timer(3, updater);   // The delay (in milliseconds). This is 3 milliseconds 
		} else {  // data source is Bluetooth
			myTimer = new Timer(1, updater);   // The delay (in milliseconds). This is 1 milliseconds 
		}	

		// start and continue the stream if already started, e.g., when come back from other UI
		if (data.runState()) {
        	// doClick runs actionPerformed at once, so a view rebuilt while the model still
        	// reports running resumes ticking; file data resumes through Continue, so playback
        	// time is not reset.
        	if (data instanceof DataFileModel)
        		continueButton.doClick();
        	else
        		streamButton.doClick();
        }
	}
	
	/**
	 * Dispatches on the button text. Each navigation branch stops the timer before swapping the
	 * content pane, so ticks stop repainting the discarded panel, but none of them calls
	 * stopDataFlow.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("BrainAvatar")) {
			myTimer.stop();
			JPanel jp = null;
			// A file model is passed on so the next view reads the same file; the one-argument
			// form is used for the live source.
			if (data instanceof DataFileModel)
				jp =  new BrainAvatarView(b, data);
			else 
				jp =  new BrainAvatarView(b);
			
			JPanel contentPane = (JPanel)frame.getContentPane();
			contentPane.removeAll();
			contentPane.add(jp, BorderLayout.CENTER);
			contentPane.revalidate();
			contentPane.repaint();	
		} else if (e.getActionCommand().equals("File Management")) {
			myTimer.stop();
			JPanel jp = null;
			if (data instanceof DataFileModel)
				jp =  new FileManageView(b, data);
			else
				jp =  new FileManageView(b);
			
			JPanel contentPane = (JPanel)frame.getContentPane();
			contentPane.removeAll();
			contentPane.add(jp, BorderLayout.CENTER);
			contentPane.revalidate();
			contentPane.repaint();			
		} else if (e.getActionCommand().equals("EEG View")) {
			myTimer.stop();
			JPanel jp = null;
			if (data instanceof DataFileModel)
				jp =  new EEGView(b, data);
			else 
				jp =  new EEGView(b);
			
			JPanel contentPane = (JPanel)frame.getContentPane();
			contentPane.removeAll();
			contentPane.add(jp, BorderLayout.CENTER);
			contentPane.revalidate();
			contentPane.repaint();			
		} else if (e.getActionCommand().equals("Start Stream")) {	// this is for Bluetooth stream
			// The model starts producing data before the timer starts polling it. The button text
			// changes to "Stop Stream", so the next click takes the branch below.
			data.startDataFlow();
			streamButton.setText("Stop Stream");
			isRunning = true;

			myTimer.start();
			ARpanel.start();
			validate();
			repaint();		
		} else if (e.getActionCommand().equals("Stop Stream")) {	// this is for Bluetooth stream
			streamButton.setText("Start Stream");
			isRunning = false;

			// Stops the ticks, then the model, then the panel's painting; the grid keeps its last
			// colors.
			myTimer.stop();
			data.stopDataFlow();
			ARpanel.stop();
			validate();
			repaint();		
		} else if (e.getActionCommand().equals("Camera")) {		
			// The image is sized to the frame, which includes its decorations, so any part the
			// content pane does not cover stays black.
			BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
			frame.getContentPane().paint(image.getGraphics());
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-d-HH.mm.ss.SSS");
			Calendar cal = Calendar.getInstance();
			String fileName = "screenshot-" + dateFormat.format(cal.getTime()) + ".png";
			try {
				// The path is relative, so the file goes to the process's working directory; a
				// failed write is reported in a dialog.
				ImageIO.write(image, "png", new File(fileName));
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, "The screenshot could not be saved.\n" + ex, "Screenshot Error", JOptionPane.ERROR_MESSAGE);
			}
		} else if (e.getActionCommand().equals("Capture Reaction")) {		
			// Opens ActivityRankView without passing this view's model, unlike the other
			// navigation branches.
			myTimer.stop();
			JPanel jp = new ActivityRankView(b, true);
			JPanel contentPane = (JPanel)frame.getContentPane();
			contentPane.removeAll();
			contentPane.add(jp, BorderLayout.CENTER);
			contentPane.revalidate();
			contentPane.repaint();
		} else if (e.getActionCommand().equals("Start")) {
			// Start resets playback to the beginning; Continue below resumes from where Pause left
			// off.
			data.restartTime();		// restart the file playback time from the beginning
			isRunning = true;

			myTimer.start();
			ARpanel.start();
			validate();
			repaint();	
		} else if (e.getActionCommand().equals("Pause")) {
			// Pause stops only the ticks; the panel stays started, so any other repaint still
			// recolors it from the model.
			isRunning = false;

			myTimer.stop();
		} else if (e.getActionCommand().equals("Continue")) {
			isRunning = true;

			myTimer.start();
		} else if (e.getActionCommand().equals("Mark Stimulus")) {
			// Reachable only for live data that is being saved, since the button exists only then.
			data.markStimulusInFile();
		}
	}
}
