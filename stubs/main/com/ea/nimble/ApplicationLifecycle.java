// Stand-in for Nimble (the game maker's SDK, served by no registry): ApplicationLifecycle, the members the game calls.
package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Told of each step of the game activity's life; logs each step under the tag "NimbleLifecycle".
 * A back press is left to the activity's own back handling.
 */
public class ApplicationLifecycle {
    private static final String TAG = "NimbleLifecycle";

    private ApplicationLifecycle() {
    }

    private static void step(String name, Activity activity) {
        Log.i(TAG, name + " " + (activity == null ? "" : activity.getClass().getSimpleName()));
    }

    public static void onActivityCreate(Bundle savedInstanceState, Activity activity) {
        step("onActivityCreate", activity);
    }

    public static void onActivityStart(Activity activity) {
        step("onActivityStart", activity);
    }

    public static void onActivityResume(Activity activity) {
        step("onActivityResume", activity);
    }

    public static void onActivityPause(Activity activity) {
        step("onActivityPause", activity);
    }

    public static void onActivityStop(Activity activity) {
        step("onActivityStop", activity);
    }

    public static void onActivityRestart(Activity activity) {
        step("onActivityRestart", activity);
    }

    public static void onActivityDestroy(Activity activity) {
        step("onActivityDestroy", activity);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        step("onActivityResult " + requestCode + " " + resultCode, activity);
    }

    public static void onActivityRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
        step("onActivityRestoreInstanceState", activity);
    }

    public static void onActivitySaveInstanceState(Bundle outState, Activity activity) {
        step("onActivitySaveInstanceState", activity);
    }

    public static void onActivityRetainNonConfigurationInstance() {
        step("onActivityRetainNonConfigurationInstance", null);
    }

    public static void onActivityWindowFocusChanged(boolean hasFocus, Activity activity) {
        step("onActivityWindowFocusChanged " + hasFocus, activity);
    }

    /**
     * Nimble keeps no back stack of its own, so it always lets the activity go on.
     */
    public static boolean onBackPressed() {
        step("onBackPressed", null);
        return true;
    }
}
