/*
 * Shows a timed collection screen in three rows: a menu bar with a camera button and a
 * seconds-remaining label, the collection panel, and a Cancel button. The constructor starts the
 * data flow. When the model then reports it running, it also starts a Swing timer that updates the
 * model's time, repaints the panel and counts down from 300 seconds on each tick. At zero the
 * timer stops and Cancel is relabeled Return. Button clicks come back to actionPerformed, which
 * saves a screenshot or puts the caller's panel back in the frame.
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

public class BackgroundCollectView extends JPanel implements ActionListener
{
	private static final long serialVersionUID = -5252235871983814351L;

	private JFrame frame;
	private JPanel jp;
	private JMenuBar mb;
	private Timer myTimer;
	
	private DataBluetoothModel data;
	private BackgroundCollectPanel BApanel;
	private JButton cancelButton;
	private JLabel titlelabel;
	private JLabel timeleft;
	
	private static Logger theLogger = Logger.getLogger(BackgroundCollectView.class.getName());
	
	/**
	 * main supplies the frame and data model; jp is the panel restored when this screen is left.
	 */
	public BackgroundCollectView (BrainMain main, JPanel jp)
	{
		//Initialize logger
		theLogger.setLevel(Level.ALL);
		
		frame = main.getFrame();
		data = main.getBTData();
		this.jp = jp;

		setBackground(Color.black);
		
		BufferedImage cameraImage = null;
		
		try {
            URL url = this.getClass().getClassLoader().getResource("camera.png");
            cameraImage = ImageIO.read(url);           
        } catch (Exception e) {
        	// A failed icon load is printed and leaves cameraImage null.
        	System.out.println(e.toString());
        }
		
		//Create the top menu bar
		mb = new JMenuBar();
		mb.setPreferredSize(new Dimension(640,60));
		mb.setMinimumSize(new Dimension(640,60));
		mb.setMaximumSize(new Dimension(Integer.MAX_VALUE,60));
		
		JButton cameraButton = new JButton("Camera");
     	cameraButton.setIcon(new ImageIcon(cameraImage));
     	cameraButton.addActionListener(this);
     	
     	titlelabel = new JLabel();
     	titlelabel.setBorder(new EmptyBorder(0,45,0,0));
     	titlelabel.setText("Background Collection Time Remaining:");
     	timeleft = new JLabel();
     	timeleft.setBorder(new EmptyBorder(0,45,0,0));
     	// Starts at the same 300 seconds the timer counts down from.
     	timeleft.setText("300");
     	
     	
     	mb.add(cameraButton);
     	mb.add(titlelabel);
     	mb.add(timeleft);
     	
     	BApanel = new BackgroundCollectPanel(data);
     	BApanel.setPreferredSize(new Dimension(640,640));
     	BApanel.setMinimumSize(new Dimension(640,640));
     	BApanel.setMaximumSize(new Dimension(Integer.MAX_VALUE,640));
     	
     	cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
     	
		//Set up the layout for the Panel
		setLayout(new GridBagLayout());
		// One constraints object is reused, so the Cancel row keeps the weights of 1 set for the
		// panel row, while the menu bar row has weight 0 and keeps its height.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0;
	    c.weighty = 0;
	    c.gridx = 0;
	    c.gridy = 0;
	    add(mb,c);
	    
	    c.weighty = 1;
	    c.weightx = 1;
	    c.gridx = 0;
	    c.gridy = 1;
	    add(BApanel,c);
	    
	    c.gridx = 0;
	    c.gridy = 2;
	    c.gridwidth = 1;
	    add(cancelButton,c);
	    
	    // The collection runs 300 s from here
	    final long starttime = System.currentTimeMillis();
	    //Listener for the Timer
	  	ActionListener updater = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				data.updateTime();
				BApanel.repaint();
				// Counted from wall-clock time rather than ticks, with integer division: 1,500 ms
				// elapsed shows 299.
				long remaining = 300 - (System.currentTimeMillis() - starttime) / 1000;
				timeleft.setText(Long.toString(remaining));
				// when the time is up the collection stops and Cancel becomes Return
				if (remaining <= 0)
				{
					myTimer.stop();
					cancelButton.setText("Return");
				}
			}
		};
		// Fires every 1 ms on the Swing event thread, so the labels and panel can be touched
		// directly.
		myTimer = new Timer(1,updater);
		
		data.startDataFlow();
		
		// If the model is not running after startDataFlow, the timer never starts, leaving the
		// label at 300 and the button as Cancel.
		if (data.runState())
		{
			myTimer.start();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		// Without an explicit action command a JButton reports its text, so relabeling Cancel to
		// Return is what routes a later click to the Return branch.
		if (e.getActionCommand().equals("Camera"))
		{
			BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
			// Renders the content pane into an off-screen image the size of the frame.
			frame.getContentPane().paint(image.getGraphics());
			
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-d-HH.mm.ss.SSS");
		    Calendar cal = Calendar.getInstance();
		    
			String fileName = new StringBuilder("screenshot-").append(dateFormat.format(cal.getTime())).append(".png").toString();
			
			try {
				// Written to the working directory; the milliseconds in the name keep quick
				// repeated shots apart. A write error is reported.
				ImageIO.write(image, "png",new File(fileName));
			} catch (Exception e1) {
				JOptionPane.showMessageDialog(null, "The screenshot could not be saved.\n" + e1, "Screenshot Error", JOptionPane.ERROR_MESSAGE);
			}
		} else if (e.getActionCommand().equals("Cancel")) {
			// the collection stops when the screen is left
			myTimer.stop();
			JPanel contentPane = (JPanel) frame.getContentPane();
			
			//clear out the contents
			contentPane.removeAll();
			// removeAll and add replace this view with jp; revalidate lays out the new child and
			// repaint clears the old pixels.
			contentPane.add(jp, BorderLayout.CENTER);
			contentPane.revalidate();
			contentPane.repaint();
		} else if (e.getActionCommand().equals("Return")) {
			// No timer stop is needed here, because Return only appears after the updater has
			// stopped the timer.
			JPanel contentPane = (JPanel) frame.getContentPane();
			
			//clear out the contents
			contentPane.removeAll();
			contentPane.add(jp, BorderLayout.CENTER);
			contentPane.revalidate();
			contentPane.repaint();
		} 
	}
}
