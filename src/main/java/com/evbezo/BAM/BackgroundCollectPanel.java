/*
 * Draws a status view over a background picture. The picture is loaded from the classpath. Inside
 * a mask built at construction, it is tinted by a color field spread from four corner colors. Four
 * small squares show each channel's status. Each repaint calls getImage, which scales per-channel
 * values into 0–1 and maps them to colors with a sigmoid-weighted palette. It then blacks out
 * channels whose status is above 2, lets createColorMap spread the four colors over the picture,
 * and averages that field with the picture where the mask is set.
 */
package com.evbezo.BAM;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class BackgroundCollectPanel extends JPanel
{
	private static final long serialVersionUID = -7593348872167328838L;
	
	/**
	 * Source of channel status and the gamma range; it is read again on every paint.
	 */
	private DataBluetoothModel data;
	private BufferedImage img;
	private boolean[][] boolmap;
	/**
	 * Set on each getImage call to 1/(max gamma − min gamma); for example, a range of 0 to 10
	 * gives 0.1.
	 */
	private float gscalingfactor;
	    
	private static Logger theLogger = Logger.getLogger(BackgroundCollectPanel.class.getName());
	
	public BackgroundCollectPanel(DataBluetoothModel data)
	{
		//Initialize the logger
		theLogger.setLevel(Level.ALL);
		
		this.data = data;
		img = null;
		
		try {
            URL url = this.getClass().getClassLoader().getResource("ba_bw.png");
            img = ImageIO.read(url);           
        } catch (Exception e) {}
		
		// Must follow the picture load, because getBoolmap sizes its mask from img.
		boolmap = getBoolmap();
		
		setBackground(Color.black);
		setPreferredSize(new Dimension(500, 500));
	}
	
	/**
	 * Square colors are status 1 green, 2 yellow and above 2 red. Any other status leaves whatever
	 * color the graphics last had, so the square repeats the previous square's color.
	 */
	public void paintComponent (Graphics g)
	{	
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;
		
			// Rebuilds the tinted picture on every repaint, so each paint reflects the current
			// status and gamma range.
			g2.drawImage(getImage(),3,0,this);
			
			int stat = data.getStatusData(1);
	        if (stat == 1) {
	        	g2.setColor(Color.green);
	        } else if (stat == 2) {
	        	g2.setColor(Color.yellow);
	        } else if (stat > 2) {
	        	g2.setColor(Color.red);
	        }
	        // The channel 1 square sits on the right, matching its upper-right corner in the color
	        // map; channel 4 is on the left, and channels 2 and 3 sit along the bottom.
	        g2.fillRect(550,325,25,25);
	        
	        stat = data.getStatusData(4);
	        if (stat == 1) {
	        	g2.setColor(Color.green);
	        } else if (stat == 2) {
	        	g2.setColor(Color.yellow);
	        } else if (stat > 2) {
	        	g2.setColor(Color.red);
	        }
	        g2.fillRect(40,325,25,25);
	        
	        stat = data.getStatusData(2);
	        if (stat == 1) {
	        	g2.setColor(Color.green);
	        } else if (stat == 2) {
	        	g2.setColor(Color.yellow);
	        } else if (stat > 2) {
	        	g2.setColor(Color.red);
	        }
	        g2.fillRect(385,500,25,25);
	        
	        stat = data.getStatusData(3);
	        if (stat == 1) {
	        	g2.setColor(Color.green);
	        } else if (stat == 2) {
	        	g2.setColor(Color.yellow);
	        } else if (stat > 2) {
	        	g2.setColor(Color.red);
	        }
	        g2.fillRect(185,500,25,25);
	}
	
	public BufferedImage getImage()
	{		
		// Copies the picture pixel by pixel so the tint changes only the copy, and img stays the
		// untouched source for later paints.
		BufferedImage newimg = new BufferedImage(img.getWidth(),img.getHeight(),BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++)
		{
			for (int y = 0; y < img.getHeight(); y++)
			{
				newimg.setRGB(x,y,img.getRGB(x,y));
			}
		}

		float list[] = new float[4];
		
		list[0] = 0.0f;
		list[1] = 0.0f;		
		list[2] = 0.0f;
		list[3] = 0.0f;
		
		if (list.length == 4)
		{
			//NOW FIND THE COLOR MAP FOR EACH CORNER
			
			gscalingfactor = 1.0f/(data.getMaxGamma()-data.getMinGamma());
			
			//Scale the gamma values to 0-1
			list[0] = (list[0]-data.getMinGamma())*gscalingfactor;
			// Each value v becomes (v − min)·factor; for example, min 0, max 10 and v 5 give 0.5.
			list[1] = (list[1]-data.getMinGamma())*gscalingfactor;
			list[2] = (list[2]-data.getMinGamma())*gscalingfactor;
			list[3] = (list[3]-data.getMinGamma())*gscalingfactor;
			
			// Scaled values go through ColorMapLookup, and a channel with status above 2 is forced
			// to black so its corner shows dark.
			Color ch1Color = ColorMapLookup(list[0]);
			
			if (data.getStatusData(1) > 2)
			{
				ch1Color = Color.BLACK;
			}
			
			Color ch2Color = ColorMapLookup(list[1]);
			
			if (data.getStatusData(2) > 2)
			{
				ch2Color = Color.BLACK;
			}
			
			Color ch3Color = ColorMapLookup(list[2]);
			
			if (data.getStatusData(3) > 2)
			{
				ch3Color = Color.BLACK;
			}
			

			Color ch4Color = ColorMapLookup(list[3]);
			
			if (data.getStatusData(4) > 2)
			{				
				ch4Color = Color.BLACK;
			}
			
			// Order matters: createColorMap reads index 0 as upper right, 1 as lower right, 2 as
			// lower left and 3 as upper left.
			Color colorpoints[] = {ch1Color, ch2Color, ch3Color, ch4Color};
			Color c[][] = createColorMap(colorpoints);
						
			for (int x = 0; x < img.getWidth(); x++)
			{
				for (int y = 0; y < img.getHeight(); y++)
				{
					// Only masked pixels change; everywhere else the copy keeps the picture as is.
					if (boolmap[x][y])
					{
						int dstValue = img.getRGB(x,y);
						float dstR = ((dstValue&0xff0000)>>>16)/255f;
						float dstG = ((dstValue&0xff00)>>>8)/255f;
						float dstB = (dstValue&0xff)/255f;

						// The map color's alpha is ignored here and only its RGB bytes are
						// averaged, so a clear map cell pulls the pixel toward black.
						int srcValue = c[x][y].getRGB();
						float srcR = ((srcValue&0xff0000)>>>16)/255f;
						float srcG = ((srcValue&0xff00)>>>8)/255f;
						float srcB = (srcValue&0xff)/255f;
						
						// Equal-weight average: picture red 1.0 with map red 0.0 gives 0.5.
						float nR = (dstR+srcR)/2f;
						float nG = (dstG+srcG)/2f;
						float nB = (dstB+srcB)/2f;
						
						Color blended = new Color(nR,nG,nB);
						
						newimg.setRGB(x,y,blended.getRGB());
					}
				}
			}
		}
		
		return newimg;
	}
	
	/**
	 * Builds a field indexed [x][y] at the picture's size. The fixed coordinates below write up to
	 * x 549 and y 499, so the picture must be at least 550 by 500 pixels. Corner colors go on the
	 * edges of a trapezoid, and rows 335 to 435 are filled between those edges. The band above
	 * fades to black and the band below repeats the bottom row.
	 */
	public Color[][] createColorMap(Color colorpoints[])
	{
		Color c[][] = new Color[img.getWidth()][img.getHeight()];
		Color clear = new Color(0,0,0,0);
		
		//Linear Bound
		//Color points run clockwise starting from the upper right
		Color upperleft = colorpoints[3];
		Color upperright = colorpoints[0];
		Color lowerleft = colorpoints[2];
		Color lowerright = colorpoints[1];
		
		//first make the colormaps clear everywhere
		for (int x = 0; x < img.getWidth(); x++)
		{
			for (int y = 0; y < img.getHeight(); y++)
			{
				// Clear cells mark unset pixels; the row fill below finds the edges by comparing
				// against this exact color.
				c[x][y] = clear;
			}
		}
		
		//fill in the endpoints
		//top left/right
		int y = 335;
		for (int x = 100; x < 500; x++)
		{
			c[x][y] = interpolateColor(upperleft,upperright,x-0.25f);
		}
		
		//bottom left/right
		y = 435;
		for (int x = 200; x < 400; x++)
		{
			// The bottom edge is 200 wide, so x 300 gives fraction 0.5, halfway between lower left
			// and lower right.
			c[x][y] = interpolateColor(lowerleft,lowerright,(x-200)/200.0f);
		}
		
		//left/right
		float diagdist = 141.42f;
		float slope = 1.0f;
		
		//left
		y = 335;
		for (int x = 100; x <= 200; x++)
		{
			float xdf = (x-100)*(x-100);
			float ydf = (y-335)*(y-335);
			
			float localdist = (float) Math.sqrt(xdf + ydf);
			
			// The left side walks the line y = x + 235 from (100,335) toward (200,435), blending
			// upper left into lower left by distance along the side.
			c[x][y] = interpolateColor(upperleft,lowerleft,localdist/diagdist);
			y = Math.round(slope*x + 235);
		}
		
		//right
		y = 435;
		for (int x = 400; x <= 500; x++)
		{
			float xdf = (x-400)*(x-400);
			float ydf = (y-435)*(y-435);
			
			float localdist = (float) Math.sqrt(xdf + ydf);
			
			c[x][y] = interpolateColor(lowerright,upperright,localdist/diagdist);
			// The right side walks y = 835 − x from (400,435) up toward (500,335), blending lower
			// right into upper right.
			y = Math.round(-slope*x + 835);
		}
		
		
		//now fill in around the left and right sides
		//Linear in the x direction
		int leftx = 100;
		int rightx = 500;
		
		Color leftcolor = clear;
		Color rightcolor = clear;
		
		// For each row, the first non-clear cell from the left and from the right become the row's
		// ends. These ends and their colors live outside the loop, so a row with no marked cell
		// reuses the previous row's.
		for (int ly = 335; ly <= 435; ly++)
		{
			for (int x = 100; x <= 400; x++)
			{
				if (!c[x][ly].equals(clear))
				{
					leftx = x;
					leftcolor = c[x][ly];
					break;
				}
			}
			
			for (int x = 500; x >= 200; x--)
			{
				if (!c[x][ly].equals(clear))
				{
					rightx = x;
					rightcolor = c[x][ly];
					break;
				}
			}
			
			int ldist = rightx - leftx;
			
			for (int x = leftx; x <= rightx; x++)
			{
				// Linear across the row: ends at 150 and 450 put x 300 at fraction 0.5.
				c[x][ly] = interpolateColor(leftcolor,rightcolor,((float)x-leftx)/ldist);
			}
			
			// Beyond the ends, the edge colors are held flat out to x 0 and x 549.
			for (int x = leftx; x >= 0; x--)
			{
				c[x][ly] = leftcolor;
			}
			
			for (int x = rightx; x < 550; x++)
			{
				c[x][ly] = rightcolor;
			}
		}
		
		//now darken the upper half
		for (int ly = 335; ly >= 75; ly--)
		{
			// Row 335 keeps full brightness (1.0), row 205 gets 0.5 and row 75 goes black; the new
			// colors are opaque.
			float scaley = ((float) ly-75)/(335-75);
			
			for (int x = 0; x < 550; x++)
			{
				int tmp = c[x][335].getRGB();
				
				//Get the components
				float dstR = (scaley*((tmp&0xff0000)>>>16))/255f;
				float dstG = (scaley*((tmp&0xff00)>>>8))/255f;
				float dstB = (scaley*(tmp&0xff))/255f;
				
				c[x][ly] = new Color(dstR,dstG,dstB);
			}
		}
		
		//now copy the bottom row down through the lower half
		for (int ly = 435; ly < 500; ly++)
		{
			for (int x = 0; x < 550; x++)
			{
				// java.awt.Color instances are immutable, so these rows can share row 435's
				// objects.
				c[x][ly] = c[x][435];
			}
		}
		
		return c;
	}
	
	/**
	 * A pixel is set when any of its red, green or blue bytes in ba_mask.png is exactly 255. The
	 * mask is read at img's size, so it must be at least that large. On a failure the message is
	 * printed and the array is returned with the pixels read so far; the rest stay false.
	 */
	public boolean[][] getBoolmap()
	{
		int w = img.getWidth();
		int h = img.getHeight();
		
		boolean boolmap[][] = new boolean[w][h];
		
		try
		{
			URL url = this.getClass().getClassLoader().getResource("ba_mask.png");
            BufferedImage maskImage = ImageIO.read(url);
            
            float dstR, dstG, dstB;
     		
     		for (int i = 0; i < w;i++)
     		{
     			for (int j = 0; j < h; j++)
     			{
     				int dstValue = maskImage.getRGB(i,j);

     				dstR = ((dstValue&0xff0000)>>>16)/255f;
     				dstG = ((dstValue&0xff00)>>>8)/255f;
     				dstB = (dstValue&0xff)/255f;
     				
     				if ((dstR == 1) | (dstG == 1) | (dstB == 1))
     				{
     					boolmap[i][j] = true;
     				} else {
     					boolmap[i][j] = false;
     				}
     			}
     		}
     				
     		return boolmap;
		} 
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		
		return boolmap;
	}
	
	/**
	 * Squeezes val with a steep sigmoid centered at 0.5, then interpolates along blue, green,
	 * yellow, orange and red. For example, val 0.6 becomes about 0.88, and val 0.5 stays 0.5,
	 * giving pos 2, rem 0 and plain yellow. Returned colors carry alpha 75.
	 */
	private Color ColorMapLookup(float val)
	{
		Color[] colors = { Color.blue, Color.green, Color.yellow, Color.orange,Color.red};
		//sigmoid Squishing
		double sigmoid = 1/(1+ Math.exp(20*(-val+0.5)));
		val = (float) sigmoid;
		
		int length = colors.length - 1;
		
		// These guards keep pos + 1 inside the palette; a float result of exactly 1 would
		// otherwise index past red.
		if (val < 0)
			return colors[0];
		else if (val >= 1)
			return colors[length];
		else {
			int pos = (int)(val * length);
			
			
			Color startColor = colors[pos];
			Color endColor = colors[pos + 1];
			float rem = val * length - pos;
			return new Color (startColor.getRed() + 
				(int) (rem * (endColor.getRed() - startColor.getRed())),
				startColor.getGreen() + 
				(int) (rem * (endColor.getGreen() - 
				startColor.getGreen())),
				startColor.getBlue() + 
				(int) (rem * (endColor.getBlue() - startColor.getBlue())),
				75);
		}
	}
	
	/**
	 * Linear blend in 0–1 channel space, including alpha. The fraction is clamped first, so values
	 * past 1 give COLOR2; black to white at 0.25 gives a gray of about 64.
	 */
	private Color interpolateColor (Color COLOR1, Color COLOR2, float fraction) {

	    final float INT_TO_FLOAT_CONST = 1f/255f;
	    fraction = Math.min(fraction, 1f);
	    fraction = Math.max(fraction, 0f);

	    final float RED1 = COLOR1.getRed()*INT_TO_FLOAT_CONST;
	    final float GREEN1 = COLOR1.getGreen()*INT_TO_FLOAT_CONST;
	    final float BLUE1 = COLOR1.getBlue()*INT_TO_FLOAT_CONST;
	    final float ALPHA1 = COLOR1.getAlpha()*INT_TO_FLOAT_CONST;

	    final float RED2 = COLOR2.getRed()*INT_TO_FLOAT_CONST;
	    final float GREEN2 = COLOR2.getGreen()*INT_TO_FLOAT_CONST;
	    final float BLUE2 = COLOR2.getBlue()*INT_TO_FLOAT_CONST;
	    final float ALPHA2 = COLOR2.getAlpha()*INT_TO_FLOAT_CONST;

	    final float DELTA_RED = RED2 - RED1;
	    final float DELTA_GREEN = GREEN2 - GREEN1;
	    final float DELTA_BLUE = BLUE2 - BLUE1;
	    final float DELTA_ALPHA = ALPHA2 - ALPHA1;

	    float red = RED1 + ( DELTA_RED * fraction);
	    float green = GREEN1 + ( DELTA_GREEN * fraction);
	    float blue = BLUE1 + ( DELTA_BLUE * fraction);
	    float alpha = ALPHA1 + ( DELTA_ALPHA * fraction);

	    red = Math.min(red, 1f);
	    red = Math.max(red, 0f);
	    green = Math.min(green, 1f);
	    green = Math.max(green, 0f);
	    blue = Math.min(blue, 1f);
	    blue = Math.max(blue, 0f);
	    alpha = Math.min(alpha, 1f);
	    alpha = Math.max(alpha, 0f);

	    return new Color(red, green, blue, alpha);
	}
}
