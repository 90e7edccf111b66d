package com.renmelor.nbajam_wf;

/**
 * Defines app-specific constants here.
 */
public class Constants
{
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	/** Generate your own 20 random bytes, and put them here. */
	public static final byte[] SALT = new byte[]
	{
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * 54051042 bytes, about 51.5 MiB.
	 */
	public static final long ASSET_MAIN_DOWNLOAD_SIZE_BYTES = 54051042;
}
