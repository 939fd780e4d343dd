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

/**
 * Draws the avatar image with a colour overlay built from four channels of gamma data, plus one
 * status square per sensor in live mode. Until start() is called, only the plain image is drawn.
 */
public class BrainAvatarPanel extends JPanel {
	private static final long serialVersionUID = -7593348872167328838L;
	private DataBluetoothModel data;
	private boolean isRunning;
	private boolean usermark;
	private BufferedImage img;
	private boolean[][] boolmap;

	private static Logger theLogger = Logger.getLogger(BrainAvatarPanel.class.getName());

	public BrainAvatarPanel(DataBluetoothModel data) {
	   theLogger.setLevel(Level.ALL);
	   this.data = data;
		isRunning = false;
		usermark = false;
		img = null;
		try {
	    	// If the image fails to load, img stays null. getBoolmap reads img's size, so the
	    	// image has to be loaded before the mask is built.
	    	URL imageUrl = getClass().getClassLoader().getResource("ba_bw.png");
	    	img = ImageIO.read(imageUrl);
	    } catch(Exception e) {
	    	System.out.println(e.getMessage());
	    }

		boolmap = getBoolmap();
		setBackground(Color.black);
		setPreferredSize(new Dimension(500, 500));
	}

	public void start() {
		isRunning = true;
	}

	public void stop() {
		isRunning = false;
	}

