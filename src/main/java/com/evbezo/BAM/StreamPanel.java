/*
 * Draws a grid of colored cells, 4 columns by 8 rows, under four column headings, and colors each
 * row by the rank of four values taken from the data model. start and stop gate painting. While
 * running, each paintComponent call has process pull the latest eight-row gamma snapshot and
 * recolor the cells, and setUserMark makes that paint turn every cell magenta. The owner drives
 * the panel by setting these flags and calling repaint.
 */
package com.evbezo.BAM;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class StreamPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private DataBluetoothModel data;
	/**
	 * Indexed [row][column]: 8 rows of 4 cells, with columns in the same left-to-right order as
	 * the headings.
	 */
	private JPanel[][] panelarray;
	/**
	 * isRunning gates painting; usermark forces the all-magenta overlay.
	 */
	private boolean isRunning, usermark;
	private static Logger theLogger = Logger.getLogger(StreamPanel.class.getName());

	public StreamPanel(DataBluetoothModel data) {
		theLogger.setLevel(Level.ALL);
		this.data = data;
		isRunning = false;
		usermark = false;
	    setBackground(Color.black);
        setPreferredSize( new Dimension( 500, 500 ) );
		
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        JTextPane negativeJudgmentPane = new JTextPane();
        negativeJudgmentPane.setPreferredSize(new Dimension(105, 30));
        negativeJudgmentPane.setText("Negative-Judgment");
        negativeJudgmentPane.setBackground(Color.white);
        StyledDocument negativeJudgmentDoc = negativeJudgmentPane.getStyledDocument();
        negativeJudgmentDoc.setParagraphAttributes(0, negativeJudgmentDoc.getLength(), center, false);

        JTextPane negativeEmotionPane = new JTextPane();
        negativeEmotionPane.setText("Negative-Emotion");
        negativeEmotionPane.setBackground(Color.white);
        StyledDocument negativeEmotionDoc = negativeEmotionPane.getStyledDocument();
        negativeEmotionDoc.setParagraphAttributes(0, negativeEmotionDoc.getLength(), center, false);

        JTextPane positiveEmotionPane = new JTextPane();
        positiveEmotionPane.setText("Positive-Emotion");
        positiveEmotionPane.setBackground(Color.white);
        StyledDocument positiveEmotionDoc = positiveEmotionPane.getStyledDocument();
        positiveEmotionDoc.setParagraphAttributes(0, positiveEmotionDoc.getLength(), center, false);
        
        JTextPane positiveJudgmentPane = new JTextPane();
        positiveJudgmentPane.setText("Positive-Judgment");
        positiveJudgmentPane.setBackground(Color.white);
        StyledDocument positiveJudgmentDoc = positiveJudgmentPane.getStyledDocument();
        positiveJudgmentDoc.setParagraphAttributes(0, positiveJudgmentDoc.getLength(), center, false);

        
        // Cells stay light gray until the first process call made while running.
        panelarray = new JPanel[8][4];
        for (int i = 0; i < 8; i++) {
        	for (int j = 0; j < 4; j++) {
            	panelarray[i][j] = new JPanel();
            	panelarray[i][j].setBackground( Color.LIGHT_GRAY );
    			panelarray[i][j].setBorder(BorderFactory.createLineBorder(Color.black));
        	}

        }	
        
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Every grid slot fills its cell; the weights set below decide which rows grow.
        c.anchor =  GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.BOTH;

       	// add the text pane on top of the panels
    	c.weightx = 1.0;				// text panes stretch horizontally only
    	c.weighty = 0.0;
        c.gridx = 0;
        c.gridy = 0;  
        add(negativeJudgmentPane, c);
        c.gridx = 1;
        c.gridy = 0;  
        add(negativeEmotionPane, c);
        c.gridx = 2;
        c.gridy = 0;  
        add(positiveEmotionPane, c);
        c.gridx = 3;
        c.gridy = 0;  
        add(positiveJudgmentPane, c);

        // add 32 panels
    	c.weighty = 1.0;				// panels stretch both horizontally and vertically
        // Cell rows start at grid row 1 because row 0 holds the headings.
        for (int i = 0; i < 8; i++) {        	
        	for (int j = 0; j < 4; j++) {
                c.gridx = j;
                c.gridy = i+1;  
        		add(panelarray[i][j], c);
        	}
        }	
	}
	
   	public void start() {
		isRunning = true;
	}
	
	public void stop() {
		isRunning = false;
	}	
	
	public void setUserMark(boolean usermark) {
		this.usermark = usermark;
	}
	
	public void process() {
		Object[] gamma;

		// Returns with the grid unchanged when no snapshot is available.
		gamma = data.getGammaSessionEightStream();
		if (gamma == null) return;

		// The snapshot lists are in reverse column order: index 3 feeds column 0 and index 0 feeds
		// column 3. Only the first list's size bounds the loop, so the other three need at least
		// as many entries.
		ArrayList<Float> negJudgmentValues = (ArrayList<Float>)gamma[3];
		ArrayList<Float> negEmotionValues = (ArrayList<Float>)gamma[2];
		ArrayList<Float> posEmotionValues = (ArrayList<Float>)gamma[1];
		ArrayList<Float> posJudgmentValues = (ArrayList<Float>)gamma[0];
		// Tolerance for matching a cell's value against its sorted copy; it is far below ordinary
		// float differences, so in practice only equal values match.
		float delta = 3e-45f;  
		int glen = negJudgmentValues.size();
		// At most eight rows are colored; rows past the data length keep their previous colors.
		if (glen > 8) glen = 8;
		for (int i = 0; i < glen; i++) {
			float[] sortgamma = new float[4];
			sortgamma[0] = negJudgmentValues.get(i);
			sortgamma[1] = negEmotionValues.get(i);
			sortgamma[2] = posEmotionValues.get(i);
			sortgamma[3] = posJudgmentValues.get(i);			
			// Ascending sort, so j is each value's rank: the smallest is blue, then green, then
			// yellow, and the largest is red. Example: values 0.2, 0.5, 0.1, 0.9 sort to 0.1, 0.2,
			// 0.5, 0.9, so the columns become green, yellow, blue, red.
			Arrays.sort(sortgamma);

			Color c = Color.black;
            // The row is set to black first, so a cell that matches nothing stays black.
            panelarray[i][0].setBackground(c);
            panelarray[i][1].setBackground(c);
            panelarray[i][2].setBackground(c);
            panelarray[i][3].setBackground(c);

			for (int j = 0; j < 4; j++) {
				if (j == 0) c = Color.blue;
				if (j == 1) c = Color.green;
				if (j == 2) c = Color.yellow;
				if (j == 3) c = Color.red;
				// Equal values match several ranks and the last match wins: two cells of 0.3
				// sorted to j=1 and j=2 both end up yellow. A negative value always shows black,
				// whatever its rank.
				if (Math.abs(negJudgmentValues.get(i) - sortgamma[j]) < delta) {
					panelarray[i][0].setBackground(c);
					if (negJudgmentValues.get(i) < 0.0f)
						panelarray[i][0].setBackground(Color.BLACK);
				}
				if (Math.abs(negEmotionValues.get(i) - sortgamma[j]) < delta) {
					panelarray[i][1].setBackground(c);
					if (negEmotionValues.get(i) < 0.0f)
						panelarray[i][1].setBackground(Color.BLACK);
				}
				if (Math.abs(posEmotionValues.get(i) - sortgamma[j]) < delta) {
					panelarray[i][2].setBackground(c);
					if (posEmotionValues.get(i) < 0.0f)
						panelarray[i][2].setBackground(Color.BLACK);
				}
				if (Math.abs(posJudgmentValues.get(i) - sortgamma[j]) < delta) {
					panelarray[i][3].setBackground(c);
					if (posJudgmentValues.get(i) < 0.0f)
						panelarray[i][3].setBackground(Color.BLACK);
				}
			}
		}
	}
	
	public void paintComponent(Graphics g) {
		super.paintComponent( g );
		// While stopped, only the default background is painted and the cells keep their last
		// colors.
		if (!isRunning) return;
		// Children paint after this method returns, so they show the colors set here in the same
		// pass.
		process();
		if (usermark) {   // mark the user time stamp by painting all panels magenta
			// The outer loop runs over columns and the inner over rows, covering all 32 cells and
			// overriding the colors process just set.
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 8; j++) {
					panelarray[j][i].setBackground(Color.magenta);
				}
			}		
		}
		
	}
}
