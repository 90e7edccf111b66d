package com.renmelor.licensing;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Holds UI strings loaded from a text asset, one string per line, in the order given by the index
 * constants.
 */
public class Language {

	// Used for the loadStrings method.
	public static final int ASCII			= 1;
	public static final int UNICODE			= 2;
	/**
	 * Set by loadStrings before any line is read, because readChar decodes every character
	 * according to it.
	 */
	private static int fileType;

	// Back-up buttons, messages and fails messages.
	public static final int BTN_OK					= 0;

	// Constants and Structure used for Strings in predefined order.
	public static final char END_OF_LINE			= '\n';

	public static final int	NOLICENSE_HARDLOCK_MSG	= 1;
	public static final int PLEASE_WAIT				= 2;
	public static final int CHECK_LICENSE			= 3;
	
	// Number of strings in the strings[] array.
	private static final int NB_STRINGS = 4;
	/**
	 * Shared by all instances. Indices 0 to NB_STRINGS-1 match BTN_OK through CHECK_LICENSE.
	 */
	public static final String[] strings = new String[NB_STRINGS];

	private String curLanguage;
	
	public final int BUFFER_SIZE=8096;

	public Language() {

	}

	/** Loads a file and extracts the strings it contains. */
	public boolean loadStrings(String language) {
		if (language == null)
			return false;
		
		int i = 0;
		String fileName = LicenseServerActivity.RESOURCES_PATH+language+".txt";
		InputStream inputStream = null;
		
		try {
			inputStream = LicenseServerActivity.getMainActivityInstance().getAssets().open(fileName);

			if(inputStream==null) return false;
			
			Vector<String> vs = new Vector<String>();
			DataInputStream in = new DataInputStream(inputStream);

			// determineFileType opens the asset a second time, so this stream is still at offset 0
			// and the two-byte mark must be skipped here.
			fileType = determineFileType(fileName);
			if (fileType == UNICODE) {
				// skip unicode flag
				in.skipBytes(2);
			}
			
			boolean endOfFileNotReached = true;
			
			// readTo throws at end of stream, which ends the loop. Characters after the last
			// newline are not kept.
			while (endOfFileNotReached) {
				try {
					String line = readTo(in, END_OF_LINE, true);
					
					vs.addElement(line);
				}catch(Exception e) {
					endOfFileNotReached=false;
				}

			}

			// now copy out into strings array, only when the file holds them all
			if (vs.size() < strings.length) return false;
			for (i = 0; i < strings.length; i++) {
		     strings[i] = vs.elementAt(i).toString();
			}
			
		} catch (FileNotFoundException e) {

			return false;
		} catch (Exception e) {
			return false;
		}
		finally{
			try{
				if(inputStream !=null) inputStream.close();
			}
			catch(Exception e){}
		}
		// Only updated after every string has loaded.
		this.curLanguage = language;
		return true;
	}

	/** Reads characters up to the stop character and returns them trimmed. */
	public static String readTo(DataInput in, char stop, boolean trim) throws
			IOException {
		StringBuffer buffer = new StringBuffer();

		char c = readChar(in);

		while (c != stop) {
			buffer.append(c);
			c = readChar(in);
		}

		String readString = buffer.toString();

		if (readString != null) {
			return readString.trim();
		}
		return null;
	}

	public static char readChar(DataInput in) throws IOException {
		int c = 0;

		if (fileType == UNICODE) {
			// The file is UTF-16 little-endian, so the big-endian short is byte-swapped. Bytes
			// 0x41 0x00 read as 0x4100 and become 0x0041, 'A'.
			int first = in.readUnsignedShort();
			int last = first >> 8;
			first = (first & 0x00ff) << 8;
			c = first | last;
		} else {
			c = in.readUnsignedByte();
		}

		return (char)c;
	}

	public static int determineFileType(String fileName) {
		int type = ASCII;

		DataInputStream in = null;
		try {
			in = new DataInputStream(LicenseServerActivity.getMainActivityInstance().getAssets().open(fileName));
			
			int first = in.readUnsignedShort();

			// 65534 is 0xFFFE, the bytes FF FE of a little-endian UTF-16 byte order mark. Any
			// other value, or a failed read, means ASCII.
			if (first == 65534) {
				type =  UNICODE;
			}
			else type = ASCII;
			
			
		} catch (IOException ioe) {
			
		}
		finally{
			try{
				if(in !=null) in.close();
			}
			catch(Exception e){}
		}
		
		return type;
	}

	/** Returns the string with the given id, replacing each "%%" with the next argument. */

	public static String getString(int id) {
		return getString(id, null);
	}

	public static String getString(int id, String[] Args) {
		// id must be within 0..NB_STRINGS-1 or this throws.
		String str = strings[id];

		if((Args != null) && (Args.length > 0))
		{
			try{
				int count = 0;

				// Placeholders are filled left to right. Extra arguments are ignored and unmatched
				// "%%" stay, e.g. "Code %%" with {"12343"} gives "Code 12343".
				while(str.indexOf("%%") != -1 && count < Args.length)
				{
					int pos = str.indexOf("%%");
					str = str.substring(0, pos) + Args[count] + str.substring(pos + 2);
					count++;
				}
			}
			catch(Exception e){}
		}

		return str;
	}


	public String getCurrentLanguage()
	{
		return curLanguage;	
	}
}
