/*
 * Builds the activity-rank screen and routes its button presses. When registered is true, a menu
 * bar with navigation buttons, a camera button and a time label sits above the rank panel, and
 * three action buttons always sit below it. actionPerformed matches each event's action command
 * against button text. Navigation commands replace the frame's content pane with a new view built
 * from the same BrainMain, the camera command saves a screenshot, and the capture button toggles
 * between the rank panel's process and clear by changing its own text.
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
import javax.swing.border.EmptyBorder;

public class ActivityRankView extends JPanel implements ActionListener
{
	private static final long serialVersionUID = -3199233108469929836L;
	private BrainMain b;
    private JFrame frame;
    private DataBluetoothModel data;
    private JMenuBar mb;
    private JButton goButton;
    private JButton streamButton;
    /**
     * Built over the same data model this view holds, so its clears and reads act on that model's
     * gamma stream.
     */
    private ActivityRankPanel ARpanel;
    /**
     * Stays null when registered is false, which is why the capture branch checks it before use.
     */
    private JLabel dtime;
    private static Logger theLogger = Logger.getLogger(ActivityRankView.class.getName());

    public ActivityRankView(BrainMain b, boolean registered)
    {
        theLogger.setLevel(Level.ALL);
        this.b = b;
        frame = b.getFrame();
        
        this.data = b.getBTData();

        setBackground(Color.black);
        
        // mb and dtime are created only here; without registration neither exists and the menu-bar
        // row is left out of the layout.
        if (registered)
        {
            BufferedImage cameraImage = null;
        
            // read the icon for the camera button
            try
            {
            	URL cameraUrl = this.getClass().getClassLoader().getResource("camera.png");
            	// A missing or unreadable resource is swallowed by the empty catch, leaving
            	// cameraImage null.
            	cameraImage = ImageIO.read(cameraUrl);
            }
            catch (Exception e) {}

            mb = new JMenuBar();
            mb.setPreferredSize(new Dimension(640, 60));
            mb.setMinimumSize(new Dimension(640, 60));
            // The width may grow, but the preferred, minimum and maximum sizes pin the height to
            // 60.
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
            dtime.setBorder(new EmptyBorder(0, 45, 0, 0));
        
            mb.add(eegViewButton);
            mb.add(brainAvatarButton);
            mb.add(fileManageButton);
            mb.add(cameraButton);
            mb.add(dtime);
        }
    
        ARpanel = new ActivityRankPanel(data);
        ARpanel.setPreferredSize(new Dimension(640, 640));
        ARpanel.setMinimumSize(new Dimension(640, 640));
        ARpanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 640));
        
        goButton = new JButton("Capture Reaction");
        goButton.addActionListener(this);
        
        streamButton = new JButton("Stream Reactions");
        streamButton.addActionListener(this);

        JButton baselineButton = new JButton("Collect Baseline");
        baselineButton.addActionListener(this);

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0.0;
        c.weighty = 0.0;
        // The top two rows span all three columns so the bar and the rank panel sit above the
        // whole button row.
        c.gridwidth = 3;
        
        c.gridx = 0;
        c.gridy = 0;
   		if (registered) add(mb, c);

   		// c keeps these weights for every later add, so the button row also gets vertical weight
   		// and shares extra height with the rank panel.
   		c.weightx = 1.0;
   		c.weighty = 1.0;
        c.gridx = 0;
        c.gridy = 1;
        add(ARpanel, c);
        
        c.gridx = 0;
        c.gridy = 2;
        // Each button takes one column so the three divide the width.
        c.gridwidth = 1;
        add(goButton, c);
        
        c.gridx = 1;
        c.gridy = 2;
        add(streamButton, c);

        c.gridx = 2;
        c.gridy = 2;
        add(baselineButton, c);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Dispatch relies on a JButton's action command defaulting to its text, since none is set;
        // changing a button's label changes which branch its press reaches.
        if(e.getActionCommand().equals("BrainAvatar"))
    	{
            JPanel jp = new BrainAvatarView(b);
            // Each navigation branch removes everything from the content pane; revalidate then
            // repaint make the new view lay out and show.
            JPanel contentPane = (JPanel)frame.getContentPane();
            contentPane.removeAll();
            contentPane.add(jp, BorderLayout.CENTER);
            contentPane.revalidate();
            contentPane.repaint();
        }
    	else if(e.getActionCommand().equals("File Management"))
        {
            JPanel jp = new FileManageView(b);
            JPanel contentPane = (JPanel)frame.getContentPane();
            contentPane.removeAll();
            contentPane.add(jp, BorderLayout.CENTER);
            contentPane.revalidate();
            contentPane.repaint();
        }
    	else if(e.getActionCommand().equals("EEG View"))
        {
            JPanel jp = new EEGView(b);
            JPanel contentPane = (JPanel)frame.getContentPane();
            contentPane.removeAll();
            contentPane.add(jp, BorderLayout.CENTER);
            contentPane.revalidate();
            contentPane.repaint();
        }
    	else if(e.getActionCommand().equals("Stream Reactions"))
        {
            JPanel jp = new StreamView(b, true);
            JPanel contentPane = (JPanel)frame.getContentPane();
            contentPane.removeAll();
            contentPane.add(jp, BorderLayout.CENTER);
            contentPane.revalidate();
            contentPane.repaint();
        }
    	else if(e.getActionCommand().equals("Camera"))
        {
            // The image is sized to the frame, but only the content pane is painted into it. The
            // file goes to the working directory, and a write failure is reported.
            BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_INT_RGB);
            frame.getContentPane().paint(image.getGraphics());
        
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MMM-d-HH.mm.ss.SSS");
            Calendar cal = Calendar.getInstance();
            // Millisecond precision in the name keeps quick repeated presses from overwriting
            // earlier files.
            String fileName = "screenshot-" + dateFormat.format(cal.getTime()) + ".png";

            try
            {
                ImageIO.write(image, "png", new File(fileName));
            }
            catch (Exception ex) {
                JOptionPane.showMessageDialog(null, "The screenshot could not be saved.\n" + ex, "Screenshot Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    	else if(e.getActionCommand().equals("Capture Reaction"))
        {
    		// if muse is not connected send out error and return
    		if (data.getMuseSerial() == null)
    		{
    			String memsg = "The Muse must be connected to process your request.\n";
    			JOptionPane.showMessageDialog(null, memsg, "Muse Connection Error", JOptionPane.INFORMATION_MESSAGE);
    			return;
    		}
    		
    		// Renaming the button sends its next press to the Clear branch; when the Muse is
    		// missing, the return above leaves the label unchanged so the next press retries the
    		// capture.
    		goButton.setText("Clear");
    		
            DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
            Calendar cal = Calendar.getInstance();
            // dtime exists only in registered mode, and it records when this capture started.
            if (dtime != null) dtime.setText(dateFormat.format(cal.getTime()));
            
            // This runs on the Swing event thread and includes the panel's one-second pause, so
            // the window does not respond until it returns.
            ARpanel.process();
            
            // validate and repaint make the recoloured cells show.
            validate();
            repaint();
        }
        else if(e.getActionCommand().equals("Clear"))
        {
        	// Restoring the label makes the next press capture again.
        	goButton.setText("Capture Reaction");
            ARpanel.clear();
            validate();
            repaint();
        }
    	else if (e.getActionCommand().equals("Collect Baseline"))
		{
			// Passes this view as well as BrainMain to the baseline view.
			JPanel jp = new BackgroundCollectView(b, this);
			JPanel contentPane = (JPanel)frame.getContentPane();
			contentPane.removeAll();
			contentPane.add(jp, BorderLayout.CENTER);
			contentPane.revalidate();
			contentPane.repaint();	
		}
    }
}
