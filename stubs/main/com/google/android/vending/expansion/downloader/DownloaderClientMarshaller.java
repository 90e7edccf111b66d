// Stands for DownloaderClientMarshaller of Google's APK expansion downloader library (served by no
// registry): called members only.
package com.google.android.vending.expansion.downloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Starts the expansion file download service.
 */
public class DownloaderClientMarshaller {
	/** Result of startDownloadServiceIfRequired: the download service was started. */
	public static final int DOWNLOAD_REQUIRED = 2;

	/**
	 * Starts serviceClass, which must be declared in the manifest.
	 *
	 * @param notificationClient the caller's intent (unused: no download completes here)
	 * @throws NameNotFoundException when serviceClass is not declared
	 */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws NameNotFoundException {
		ComponentName service = new ComponentName(context, serviceClass);
		context.getPackageManager().getServiceInfo(service, 0);
		context.startService(new Intent().setComponent(service));
		return DOWNLOAD_REQUIRED;
	}
}
