/*
 * Robolectric tests that build the game activity, wrap it in a MercuryUtils, and check two things:
 * what the utility posts to the notification manager, and what it reports about the network and
 * the device. create() runs before each test. It makes the utility on a fresh activity and calls
 * initADCUtils right after the constructor. The first notification test walks one id, 7, through
 * downloading, finished and unpacking states, then removes it, idling the main looper after each
 * update before the shadow manager is read. A second test repeats the first update under a shadow
 * whose legacy notification call throws. The network test swaps shadow connectivity and telephony
 * states and traces the numeric codes returned.
 */
package com.renmelor.mercurylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.PendingIntent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmelor.nbajam_row_wf.R;
import com.renmelor.nbajam_wf.NBAJamActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotification;

/** MercuryUtils on the game activity: download notifications and device facts. */
@RunWith(RobolectricTestRunner.class)
public class MercuryUtilsTest {
	/**
	 * Set fresh by create(). The activity supplies the system services whose shadows the tests
	 * read and set.
	 */
	private Activity activity;
	private MercuryUtils utils;

	@Before
	public void create() {
		// setup() drives the activity through create, start and resume, so it can hand out system
		// services and inflate views.
		activity = Robolectric.buildActivity(NBAJamActivity.class).setup().get();
		utils = new MercuryUtils(activity);
		// Called on the same activity given to the constructor; every test here uses the utility
		// only after this step.
		utils.initADCUtils(activity);
	}

	@Test
	public void notificationsFollowTheDownload() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

		// Progress 40 with status "DOWNLOADING" must give the progress layout. The "TITLE"
		// argument does not reach the view, since the title field is asserted to read "Mercury".
		utils.updateNotification(7, 40, "TITLE", "DOWNLOADING");
		// Runs any work the utility posted to the main thread before the notification is read
		// back.
		shadowOf(Looper.getMainLooper()).idle();
		Notification progress = shadowOf(manager).getNotification(7);
		assertEquals(R.layout.adc_notificationprogress, progress.contentView.getLayoutId());
		// apply() inflates the RemoteViews into a real view tree, so its text and progress can be
		// read like ordinary widgets.
		View shown = progress.contentView.apply(activity, new FrameLayout(activity));
		assertEquals("Mercury", ((TextView) shown.findViewById(R.id.adc_status_title)).getText().toString());
		assertEquals("Downloading", ((TextView) shown.findViewById(R.id.adc_status_text)).getText().toString());
		// The progress value passed in, 40, lands unchanged in the ProgressBar.
		assertEquals(40, ((ProgressBar) shown.findViewById(R.id.adc_status_progress)).getProgress());
		// tapping it opens the download center
		assertEquals(MercuryActivity.class.getName(),
				shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());

		// Reusing id 7 replaces the earlier notification. Progress 100 with "FINISHED" switches to
		// the plain layout with a fixed message.
		utils.updateNotification(7, 100, "TITLE", "FINISHED");
		shadowOf(Looper.getMainLooper()).idle();
		Notification finished = shadowOf(manager).getNotification(7);
		assertEquals(R.layout.adc_notification, finished.contentView.getLayoutId());
		shown = finished.contentView.apply(activity, new FrameLayout(activity));
		assertEquals("Game update finished!", ((TextView) shown.findViewById(R.id.adc_status_text)).getText().toString());
		// Finishing leaves the static unpacking flag clear.
		assertFalse(MercuryUtils.getIsUnpacking());

		// "UNPACKING" sets the static flag at once, before the main looper is idled.
		utils.updateNotification(7, 50, "TITLE", "UNPACKING");
		assertTrue(MercuryUtils.getIsUnpacking());
		shadowOf(Looper.getMainLooper()).idle();
		// Removing id 7 leaves the manager with no notifications, so one id served all three
		// states.
		utils.removeNotification(7);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	/** A platform that no longer has the legacy setLatestEventInfo. */
	@Implements(Notification.class)
	public static class NoLegacyNotification extends ShadowNotification {
		/**
		 * Makes any call to Notification.setLatestEventInfo fail the way it does on a platform
		 * where the method is absent.
		 */
		@Implementation
		protected void setLatestEventInfo(Context context, CharSequence title, CharSequence text, PendingIntent intent) {
			// The test can pass only if the utility copes with this error and still posts the
			// notification.
			throw new NoSuchMethodError("setLatestEventInfo");
		}
	}

	/**
	 * With the throwing shadow in place, a progress update must still produce the progress layout.
	 */
	@Test
	@Config(shadows = NoLegacyNotification.class)
	public void notificationsWithoutTheLegacyCall() {
		// the utility was made in create()
		utils.updateNotification(7, 40, "TITLE", "DOWNLOADING");
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(R.layout.adc_notificationprogress, shadowOf(manager).getNotification(7).contentView.getLayoutId());
	}

	@Test
	public void deviceFactsFollowTheNetwork() {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Arguments run detailed state, network type, subtype 0, available, then the coarse state;
		// the three infos differ only in type and connected or disconnected.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo wifiOff = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);

		// With no active network, both connection methods read 0.
		network.setActiveNetworkInfo(null);
		assertEquals(0, utils.getConnectionType());
		assertEquals(0, utils.getActiveConnectionType());

		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiOff);
		// Mobile connected and active, Wi-Fi known but disconnected: both methods give 1.
		network.setActiveNetworkInfo(mobile);
		assertEquals(1, utils.getConnectionType());
		assertEquals(1, utils.getActiveConnectionType());
		// Once telephony reports LTE, the active type for the same mobile link rises from 1 to 2,
		// while getConnectionType is not rechecked here.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		assertEquals(2, utils.getActiveConnectionType());
		// a device without Wi-Fi
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// With no Wi-Fi entry at all, getConnectionType still returns 1 rather than failing.
		assertEquals(1, utils.getConnectionType());

		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Connected Wi-Fi as the active network gives 2 from getConnectionType and 3 from
		// getActiveConnectionType.
		network.setActiveNetworkInfo(wifi);
		assertEquals(2, utils.getConnectionType());
		assertEquals(3, utils.getActiveConnectionType());

		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("Tab 7");
		// getDevice joins the build manufacturer and model with a hyphen.
		assertEquals("Acme-Tab 7", utils.getDevice());
	}
}
