package com.renmelor.nbajam_wf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.renmelor.licensing.ILicenseServerActivityCallback;
import com.renmelor.licensing.LicenseServerActivity;

import java.io.File;

/**
 * Runs the licence check, then the expansion file check: a complete file starts the game, else
 * the download service starts. A refused licence closes the app.
 */
public class NBAObbActivity extends Activity implements ILicenseServerActivityCallback
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		LicenseServerActivity.getInstance().initLicenseServerActivity(this, this, this, Defines.SALT, getPackageName(),
				Defines.BASE64_PUBLIC_KEY, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	@Override
	public void onLicenseResultStart()
	{
		// The check is over; a later start of this activity checks again.
		LicenseServerActivity.getInstance().destroyLicenseServerActvity();
		File obb = new File(new AndroidTools(this).getExternalObbDir(),
				"main." + OBBConstantsExt.OBB_FILE_NAME_XLARGE + "." + getPackageName() + ".obb");
		// length() is 0 for a missing file.
		if (obb.length() == OBBConstantsExt.OBB_FILE_SIZE_XLARGE)
		{
			startActivity(new Intent(this, NBAJamActivity.class));
			finish();
			return;
		}
		try
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), NBADownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onLicenseResultEnd()
	{
		LicenseServerActivity.getInstance().destroyLicenseServerActvity();
		finishAffinity();
	}
}
