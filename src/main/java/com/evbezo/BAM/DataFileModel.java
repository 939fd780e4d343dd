package com.evbezo.BAM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The model for the BAM application to support file streaming
 * The implementation is standard model with getters exposing models data 
 */
public class DataFileModel extends DataBluetoothModel implements Runnable
{
private File f;

// Indexes of the current data point in each stream
private int timestep;
private int gtimestep;
private int gstimestep;
private int umtimestep;

// In this model the actual datapoints are all pulled into memory. For large streams this could be an issue
private ArrayList<Float> chan1;
private ArrayList<Float> chan2;
private ArrayList<Float> chan3;
private ArrayList<Float> chan4;
private ArrayList<Float> gchan1;
private ArrayList<Float> gchan2;
private ArrayList<Float> gchan3;
private ArrayList<Float> gchan4;
private ArrayList<String> gchantime;
private ArrayList<String> chantime;
private ArrayList<String> gsessionchantime;
private ArrayList<String> usermarktime;

// What is currently being sent to displays
private ArrayList<Float> sendchan1;
private ArrayList<Float> sendchan2;
private ArrayList<Float> sendchan3;
private ArrayList<Float> sendchan4;
private ArrayList<Float> sendgchan1;
private ArrayList<Float> sendgchan2;
private ArrayList<Float> sendgchan3;
private ArrayList<Float> sendgchan4;
private ArrayList<Float> gsessionchan1;
private ArrayList<Float> gsessionchan2;
private ArrayList<Float> gsessionchan3;
private ArrayList<Float> gsessionchan4;

// Used for scaling the gamma display to data range
private float maxAbsGamma;
private float minAbsGamma;

private static Logger theLogger = Logger.getLogger( DataFileModel.class.getName());

/**
 * Constructor
 */
	public DataFileModel(File f) 
	{
		super();
		this.f = f;
		theLogger.setLevel(Level.ALL);
		timestep = 0;
		gtimestep=0;
		gstimestep=0;
		umtimestep=0;
		chantime = new ArrayList<String>();
		gchantime = new ArrayList<String>();
		gsessionchantime = new ArrayList<String>();
		usermarktime = new ArrayList<String>();
		chan1 = new ArrayList<Float>();
		chan2 = new  ArrayList<Float>();
		chan3 = new  ArrayList<Float>();
		chan4 = new  ArrayList<Float>();
		gchan1 = new  ArrayList<Float>();
		gchan2 = new  ArrayList<Float>();
		gchan3 = new ArrayList<Float>();
		gchan4 =  new ArrayList<Float>();
		sendchan1 =  new ArrayList<Float>();
		sendchan2 =  new ArrayList<Float>();
		sendchan3=  new ArrayList<Float>();
		sendchan4  =   new ArrayList<Float>();
		sendgchan1 =  new ArrayList<Float>();
		sendgchan2 =  new ArrayList<Float>();
		sendgchan3=  new ArrayList<Float>();
		sendgchan4  =   new ArrayList<Float>();		
		gsessionchan1  =   new ArrayList<Float>();
		gsessionchan2  =   new ArrayList<Float>();
		gsessionchan3  =   new ArrayList<Float>();
		gsessionchan4  =   new ArrayList<Float>();
		maxAbsGamma= -1;
		minAbsGamma= 1;
	}
	
