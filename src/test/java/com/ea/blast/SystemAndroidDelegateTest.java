package com.ea.blast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.renmelor.nbajam_wf.NBAJamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Device information that the engine reads through SystemAndroidDelegate on the running activity. */
@RunWith(RobolectricTestRunner.class)
public class SystemAndroidDelegateTest {
	@Test
	public void gettersDescribeTheDevice() {
		MainActivity activity = Robolectric.buildActivity(NBAJamActivity.class).setup().get();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
		shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setSubscriberId("001010123456789");
		phone.setReadPhoneStatePermission(false);
		SystemAndroidDelegate device = new SystemAndroidDelegate();

		assertEquals("04.00.80", device.GetApplicationVersion());
		assertEquals("35", device.GetApiLevel());
		assertEquals("en", device.GetLanguage());
		assertEquals("en_US", device.GetLocale());
		assertEquals(2, device.GetCameraCount());
		assertEquals(1, device.GetGyroscopeCount());
		assertEquals(0, device.GetCompassCount());
		assertEquals(0, device.GetVibratorCount());
		assertEquals("", device.GetDeviceSubscriberID());
		assertEquals("-1", device.GetDeviceUniqueId());
		phone.setReadPhoneStatePermission(true);
		assertEquals("001010123456789", device.GetDeviceSubscriberID());
	}

	@Test
	public void intentViewOpensTheUrl() {
		MainActivity activity = Robolectric.buildActivity(NBAJamActivity.class).setup().get();
		SystemAndroidDelegate device = new SystemAndroidDelegate();

		assertTrue(device.IntentView("http://localhost/"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/", view.getDataString());

		// With no app to open it, the engine is told so.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertFalse(device.IntentView("http://localhost/"));
	}
}
