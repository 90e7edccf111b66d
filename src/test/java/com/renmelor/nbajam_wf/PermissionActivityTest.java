/*
 * Robolectric tests of the launcher activity. It shows a 64-pixel-wide splash image on a
 * background of the image's top-left pixel colour and asks for write access to external storage. A
 * grant starts NBAObbActivity and finishes the launcher. A denial shows an explanation dialog.
 * Cancel closes the app; OK opens the app's settings page. Coming back from settings shows the
 * dialog again while access is still denied, and goes on once it is granted. When a rationale
 * should be shown, the dialog comes before any request and OK sends it. The helpers answer the
 * last request, click dialog buttons, and skip the permission prompt intents when reading started
 * activities.
 */
package com.renmelor.nbajam_wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The launcher: splash, storage permission prompt, and what a grant or a denial leads to. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * The only permission these tests expect; answer() fails on a request for anything else.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Checks that the last request was for storage. When granting, it grants in the shadow
     * application first, so later permission checks agree with the result array. It then delivers
     * the result and idles the looper.
     */
    private static void answer(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, request.requestedPermissions[0]);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the button and runs the main-thread work the click posted.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app asked for, past the system's permission prompts. */
    private static ShadowActivity.IntentForResult nextStarted(Activity activity) {
        // A permission request is also recorded as a started activity with
        // ACTION_REQUEST_PERMISSIONS. The loop discards those and returns the first other entry,
        // or null once the queue is empty.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction()));
        return started;
    }

    @Test
    public void splashThenGrantStartsTheObbCheck() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // Runs work the activity posted during setup, so the splash and the request exist before
        // they are inspected.
        shadowOf(Looper.getMainLooper()).idle();

        ImageView splash = (ImageView) shadowOf(activity).getContentView();
        BitmapDrawable image = (BitmapDrawable) splash.getDrawable();
        // The splash bitmap is 64 pixels wide, and the view background is the colour of its pixel
        // (0,0).
        assertEquals(64, image.getBitmap().getWidth());
        assertEquals(image.getBitmap().getPixel(0, 0), ((ColorDrawable) splash.getBackground()).getColor());

        answer(activity, true);
        // After the grant, the next real activity is the expansion-file check, and the launcher
        // finishes.
        assertEquals(NBAObbActivity.class.getName(), nextStarted(activity).intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void denialExplainsAndCancelClosesTheApp() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        answer(activity, false);

        // A denial shows the explanation dialog with OK and Cancel buttons.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.STR_PERMISSION_TEXT), shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        // Cancel finishes the launcher, and no activity starts beyond the permission prompts.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertEquals(null, nextStarted(activity));
    }

    @Test
    public void denialOkOpensSettingsUntilGranted() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        answer(activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        // OK opens the system details page for this app, addressed by a package: URI.
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

        // Back from the settings still denied: the explanation again.
        shadowOf(activity).callOnActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        // Runs what the activity posted on return, so the new dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog is built, not the first one shown again.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        // Granted there: the app goes on.
        click(again, AlertDialog.BUTTON_POSITIVE);
        // The grant happens while the settings page is open. Even a RESULT_CANCELED return then
        // moves on, so the outcome follows the permission state, not the result code.
        settings = nextStarted(activity);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(activity).callOnActivityResult(settings.requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(NBAObbActivity.class.getName(), nextStarted(activity).intent.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rationaleFirstThenOkAsksAgain() {
        // The shadow package manager now reports that a rationale should be shown for storage.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No request has been sent yet: the rationale dialog comes first.
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // OK on the rationale dialog sends the storage request.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
