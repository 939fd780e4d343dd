package com.evbezo.BAM;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

/**
 * This is the panel that displays the EEG line stream and the gamma line
 *  This panel is driven by the data pointer internal to the model
 *
 */
public class EEGPanel extends JPanel 
{
private static final long serialVersionUID = -3342185746290989496L;
private DataBluetoothModel data;
private int channel;
private boolean isRunning;
private boolean usermark;
private static Logger theLogger = Logger.getLogger( EEGPanel.class.getName());
  /**
   * Constructor
   */
  public EEGPanel(DataBluetoothModel data,int channel) 
  {
    super();
    this.theLogger.setLevel(Level.ALL);
    this.data = data;
    this.channel = channel;
    this.isRunning=false;
    this.usermark = false;
    setBackground(Color.white);
    setPreferredSize( new Dimension(500, 160));

  }
  
  /**
   * Simply turns on the stream view
   */
  public void start()
  {
  this.isRunning=true;
  }
  /**
   * Simply turns off the stream display
   */
  public void stop()
  {
  this.isRunning=false;
  }
  
  
  /**
   * Sets whether the panel background is filled with magenta
   */
  public void setUserMark(boolean usermark)
  {
	  this.usermark = usermark;
  }
  

/**
 * Draws the EEG line stream in the upper half and the gamma line in the lower half
 * Gamma segments are skipped where both ends are near zero or the channel status is above 2
 */
  @Override
  public void paintComponent(Graphics g) 
  {
	  
	  super.paintComponent(g);

	  
	  
		if(isRunning )
		{
			if(this.usermark)
			{
				// super.paintComponent has already filled the background, so a colour change here
				// shows on the next paint.
				setBackground(Color.MAGENTA);
			}
			else
			{
				setBackground(Color.WHITE);
			}
			
			g.setColor(Color.BLACK);
			ArrayList<Float> list = data.getDisplayData(channel);
			if(list.size() > 1)
			{
				Iterator<Float> it = list.iterator();
				// The points are right-aligned so the newest is at x 499. A full 500-point list
				// starts at x 0.
				int x1 = 500-list.size();
				// y is 80 minus (raw/4.21 - 150), clipped to 0..80. Raw 631.5 gives y 80, and raw
				// 968.3 gives y 0.
				float tmp = ((it.next()/4.21F) -150F);
				
				int y1 =-(int)(tmp)+80;
				
				while(it.hasNext())
				{
					int x2=x1+1;
					tmp = ((it.next()/4.21F) -150F);
					int y2 = (int)tmp;
					y2=-y2;
					y2=y2+80;
					if(y1 < 0) y1=0;
					if(y2 < 0) y2=0;
					if(y1 > 80) y1=80;
					if(y2 > 80) y2=80;
					g.drawLine(x1, y1, x2, y2);
					x1=x2;
					y1=y2;
					
				}
			}
			
			// Draw the gamma line in the lower half of the panel
			g.setColor(Color.BLUE);
			ArrayList<Float> list2 = data.getGammaDisplayData(channel);
			// This maps the minimum gamma to y 160 and the maximum to y 80. With min 0 and max
			// 0.5, gscale is 160 and 0.25 lands at y 120.
			float gscale = 80F/(data.getMaxGamma() - data.getMinGamma());
			float glow = data.getMinGamma();
			float tmp;
			boolean t1 = true;
			boolean t2 = true;
			if(list2.size() > 1)
			{
				Iterator<Float> it = list2.iterator();
				// With 22 points the line starts at x 17 and ends at x 17+21*23 = 500.
				int x1 = (22-list2.size())*23 + 17;
				 tmp = it.next();
				// Only zero and the smallest subnormal floats fall below this. A segment is
				// dropped only when both of its ends are zero.
				if(Math.abs(tmp) < 3e-45F)
				{
					t1=false;
				}
				else
				{
					t1=true;
				}
				tmp = (tmp - glow) * gscale;
				int y1 =160-(int)tmp;
				while(it.hasNext())
				{
					int x2=x1+23;
					tmp = it.next();
					if(Math.abs(tmp) < 3e-45F)
					{
						t2=false;
					}
					else
					{
						t2=true;
					}
					tmp = (tmp - glow) * gscale;
					int y2 = (int)tmp;
					y2 = 160-y2;
					// Only the top is clipped, which keeps the gamma line out of the EEG half.
					if(y1 < 80) y1=80;
					if(y2 < 80) y2=80;
					// A status above 2 hides the whole gamma line.
					if((t1  || t2 ) && data.getStatusData(channel) <=2)
					{
					g.drawLine(x1, y1, x2, y2);
					}
					t1=t2;
					x1=x2;
					y1=y2;
					
				}
			}
		}

  }

}
