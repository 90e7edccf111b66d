/*
 * On an alarm broadcast, asks the expansion downloader library to start NBADownloaderService if
 * the download is still needed. A NameNotFoundException is only logged, so a failed start is not
 * retried here.
 */
package com.renmelor.nbajam_wf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class NBAAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive (Context context, Intent intent)
	{
		try
		{
			Log.v("NBA_OBB", "NBAAlarmReceiver::onReceive Starting Download service");
			DownloaderClientMarshaller.startDownloadServiceIfRequired (context, intent, NBADownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace ();
		}
	}

}
