/*
 * Receives Muse data as OSC messages on port 5030 and keeps it in per-channel lists for display,
 * license checks and CSV logging. run must be called first: it creates every list and registers
 * six listeners. These append raw EEG, absolute gamma and gamma session scores, track the four
 * horseshoe contact values, read the device serial and raise battery warnings. updateTime later
 * moves new samples into bounded send lists that the display getters return, and startDataFlow
 * resets every list once data has arrived. When saving is on, each accepted message is appended to
 * the open file as one line.
 */
package com.evbezo.BAM;

import com.illposed.osc.OSCListener;
import com.illposed.osc.OSCMessage;
import com.illposed.osc.OSCPortIn;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DataBluetoothModel implements Runnable 
	{
	
		private final String SWversion ="1.1";
		private OSCPortIn receiver;
		/**
		 * timestep and gtimestep are the indices of the next raw EEG and gamma sample not yet
		 * copied into the send lists.
		 */
		private int timestep;
		private int gtimestep;
		/**
		 * Rounded horseshoe contact values, one per channel; they start at 3 so session scores
		 * count as invalid until the first horseshoe message arrives.
		 */
		private int stat1, stat2, stat3, stat4;
		private boolean batterywarning;
		private boolean lowbatterywarning;
		private boolean isRunning;
		/**
		 * Set by the first well-formed EEG message and never cleared in this class; startDataFlow
		 * refuses to start without it.
		 */
		private boolean isReceiving;
		private String muse_serial;
		private boolean isSavingData;
		private BufferedWriter writer;

		private ArrayList<Float> chan1;
		private ArrayList<Float> chan2;
		private ArrayList<Float> chan3;
		private ArrayList<Float> chan4;
		private ArrayList<Float> gchan1;
		private ArrayList<Float> gchan2;
		private ArrayList<Float> gchan3;
		private ArrayList<Float> gchan4;
		private ArrayList<Float> gsessionchan1;
		private ArrayList<Float> gsessionchan2;
		private ArrayList<Float> gsessionchan3;
		private ArrayList<Float> gsessionchan4;

		private ArrayList<Float> sendchan1;
		private ArrayList<Float> sendchan2;
		private ArrayList<Float> sendchan3;
		private ArrayList<Float> sendchan4;
		private ArrayList<Float> sendgchan1;
		private ArrayList<Float> sendgchan2;
		private ArrayList<Float> sendgchan3;
		private ArrayList<Float> sendgchan4;
		
		/**
		 * Running extremes over all absolute gamma values since run; because they start at -1 and
		 * 1, the minimum never reports above 1 and the maximum never reports below -1.
		 */
		private float maxAbsGamma;
		private float minAbsGamma;
		private DateFormat dateFormat;
		/**
		 * Timestamp of the latest EEG message; gamma, session and user-mark rows reuse it.
		 */
		private String dtstring;

		@Override
		public void run() 
		{
			isRunning =false;
			isReceiving =false;
			batterywarning =false;
			lowbatterywarning =false;
			isSavingData = false;
			dateFormat = new SimpleDateFormat("yyyy MMM d HH:mm:ss:SSS");
			dtstring="";
			
			timestep = 0;
			chan1 = new ArrayList<Float>();
			chan2 = new ArrayList<Float>();
			chan3 = new ArrayList<Float>();
			chan4 = new ArrayList<Float>();
			sendchan1 = new ArrayList<Float>();
			sendchan2 = new ArrayList<Float>();
			sendchan3 = new ArrayList<Float>();
			sendchan4 = new ArrayList<Float>();
			
			gtimestep = 0;
			gchan1 = new ArrayList<Float>();
			gchan2 = new ArrayList<Float>();
			gchan3 = new ArrayList<Float>();
			gchan4 = new ArrayList<Float>();
			sendgchan1 = new ArrayList<Float>();
			sendgchan2 = new ArrayList<Float>();
			sendgchan3 = new ArrayList<Float>();
			sendgchan4 = new ArrayList<Float>();
			maxAbsGamma = -1;
			minAbsGamma = 1;
			
			gsessionchan1 = new ArrayList<Float>();
			gsessionchan2 = new ArrayList<Float>();
			gsessionchan3 = new ArrayList<Float>();
			gsessionchan4 = new ArrayList<Float>();
			stat1 = 3;
			stat2 = 3;
			stat3 = 3;
			stat4 = 3;

			try {
				int museport = 5030;
				receiver = new OSCPortIn(museport);
				
				OSCListener listener_eeg = new OSCListener() {
					public void acceptMessage(Date time, OSCMessage message) {
						// Only messages with four float channels and two integer time fields are
						// used; all others are ignored.
						if (message.getArguments().size() == 6 && message.getArguments().get(0) instanceof Float &&
								message.getArguments().get(1) instanceof Float && 
								message.getArguments().get(2) instanceof Float &&
								message.getArguments().get(3) instanceof Float &&
								message.getArguments().get(4) instanceof Integer &&
								message.getArguments().get(5) instanceof Integer)
						{
						float a = (Float)message.getArguments().get(0);
						chan1.add(a);
						float b = (Float)message.getArguments().get(1);
						chan2.add(b);
						float c = (Float)message.getArguments().get(2);
						chan3.add(c);
						float d = (Float)message.getArguments().get(3);
						chan4.add(d);
							int secs = (Integer)message.getArguments().get(4);
							int msecs = (Integer)message.getArguments().get(5);
							// The fifth argument is seconds and the sixth, divided by 1000, adds
							// milliseconds. For example, secs 100 and msecs 250500 give epoch
							// 100250 and a suffix of .500. The 1000L literal widens secs to long
							// so large second counts don't overflow int.
							long epoch = ((secs*1000L)+(msecs/1000));
							Date dt = new Date(epoch);
							dtstring = dateFormat.format(dt)+"."+(msecs%1000);
				    		
							writeToFile(dtstring+", "+a+", "+b+", "+c+", "+d+", EEG");
							isReceiving = true;
						}
					}
				};
				
				OSCListener listener_abs_gamma = new OSCListener() {
					public void acceptMessage(Date time, OSCMessage message) {
						if (message.getArguments().size() == 4 && message.getArguments().get(0) instanceof Float &&
								message.getArguments().get(1) instanceof Float && 
								message.getArguments().get(2) instanceof Float &&
								message.getArguments().get(3) instanceof Float)
						{

							float a = (Float)message.getArguments().get(0);
							gchan1.add(a);
						
							float b = (Float)message.getArguments().get(1);
							gchan2.add(b);
						
							float c = (Float)message.getArguments().get(2);
							gchan3.add(c);
						
							float d = (Float)message.getArguments().get(3);
							gchan4.add(d);
						
							if ( a > maxAbsGamma)
								maxAbsGamma = a;
							if ( b > maxAbsGamma) 
								maxAbsGamma = b;
							if ( c > maxAbsGamma)
								maxAbsGamma = c;
							if ( d > maxAbsGamma)
								maxAbsGamma = d;
						
							if ( a < minAbsGamma)
								minAbsGamma = a;
							if ( b < minAbsGamma) 
								minAbsGamma = b;
							if ( c < minAbsGamma)
								minAbsGamma = c;
							if ( d < minAbsGamma)
								minAbsGamma = d;
						
							writeToFile(dtstring+", "+a+", "+b+", "+c+", "+d+", Gamma");
						}

					}
				};
				OSCListener listener_gamma_session_score = new OSCListener() {
					public void acceptMessage(Date time, OSCMessage message) {

						if (message.getArguments().size() == 4 && message.getArguments().get(0) instanceof Float &&
								message.getArguments().get(1) instanceof Float && 
								message.getArguments().get(2) instanceof Float &&
								message.getArguments().get(3) instanceof Float)
						{

						float a = (Float)message.getArguments().get(0);
						// A contact value above 2 replaces that channel's score with -1, so each
						// list keeps one entry per message and consumers can skip the invalid
						// points.
						if (stat1 > 2)
							a = -1; // flag as invalid
						gsessionchan1.add(a);
						
						float b = (Float)message.getArguments().get(1);
						if (stat2 > 2)
							b = -1; // flag as invalid
						gsessionchan2.add(b);
						
						float c = (Float)message.getArguments().get(2);
						if (stat3 > 2)
							c = -1; // flag as invalid
						gsessionchan3.add(c);
						
						float d = (Float)message.getArguments().get(3);
						if (stat4 > 2)
							d = -1; // flag as invalid
						gsessionchan4.add(d);
						writeToFile(dtstring+", "+a+", "+b+", "+c+", "+d+", GammaSession");
						}
					}
				};
				//--- "/muse/config" (string )
				OSCListener listener_config = new OSCListener() {
					public void acceptMessage(Date time, OSCMessage message) {
						// Takes the second comma-separated field, then the piece after its first
						// colon, and drops that piece's first and last characters. A message
						// without those separators throws inside the listener and leaves
						// muse_serial unchanged.
						String mm = (String)message.getArguments().get(0);
						String[] pmm = mm.split(",");
						String[] ppmm = pmm[1].split(":");
						muse_serial = ppmm[1].substring(1,ppmm[1].length()-1);
					}
				};
				
				OSCListener listener_batt = new OSCListener() {
					public void acceptMessage(Date time, OSCMessage message) {
						// Readings at or below 2000 and at or below 500 each raise a dialog once
						// per run, since their flags are set and never reset. A single reading of
						// 500 or less raises both.
						Integer a = (Integer)message.getArguments().get(0);
						// The warnings are shown on the event thread, so the receiver goes on meanwhile.
						if (a <=2000 && !batterywarning)
						{
							batterywarning = true;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									JOptionPane.showMessageDialog(null, "Muse device battery less than 20%", "Battery warning", JOptionPane.WARNING_MESSAGE);
								}
							});
						}
						if (a <=500 && !lowbatterywarning)
						{
							lowbatterywarning = true;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									JOptionPane.showMessageDialog(null, "Warning! Muse device battery less than 5%", "Battery warning", JOptionPane.WARNING_MESSAGE);
								}
							});
						}
					}
				};

				OSCListener listener_horseshoe = new OSCListener() {
					public void acceptMessage(Date time, OSCMessage message) {
						if (message.getArguments().size() == 4 && message.getArguments().get(0) instanceof Float &&
								message.getArguments().get(1) instanceof Float && 
								message.getArguments().get(2) instanceof Float &&
								message.getArguments().get(3) instanceof Float )
						{
							float a = (Float)message.getArguments().get(0);
							// Math.round turns each float into the int that the session-score
							// listener compares against 2.
							stat1 = Math.round(a);
							a = (Float)message.getArguments().get(1);
							stat2 = Math.round(a);
							a = (Float)message.getArguments().get(2);
							stat3 = Math.round(a);
							a = (Float)message.getArguments().get(3);
							stat4 = Math.round(a);
						}
					}
				};
				
				receiver.addListener("/muse/eeg", listener_eeg);
				receiver.addListener("/muse/config", listener_config);
				receiver.addListener("/muse/batt", listener_batt);
				receiver.addListener("/muse/elements/horseshoe", listener_horseshoe);
				receiver.addListener("/muse/elements/gamma_absolute", listener_abs_gamma);
				receiver.addListener("/muse/elements/gamma_session_score", listener_gamma_session_score);
				receiver.startListening();
			} catch (Exception e) {
				// If creating the port fails, the exception is printed and no listener is
				// registered, so every list stays empty.
				e.printStackTrace();
			}

		}

		/**
		 * Resetting only gtimestep makes the next updateTime copy gamma samples again from the
		 * start of gchan1.
		 */
		public void restartTime() {
			gtimestep = 0;
			}

		/**
		 * Copies every raw sample except the newest into the send lists, then trims them to the
		 * last 500 EEG and 22 gamma entries. For example, with 5 EEG samples and timestep 0 it
		 * copies indices 0 to 3 and leaves timestep at 4. With fewer than two EEG samples it
		 * returns early, which skips the gamma copy too.
		 */
		public void updateTime() {
			if (chan1.size() < 2) return;
			while (timestep < chan1.size() - 1) {
				sendchan1.add(chan1.get(timestep));
				sendchan2.add(chan2.get(timestep));
				sendchan3.add(chan3.get(timestep));
				sendchan4.add(chan4.get(timestep));
				timestep += 1;
			} 
			// Removing from the front keeps the four lists aligned and keeps only the newest
			// entries.
			while (sendchan1.size() > 500) {
				sendchan1.remove(0);
				sendchan2.remove(0);
				sendchan3.remove(0);
				sendchan4.remove(0);
			}
			while (gtimestep < gchan1.size() - 1) {
				sendgchan1.add(gchan1.get(gtimestep));
				sendgchan2.add(gchan2.get(gtimestep));
				sendgchan3.add(gchan3.get(gtimestep));
				sendgchan4.add(gchan4.get(gtimestep));
				gtimestep += 1;
			} 
			while (sendgchan1.size() > 22) {
				sendgchan1.remove(0);
				sendgchan2.remove(0);
				sendgchan3.remove(0);
				sendgchan4.remove(0);
			}
		}
		public void updateGammaTime() {
		}
		public void updateUserMarkSessionTime() {
		}
		public void updateGammaSessionTime() { // nothing here
		}
		/**
		 * Clearing the raw and send lists together and zeroing both indices keeps timestep and
		 * gtimestep valid positions in the emptied lists.
		 */
		public void startDataFlow() {
			if (!isReceiving) {
				JOptionPane.showMessageDialog(null, "Not receiving data from Muse device.\nMake sure that it is turned on and in range.", "Connection warning", JOptionPane.WARNING_MESSAGE);
				return;
			}
			chan1.clear();
			chan2.clear();
			chan3.clear();
			chan4.clear();
			gchan1.clear();
			gchan2.clear();
			gchan3.clear();
			gchan4.clear();
			gsessionchan1.clear();
			gsessionchan2.clear();
			gsessionchan3.clear();
			gsessionchan4.clear();
			sendchan1.clear();
			sendchan2.clear();
			sendchan3.clear();
			sendchan4.clear();
			sendgchan1.clear();
			sendgchan2.clear();
			sendgchan3.clear();
			sendgchan4.clear();
			timestep = 0;
			gtimestep = 0;
			isRunning=true;
		}
		public void stopDataFlow() {
			isRunning = false;
			}
		public boolean runState() {
			return isRunning;
			}
		
		public String getMuseSerial() {
			return muse_serial;
			}
		public String getSWVersion() {
			return SWversion;
			}
		
		public String getTimeStamp(String which) {
			return null;
			}
		/**
		 * Any channel other than 1, 2 or 3 returns channel 4's list. The field itself is returned,
		 * so later updates show through it.
		 */
		public ArrayList<Float> getDisplayData(int channel) {
			if (channel == 1) {
				return sendchan1;
			} else if (channel == 2) {
				return sendchan2;
			} else if (channel == 3) {
				return sendchan3;
			} else {
				return sendchan4;
			}
		}
		public ArrayList<Float> getGammaDisplayData(int channel) {
				
				if (channel == 1) {
					return sendgchan1;
				} else if (channel == 2) {
					return sendgchan2;
				} else if (channel == 3) {
					return sendgchan3;
				} else {
					return sendgchan4;
				}
			}
		
		public int getStatusData(int channel) {
			if (channel == 1) {
				return stat1;
			} else if (channel == 2) {
				return stat2;
			} else if (channel == 3) {
				return stat3;
			} else {
				return stat4;
			}
		}
		
		public void clearGammaSessionStream() {
			gsessionchan1.clear();
			gsessionchan2.clear();
			gsessionchan3.clear();
			gsessionchan4.clear();
		}
		
		public Object[] getGammaSessionStream() {
			Object[] g = new Object[4];
			g[0] = gsessionchan1;
			g[1] = gsessionchan2;
			g[2] = gsessionchan3;
			g[3] = gsessionchan4;
			return g;
		}

		public Object[] getGammaSessionEightStream() {
			// Returns copies of the last eight session scores per channel, or null while fewer
			// than eight exist; for example, with 10 entries it copies indices 2 to 9.
			if(gsessionchan1.size() < 8) return null;
			int lengthGchan = gsessionchan1.size() - 8;
			Object[] g = new Object[4];
			ArrayList<Float> g0 = new ArrayList<Float>();
			ArrayList<Float> g1 = new ArrayList<Float>();
			ArrayList<Float> g2 = new ArrayList<Float>();
			ArrayList<Float> g3 = new ArrayList<Float>();
			for(int i = lengthGchan; i < lengthGchan + 8; i++) {
				g0.add(gsessionchan1.get(i));
				g1.add(gsessionchan2.get(i));
				g2.add(gsessionchan3.get(i));
				g3.add(gsessionchan4.get(i));
			}
			g[0] = g0;
			g[1] = g1;
			g[2] = g2;
			g[3] = g3;
			return g;
		}
		
		public Float[] get4ChanGammaData() {
			Float[] data = new Float[4];
			// After updateTime, gtimestep is the index of the newest gamma sample not yet sent, so
			// this returns that sample; before any copy it returns zeros.
			if(gtimestep>0) {
				data[0] = gchan1.get(gtimestep);
				data[1] = gchan2.get(gtimestep);
				data[2] = gchan3.get(gtimestep);
				data[3] = gchan4.get(gtimestep);
			} else {
				data[0] = 0.0f;
				data[1] = 0.0f;
				data[2] = 0.0f;
				data[3] = 0.0f;
			}
			return data;
		}
		public boolean getIsSavingData() {
			return isSavingData;
		}
		public float getMaxGamma() {
			return maxAbsGamma;
		}
		public float getMinGamma() {
			return minAbsGamma;
		}
		/**
		 * Turning saving on appends to the file at p, which must already exist because CREATE is
		 * not given. Turning it off closes the writer opened earlier, so turning saving off needs
		 * a prior call that turned it on.
		 */
		public void setIsSavingData(boolean value, Path p) {
			isSavingData = value;
			if(!isSavingData) { // close everything
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else { // open for writing
				try { 
					  writer = Files.newBufferedWriter(p, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
					} catch (IOException e) {
					  e.printStackTrace();
					}
			}
		}

		private void writeToFile(String writeData) {
			if(!isSavingData) return;
			String s =  writeData + "\n";
		    
			try {
				// Flushing after each line keeps the file current if the program exits.
				writer.write(s, 0, s.length());
				writer.flush();
			} catch (Exception x) {
			  System.err.format("IOException: %s%n", x);
			}
		}
		public void markStimulusInFile() {
			// The empty fields keep the mark row at the same six columns as the data rows, and it
			// is stamped with the latest EEG time.
			String s =  dtstring + ", , , , , MARKED_BY_USER";
			writeToFile(s);
		}
	}
