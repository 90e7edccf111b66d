/*
 * Keeps a small key-value file named Expansion.indicate in the app's external data folder, and
 * builds that folder path, the obb path and the internal files path from the Activity given to the
 * constructor. The Activity is held in a static field, so every instance shares it, and each path
 * method returns null until some instance has been constructed. writeloadedIndicate records a
 * Copied flag of "true" or "false" in the file, and GetLoadinginfo reads any key back. Both
 * methods create the folder and an empty file when they are missing, and reload the file into the
 * instance fields on every call.
 */
package com.renmelor.nbajam_wf;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AndroidTools  
{
	private static final String LOG_TAG = "NBA_TOOLS";

	private static final boolean mEnableLogs = true;
	public static void Log(final String message)
	{
		android.util.Log.v(LOG_TAG, message);
	}
	/**
	 * Static, so the Activity from the most recent constructor call is the one used by every
	 * instance.
	 */
	static Activity context = null; // Current Activity Context	
					
	/**
	 * Each call of GetLoadinginfo or writeloadedIndicate replaces these with freshly loaded
	 * values.
	 */
	Properties m_loadingInfo=null;
	InputStream m_loadingInfoStream =null; 
	
	public AndroidTools(Activity activity)
	{
		super();
		
		context = activity;			
	}

	/**
	 * Returns the stored value, or "" when the key is absent. For example, after
	 * writeloadedIndicate(true), GetLoadinginfo("Copied") gives "true".
	 */
	public String GetLoadinginfo(String keyValue)
	{		
		File fp;
		String fname = "";
		fname = this.getExternalStorageDir();
		fname = fname + "/Expansion.indicate";
		try 
		{	
			fp = new File(fname);
			//Make Directory if not existing
			File dir =  new File(this.getExternalStorageDir());
			if(!dir.exists()){
				// mkdir creates only this last folder level, not any missing parent folders.
				if(dir.mkdir())
				{
					Log("GetLoadinginfo older Created");
				}
			}
			// createNewFile returns false for an existing file and leaves its content untouched,
			// so earlier keys survive.
			boolean created = fp.createNewFile();
			if(created)
			{
			   Log("GetLoadinginfo new file created :" +fp.getName());
			}
			else
			{
				Log("GetLoadinginfo " +fp.getName() + "..Exists");;
			}
			m_loadingInfoStream = new FileInputStream(fname);						 
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}			
				
		m_loadingInfo = new Properties();       
        try 
        {
			// a file that couldn't be opened reads as empty
			if(m_loadingInfoStream != null)
			{
				m_loadingInfo.load(m_loadingInfoStream);
				m_loadingInfoStream.close();
			}
		} 
        catch (IOException e) 
        {
			e.printStackTrace();
		}
        String val=null;
        if(m_loadingInfo != null)
        	val = m_loadingInfo.getProperty(keyValue);
        
        // getProperty gives null for an absent key, which is turned into an empty string here.
        if(val==null)
        	return "";
        else
        	return val;		
	}	

	/**
	 * Example: package com.renmelor.nbajam_wf gives "<external
	 * root>/Android/obb/com.renmelor.nbajam_wf".
	 */
	public String getExternalObbDir()
	{
		String s = null;
		if (context == null) return null;
		try
		{
			s = Environment.getExternalStorageDirectory().getAbsolutePath();
			s = s + "/Android/obb/" + context.getPackageName();
		}
		catch (Throwable e)
		{
			Log("getExternalObbDir error");
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Example: package com.renmelor.nbajam_wf gives "<external
	 * root>/Android/data/com.renmelor.nbajam_wf".
	 */
	public String getExternalStorageDir()
	{
		String s = null;
		if (context == null) return null;
		try
		{
			s = Environment.getExternalStorageDirectory().getAbsolutePath();
			s = s + "/Android/data/" + context.getPackageName();
			Log("getExternalStorageDir dir " +s);
		}
		catch (Throwable e)
		{
			Log("getExternalStorageDir error");
			e.printStackTrace();
		}
		return s;
	}

	public String getInternalDataDir()
	{
		String s = null;
		if (context == null) return null;
		try
		{
			s = context.getFilesDir().getAbsolutePath();
			Log("getInternalDataDir path "+s + " package name :" +context.getPackageName());

		}
		catch (Throwable e)
		{
			Log("getInternalDataDir error");
			e.printStackTrace();
		}
		return s;
	}
	
	public void writeloadedIndicate(boolean copied ) throws FileNotFoundException
	{				
		try 
		{
			Log("writeloadedIndicate Writing Loading info");
			File dir =  new File(this.getExternalStorageDir());
			if(!dir.exists()){
				if(dir.mkdir())
				{
					Log("writeloadedIndicate Folder Created");
				}
			}
			
			String fname = "";
			fname = this.getExternalStorageDir();
			fname = fname + "/Expansion.indicate";
			
			File fp = new File(fname);
			boolean created = fp.createNewFile();
			if(created)
			{
			   Log("new file created :" +fp.getName());
			}
			else
			{
				Log(fp.getName() + "..Exists");
			}
					
			// Loading before writing keeps the file's other keys, because store below rewrites the
			// whole file from this Properties object.
			m_loadingInfoStream = new FileInputStream(fname);	
			m_loadingInfo = new Properties();       
			m_loadingInfo.load(m_loadingInfoStream);				
			m_loadingInfoStream.close();
				
			if( copied)
			{				
				Log("writeloadedIndicate Copied = true");
				m_loadingInfo.setProperty("Copied", "true");				
			}
			else
			{
				Log("writeloadedIndicate  Copied = false");
				m_loadingInfo.setProperty("Copied", "false");							
			}
			FileOutputStream os = new FileOutputStream(fname);			
			try
			{
				// With a null comment, store writes only a date comment line followed by key=value
				// lines.
				m_loadingInfo.store(os, null);
				os.flush();
			}
			finally
			{
				// Runs even when store fails, so the output stream is always closed.
				os.close();
			}
				
				
			if(copied)
			{				
				m_loadingInfo.put("Copied", "true");
			}
			else
			{
				Log("writeloadedIndicate put Values Copied = false");
				m_loadingInfo.put("Copied", "false");			
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
}
