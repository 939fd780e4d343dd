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

/*
 * EEGView formats the graphical EEG view. It formats the toolbar, the buttons, and the EEGPanels and EEGStatusPanels
 */
public class EEGView extends JPanel implements ActionListener{

	/**
	 * Fixed serialization ID for this Swing panel; change it only when the serialized form must
	 * stop matching.
	 */
	private static final long serialVersionUID = -5651785850475125661L;
	
	private BrainMain brainMain;
	private JFrame frame;
	private JMenuBar mb;
	private JButton goButton, markStimButton, startButton, pauseButton, continueButton;
	private EEGPanel eeg1, eeg2, eeg3, eeg4;
	private EEGStatusPanel stat1, stat2, stat3, stat4;
	private Timer myTimer;
	private boolean isRunning;
	private DataBluetoothModel data;
	private JLabel dtime;
	
	/**
	 * One logger shared by every EEGView, so the level set in either constructor applies to all of
	 * them.
	 */
	private static Logger theLogger = Logger.getLogger(EEGView.class.getName()); // logger to add logging features
	
	// data flow comes from the given data model (e.g. a text EEG data file)
	public EEGView(BrainMain brainMain, DataBluetoothModel data){
		// Sets the shared logger to record every level.
		theLogger.setLevel(Level.ALL);
		this.brainMain = brainMain;
		frame = brainMain.getFrame();
		this.data = data;
		finishLayout();
	}
	
	// data flow is from a live bluetooth signal
	public EEGView(BrainMain brainMain){
		theLogger.setLevel(Level.ALL);
		this.brainMain = brainMain;
		frame = brainMain.getFrame();
		data = brainMain.getBTData();
		finishLayout();
	}
	
