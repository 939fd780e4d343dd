/*
 * Shows a colour-coded ranking of four gamma streams: a header row of four labels sits above an 8
 * by 4 grid of cells, with one row per sample and one column per stream. process clears the
 * model's gamma session stream, waits a second, then reads the four lists. It paints each cell of
 * the first eight samples blue, green, yellow or red by where that value falls among the sample's
 * four values. clear resets both the stream and the grid to light gray. The model is the one
 * passed in, so other holders of it see the same clears.
 */
package com.evbezo.BAM;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ActivityRankPanel extends JPanel
{
	private static final long serialVersionUID = 1L;
	private DataBluetoothModel data;
	/**
	 * Cells are indexed [sample row][column]; column 0 shows list 3 of the gamma stream and column
	 * 3 shows list 0, under the header labels left to right.
	 */
	private JPanel[][] panelarray;
    
    public ActivityRankPanel(DataBluetoothModel data)
    {
    	this.data = data;
        setBackground(Color.black);
        setPreferredSize(new Dimension(500, 500));
        
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER );
        
        JTextPane pane1 = new JTextPane();
        pane1.setPreferredSize(new Dimension(105, 30));
        pane1.setText("Negative-Judgment");
        pane1.setBackground(Color.white);
        StyledDocument doc = pane1.getStyledDocument();
        doc.setParagraphAttributes(0, doc.getLength(), center, false);
        
        JTextPane pane2 = new JTextPane();
        pane2.setText("Negative-Emotion");
        pane2.setBackground(Color.white);
        StyledDocument doc2 = pane2.getStyledDocument();
        doc2.setParagraphAttributes(0, doc2.getLength(), center, false);
        
        JTextPane pane3 = new JTextPane();
        pane3.setText("Positive-Emotion");
        pane3.setBackground(Color.white);
        StyledDocument doc3 = pane3.getStyledDocument();
        doc3.setParagraphAttributes(0, doc3.getLength(), center, false);
        
        JTextPane pane4 = new JTextPane();
        pane4.setText("Positive-Judgment");
        pane4.setBackground(Color.white);
        StyledDocument doc4 = pane4.getStyledDocument();
        doc4.setParagraphAttributes(0, doc4.getLength(), center, false);
        
        panelarray = new JPanel[8][4];
        for (int i = 0; i < 8; ++i)
            for (int j = 0; j < 4; ++j)
            {
            	panelarray[i][j] = new JPanel();
                panelarray[i][j].setBackground(Color.LIGHT_GRAY);
                panelarray[i][j].setBorder(BorderFactory.createLineBorder(Color.black));
            }
        
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        // The header row gets no vertical weight, so it keeps its preferred height.
        c.weighty = 0.0;  
        
        c.gridx = 0;
        c.gridy = 0;
        add(pane1,c);
        
        c.gridx = 1;
        c.gridy = 0;
        add(pane2,c);
        
        c.gridx = 2;
        c.gridy = 0;
        add(pane3,c);
        
        c.gridx = 3;
        c.gridy = 0;
        add(pane4,c);
        
        // From here each grid row gets equal vertical weight, so the eight sample rows split
        // whatever height the header leaves.
        c.weighty = 1.0;
        
        for (int i = 0; i < 8; ++i)
        	for (int j = 0; j <4; ++j)
        	{
        		c.gridx = j;
            	// The grid row is offset by one because row 0 holds the header labels.
            	c.gridy = i+1;
            	add(panelarray[i][j],c);
        	}
    }
    
    /**
     * Resets the model's gamma stream as well as the cell colours, not just the display.
     */
    public void clear()
    {
    	data.clearGammaSessionStream();
    	for (int i = 0; i < 8; ++i)
            for (int j = 0; j < 4; ++j)
                panelarray[i][j].setBackground(Color.LIGHT_GRAY);
    }
    
    public void process()
    {
    	// The stream is cleared and then the calling thread sleeps one second, so the lists read
    	// below hold what reached the stream during that pause; an interrupt only prints a trace
    	// and the read goes ahead early.
    	data.clearGammaSessionStream();
    	
    	try {
        	Thread.sleep(1000);
        } catch (InterruptedException e) {
        	e.printStackTrace();
        }

    	// Expects at least four lists of Float, and lists 0 to 2 need at least as many entries as
    	// are read from list 3.
    	Object[] gamma = data.getGammaSessionStream();

       	ArrayList<Float> stream3 = (ArrayList<Float>) gamma[3];
       	ArrayList<Float> stream2 = (ArrayList<Float>) gamma[2];
       	ArrayList<Float> stream1 = (ArrayList<Float>) gamma[1];
       	ArrayList<Float> stream0 = (ArrayList<Float>) gamma[0];
        
       	float delta = 0.00001f;
       	
       	int glen = stream3.size();
        // Only eight samples fit the grid; rows past the sample count keep their old colours, e.g.
        // with 5 samples rows 5 to 7 stay as they were.
        if (glen > 8) glen = 8;
       	
       	for (int i = 0; i < glen; ++i)
       	{
       		float[] sortgamma = new float[4];
       		sortgamma[0] = stream3.get(i);
       		sortgamma[1] = stream2.get(i);
       		sortgamma[2] = stream1.get(i);
       		sortgamma[3] = stream0.get(i);
       		
       		// Sorts a copy in ascending order, so sortgamma[0] is this sample's lowest value and
       		// sortgamma[3] its highest.
       		Arrays.sort(sortgamma);
       		
       		// Black stays on any cell whose value matches no rank.
       		Color c = Color.black;
       		
       		panelarray[i][0].setBackground(c);
       		panelarray[i][1].setBackground(c);
       		panelarray[i][2].setBackground(c);
       		panelarray[i][3].setBackground(c);
       		
       		// colour each cell by the rank of its value, lowest blue to highest red
       		for (int j = 0; j < 4; ++j)
       		{
       			if (j == 0) c = Color.blue;
       			if (j == 1) c = Color.green;
       			if (j == 2) c = Color.yellow;
       			if (j == 3) c = Color.red;

       			// The sorted array holds the same float values, so each cell matches at least its
       			// own rank. On a tie the later, higher rank wins: for values 1, 2, 2, 3 both cells
       			// holding 2 match at j 1 and j 2 and end yellow, leaving no green cell.
       			if (Math.abs(stream3.get(i) - sortgamma[j]) < delta)
       				panelarray[i][0].setBackground(c);
       			if (Math.abs(stream2.get(i) - sortgamma[j]) < delta)
       				panelarray[i][1].setBackground(c);
       			if (Math.abs(stream1.get(i) - sortgamma[j]) < delta)
       				panelarray[i][2].setBackground(c);
       			if (Math.abs(stream0.get(i) - sortgamma[j]) < delta)
       				panelarray[i][3].setBackground(c);
       		}
       	}
    }
    
    @Override
    public void paintComponent(Graphics g)
    {
        // Painting is left to JPanel; the visible colours come from the child cells' backgrounds.
        super.paintComponent(g);
    }
}
