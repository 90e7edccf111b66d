/*
 * Runs the licence check that NBAObbActivity starts and checks that it ends in the hard-lock
 * dialog, whose OK button finishes the activity. This holds both for the check the activity starts
 * by itself and for a well-formed key answered as not licensed. The check is a singleton with
 * static state, so resetStatics destroys it and puts the previous state back to invalid before
 * each test. The checker runs work on its own looper and posts results to the main looper, and
 * runCheck idles the two in turn so that each hop completes.
 */
package com.renmelor.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.util.Base64;

import com.renmelor.nbajam_wf.Defines;
import com.renmelor.nbajam_wf.NBAObbActivity;

import java.lang.reflect.Field;
import java.security.KeyPairGenerator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The licence check started by NBAObbActivity ends in a refusal that closes the app. */
@RunWith(RobolectricTestRunner.class)
public class LicenseServerActivityTest {
	@Before
	public void resetStatics() throws Exception {
		// The second test also calls this between the activity's own check and its explicit init,
		// so the init starts from a fresh instance.
		LicenseServerActivity.getInstance().destroyLicenseServerActvity();
		Field prev = LicenseServerActivity.class.getDeclaredField("pStatePrev");
		prev.setAccessible(true);
		// The private static previous state is reset through reflection, so a state left by an
		// earlier test does not carry into this one.
		prev.setInt(null, LicenseServerActivity.STATE_INVALID);
	}

	/** Runs the checker thread and the main looper until the result has gone round. */
	private static void runCheck(Looper worker) {
		// Four rounds of worker-then-main idling are enough for the exchanges these tests trigger.
		for (int i = 0; i < 4; i++) {
			shadowOf(worker).idle();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Checks the wait dialog came first, then the hard-lock dialog; clicks OK on it. */
	private static void assertWaitThenHardLock(Looper worker) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The wait dialog is the second-to-last one shown and the lock dialog is the latest.
		// runCheck after the OK click processes the close that the click starts.
		AlertDialog wait = (AlertDialog) shown.get(shown.size() - 2);
		assertEquals("Please wait", shadowOf(wait).getTitle().toString());
		assertEquals("Checking licence", shadowOf(wait).getMessage().toString());
		AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(lock.isShowing());
		assertEquals("Checking licence", shadowOf(lock).getTitle().toString());
		assertEquals("This copy of the application is not licensed. Please buy it from the store.",
				shadowOf(lock).getMessage().toString());
		assertEquals("OK", lock.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		lock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runCheck(worker);
	}

	@Test
	public void placeholderKeyGivesErrorDialogAndOkClosesApp() {
		NBAObbActivity activity = Robolectric.buildActivity(NBAObbActivity.class).setup().get();
		LicenseServerActivity check = LicenseServerActivity.getInstance();
		Looper worker = check.mLicenseCheckerMakerHandler.getLooper();
		runCheck(worker);
		// With the setup the activity does by itself, the check ends in STATE_ERROR. OK then
		// finishes the activity and the instance returns to STATE_INVALID.
		assertEquals(LicenseServerActivity.STATE_ERROR, check.getState());

		assertWaitThenHardLock(worker);
		assertTrue(activity.isFinishing());
		assertEquals(LicenseServerActivity.STATE_INVALID, LicenseServerActivity.getInstance().getState());
	}

	@Test
	public void wellFormedKeyIsNotLicensedAndOkClosesApp() throws Exception {
		NBAObbActivity activity = Robolectric.buildActivity(NBAObbActivity.class).setup().get();
		// The activity's own check is run through and cleared first, so the explicit init below is
		// the only check in progress.
		runCheck(LicenseServerActivity.getInstance().mLicenseCheckerMakerHandler.getLooper());
		resetStatics();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		// A fresh 1024-bit RSA public key, Base64-encoded without line breaks, gives the checker a
		// key it can parse.
		String key = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);

		// "device-7" picks Start02, the checker and obfuscator numbered 02 with the joined policy.
		LicenseServerActivity check = LicenseServerActivity.getInstance();
		check.initLicenseServerActivity(activity, activity, activity, Defines.SALT, activity.getPackageName(), key, "device-7");
		Looper worker = check.mLicenseCheckerMakerHandler.getLooper();
		runCheck(worker);
		// The answer stored in the policy cache is NOT_LICENSED, and the check is in hard-lock.
		assertEquals(LicenseServerActivity.STATE_HARDLOCK, check.getState());
		assertEquals(com.android.vending.licensing.Policy.LicenseResponse.NOT_LICENSED,
				check.mMyPolicy.getCacheData().mLastResponse);

		assertWaitThenHardLock(worker);
		assertTrue(activity.isFinishing());
	}
}
