// Stands for the Android system's part in running the app: starts the launcher, answers the storage
// permission prompt as told, starts each activity the app asks for and runs the app's loopers.
package com.renmelor.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs the app from its launcher and prints each screen and dialog, with a PNG of it under
 * target/start/. -Dstart.permission=grant|deny (default grant) answers the storage prompt;
 * -Dstart.press=TEXT clicks the dialog button with that text, once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * The package manager of this Robolectric application resolves the launcher and every intent
     * the app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers in start order; the last one is the top activity, whose requests and prompts are
     * handled. An empty stack ends the run.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Activities, dialogs and permission requests already printed or answered; the loop sees them
     * again every round, and add() returning false keeps each from being handled twice.
     */
    private final Set<Object> seen = new HashSet<>();
    private final File out = new File("target/start");
    /**
     * Set to null after the first click, so the named button is pressed at most once per run.
     */
    private String press = System.getProperty("start.press");
    /**
     * Numbers the pictures in the order they are taken, e.g. the third picture of MainActivity is
     * 03-MainActivity.png.
     */
    private int shots = 0;

    @Test
    public void start() throws Exception {
        // Removes the pictures of an earlier run, so the numbered files all belong to this one.
        out.mkdirs();
        for (File old : out.listFiles()) {
            old.delete();
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            say("no launcher activity in the manifest");
            return;
        }
        // Only the first launcher match is used; setClassName makes the intent explicit, and
        // request code -1 means it is not started for a result.
        ActivityInfo info = launchers.get(0).activityInfo;
        startActivity(main.setClassName(info.packageName, info.name), -1);
        // Each round first runs the loopers, then handles starts and finishes; if either acted,
        // the top may have changed, so the round starts over. Otherwise it prints what is new,
        // answers a prompt or presses a button. If nothing is left to do it stops; 100 rounds is
        // the cap.
        for (int round = 0; round < 100 && !stack.isEmpty(); round++) {
            settle();
            // The single | runs closeFinished even when startRequested already acted; || would
            // skip it.
            boolean acted = startRequested() | closeFinished();
            if (acted) {
                continue;
            }
            Activity top = stack.get(stack.size() - 1).get();
            if (seen.add(top)) {
                screen(top.getClass().getName(), top.getWindow().getDecorView());
            }
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (seen.add(dialog)) {
                    dialog(dialog);
                }
            }
            // Through ||, a button is pressed only in a round where no permission prompt was
            // answered.
            if (answerPermission(top) || pressButton()) {
                continue;
            }
            break;
        }
        if (stack.isEmpty()) {
            say("no activity left: the app has closed");
        } else {
            say("running: " + stack.get(stack.size() - 1).get().getClass().getName());
        }
    }

    /** Runs the main looper and every other looper of the app until none has work due. */
    private void settle() {
        // idle() runs the work that is due, which may post more, so passes repeat until one finds
        // every looper idle, for at most 1000 passes.
        for (int i = 0; i < 1000; i++) {
            boolean busy = false;
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                ShadowLooper shadow = shadowOf(looper);
                try {
                    if (!shadow.isIdle()) {
                        busy = true;
                        shadow.idle();
                    }
                } catch (IllegalStateException quit) {
                    // a looper that has quit has nothing more to run
                }
            }
            if (!busy) {
                return;
            }
        }
        say("the loopers are still busy; going on");
    }

    /** Starts the activities the app asked for, in order. */
    private boolean startRequested() {
        boolean acted = false;
        ShadowActivity.IntentForResult next;
        // Each call takes the next request off the top activity's queue; a newly started activity
        // becomes the top, so its own requests are taken before the rest of the earlier top's.
        while (!stack.isEmpty() && (next = shadowOf(stack.get(stack.size() - 1).get()).getNextStartedActivityForResult()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                // Skipped without setting acted, so this request alone does not restart the round.
                continue; // the system's own prompt: answered once the screen is shown
            }
            startActivity(next.intent, next.requestCode);
            acted = true;
        }
        return acted;
    }

    private void startActivity(Intent intent, int requestCode) {
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        Activity caller = stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
        // Nothing resolves: a caller that asked for a result gets RESULT_CANCELED, as if the user
        // had backed out; request code -1 gets nothing.
        if (resolved == null) {
            say("can't start " + intent + ": no activity here handles it");
            if (caller != null && requestCode >= 0) {
                say("the user comes back: result RESULT_CANCELED for request " + requestCode);
                shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            say("can't start " + info.name + ": the class doesn't exist");
            return;
        }
        say("start " + info.name + (requestCode >= 0 ? " for result " + requestCode : ""));
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // Android's order: the old activity pauses before the new one is set up and stops after
        // it. A finishing activity is left for closeFinished to destroy.
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            // Landscape qualifiers for activities the manifest declares landscape; nothing here
            // switches back for later activities.
            RuntimeEnvironment.setQualifiers("+land");
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }

    /** Destroys the activities that have finished; the one below a finished top comes back. */
    private boolean closeFinished() {
        boolean acted = false;
        // Walking from the top down, removing index i leaves the indexes still to visit unchanged.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                say("finished: " + controller.get().getClass().getName());
                // Taken before the removal, while i can still be compared with the old size.
                boolean top = i == stack.size() - 1;
                controller.pause().stop().destroy();
                stack.remove(i);
                if (top && !stack.isEmpty()) {
                    // Only a finished top brings back the one below: with [A, B], B finishing
                    // destroys B and restarts and resumes A, but A finishing just removes A.
                    stack.get(stack.size() - 1).restart().resume();
                }
                acted = true;
            }
        }
        return acted;
    }

    /** Answers the latest permission prompt of the top activity, once. */
    private boolean answerPermission(Activity top) {
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        // The shadow keeps returning the same last request, so the seen check answers each one
        // only once.
        if (request == null || !seen.add(request)) {
            return false;
        }
        // Only the exact value deny denies; any other value, or none, grants.
        boolean grant = !"deny".equals(System.getProperty("start.permission", "grant"));
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            // Records the answer in the application as well, so later permission checks agree with
            // what the callback was told.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        say("permission prompt " + String.join(", ", request.requestedPermissions) + ": " + (grant ? "granted" : "denied"));
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return true;
    }

    /** Clicks the button named by start.press on the latest showing dialog that has it, once. */
    private boolean pressButton() {
        if (press == null) {
            return false;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest dialog first; only showing AlertDialogs count, and buttons are tried positive,
        // negative, neutral, so the first case-insensitive text match wins.
        for (int d = dialogs.size() - 1; d >= 0; d--) {
            if (dialogs.get(d).isShowing() && dialogs.get(d) instanceof AlertDialog) {
                for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                    Button button = ((AlertDialog) dialogs.get(d)).getButton(which);
                    if (button != null && button.isShown() && press.equalsIgnoreCase(button.getText().toString())) {
                        say("press " + button.getText());
                        // Cleared before the click, so a dialog that the click opens with the same
                        // text is not pressed again.
                        press = null;
                        button.performClick();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void dialog(Dialog dialog) throws Exception {
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            ShadowAlertDialog shadow = shadowOf(alert);
            List<String> buttons = new ArrayList<>();
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = alert.getButton(which);
                if (button != null && button.isShown()) {
                    buttons.add("[" + button.getText() + "]");
                }
            }
            // A dialog shown and dismissed during settle is still in the shown list, so it is
            // reported with this note.
            say(alert.isShowing() ? "dialog" : "dialog (shown and closed meanwhile)");
            if (shadow.getTitle() != null && shadow.getTitle().length() > 0) {
                say("  title: " + shadow.getTitle());
            }
            say("  message: " + shadow.getMessage());
            if (!buttons.isEmpty()) {
                say("  buttons: " + String.join(" ", buttons));
            }
            // Other dialogs go through screen, which also lists their views.
            png("dialog", dialog.getWindow().getDecorView());
        } else {
            screen("dialog " + dialog.getClass().getName(), dialog.getWindow().getDecorView());
        }
    }

    private void screen(String name, View root) throws Exception {
        say("screen " + name);
        describe(root, "  ");
        // The picture name drops everything up to the last dot: com.x.MainActivity gives
        // MainActivity, and dialog com.x.Foo gives Foo.
        png(name.substring(name.lastIndexOf('.') + 1), root);
    }

    /** Prints the texts, buttons and images that are shown. */
    private void describe(View view, String indent) {
        // A hidden view and everything under it are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Button extends TextView, so buttons are labelled inside this branch.
                say(indent + (view instanceof Button ? "button: [" + text + "]" : "text: " + text));
            }
        } else if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            if (image != null) {
                say(indent + (view.isClickable() ? "image button " : "image ") + image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
            }
        } else if (view instanceof ViewGroup) {
            // Children keep the same indent, so the output is a flat list in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void png(String name, View view) throws Exception {
        // A view that has not been laid out has zero size, and createBitmap rejects a zero width
        // or height.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            say("  (not laid out: no picture)");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Pre-increment, so the first picture is 01.
        File file = new File(out, String.format("%02d-%s.png", ++shots, name));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        say("  picture: " + file.getPath() + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }

    private static void say(String line) {
        // The prefix separates these lines from the rest of the test output.
        System.out.println("[start] " + line);
    }
}
