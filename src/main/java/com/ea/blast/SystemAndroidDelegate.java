/*
 * Answers device and platform queries (sensors, cameras, input devices, locale, identifiers, CPU
 * features) by reading Build constants, PackageManager feature flags, TelephonyManager and
 * /proc/cpuinfo, and opens URLs through a view intent. The constructor caches the package info and
 * probes once for the InputDevice class, and the three input-device counters branch on that flag.
 * All three final fields are read from MainActivity.instance when the object is built, so that
 * instance must already be set.
 */
package com.ea.blast;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.InputDevice;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Locale;

public class SystemAndroidDelegate
{
	private final MainActivity mMainActivity = MainActivity.instance;
	private final PackageManager mPackageManager = mMainActivity.getPackageManager();
	private final TelephonyManager mTelephonyManager = (TelephonyManager) mMainActivity.getSystemService(Context.TELEPHONY_SERVICE);
	/**
	 * Stays null if the lookup in the constructor fails.
	 */
	private PackageInfo mPackageInfo;

	/**
	 * Set only by the constructor probe; while false, no method enumerates input devices.
	 */
	private boolean hasInputDeviceClass = false;
	private static final String kInputDeviceStr = "android.view.InputDevice";

	// Binding
	SystemAndroidDelegate()
	{
		// Getting package information
		try
		{
			mPackageInfo = mPackageManager.getPackageInfo(mMainActivity.getPackageName(), 0);
		}
		catch (Exception e)
		{
			// Ignore, even if we fail the information isn't significant enough to interrupt execution
		}

		// Input device support
		try
		{
			// A missing class throws ClassNotFoundException, which is caught below and leaves the
			// flag false.
			Class.forName(kInputDeviceStr);

			hasInputDeviceClass = true;
		}
		catch(Exception e)
		{
			// We are running on a version of Android that doesn't support input device
		}
	}

