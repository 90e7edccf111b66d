/*
 * Configures the expansion-file download service with the key and salt from Defines, and names
 * NBAAlarmReceiver as its alarm receiver.
 */
package com.renmelor.nbajam_wf;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class NBADownloaderService extends DownloaderService
{
	public String getPublicKey()
	{
		return Defines.BASE64_PUBLIC_KEY;
	}

	public byte[] getSALT()
	{
		return Defines.SALT;
	}

	public String getAlarmReceiverClassName()
	{
		return NBAAlarmReceiver.class.getName();
	}
}
