/*
 * Calls init with the activity's files directory as root and file-size verification, then
 * verifyAssets with CRC32 verification, and expects false from both.
 */
package com.ea.incrementalupdates;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.renmelor.nbajam_wf.NBAJamActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Incremental updates reach the native library, which is not here, and so report no update. */
@RunWith(RobolectricTestRunner.class)
public class IncrementalUpdatesTest {
	@Test
	public void initAndVerifyReachTheNativeLibrary() {
		Activity activity = Robolectric.buildActivity(NBAJamActivity.class).setup().get();
		String root = activity.getFilesDir().getAbsolutePath() + "/";
		assertFalse(IncrementalUpdates.init(root, "https://updates.invalid/", activity, IncrementalUpdates.VERIFY_FILE_SIZE,
				0, "udid", "04.00.80", 0, null));
		assertFalse(IncrementalUpdates.verifyAssets(root, IncrementalUpdates.VERIFY_FILE_CRC32));
	}
}