	// System
    public int GetAccelerometerCount()
	{
		// Devices below Froyo are reported as having one accelerometer whatever the feature flag
		// says.
		return (mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)) ? 1 : 0;
	}

	public String GetApiLevel()
	{
		return Build.VERSION.SDK;
	}

	public String GetApplicationVersion()
	{
		return mPackageInfo.versionName;
	}

	public int GetCameraCount()
	{
		// The result ranges from 0 to 2: one for the main camera feature and one for the front
		// camera feature.
		int cameraCount = 0;

		// Getting camera count
        if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA))
        {
        	cameraCount++;
        }

        // Getting front camera count
        if (mPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
        {
		    cameraCount++;
        }

        return cameraCount;
	}

	public String GetChipset()
	{
		return "";
	}

	public int GetCompassCount()
	{
		return (mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS) ? 1 : 0);
	}

	public String GetDeviceModel()
	{
		return Build.MODEL;
	}

	public String GetDeviceName()
	{
		return Build.DEVICE;
	}

	public String GetDeviceSubscriberID()
	{
		// Both a null identifier and a missing permission yield the empty string.
		String id = "";

		try
		{
			String identifier = mTelephonyManager.getSubscriberId();

			if (identifier != null)
			{
				id = identifier;
			}
		}
		catch (SecurityException e)
		{
			// Ignore, permission not granted
		}

		return id;
	}

	public String GetDeviceUniqueId()
	{
		// The "-1" value survives only when a SecurityException is thrown; otherwise the telephony
		// result is returned as is.
		String id = "-1";

		try
		{
			id = mTelephonyManager.getDeviceId();
		}
		catch (SecurityException e)
		{
			// Ignore, permission not granted
		}

		return id;
	}

	public String GetFirmware()
	{
	    return Build.ID;
	}

	public int GetGyroscopeCount()
	{
		return (mPackageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE) ? 1 : 0);
	}

	public String GetHardwareFloatingPointSupport()
	{
		String result = "false";

		try
		{
			// Scans /proc/cpuinfo in 512-byte chunks and reports "true" if any chunk holds a
			// Features line that contains vfp or vfpv3. Any read error leaves "false".
			InputStream inputStream = new BufferedInputStream(new FileInputStream("/proc/cpuinfo"));
			byte[] bytes = new byte[512];

			while (inputStream.read(bytes) != -1)
			{
				// The [\s\S]* parts span newlines, but ".*" does not, so "Features" and "vfp" must
				// sit on the same line of one chunk.
				if (new String(bytes).matches("[\\s\\S]*Features.*vfp(v3)?[\\s\\S]*"))
				{
					result = "true";
				}
			}

			inputStream.close();
		}
		catch (Exception e)
		{
			// Fall on the default value of result
		}

		return result;
	}

	public String GetLanguage()
	{
		// From Nougat on, the first entry of the default LocaleList is used, for example "en".
		// GetLocale below returns the full form, such as "en_US".
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
			LocaleList.getDefault().get(0).getLanguage() :
			Locale.getDefault().getLanguage();
	}

	public String GetLocale()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ?
			LocaleList.getDefault().get(0).toString() :
			Locale.getDefault().toString();
	}

	public String GetManufacturer()
	{
		return Build.MANUFACTURER;
	}

	public int GetMicrophoneCount()
	{
		return (mPackageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE) ? 1 : 0);
	}

	public String GetPhoneNumber()
	{
		return "";
	}

	public String GetPlatformVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public String GetProcessorArchitecture()
	{
        String arch = "";

		// From Froyo on, both ABIs are joined by a space, for example "armeabi-v7a armeabi". From
		// Donut only the first is returned, and below Donut the result is empty.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			arch = Build.CPU_ABI + " " + Build.CPU_ABI2;
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT)
		{
			arch = Build.CPU_ABI;
		}

		return arch;
	}

	public int GetTouchPadCount()
	{
		// Checking if information is available
		int touchPadCount = 0;

		if (hasInputDeviceClass)
		{
			// Looping on all devices
			int[] deviceIds = InputDevice.getDeviceIds();

			for (int deviceId: deviceIds)
			{
				InputDevice device = InputDevice.getDevice(deviceId);

				// A device counts only if its source mask contains every bit of SOURCE_TOUCHPAD.
				if ((device.getSources() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD)
				{
					touchPadCount++;
				}
			}
		}

		return touchPadCount;
	}

	public int GetTouchScreenCount()
	{
	    // Without the InputDevice class, the count falls back to the touchscreen feature flag and
	    // is at most one. Below Froyo, one is assumed.
	    int touchScreenCount = 0;

		// Checking if we have inputdevice class
		if (hasInputDeviceClass)
		{
			// Looping on all devices
			int[] deviceIds = InputDevice.getDeviceIds();

			for (int deviceId: deviceIds)
			{
				InputDevice device = InputDevice.getDevice(deviceId);

				if ((device.getSources() & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN)
				{
					touchScreenCount++;
				}
			}
		}
		else
		{
			// Assuming that this is a single touch screen (pre-HC device)
			touchScreenCount = (mPackageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)) ? 1 : 0;
		}

		return touchScreenCount;
	}

	public int GetTrackBallCount()
	{
		int trackBallCount = 0;

		// Checking if we have inputdevice class
		if (hasInputDeviceClass)
		{
			// Getting all input devices
			int[] deviceIds = InputDevice.getDeviceIds();

			for (int deviceId: deviceIds)
			{
				InputDevice device = InputDevice.getDevice(deviceId);

				if ((device.getSources() & InputDevice.SOURCE_TRACKBALL) == InputDevice.SOURCE_TRACKBALL)
				{
					trackBallCount++;
				}
			}
		}

		return trackBallCount;
	}

	public int GetVibratorCount()
	{
		Vibrator vibrator =  (Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			try
			{
				// Has vibrator, looked up by reflection
				Class[] params = new Class[0];
				// hasVibrator is looked up by reflection. Any failure falls through to the default
				// of 1 below.
				boolean hasVibrator = (Boolean) vibrator.getClass().getMethod("hasVibrator", params).invoke(vibrator);

				return (hasVibrator == true ? 1 : 0);
			}
			catch (Exception e)
			{}
		}

		// Unknown on pre-HC, returning 1 instead
		return 1;
	}

	// Intent
	public boolean IntentView(String url)
	{
		boolean result = false;

		// Trying to lauch intent
		try
		{
			// Starting activity
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

			// Only ActivityNotFoundException is caught here. Any other exception, such as one from
			// a bad URL, reaches the caller.
			mMainActivity.startActivity(intent);

			result = true;
		}
		catch (ActivityNotFoundException e)
		{
			// No activity can handle the URI
		}

		return result;
	}
}
