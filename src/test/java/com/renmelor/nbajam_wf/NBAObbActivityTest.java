/*
 * Robolectric tests of the expansion-file activity and its helper AndroidTools. Before each test
 * the licence server activity is torn down and a fresh NBAObbActivity is built. Tests then call
 * onLicenseResultStart as if the licence check had passed. A missing expansion file, or one a byte
 * short of OBB_FILE_SIZE_XLARGE, starts NBADownloaderService. Its run stops itself and leaves an
 * alarm that restarts it through NBAAlarmReceiver. A file of exactly that size starts the game and
 * finishes the activity. The last test checks the helper's directory paths and the Copied flag it
 * keeps in Expansion.indicate.
 */
package com.renmelor.nbajam_wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.renmelor.licensing.LicenseServerActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Behind the licence, the expansion file starts the game or its download. */
@RunWith(RobolectricTestRunner.class)
public class NBAObbActivityTest {
	private NBAObbActivity activity;

	@Before
	public void startActivity() {
		// Runs on the shared instance before the activity is built, so no licence server activity
		// from an earlier test is left.
		LicenseServerActivity.getInstance().destroyLicenseServerActvity();
		activity = Robolectric.buildActivity(NBAObbActivity.class).setup().get();
	}

	/**
	 * Puts the main expansion file under Android/obb/<package>, where the activity looks, with the
	 * given length. setLength sets the size without writing any content.
	 */
	private File obb(long length) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName());
		dir.mkdirs();
		File file = new File(dir, "main." + OBBConstantsExt.OBB_FILE_NAME_XLARGE + "." + activity.getPackageName() + ".obb");
		RandomAccessFile sparse = new RandomAccessFile(file, "rw");
		sparse.setLength(length);
		sparse.close();
		return file;
	}

	/**
	 * Pops the next started service, fails unless it is the downloader, and returns its intent so
	 * the service can be built from it.
	 */
	private static Intent nextService() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NBADownloaderService.class.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void missingObbStartsDownloadWhoseAlarmRestartsIt() throws Exception {
		// No file exists, so the licence result starts the downloader.
		activity.onLicenseResultStart();
		// startCommand(0, 1) means no flags, start id 1; the run ends with the service stopping
		// itself.
		NBADownloaderService service = Robolectric.buildService(NBADownloaderService.class, nextService())
				.create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());

		// The next scheduled alarm's operation broadcasts to NBAAlarmReceiver. Sending it and
		// idling the looper must start the downloader again.
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		PendingIntent retry = shadowOf(alarms).getNextScheduledAlarm().operation;
		Intent broadcast = shadowOf(retry).getSavedIntent();
		assertEquals(NBAAlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
		retry.send();
		shadowOf(Looper.getMainLooper()).idle();
		nextService();
	}

	@Test
	public void obbOfTheRightSizeStartsGameOneByteShortDownloads() throws Exception {
		// One byte below OBB_FILE_SIZE_XLARGE still counts as missing: the downloader starts and
		// the activity stays open.
		obb(OBBConstantsExt.OBB_FILE_SIZE_XLARGE - 1);
		activity.onLicenseResultStart();
		nextService();
		assertFalse(activity.isFinishing());

		// Rewriting the same file at the exact size makes the next check start the game and finish
		// this activity.
		obb(OBBConstantsExt.OBB_FILE_SIZE_XLARGE);
		activity.onLicenseResultStart();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(NBAJamActivity.class.getName(), game.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void androidToolsPathsAndCopiedFlag() throws Exception {
		AndroidTools tools = new AndroidTools(activity);
		String external = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Both external paths are the external storage root plus Android/obb or Android/data and
		// the package name; the internal one is the app's files directory.
		assertEquals(external + "/Android/obb/" + activity.getPackageName(), tools.getExternalObbDir());
		assertEquals(external + "/Android/data/" + activity.getPackageName(), tools.getExternalStorageDir());
		assertEquals(activity.getFilesDir().getAbsolutePath(), tools.getInternalDataDir());

		// with no Android/ folder yet the file can't be made: the flag reads as unset
		assertEquals("", tools.GetLoadinginfo("Copied"));
		// With the folder present, writeloadedIndicate sets Copied to "true" and then "false" in
		// Expansion.indicate, and the existing Other line survives both writes.
		new File(tools.getExternalStorageDir()).mkdirs();
		FileWriter indicate = new FileWriter(tools.getExternalStorageDir() + "/Expansion.indicate");
		indicate.write("Other=kept\n");
		indicate.close();
		tools.writeloadedIndicate(true);
		assertEquals("true", tools.GetLoadinginfo("Copied"));
		tools.writeloadedIndicate(false);
		assertEquals("false", tools.GetLoadinginfo("Copied"));
		assertEquals("kept", tools.GetLoadinginfo("Other"));
	}
}
