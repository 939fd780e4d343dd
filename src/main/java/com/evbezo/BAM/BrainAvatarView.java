/*
 * Builds the main brain-avatar screen: a menu bar of navigation buttons and a clock label, the
 * BrainAvatarPanel, and a row of controls that depends on the data model. A DataFileModel gets
 * Start, Pause and Continue for playback; a live model gets a receive toggle and, when saving, a
 * stimulus marker. Clicks reach actionPerformed, which starts or stops the shared Swing timer and
 * the panel. On each tick, while isRunning is set, the timer listener advances the model's time,
 * updates the clock label and repaints the panel. Navigation buttons stop the timer and replace
 * the frame's content pane with another view.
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

public class BrainAvatarView extends JPanel implements ActionListener {
	private static final long serialVersionUID = -5252235871983814351L;

	/**
	 * Supplies the frame whose content pane gets swapped and, in the one-argument constructor, the
	 * data model.
	 */
	private BrainMain main;
    private JFrame frame;

    private JMenuBar mb;
    /**
     * goButton and markStimButton are created only in live mode, and the Start, Pause and Continue
     * buttons only in file mode, so the other set stays null.
     */
    private JButton goButton;
    private JButton markStimButton;
  	private JButton startButton, pauseButton, continueButton;

  	/**
  	 * Fires every 1 ms on the event dispatch thread; its ticks do nothing unless isRunning is
  	 * true.
  	 */
  	private Timer myTimer;

  	/**
  	 * Gates the timer listener; Receive, Start and Continue set it, while Stop and Pause clear it.
  	 */
  	private boolean isRunning;
  	private DataBluetoothModel data;
	private BrainAvatarPanel BApanel;
	/**
	 * Shows the playback gamma timestamp in file mode and the wall-clock time in live mode.
	 */
	private JLabel dtime;
	private static Logger theLogger = Logger.getLogger(BrainAvatarView.class.getName());

    public BrainAvatarView(BrainMain main, DataBluetoothModel data) {
    	theLogger.setLevel(Level.ALL);
    	this.main = main;
    	frame = main.getFrame();
    	this.data = data;

    	finishLayout();
    }

    /**
     * Uses the model returned by main.getBTData() instead of one passed in.
     */
    public BrainAvatarView(BrainMain main) {
    	theLogger.setLevel(Level.ALL);
    	this.main = main;
    	frame = main.getFrame();
    	data = main.getBTData();

    	finishLayout();
    }

    private void finishLayout() {
    	setBackground(Color.black);

		BufferedImage cameraImage = null;
	    try {
	    	URL cameraUrl = getClass().getClassLoader().getResource("camera.png");
	    	cameraImage = ImageIO.read(cameraUrl);
	    } catch(Exception e) {
	    	System.out.println(e.toString());
	    }

    	mb = new JMenuBar();
    	mb.setPreferredSize(new Dimension(640, 60));
    	mb.setMinimumSize(new Dimension(640, 60));
    	// Equal minimum and preferred heights plus the same maximum height pin the bar to 60
    	// pixels while its width can still stretch.
    	mb.setMaximumSize(new Dimension(Integer.MAX_VALUE, 60));

    	JButton eegButton = new JButton("EEG View");
    	eegButton.addActionListener(this);

    	JButton activityButton = new JButton("Activity Viewer");
    	activityButton.addActionListener(this);

    	JButton fileButton = new JButton("File Management");
    	fileButton.addActionListener(this);

		JButton cameraButton = new JButton("Camera");
		cameraButton.setIcon(new ImageIcon(cameraImage));
		cameraButton.addActionListener(this);

    	dtime = new JLabel();
    	dtime.setBorder(new EmptyBorder(0, 45, 0, 0));

    	mb.add(eegButton);
    	mb.add(activityButton);
    	mb.add(fileButton);
    	mb.add(cameraButton);
    	mb.add(dtime);

    	// The panel reads the same data model this view drives, so time updates made on each tick
    	// show in its next paint.
    	BApanel = new BrainAvatarPanel(data);
    	BApanel.setPreferredSize(new Dimension(640, 640));
    	BApanel.setMinimumSize(new Dimension(640, 640));
    	BApanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 640));

    	// If running in File Mode
    	if (data instanceof DataFileModel) {
    		startButton = new JButton("Start");
	     	pauseButton = new JButton("Pause");
	     	continueButton = new JButton("Continue");
			startButton.addActionListener(this);
	     	pauseButton.addActionListener(this);
	     	continueButton.addActionListener(this);
    	} else {
    		goButton = new JButton("Receive Muse Data");
    		goButton.addActionListener(this);
    		// The button exists only while the model is saving data, so the layout code below adds
    		// it under the same check.
    		if (data.getIsSavingData()) {
    			markStimButton = new JButton("Mark Stimulus");
    			markStimButton.addActionListener(this);
    		}
    	}

    	// Layout code for all panels, made up of GridBagLayout's
    	setLayout(new GridBagLayout());
    	// One constraints object is reused for every add, so any field left unchanged carries
    	// over. In the live branch the panel keeps gridwidth 3 from the menu bar, and the buttons
    	// keep weights of 1.
    	GridBagConstraints constraints = new GridBagConstraints();
    	constraints.anchor = GridBagConstraints.FIRST_LINE_START;
    	constraints.fill = GridBagConstraints.BOTH;

     if (data instanceof DataFileModel) {
     	// Zero weight on the menu bar row sends all extra space to the panel row, which gets
     	// weights of 1.
     	constraints.weightx = 0;
     	constraints.weighty = 0;
     	constraints.gridx = 0;
     	constraints.gridy = 0;
    	constraints.gridwidth = 3;
     	add(mb, constraints);

     	constraints.weightx = 1;
     	constraints.weighty = 1;
     	constraints.gridx = 0;
     	constraints.gridy = 1;
    	constraints.gridwidth = 3;
     	add(BApanel, constraints);

     	constraints.gridx = 0;
     	constraints.gridy = 2;
    	constraints.gridwidth = 1;
     	add(startButton, constraints);

     	constraints.gridx = 1;
     	constraints.gridy = 2;
    	constraints.gridwidth = 1;
     	add(pauseButton, constraints);

     	constraints.gridx = 2;
     	constraints.gridy = 2;
    	constraints.gridwidth = 1;
     	add(continueButton, constraints);
  	} else {
    	constraints.weightx = 0;
     	constraints.weighty = 0;
     	constraints.gridx = 0;
     	constraints.gridy = 0;
    	constraints.gridwidth = 3;
    	add(mb, constraints);

     	constraints.weightx = 1;
     	constraints.weighty = 1;
     	constraints.gridx = 0;
     	constraints.gridy = 1;
    	add(BApanel, constraints);

     	constraints.gridx = 0;
     	constraints.gridy = 2;
    	constraints.gridwidth = 1;
    	add(goButton, constraints);

    	constraints.gridx = 1;
     	constraints.gridy = 2;
    	if (data.getIsSavingData()) {
    		add(markStimButton, constraints);
    	}
    }

    isRunning = false;

    ActionListener updater = new ActionListener() {      // Action listener that refreshes the view on each timer tick
			public void actionPerformed(ActionEvent e) {

				if (isRunning) {
					if (data instanceof DataFileModel) {
						// Playback time is advanced first, so the label and the mark test both
						// read the new position.
						data.updateGammaTime();
						String currenttime = data.getTimeStamp("gamma"); // timestamp of current avg gamma data
						String usermark = data.getTimeStamp("usermark"); // timestamp of last usermark
						dtime.setText(currenttime);
						// The timestamps are compared as strings, so the order is right only when
						// both share one fixed-width format. When playback reaches a mark,
						// the panel turns magenta.
						if (usermark.compareTo(currenttime) <= 0) {
							data.updateUserMarkSessionTime();
							BApanel.setUserMark(true);
						} else {
							BApanel.setUserMark(false);
						}

					} else {
						data.updateTime();
						DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
						Calendar cal = Calendar.getInstance();
						dtime.setText(dateFormat.format(cal.getTime())); // updates gui with current time
					}
					BApanel.repaint();
				}
			}
		};

    // The timer is created stopped; only the Receive, Start and Continue branches start it.
    myTimer = new Timer(1, updater); // set timer for screen updater
	if (data.runState()) { // if data is already running
		// doClick runs actionPerformed with the button's label, following the same path as a user
		// click. In file mode Continue starts the timer without calling restartTime, so playback
		// keeps its position.
		if (data instanceof DataFileModel) { continueButton.doClick(); }
		else { goButton.doClick(); }
	}
}

	/**
	 * No action command is set on the buttons, so each command is the button's label text.
	 * Renaming a label changes which branch runs, and goButton's changing text is what switches it
	 * between the receive and stop branches.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("EEG View")) {

	    	// Stopping the timer first means this view no longer advances the model time or
	    	// repaints once it is removed.
	    	myTimer.stop();
	    	JPanel jp = null;
	    	if (data instanceof DataFileModel) {
	        	// File mode passes its own model along so the next view keeps the playback; live
	        	// mode calls the constructor that omits the model.
	        	jp = new EEGView(main, data);
	        } else {
	        	jp = new EEGView(main);
	        }
	        JPanel contentPane = (JPanel)frame.getContentPane();
		    contentPane.removeAll();
		    contentPane.add(jp, BorderLayout.CENTER);
		    contentPane.revalidate();
		    contentPane.repaint();

		} else if(e.getActionCommand().equals("Activity Viewer")) {

			myTimer.stop();
	    	JPanel jp = null;
	    	if (data instanceof DataFileModel) {
	        	jp = new StreamView(main, data, true);
	        } else {
	        	jp = new StreamView(main, true);
	        }
	        JPanel contentPane = (JPanel)frame.getContentPane();
		    contentPane.removeAll();
		    contentPane.add(jp, BorderLayout.CENTER);
		    contentPane.revalidate();
		    contentPane.repaint();

		} else if(e.getActionCommand().equals("File Management")) {

			myTimer.stop();
	    	JPanel jp = null;
	    	if (data instanceof DataFileModel) {
	    		jp = new FileManageView(main, data);
	    	} else {
	    		jp = new FileManageView(main);
	    	}
	        JPanel contentPane = (JPanel)frame.getContentPane();
	        contentPane.removeAll();
	        contentPane.add(jp, BorderLayout.CENTER);
	        contentPane.revalidate();
	        contentPane.repaint();

		} else if(e.getActionCommand().equals("Camera")) {

			// The whole content pane is painted into an image the size of the frame. It is saved
			// as a PNG named with a millisecond timestamp in the working directory, and any write
			// failure is shown in a dialog.
			BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
		    frame.getContentPane().paint( image.getGraphics() );
		    DateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-d-HH.mm.ss.SSS");
		    Calendar cal = Calendar.getInstance();
		    String fileName = "screenshot-" + dateFormat.format(cal.getTime()) + ".png";
		    try{
		        ImageIO.write(image,"png",new File(fileName));
		    }catch(Exception e2){
		    	System.out.println(e2.toString());
		    	JOptionPane.showMessageDialog(null, "The screenshot could not be saved.\n" + e2, "Screenshot Error", JOptionPane.ERROR_MESSAGE);
		    }

		} else if(e.getActionCommand().equals("Receive Muse Data")) {
			// The view enters the running state and relabels the button only if runState reports
			// that data is flowing, so a failed start leaves the button unchanged.
			data.startDataFlow();
			if (data.runState()) {
				isRunning = true;
				goButton.setText("Stop Receiving Muse Data");
				BApanel.start();
				myTimer.start();
			}

		} else if(e.getActionCommand().equals("Stop Receiving Muse Data")) {
			data.stopDataFlow();
			isRunning = false;
			goButton.setText("Receive Muse Data");
			BApanel.stop();
			myTimer.stop();
			data.stopDataFlow();

		} else if (e.getActionCommand().equals("Start")) {
			// Start rewinds playback through restartTime and then runs, while Continue skips the
			// rewind. Pause only stops the timer, leaving the panel on its last painted frame.
			data.restartTime();
			isRunning = true;
			myTimer.start();
			BApanel.start();

		} else if (e.getActionCommand().equals("Pause")) {
			isRunning = false;
			myTimer.stop();

		} else if (e.getActionCommand().equals("Continue")) {
			isRunning = true;
			myTimer.start();

		} else if (e.getActionCommand().equals("Mark Stimulus")) {
			data.markStimulusInFile();
		}
	}

}
