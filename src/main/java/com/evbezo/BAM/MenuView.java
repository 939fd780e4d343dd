/*
 * Builds a four-row menu panel of image buttons and, on a click, replaces the frame's whole
 * content pane with the screen the button names. The constructor loads each icon from the
 * classpath, makes a button whose text doubles as its action command, and registers this panel as
 * the listener for all of them. actionPerformed then switches on that command string and swaps the
 * new view into the frame it gets from BrainMain.
 */
package com.evbezo.BAM;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class MenuView extends JPanel implements ActionListener {
	private static final long serialVersionUID = -3500477807713026763L;
	private BrainMain b;
	private static Logger theLogger = Logger.getLogger(MenuView.class.getName());

	public MenuView(BrainMain b) {
		theLogger.setLevel(Level.ALL);
		this.b = b;
		setBackground(Color.BLACK);
		// One column of four equal rows, one per button, filled in add order.
		setLayout(new GridLayout(4, 1));

		String eegImageName = "eeg-320x88.png";
		String brainAvatarImageName = "brainavatar-320x88.png";
		String rankImageName = "rank-320x88.png";
		String fileImageName = "NF-file-320x88.png";

		// All four images are read before any button is made, so if one resource is missing or
		// unreadable the exception skips every add and the panel stays empty black.
		try {
			URL eegUrl = getClass().getClassLoader().getResource(
					eegImageName);
			BufferedImage eegImage = ImageIO.read(eegUrl);
			ImageIcon eegIcon = new ImageIcon(eegImage);
			URL brainAvatarUrl = getClass().getClassLoader().getResource(
					brainAvatarImageName);
			BufferedImage brainAvatarImage = ImageIO.read(brainAvatarUrl);
			ImageIcon brainAvatarIcon = new ImageIcon(brainAvatarImage);
			URL rankUrl = getClass().getClassLoader().getResource(
					rankImageName);
			BufferedImage rankImage = ImageIO.read(rankUrl);
			ImageIcon rankIcon = new ImageIcon(rankImage);
			URL fileUrl = getClass().getClassLoader().getResource(
					fileImageName);
			BufferedImage fileImage = ImageIO.read(fileUrl);
			ImageIcon fileIcon = new ImageIcon(fileImage);

			// The label text is also the action command matched in actionPerformed, so a change
			// here needs the same change there.
			JButton eegButton = new JButton("EEG", eegIcon);
			JButton brainAvatarButton = new JButton(
					"BrainAvatar", brainAvatarIcon);
			JButton rankButton = new JButton("ActivityRank",
					rankIcon);
			JButton fileButton = new JButton("File Management",
					fileIcon);

			eegButton.setFont(new Font("Serif", Font.BOLD, 14));
			brainAvatarButton.setFont(new Font("Serif", Font.BOLD, 14));
			rankButton.setFont(new Font("Serif", Font.BOLD, 14));
			fileButton.setFont(new Font("Serif", Font.BOLD, 14));

			eegButton.addActionListener(this);
			brainAvatarButton.addActionListener(this);
			rankButton.addActionListener(this);
			fileButton.addActionListener(this);

			add(eegButton);
			add(brainAvatarButton);
			add(rankButton);
			add(fileButton);
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Starts as an empty panel, so a command that matches none of the four branches still
		// clears the content pane and shows a blank screen.
		JPanel jp = new JPanel();
		JPanel contentPane = (JPanel) b.getFrame().getContentPane();

		if (e.getActionCommand().equals("EEG")) {
			jp = new EEGView(b);
		} else if (e.getActionCommand().equals("BrainAvatar")) {
			jp = new BrainAvatarView(b);
		} else if (e.getActionCommand().equals("ActivityRank")) {
			jp = new StreamView(b, true);
		} else if (e.getActionCommand().equals("File Management")) {
			jp = new FileManageView(b);
		}

		// Removing everything first drops this menu; revalidate then lays out the new child and
		// repaint clears the old pixels.
		contentPane.removeAll();
		contentPane.add(jp, BorderLayout.CENTER);
		contentPane.revalidate();
		contentPane.repaint();
	}
}
