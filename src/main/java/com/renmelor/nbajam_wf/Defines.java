/*
 * Constants for the expansion download: the expected main asset size in bytes, and the salt and
 * key returned by NBADownloaderService.
 */
package com.renmelor.nbajam_wf;

public class Defines 
{
    public static final long ASSET_MAIN_DOWNLOAD_SIZE_BYTES = 54051042;

	public static final byte[] SALT = {0, 0, 0, 0,
		0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0,
		0, 0, 0, 0 };

	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
}