	public void setUserMark(boolean usermark) { this.usermark = usermark; }

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D) g;

		if (isRunning) { // Don't draw any data if not active
			g2.drawImage(getImage(), 3, 0, this);

			if (data instanceof DataFileModel) {
				// A background set here shows on the next repaint, because super.paintComponent
				// has already filled this frame with the old one.
				if (usermark) { setBackground(Color.magenta); }
				else { setBackground(Color.black); }
		  	} else {
				int stat;
				// Status 1 is green, 2 yellow and anything above 2 red; other values leave
				// whatever colour g2 already holds. The squares at x 550 and y 500 lie outside the
				// 500x500 preferred size and depend on the 640x640 size the view sets.
				stat = data.getStatusData(1); // sets color of sensor 1 indicator dependant on sensor status
				if (stat == 1) { g2.setColor(Color.green); }
				else if (stat == 2) { g2.setColor(Color.yellow); }
				else if (stat > 2) { g2.setColor(Color.red); }
				g2.fillRect(550, 325, 25, 25);

				stat = data.getStatusData(4); // sets color of sensor 4 indicator dependant on sensor status
				if (stat == 1) { g2.setColor(Color.green); }
				else if (stat == 2) { g2.setColor(Color.yellow); }
				else if (stat > 2) { g2.setColor(Color.red); }
				g2.fillRect(40, 325, 25, 25);

				stat = data.getStatusData(2); // sets color of sensor 2 indicator dependant on sensor status
				if (stat == 1) { g2.setColor(Color.green); }
				else if (stat == 2) { g2.setColor(Color.yellow); }
				else if (stat > 2) { g2.setColor(Color.red); }
				g2.fillRect(385, 500, 25, 25);

				stat = data.getStatusData(3); // sets color of sensor 3 indicator dependant on sensor status
				if (stat == 1) { g2.setColor(Color.green); }
				else if (stat == 2) { g2.setColor(Color.yellow); }
				else if (stat > 2) { g2.setColor(Color.red); }
				g2.fillRect(185, 500, 25, 25);
			}
		} else {
			g2.drawImage(img, 3, 0, this);
		}
	}

	/**
	 * Returns a new RGB copy of img with the overlay blended in, so img itself is never changed
	 * and can be reused every frame. If the data does not hold exactly four channels, the copy
	 * comes back without an overlay.
	 */
	public BufferedImage getImage() {

		BufferedImage newimg = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);

		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				newimg.setRGB(x, y, img.getRGB(x, y));
			}
		}

		Float[] list = data.get4ChanGammaData();

		if(list.length == 4) {

			//gamma scaling

			float gscalingfactor = 1/(data.getMaxGamma() - data.getMinGamma()); // inverse of data range

			float scaled0 = ((list[0] - data.getMinGamma())*gscalingfactor); // scaled from 0 to 1
			float scaled1 = ((list[1] - data.getMinGamma())*gscalingfactor); // scaled from 0 to 1
			float scaled2 = ((list[2] - data.getMinGamma())*gscalingfactor); // scaled from 0 to 1
			float scaled3 = ((list[3] - data.getMinGamma())*gscalingfactor); // scaled from 0 to 1

			// A reading within 1e-14 of zero counts as no reading, the same as a status above 2.
			Color ch1Color = ColorMapLookup(scaled0);
			// if sensor has an error or data isn't valid, black out sensor
			if ((data.getStatusData(1) > 2) || (Math.abs(list[0]) < .00000000000001)) {ch1Color = Color.black;}

			Color ch2Color = ColorMapLookup(scaled1);
			if ((data.getStatusData(2) > 2) || (Math.abs(list[1]) < .00000000000001)) {ch2Color = Color.black;}

			Color ch3Color = ColorMapLookup(scaled2);
			if ((data.getStatusData(3) > 2) || (Math.abs(list[2]) < .00000000000001)) {ch3Color = Color.black;}

			Color ch4Color = ColorMapLookup(scaled3);
			if ((data.getStatusData(4) > 2) || (Math.abs(list[3]) < .00000000000001)) {ch4Color = Color.black;}

			Color[] colorpoints = {ch1Color, ch2Color, ch3Color, ch4Color}; // colors of sensors (starting top right going clockwise)

			Color[][] cm = createColorMap(colorpoints); // create colormap

			// Only pixels set in boolmap are tinted. Each becomes the plain average of the image
			// pixel and the colour map pixel, and the map's alpha is ignored: white (1,1,1) with
			// red (1,0,0) gives (1, 0.5, 0.5). Map cells left clear have RGB 0, so masked pixels
			// there come out at half brightness.
			for (int x = 0; x < img.getWidth(); x++) {
				for (int y = 0; y < img.getHeight(); y++) {
					if (boolmap[x][y] == true) {
						int dstValue = img.getRGB(x, y);
						float dstR = ((float)((dstValue & 0xff0000) >>> 16))/255;
						float dstG = ((float)((dstValue & 0x00ff00) >>> 8))/255;
						float dstB =  ((float)(dstValue & 0x0000ff))/255;

						int srcValue = cm[x][y].getRGB();
						float srcR = ((float)((srcValue & 0xff0000) >>> 16))/255;
						float srcG = ((float)((srcValue & 0x00ff00) >>> 8))/255;
						float srcB =  ((float)(srcValue & 0x0000ff))/255;

						float nR = (dstR + srcR)/2;
						float nG = (dstG + srcG)/2;
						float nB =  (dstB + srcB)/2;

						Color as = new Color(nR, nG, nB);

						newimg.setRGB(x, y, as.getRGB());
					}
				}
			}

			return newimg;
		} else {
			return newimg;
		}
	}

	/**
	 * Builds a per-pixel colour grid the size of img. Corner colours are interpolated along the
	 * edges of a shape spanning rows 335..435, then filled across each row and extended flat to
	 * the sides. The result is faded upward to row 75 and copied down to row 499. The fixed
	 * coordinates reach x 549 and y 499, so img must be at least 550x500. Rows above 75 and
	 * columns from 550 onward stay clear.
	 */
	public Color[][] createColorMap(Color[] colorpoints) {

		Color[][] map = new Color[img.getWidth()][img.getHeight()];
		Color clear = new Color(0, 0, 0, 0);

		// Corners follow the clockwise order of colorpoints starting top right: 0 upper right, 1
		// lower right, 2 lower left, 3 upper left.
		Color upperleft = colorpoints[3];
		Color upperright = colorpoints[0];
		Color lowerleft = colorpoints[2];
		Color lowerright = colorpoints[1];

		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
			 	// Every cell starts as fully transparent black. The row fill below treats any cell
			 	// not equal to this as an edge already drawn.
			 	map[x][y] = clear;
			}
		}
		//-----------------------------------------------------------------------------------------------------
		// Drawing Rectangle Edges -- set boundary colors
		int y = 335; // top edge relative y value
		for (int x = 100; x < 500; x++) {
			map[x][y] = interpolateColor(upperleft, upperright, ((float)x - 0.25f));
		}
		y = 435; // bottom edge relative y value
		for (int x = 200; x < 400; x++) {
			// The fraction runs from 0 to 0.995 across the 200 pixels; x = 300 gives 0.5.
			map[x][y] = interpolateColor(lowerleft, lowerright, (((float)x - 200)/200));
		}
		// Equal to 100 * sqrt(2), the length of a 100 by 100 diagonal, so the distance ratio
		// reaches about 1 at the far corner.
		float diagdist = 141.42f; // length of a diagonal edge
		//-----------------------------------------------------------------------------------------------------
    int m = 1; // slope of long diagonal side of rectangle, change this if rectangle is not square
		//Diagonal left edge that connects top left and bottom left corners
		y = 335;
		for (int x = 100; x <= 200; x++) {
			float xdf = (((float)x - 100)) * (((float)x - 100));
				float ydf = (((float)y - 335)) * (((float)y - 335));
			float localdist = (float)Math.sqrt(xdf + ydf);
			map[x][y] = interpolateColor(upperleft, lowerleft, (localdist/diagdist));
			// y is set after the write, so each pixel uses the y computed for the previous x: x =
			// 101 lands on row 335 and x = 200 on row 434.
			y = Math.round((m*x) + 235);
			}
		// Diagonal right edge that connects top right and bottom right corners
		y = 435;
		for (int x = 400; x <= 500; x++) {
				float xdf = (((float)x - 400)) * (((float)x - 400));
				float ydf = (((float)y - 435)) * (((float)y - 435));
				float localdist = (float)Math.sqrt(xdf + ydf);
				map[x][y] = interpolateColor(lowerright, upperright, (localdist/diagdist));
				// The same lag applies on this side: x = 401 lands on row 435 and x = 500 on row
				// 336.
				y = Math.round((-m*x) + 835);
		}
		//-----------------------------------------------------------------------------------------------------
		int leftx = 100, rightx = 500;
		Color leftcolor = clear, rightcolor = clear;
		// For each row, the first non-clear cell scanning from the left (columns 100..400) and
		// from the right (500..200) become the span ends. If a scan finds nothing, the end from
		// the previous row is kept. An opaque black edge still counts, because only black with
		// alpha 0 equals clear.
		for (int y_temp = 335; y_temp <= 435; y_temp++) {
			for (int i = 100; i <= 400; i++) {
				if (map[i][y_temp].equals(clear) != true) {
					leftx = i;
					leftcolor = map[i][y_temp];
					break;
				}
			}
			for (int j = 500; j >= 200; j--) {
				if (map[j][y_temp].equals(clear) != true) {
					rightx = j;
					rightcolor = map[j][y_temp];
					break;
				}
			}
			int ldist = rightx - leftx;
			for (int x = leftx; x <= rightx; x++) {
				map[x][y_temp] = interpolateColor(leftcolor, rightcolor, (((float)x - leftx))/ldist);
			}
			// Now fill in to the left and to the right
			//uniform color
			for (int x = leftx; x >= 0; x--) { map[x][y_temp] = leftcolor; }
			for (int x = rightx; x < 550; x++) { map[x][y_temp] = rightcolor; }
		}
		// fill in above, fading out toward the top
		for (int y_temp = 335; y_temp >= 75; y_temp--) {
			// Fades the colour of row 335 linearly toward black: the factor is 1 at row 335, 0.5
			// at row 205 and 0 at row 75. The results are opaque, because the float Color
			// constructor sets alpha to 1.
			float scaley = ((float)y_temp - 75)/(335-75); // range of 0-1, scaled y val given upper bound
			for (int x = 0; x < 550; x++) {
				// Row 335 is rewritten first with factor 1, which keeps its RGB, so later rows
				// still read the edge colours.
				int tmp = map[x][335].getRGB();
				float dstR = scaley*(((float)((tmp & 0xff0000) >>> 16))/255);
				float dstG = scaley*(((float)((tmp & 0x00ff00) >>> 8))/255);
				float dstB = scaley*(((float)((tmp & 0x0000ff)))/255);
				map[x][y_temp] = new Color(dstR, dstG, dstB);
			}
		}
		// fill in below
		for (int y_temp = 435; y_temp < 500; y_temp++) {
			for (int x = 0; x < 550; x++) {
				// Rows 436..499 reuse the Color objects of row 435.
				map[x][y_temp] = map[x][435];
			}
		}
		return map;
	}

	/**
	 * Marks the pixels of ba_mask.png where any channel is exactly 255; only those pixels get the
	 * overlay. The mask is read at img's size, so it must be at least as large. If reading fails,
	 * any pixel not yet set stays false and is not tinted.
	 */
	public boolean[][] getBoolmap() {
		int w = img.getWidth();
		int h = img.getHeight();
		boolean[][] boolmap = new boolean[w][h];

		try {
		  URL maskUrl = getClass().getClassLoader().getResource("ba_mask.png");
	    BufferedImage tmp = ImageIO.read(maskUrl);

			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					int dstValue = tmp.getRGB(i, j);
					float dstR = ((float)((dstValue & 0xff0000) >>> 16))/255;
					float dstG = ((float)((dstValue & 0x00ff00) >>> 8))/255;
					float dstB =  ((float)(dstValue & 0x0000ff))/255;

					if ((dstR == 1) || (dstG == 1) || (dstB == 1)) {
						boolmap[i][j] = true;
					} else {
						boolmap[i][j] = false;
					}
				}
			}
			return boolmap;
		} catch(Exception e) {
			System.out.println(e.getMessage());
		}
		return boolmap;
	}

	private Color ColorMapLookup(float val) {
		if (Float.isNaN(val)) {return Color.black;}

		Color[] colors = {Color.blue, Color.green, Color.yellow, Color.orange, Color.red};

		// Apply a sigmoid to the value so that the most changes can be reflected throughout the higher ranges
		// k controls how smooth the sigmoid curve is
		double k = 20.0f;
		// A steep logistic curve centred at 0.5: an input of 0.4 gives about 0.12, 0.5 gives 0.5
		// and 0.6 gives about 0.88. Inputs outside 0..1 are squeezed toward 0 or 1 rather than
		// rejected.
		double sigmoid = 1/(1 + Math.exp(k*(-val+0.5)));
		//Assume we are using a sigmoidal function to get a value between 0 and 1 to represent
		//a color value in a range of colors.
		val = (float)sigmoid;

		float pos;                  //position along the range of colors to interpolate
		Color s, e;                 //colors for the start and end of the color pair this color resides in
		float rem;                  //remainder between the colors.
		int redVal, blueVal, greenVal;

		int length = colors.length-1;


		// The sigmoid output is never below 0, but in float it can round to exactly 1. The second
		// check catches that before colors[pos + 1] would run past the end.
		if (val < 0.0f) { return colors[0]; } //Values lower than 0 are clamped to the first color
		if (val >= 1.0f) { return colors[length]; }  //Values greater than 1 are clamped to the last color

		// Four segments lie between five colours: 0.88 gives pos 3.52, so the result falls between
		// orange and red with rem 0.52.
		pos = val * length;         //Scale the value to an appropriate range, based on how many color pairs exist

		s = colors[(int)pos];       //Getting the color pair
		e = colors[(int)pos + 1];

		rem = (float)(val * length - (int)pos); //Getting how much the value resides between the two colors

		//Linear interpolation of color channels
		redVal = (s.getRed() + (int)(rem * (e.getRed() - s.getRed())));
		greenVal = (s.getGreen() + (int)(rem * (e.getGreen() - s.getGreen())));
		blueVal = (s.getBlue()+ (int)(rem * (e.getBlue() - s.getBlue())));
		// A non-zero alpha also keeps these colours distinct from clear in createColorMap.
		return new Color(redVal, greenVal, blueVal, 75); // set alpha value to control how translucent color is
	}

   // Linear interpolation between two colors, fraction clamped to 0-1
   private Color interpolateColor(Color COLOR1, Color COLOR2, float fraction) {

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
        float green = GREEN1 + ( DELTA_GREEN * fraction );
        float blue = BLUE1 + ( DELTA_BLUE * fraction);
        float alpha = ALPHA1 + ( DELTA_ALPHA * fraction);
        // Clamping keeps the float Color constructor from rejecting values that rounding pushes
        // just outside 0..1.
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
