package com.evbezo.BAM;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*
 * RegistrationView shows the Muse serial number the license is bound to and takes the license key
 */
public class RegistrationView extends JPanel implements ActionListener{

	private static final long serialVersionUID = 4518007310913461172L;

	private BrainMain brainMain;
	private JFrame frame;
	private DataBluetoothModel data;
	private JTextField keyField;

	private static Logger theLogger = Logger.getLogger(RegistrationView.class.getName()); // logger to add logging features

	public RegistrationView(BrainMain brainMain){
		theLogger.setLevel(Level.ALL);
		this.brainMain = brainMain;
		frame = brainMain.getFrame();
		data = brainMain.getBTData();

		// main panel
		this.setBackground(Color.black);
		JLabel serialLabel = new JLabel("Muse serial number: " + data.getMuseSerial());
		serialLabel.setForeground(Color.white);
		JLabel versionLabel = new JLabel("Software version: " + data.getSWVersion());
		versionLabel.setForeground(Color.white);
		JLabel keyLabel = new JLabel("License key:");
		keyLabel.setForeground(Color.white);
		keyField = new JTextField(40);
		// The labels double as action commands, matched in actionPerformed.
		JButton registerButton = new JButton("Register");
		registerButton.addActionListener(this);
		JButton continueButton = new JButton("Continue Unregistered");
		continueButton.addActionListener(this);

		setLayout( new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(10,10,10,10);
		c.gridx = 0; c.gridy = 0; c.gridwidth = 2;
		add(serialLabel,c);
		c.gridy = 1;
		add(versionLabel,c);
		c.gridy = 2;
		add(keyLabel,c);
		c.gridy = 3;
		add(keyField,c);
		c.gridy = 4; c.gridwidth = 1;
		add(registerButton,c);
		c.gridx = 1;
		add(continueButton,c);
	}

	/*
	 * listens for different button actions
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		JPanel jp = null;
		if (e.getActionCommand().equals("Register")){
			// the key is accepted in the two forms checkLicense accepts
			String key = keyField.getText();
			try {
				if (key.equals(RegistrationUtility.sha1(data.getMuseSerial() + "basic"))
						|| key.equals(RegistrationUtility.md5(data.getMuseSerial() + "basic"))) {
					Preferences.userNodeForPackage(BrainMain.class).put("SWL", key);
					jp = new MenuView(brainMain);
				}
			} catch (Exception x) {
			}
			if (jp == null) {
				String msg = "The license key does not match this Muse.\nPlease check the key and try again.";
				JOptionPane.showMessageDialog(null, msg, "License Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}else if (e.getActionCommand().equals("Continue Unregistered")){
			// the unregistered stream view, without menu bar
			jp = new StreamView(brainMain, false);
		}
		JPanel contentPane = (JPanel)frame.getContentPane(); // get the panel to be replaced
		contentPane.removeAll(); // remove the panel
		contentPane.add(jp, BorderLayout.CENTER); // replace the panel with the chosen view
		contentPane.revalidate(); // revalidate the panel
		contentPane.repaint(); // repaint the panel
	}
}