	/**
	 * Pulls in the data from the file streaming it into memory
	 */
	public void run()  
	{
		try (BufferedReader br = new BufferedReader(new FileReader(f)))
		{
			String line = br.readLine();
			// The first line is read and dropped whatever it holds, and the equals result is not
			// used. An empty file makes line null, and the resulting NullPointerException ends the
			// load through the catch below.
			line.equals("TimeStamp, TP9, FP1, FP2, TP10"); // First line of the file is not data toss it
			while ((line = br.readLine()) != null) 
			{
				   // Each row needs at least six comma fields, with the row type in field 5. A
				   // shorter row throws, which stops the load but keeps the rows already parsed.
				   String[] parsedata  = line.split(",");
				   // Drop the fractional seconds from the timestamp
				   String tmp[] = parsedata[0].trim().split("\\.");
				   String time = tmp[0];
				   // Rows of any other type are ignored.
				   if(parsedata[5].trim().equals("Gamma"))
				   { // This is a GAMMA data point
					   gchantime.add(time);
					   float value = Float.parseFloat(parsedata[1].trim());
					   gchan1.add(value);
					   // One min/max pair covers all four gamma channels. Because of the starting
					   // values, min never rises above 1 and max never drops below -1.
					   if(value > maxAbsGamma)
					   {
						   maxAbsGamma = value;
					   }
					   if(value < minAbsGamma)
					   {
						   minAbsGamma = value;
					   }
					   value = Float.parseFloat(parsedata[2].trim());
					   gchan2.add(value);
					   if(value > maxAbsGamma)
					   {
						   maxAbsGamma = value;
					   }
					   if(value < minAbsGamma)
					   {
						   minAbsGamma = value;
					   }
					   value = Float.parseFloat(parsedata[3].trim());
					   gchan3.add(value);
					   if(value > maxAbsGamma)
					   {
						   maxAbsGamma = value;
					   }
					   if(value < minAbsGamma)
					   {
						   minAbsGamma = value;
					   }
					   value = Float.parseFloat(parsedata[4].trim());
					   gchan4.add(value);
					   if(value > maxAbsGamma)
					   {
						   maxAbsGamma = value;
					   }
					   if(value < minAbsGamma)
					   {
						   minAbsGamma = value;
					   }
				   }
				   else
				   if(parsedata[5].trim().equals("EEG"))
				   { // This is an EEG data point
					   	chantime.add(time);
					    chan1.add(Float.parseFloat(parsedata[1].trim()));
					    chan2.add(Float.parseFloat(parsedata[2].trim()));
					    chan3.add(Float.parseFloat(parsedata[3].trim()));
					    chan4.add(Float.parseFloat(parsedata[4].trim()));
				   }
				   else
				   if(parsedata[5].trim().equals("GammaSession"))
				   { // This is a gamma session data point
					   gsessionchantime.add(time);
					   gsessionchan1.add(Float.parseFloat(parsedata[1].trim()));
					   gsessionchan2.add(Float.parseFloat(parsedata[2].trim()));
					   gsessionchan3.add(Float.parseFloat(parsedata[3].trim()));
					   gsessionchan4.add(Float.parseFloat(parsedata[4].trim()));
				   }
				   else
				   if(parsedata[5].trim().equals("MARKED_BY_USER"))
				   { // This is a time stamp for when a data point was marked by the user
					   usermarktime.add(time);
				   }
			}
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
	}
	
	/**
	 * If this method gets called the model pointer to streamed data points is reset to the beginning
	 */
	public void restartTime() 
	{
		gstimestep=0;
		gtimestep=0;
		timestep = 0;
		umtimestep=0;
	}
	
	/**
	 * This gets called if the streams get looped. Data point pointers are reset and the display arrays are emptied
	 */
	public void loopTime()
	{
		gstimestep = 0;
		gtimestep = 0;
		timestep = 0;
		umtimestep = 0;
		sendchan1.clear();
		sendchan2.clear();
		sendchan3.clear();
		sendchan4.clear();
		sendgchan1.clear();
		sendgchan2.clear();
		sendgchan3.clear();
		sendgchan4.clear();
	}
	/**
	 * This is the method that gets called to clock the stream
	 * This model keeps the last 500 data points to send to graphics
	 */
	public void updateTime() 
	{
		if(chan1.size() < 1) return;
		// The step is advanced before it is read, so index 0 is only sent after a loop. For size 3
		// the indexes go 1, 2, then 3 loops to 0.
		timestep++;
		if(timestep >= chan1.size())
		{
			// loopTime resets timestep to 0 before the get below, which keeps the index in range.
			// It also empties all the display lists.
			loopTime();
		}
		sendchan1.add(chan1.get(timestep));
		sendchan2.add(chan2.get(timestep));
		sendchan3.add(chan3.get(timestep));
		sendchan4.add(chan4.get(timestep));
	
		// All four lists are trimmed together so they stay the same length. The 500 matches
		// EEGPanel's 500-pixel width.
		while(sendchan1.size() > 500)
		{
			sendchan1.remove(0);
			sendchan2.remove(0);
			sendchan3.remove(0);
			sendchan4.remove(0);
		}
		// One gamma point is advanced for every 22 EEG points
		if( (timestep-1) % 22 ==0)
		{
			gtimestep++;
			// At the end of the gamma data this does not loop. gtimestep stays on the last gamma row
			// and nothing more is added until the EEG stream loops.
			if(gtimestep >= this.gchan1.size())
			{
				gtimestep--;
				return;
			}
			else
			{
				sendgchan1.add(gchan1.get(gtimestep));
				sendgchan2.add(gchan2.get(gtimestep));
				sendgchan3.add(gchan3.get(gtimestep));
				sendgchan4.add(gchan4.get(gtimestep));
				// This keeps 22 gamma points, which EEGPanel spaces 23 pixels apart.
				while(sendgchan1.size() > 22)
				{
					sendgchan1.remove(0);
					sendgchan2.remove(0);
					sendgchan3.remove(0);
					sendgchan4.remove(0);
				}
			}
		}
	}
	/**
	 * Advances the gamma pointer, looping the streams at the end of the data
	 */
	public void updateGammaTime()
	{
		gtimestep++;
		// Reaching the end resets every stream pointer, not just gamma, and clears the display
		// lists.
		if(gtimestep >= gchan1.size()) loopTime();
	}
	/**
	 * Advances the gamma session pointer, looping the streams at the end of the data
	 */
	public void updateGammaSessionTime()
	{
		gstimestep++;
		if(gstimestep >= gsessionchan1.size()) loopTime();
	}
	
	/**
	 * Advances the user mark pointer to the next mark. Past the last mark no mark is ahead until
	 * the streams are restarted or looped.
	 */
	public void updateUserMarkSessionTime()
	{
		umtimestep++;
	}
	/**
	 * Simply gets the time stamps for the different streams in this file
	 */
	public String getTimeStamp(String which)
	{
		if(which.equals("eeg"))
		{
			// Each stored timestamp must have at least four space-separated words, since word 3 is
			// returned.
			if(timestep < 1) return "";
			String p[] = chantime.get(timestep).split(" ");
			return p[3];
		}
		if(which.equals("gamma"))
		{
			if(gchantime.size() < 1) return "";
			String p[] = gchantime.get(gtimestep).split(" ");
			return p[3];
		}
		if(which.equals("gammasession"))
		{
			if(gsessionchantime.size() < 1) return "";
			String p[] = gsessionchantime.get(gstimestep).split(" ");
			return p[3];
		}
		
		if(which.equals("usermark"))
		{
			// With no mark ahead this is later than any time of day, so no mark is reached.
			if(umtimestep >= usermarktime.size()) return "99:99:99:999";
			String p[] = usermarktime.get(umtimestep).split(" ");
			return p[3];
		}
	return "";
	}
	
	/**
	 * Simply returns the EEG display stream
	 */
	public ArrayList<Float> getDisplayData(int channel)
	{
		// Any channel other than 1 to 3 gets channel 4.
		if(channel ==1)
		{
			return sendchan1;
		}
		else
		if(channel ==2)
		{
			return sendchan2;
		}
		else
			if(channel ==3)
			{
				return sendchan3;
			}
		else
		{
			 return  sendchan4 ;
		}
	}
	
	/**
	 * Simply returns the gamma display stream 
	 */
	public ArrayList<Float> getGammaDisplayData(int channel)
	{
		
		if(channel ==1)
			{
				return sendgchan1;
			}
			else
				if(channel ==2)
				{
					return sendgchan2;
				}
				else
					if(channel ==3)
					{
						return sendgchan3;
					}
					else
					{
					 return  sendgchan4 ;
					}
	}
	
	/**
	 * Returns the current values of all four gamma channels
	 */
	public Float[] get4ChanGammaData()
	{
		Float data[] = new Float[4];
		// While the pointer is 0, zeros are returned instead of the first gamma row.
		if(gtimestep > 0)
		{
			data[0] = gchan1.get(gtimestep);
			data[1] = gchan2.get(gtimestep);
			data[2] = gchan3.get(gtimestep);
			data[3] = gchan4.get(gtimestep);
		}
		else
		{
			data[0] = 0F;
			data[1] = 0F;
			data[2] = 0F;
			data[3] = 0F;
		}
		
		return data;
	}
	
	/**
	 * Returns the eight points of the gamma session stream up to the playback pointer
	 */
	public Object[] getGammaSessionEightStream()
	{
		// Callers must handle null while playback has reached fewer than eight rows. The rows are
		// returned as new lists.
		if(gstimestep < 7) return null;
		// For gstimestep 19 this copies indexes 12 through 19.
		int lengthGchan =gstimestep - 7;
		Object g[] = new Object[4];
		ArrayList<Float> g0 = new ArrayList<Float>();
		ArrayList<Float> g1 = new ArrayList<Float>();
		ArrayList<Float> g2 = new ArrayList<Float>();
		ArrayList<Float> g3 = new ArrayList<Float>();
		for(int i=lengthGchan;i< lengthGchan+8;i++ )
		{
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
	
	/**
	 * This is the maximum seen gamma value from the entire dataset
	 */
	public float getMaxGamma()
	{
		return maxAbsGamma ;
	}
	/**
	 * This is the minimum seen gamma value from the entire dataset
	 */
	public float getMinGamma()
	{
		return minAbsGamma ;
	}


}
