package com.evbezo.BAM;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/*
 * FileManageView lays out the File Management view as well as the loading and saving file features
 */
public class FileManageView extends JPanel implements ActionListener{

	private static final long serialVersionUID = 9091640867401215044L;
	
	private BrainMain brainMain;
	private JFrame frame;
	private JMenuBar mb;
	private DataBluetoothModel data;
	private JButton saveButton;
	private JButton loadButton;
	
	private static Logger theLogger = Logger.getLogger(FileManageView.class.getName()); // logger to add logging features
	
	// data flow is from a live bluetooth signal
	public FileManageView(BrainMain brainMain){
		theLogger.setLevel(Level.ALL);
		this.brainMain = brainMain;
		frame = brainMain.getFrame();
		data = brainMain.getBTData();
		finishLayout();
	}
	
	// data flow can come from a live bluetooth signal or a text EEG data file
	public FileManageView(BrainMain brainMain, DataBluetoothModel data){
		this.brainMain = brainMain;
		frame = brainMain.getFrame();
		this.data = data;
		finishLayout();
	}
	
	/*
	 * lays out the main panel of the FileManageView, including the menubar
	 */
	private void finishLayout(){
		// main panel
		this.setBackground(Color.black);
		
		// format menubar
		mb = new JMenuBar();
		mb.setPreferredSize(new Dimension(640,60));
		mb.setMinimumSize(new Dimension(640,60));
		mb.setMaximumSize(new Dimension(Integer.MAX_VALUE,60));
		JButton eegViewButton = new JButton("EEG View");
		eegViewButton.addActionListener(this);
		JButton brainAvatarButton = new JButton("BrainAvatar");
		brainAvatarButton.addActionListener(this);
		JButton activityViewerButton = new JButton("Activity Viewer");
		activityViewerButton.addActionListener(this);
		mb.add(eegViewButton);
		mb.add(brainAvatarButton);
		mb.add(activityViewerButton);
		
		// formats region of File Management view
		JTextPane pane = new JTextPane();
		pane.setBackground(Color.LIGHT_GRAY);
		pane.setPreferredSize(new Dimension(640,175));
		StyledDocument doc = pane.getStyledDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setBold(center, true);
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		// The document is still empty here, so this styles the first paragraph of any text
		// inserted later.
		doc.setParagraphAttributes(0, doc.getLength(), center, false);
		// The label doubles as the action command, so it must match the strings tested in
		// actionPerformed.
		String buttonmsg = "Begin Saving EEG Data";
		if (data.getIsSavingData()) {
			buttonmsg = "Stop Saving EEG Data";
		}
		saveButton = new JButton(buttonmsg);
		saveButton.addActionListener(this);
		saveButton.setPreferredSize(new Dimension(300,125));
		String buttonmsg2 = "Load EEG File";
		// what load message is displayed depends on if we are currently loading a text file or not
		if (data instanceof DataFileModel){
			buttonmsg2 = "Stream Live EEG Data";
			// Saving is disabled while data comes from a file.
			saveButton.setEnabled(false);
		}
		loadButton = new JButton(buttonmsg2);
		loadButton.addActionListener(this);
		loadButton.setPreferredSize(new Dimension(300,125));
		JTextPane pane2 = new JTextPane();
		pane2.setBackground(Color.LIGHT_GRAY);
		pane2.setPreferredSize(new Dimension(640,175));
		
		// build main panel
		setLayout( new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.0;c.weighty = 0.0;
		c.gridx = 0; c.gridy = 0;
		add(mb,c);
		c.gridx = 0; c.gridy = 1;
		// With weighty 3, this pane gets three times the spare height of each later row. Rows 2
		// and 3 are empty and take no space.
		c.weightx = 1.0; c.weighty = 3.0;
		add(pane,c);
		c.gridx = 0;c.gridy = 4;
		c.weightx = 1.0; c.weighty = 1.0;
		add(saveButton,c);
		c.gridx = 0; c.gridy = 5;
		c.weightx = 1.0; c.weighty = 1.0;
		add(loadButton,c);
		c.gridx = 0; c.gridy = 6;
		c.weightx = 1.0; c.weighty = 1.0;
		add(pane2,c);
	}
	
	/*
	 * listens for different button actions
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Action commands are the button labels; saveButton and loadButton change text to switch
		// which branch runs.
		if (e.getActionCommand().equals("BrainAvatar")){
			// switch to BrainAvatar view
			
			// build BrainAvatar panel and add it to the main frame
			JPanel jp = null;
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
		}else if (e.getActionCommand().equals("Activity Viewer")){
			// switch to StreamView
			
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
		}else if (e.getActionCommand().equals("EEG View")){
			// switch to the EEG view
			
			// build EEG view panel and add it to the main frame
			JPanel jp = null;
			if (data instanceof DataFileModel){
				jp = new EEGView(brainMain, data);
			} else {
				jp = new EEGView(brainMain);
			}
			JPanel contentPane = (JPanel)frame.getContentPane(); // get the panel to be replaced
			contentPane.removeAll(); // remove the panel
			contentPane.add(jp, BorderLayout.CENTER); // replace the panel with the EEG view
			contentPane.revalidate(); // revalidate the panel
			contentPane.repaint(); // repaint the panel
		}else if (e.getActionCommand().equals("Begin Saving EEG Data")){
			// begin saving EEG data to a text file
			
			// use Swing JFileChooser to select/create a save file
			JFileChooser fc = new JFileChooser();
			int returnVal = fc.showSaveDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile(); // create the file handler
				// if .txt not the extension of the selected filename, add it
				if (!fc.getSelectedFile().getAbsolutePath().endsWith(".txt")){
					file = new File(fc.getSelectedFile() + ".txt");
				}
				// initialize the text file
				String s = "TimeStamp, TP9, FP1, FP2, TP10" + "\n";
				try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(file.toURI()), StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)) {
					 writer.write(s, 0, s.length());
					 writer.close();
					 // tell data model to periodically save data
					 data.setIsSavingData(true, Paths.get(file.toURI()));
					 // update the button message
					 saveButton.setText("Stop Saving EEG Data");
				} catch (Exception x) {
				    System.err.format("IOException: %s%n", x);
				    JOptionPane.showMessageDialog(null, "The EEG data file could not be created.\n" + x, "File Error", JOptionPane.ERROR_MESSAGE);
				 }
			}	
			System.out.println("save");
		}else if (e.getActionCommand().equals("Stop Saving EEG Data")){
			// stop saving EEG data to text file
			
			// tell data model to stop saving data
			data.setIsSavingData(false, null);
			// update the button message
			saveButton.setText("Begin Saving EEG Data");
		}else if (e.getActionCommand().equals("Load EEG File")){
			// load EEG data from a text file
			JFileChooser fc = new JFileChooser();
			// Only .txt files can be picked.
			fc.setAcceptAllFileFilterUsed(false);
			FileNameExtensionFilter filter = new FileNameExtensionFilter("EEG text files", "txt");
			fc.addChoosableFileFilter(filter);
			int returnVal = fc.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				// different ways of reading depending on whether data is being received live or there is an existing text file stream 
				if (data.getIsSavingData()){ // are we saving live data?
					data.setIsSavingData(false,null); // stop saving data
					saveButton.setText("Begin Saving EEG Data"); // update button message
				}
				if (data.runState()) // are we currently receiving live data?
					data.stopDataFlow();
				// Only this view's reference changes; brainMain keeps the Bluetooth model that
				// "Stream Live EEG Data" restores. Other views receive the file model because of
				// their instanceof checks.
				data = new DataFileModel(file); // switch to text file data flow
				// A direct call, so it runs on the event dispatch thread before this handler
				// returns.
				data.run(); // run the data model
				loadButton.setText("Stream Live EEG Data"); // update button message
				saveButton.setEnabled(false); // disable saving data
			}
		}else if (e.getActionCommand().equals("Stream Live EEG Data")){
			// This restores only the reference; live data does not flow until it is started from
			// the EEG view.
			data = brainMain.getBTData();
			
			loadButton.setText("Load EEG File");
			saveButton.setEnabled(true);
		}
	}
}