	/**
	 * Order matters: graphLayout must create the EEG and status panels before the timer can
	 * repaint them. The timer and buttons must exist before the final doClick runs.
	 */
	private void finishLayout(){
		//main panel
		this.setBackground(Color.black);
		
		// set up camera button icon
		// Use the ClassLoader to get it.
		ClassLoader loader = this.getClass().getClassLoader();

		// Load data from file
		BufferedImage  cameraImage = null;
		// If camera.png cannot be loaded, the exception is printed and cameraImage stays null.
		try {
			URL cameraUrl = loader.getResource("camera.png");
			cameraImage = ImageIO.read(cameraUrl);
		} catch (Exception e2) {
			System.out.println(e2.toString());
		}
		
		// formats toolbar
		mb = new JMenuBar();
		// The menubar height stays at 60 while its width may stretch.
		mb.setPreferredSize(new Dimension(640,60));
		mb.setMinimumSize(new Dimension(640,60));
		mb.setMaximumSize(new Dimension(Integer.MAX_VALUE,60));
		JButton brainAvatarButton = new JButton("BrainAvatar");
		brainAvatarButton.addActionListener(this);
		JButton activityViewerButton = new JButton("Activity Viewer");
		activityViewerButton.addActionListener(this);
		JButton fileManageButton = new JButton("File Management");
		fileManageButton.addActionListener(this);
		JButton cameraButton = new JButton("Camera");
		cameraButton.setIcon( new ImageIcon(cameraImage));
		cameraButton.addActionListener(this);
		dtime = new JLabel();
		dtime.setBorder(new EmptyBorder(0,45,0,0));
		mb.add(brainAvatarButton);
		mb.add(activityViewerButton);
		mb.add(fileManageButton);
		mb.add(cameraButton);
		mb.add(dtime);
		
		// formats region with everything but the menubar
		JPanel eegpanel = graphLayout();
		// The graph region is held at 640 high and only stretches sideways.
		eegpanel.setPreferredSize(new Dimension(640,640));
		eegpanel.setMinimumSize(new Dimension(640,640));
		eegpanel.setMaximumSize(new Dimension(Integer.MAX_VALUE,640));
		
		// Only one button set is built per mode. In file mode goButton and markStimButton stay
		// null; in live mode start, pause and continue stay null.
		if (data instanceof DataFileModel) {
			startButton = new JButton("Start");
			pauseButton = new JButton("Pause");
			continueButton = new JButton("Continue");
			startButton.addActionListener(this);
			pauseButton.addActionListener(this);
			continueButton.addActionListener(this);
		}
		else{
			goButton = new JButton("Receive Muse Data");
			goButton.addActionListener(this);
		
			// add the mark stimulus button if we are writing the EEG data to a file
			if (data.getIsSavingData()){
				markStimButton = new JButton("Mark Stimulus");
				markStimButton.addActionListener(this);
			}
		}
		
		setLayout( new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		
		if (data instanceof DataFileModel)
		{		
			// add everything to the main panel
			c.weightx = 0.0;
			// Zero weights keep the menubar from taking spare space; the graph row below gets it
			// all.
			c.weighty = 0.0;
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			add(mb,c);
			
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridx = 0;
			c.gridy = 1;
			c.gridwidth = 3;
			add(eegpanel,c);
			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 1;
			add(startButton,c);
			c.gridx = 1;
			c.gridy = 2;
			c.gridwidth = 1;
			add(pauseButton,c);
			c.gridx = 2;
			c.gridy = 2;
			c.gridwidth = 1;
			add(continueButton,c);
		}
		else {
			// add everything to the main panel
			c.weightx = 0.0;
			c.weighty = 0.0;
			c.gridx = 0;
			c.gridy = 0;
			c.gridwidth = 3;
			add(mb,c);
			
			// gridwidth is still 3 from the menubar row, so the graph spans all three columns.
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridx = 0;
			c.gridy = 1;
			add(eegpanel,c);
			c.gridx = 0;
			c.gridy = 2;
			c.gridwidth = 1;
			add(goButton,c);		
			// gridwidth 1 carries over from the go button.
			c.gridx = 1;
			c.gridy = 2;
			if (data.getIsSavingData()){
				add(markStimButton,c);
			}
		}
				
		// Timer ticks do nothing until a start, continue or receive action sets this flag.
		isRunning = false;
		/* a timer to update the eeg graphics.
		   The first argument is the time between updates (in ms)
		   The second argument is an action listener for the timer */
		ActionListener updater = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// javax.swing.Timer fires on the event dispatch thread, so Swing components can be
				// updated directly here.
				if (isRunning){ // only if we are receiving data
					// update the time
					data.updateTime();
					if (data instanceof DataFileModel){
						String currenttime = data.getTimeStamp("eeg");
						String usermark = data.getTimeStamp("usermark");
						dtime.setText(currenttime);
						// String comparison is lexicographic, so it orders times correctly only
						// when both stamps use the same fixed-width format.
						if (usermark.compareTo(currenttime) <= 0)
						{
							data.updateUserMarkSessionTime();
							eeg1.setUserMark(true);
							eeg2.setUserMark(true);
							eeg3.setUserMark(true);
							eeg4.setUserMark(true);
							stat1.setUserMark(true);
							stat2.setUserMark(true);
							stat3.setUserMark(true);
							stat4.setUserMark(true);
						}else{
							eeg1.setUserMark(false);
							eeg2.setUserMark(false);
							eeg3.setUserMark(false);
							eeg4.setUserMark(false);
							stat1.setUserMark(false);
							stat2.setUserMark(false);
							stat3.setUserMark(false);
							stat4.setUserMark(false);
						}
					} else {
						// Example display: 14:03:07:045.
						DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
						Calendar cal = Calendar.getInstance();
						dtime.setText(dateFormat.format(cal.getTime()));
					}
					// update the EEG graphics
					eeg1.repaint();
					eeg2.repaint();
					eeg3.repaint();
					eeg4.repaint();
					// update the status panels
					stat1.repaint();
					stat2.repaint();
					stat3.repaint();
					stat4.repaint();
				}
			}
		};
		// timer to keep track of the real-time updates
		if (data instanceof DataFileModel) {
			// The delay is a lower bound; ticks cannot come faster than the repaint work in the
			// updater allows.
			myTimer = new Timer (3, updater); // 3 ms between updates in file mode
		} else {
			myTimer = new Timer (1, updater); // 1 ms between updates in live mode
		}
		// check if data is already in progress
		if (data.runState()){
			if (data instanceof DataFileModel) {
				continueButton.doClick();
			} else {
				goButton.doClick();
			}
		}
	}
	
	// graphLayout lays out the channel labels, EEG graphics and status panels of the four channels
	private JPanel graphLayout(){
		JPanel jp = new JPanel();
		jp.setBackground(Color.black);
		jp.setLayout( new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		
		// layout channel 2 (FP1) EEG graphics
		JPanel fp1LabelPanel = new JPanel();
		fp1LabelPanel.setBackground(Color.lightGray);
		fp1LabelPanel.setPreferredSize(new Dimension(50,160));
		JLabel fp1Label = new JLabel("FP1");
		fp1LabelPanel.add(fp1Label);
		c.gridx = 0;
		c.gridy = 0;
		jp.add(fp1LabelPanel, c);
		// The on-screen order is FP1, FP2, TP9, TP10, while the channel indices passed are 2, 3,
		// 1, 4.
		eeg1 = new EEGPanel(data, 2);
		c.gridx = 1;
		c.gridy = 0;
		jp.add(eeg1,c);
		stat1 = new EEGStatusPanel(data, 2, 50, 160);
		c.gridx = 2;
		c.gridy = 0;
		jp.add(stat1,c);
		
		// layout channel 3 (FP2) EEG graphics
		JPanel fp2LabelPanel = new JPanel();
		fp2LabelPanel.setBackground(Color.lightGray);
		fp2LabelPanel.setPreferredSize(new Dimension(50,160));
		JLabel fp2Label = new JLabel("FP2");
		fp2LabelPanel.add(fp2Label);
		c.gridx = 0;
		c.gridy = 1;
		jp.add(fp2LabelPanel,c);
		eeg2 = new EEGPanel(data,3);
		c.gridx = 1;
		c.gridy = 1;
		jp.add(eeg2,c);
		stat2 = new EEGStatusPanel(data, 3, 50, 160);
		c.gridx = 2;
		c.gridy = 1;
		jp.add(stat2,c);
		
		// layout channel 1 (TP9) EEG graphics
		JPanel tp9LabelPanel = new JPanel();
		tp9LabelPanel.setBackground(Color.lightGray);
		tp9LabelPanel.setPreferredSize(new Dimension(50,160));
		JLabel tp9Label = new JLabel("TP9");
		tp9LabelPanel.add(tp9Label);
		c.gridx = 0;
		c.gridy = 2;
		jp.add(tp9LabelPanel,c);
		eeg3 = new EEGPanel(data, 1);
		c.gridx = 1;
		c.gridy = 2;
		jp.add(eeg3,c);
		stat3 = new EEGStatusPanel(data, 1, 50, 160);
		c.gridx = 2;
		c.gridy = 2;
		jp.add(stat3,c);
		
		// layout channel 4 (TP10) EEG graphics
		JPanel tp10LabelPanel = new JPanel();
		tp10LabelPanel.setBackground(Color.lightGray);
		tp10LabelPanel.setPreferredSize(new Dimension(50,160));
		JLabel tp10Label = new JLabel("TP10");
		tp10LabelPanel.add(tp10Label);
		c.gridx = 0;
		c.gridy = 3;
		jp.add(tp10LabelPanel,c);
		eeg4 = new EEGPanel(data,4);
		c.gridx = 1;
		c.gridy = 3;
		jp.add(eeg4,c);
		stat4 = new EEGStatusPanel(data, 4, 50, 160);
		c.gridx = 2;
		c.gridy = 3;
		jp.add(stat4,c);
		
		return jp;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Action commands default to the button text, so renaming any button breaks this dispatch.
		// goButton switches handlers by changing its text.
		if (e.getActionCommand().equals("BrainAvatar")){
			// switch to BrainAvatar view
			myTimer.stop();
			
			// build BrainAvatar panel and add it to the main frame
			JPanel jp = null;
			// File mode hands the current model on. Live mode lets the next view fetch the
			// Bluetooth model from brainMain.
			if (data instanceof DataFileModel) {
				jp = new BrainAvatarView(brainMain,data);
			}else{
				jp = new BrainAvatarView(brainMain);
			}
			JPanel contentPane = (JPanel)frame.getContentPane(); // get the panel to be replaced
			contentPane.removeAll(); // remove the panel
			contentPane.add(jp, BorderLayout.CENTER); // replace the panel with the BrainAvatar view
			contentPane.revalidate(); // revalidate the panel
			contentPane.repaint(); // repaint the panel			
		} else if (e.getActionCommand().equals("Activity Viewer")){
			// switch to StreamView
			
			myTimer.stop(); // stop the timer
			
			// build StreamView panel and add it to the main frame
			JPanel jp = null;
			if (data instanceof DataFileModel){
				jp = new StreamView(brainMain, data, true);
			} else {
				jp = new StreamView(brainMain, true);
			}
			JPanel contentPane = (JPanel)frame.getContentPane(); // get the panel to be replaced
			contentPane.removeAll(); // remove the panel
			contentPane.add(jp, BorderLayout.CENTER); // replace the panel with the Stream view
			contentPane.revalidate(); // revalidate the panel
			contentPane.repaint(); // repaint the panel
		}else if (e.getActionCommand().equals("File Management")){
			// switch to FileManageView
			
			myTimer.stop(); // stop the timer
			
			// build FileManageView panel and add it to the main frame
			JPanel jp = null;
			if (data instanceof DataFileModel){
				jp = new FileManageView(brainMain, data);
			} else {
				jp = new FileManageView(brainMain);
			}
			JPanel contentPane = (JPanel)frame.getContentPane(); // get the panel to be replaced
			contentPane.removeAll(); // remove the panel
			contentPane.add(jp, BorderLayout.CENTER); // replace the panel with the FileManage view
			contentPane.revalidate(); // revalidate the panel
			contentPane.repaint(); // repaint the panel
		} else if (e.getActionCommand().equals("Receive Muse Data")){
			// start reading live data
			
			data.startDataFlow(); // start and run the data model
			// The UI switches to running only if startDataFlow actually left the model running.
			if (data.runState()) // check data state
			{
				// switch to stop receiving data mode
				goButton.setText("Stop Receiving Muse Data");
				// start updater timer and data flow
				myTimer.start();
				isRunning = true;
				// Live mode starts the status panels too; Start in file mode starts only the EEG
				// panels.
				eeg1.start();eeg2.start();eeg3.start();eeg4.start();
				stat1.start();stat2.start();stat3.start();stat4.start();
				        
				revalidate();
				repaint();
			}
		}else if (e.getActionCommand().equals("Camera")){
			// take a screenshot and save it to disk
			
			// take screenshot
			BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
			frame.getContentPane().paint(image.getGraphics());
			
			// create a filename based on system time
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-d-HH.mm.ss.SSS");
			Calendar cal = Calendar.getInstance();
			String fileName = "screenshot-" + dateFormat.format(cal.getTime()) + ".png";
			
			// save screenshot to disk
			try {
				ImageIO.write(image, "png", new File(fileName));
			} catch (Exception e2) {
				System.out.println(e2.toString());
				JOptionPane.showMessageDialog(null, "The screenshot could not be saved.\n" + e2, "Screenshot Error", JOptionPane.ERROR_MESSAGE);
			}
		}
		else if (e.getActionCommand().equals("Stop Receiving Muse Data")){
			// Stop reading live data
			
			data.stopDataFlow();
			
			// switch to start receiving data mode
			goButton.setText("Receive Muse Data");
			myTimer.stop(); // stop updating timer
			isRunning = false;
			revalidate();
			repaint();
		} else if (e.getActionCommand().equals("Start")){
			// Start rewinds the file time; Continue resumes without rewinding.
			data.restartTime();
			isRunning = true;
			myTimer.start();
			eeg1.start();eeg2.start();eeg3.start();eeg4.start();
			validate();
			repaint();
		}else if (e.getActionCommand().equals("Pause")){
			// Pause stops only the display updates and leaves the data model's state untouched.
			isRunning = false;
			myTimer.stop();
		}else if (e.getActionCommand().equals("Continue")){
			isRunning = true;
			myTimer.start();
		}else if (e.getActionCommand().equals("Mark Stimulus")){
			// Reachable only in live mode while saving, since that is the only case where this
			// button exists.
			data.markStimulusInFile();
		}
	}
}
