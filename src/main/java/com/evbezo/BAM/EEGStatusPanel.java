package com.evbezo.BAM;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * This is a panel used to display the channel status color: green, yellow, or red
 * It is driven by the model's status data
 */
public class EEGStatusPanel extends JPanel 
{
private static final long serialVersionUID = -533584725481733573L;
private DataBluetoothModel data;
private int channel;
private boolean isRunning;
private boolean usermark;
private static Logger theLogger = Logger.getLogger( EEGStatusPanel.class.getName());
  /**
   * Constructor
   */
  public EEGStatusPanel(DataBluetoothModel data,int channel, int xdim, int ydim) 
  {
    super();
    this.theLogger.setLevel(Level.ALL);
    this.data = data;
    this.channel = channel;
    this.isRunning=false;
    this.usermark = false;
    setBackground(Color.DARK_GRAY);
    setPreferredSize( new Dimension(xdim, ydim));

  }
  
  /**
   * Starts the green yellow red display
   */
  public void start()
  {
  this.isRunning=true;
  }
  /**
   * Stops the panel from changing
   */
  public void stop()
  {
  this.isRunning=false;
  }
  
  /**
   * Sets whether the panel turns magenta while stopped
   */
  public void setUserMark(boolean usermark)
  {
	  this.usermark = usermark;
  }
  

/**
 * This is what does the coloring based on the channel status
 */
  @Override
  public void paintComponent(Graphics g) 
  {
	  
	  super.paintComponent(g);

	  
	  
		if(isRunning )
		{
			// Status 1 is green, 2 is yellow and anything above 2 is red. Zero or a negative
			// status leaves the previous colour in place.
			int stat = data.getStatusData(channel);
			if(stat == 1)
			{
				// super.paintComponent has already filled the background, so this colour appears
				// on the following paint.
				setBackground(Color.green);
			}
			else if(stat == 2)
			{
				setBackground(Color.yellow);
			}
			else if(stat > 2)
			{
				setBackground(Color.red);
			}
			
		}
		else if(this.usermark)
		{
			setBackground(Color.MAGENTA);
		}
		else
		{
			setBackground(Color.DARK_GRAY);
		}

  }

}
