/*
 * Robolectric tests of the game activity that check four things. Creation publishes the activity
 * as MainActivity.instance and shows a filled frame layout. Each lifecycle step is passed on, in
 * order, to the tracking library's lifecycle log. logEvent turns numeric event ids into tracking
 * entries and obeys setEnabled. GetUserAge answers with the age gate off and on. The lifecycle
 * check reads the first word of each message logged under one tag. The tracking checks read the
 * last entry of the tracking component's loggedEvents list after idling the main looper.
 * AgeGate.ENABLED is static, so its test restores it in a finally block.
 */
package com.renmelor.nbajam_wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ea.blast.MainActivity;
import com.ea.nimble.tracking.SynergyConstants;
import com.ea.nimble.tracking.Tracking;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The game activity: its frame layout, Nimble's lifecycle and tracking, and the age gate. */
@RunWith(RobolectricTestRunner.class)
public class NBAJamActivityTest {
    /**
     * Keeps the first word of every message under the lifecycle tag, giving bare callback names in
     * the order they were logged.
     */
    private static List<String> lifecycle() {
        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NimbleLifecycle")) {
            steps.add(item.msg.split(" ")[0]);
        }
        return steps;
    }

    /**
     * Idles the main looper first so events logged through posted work are already in the list; an
     * empty list makes get(-1) throw.
     */
    private static Map.Entry<String, Map<String, Object>> lastEvent() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Map.Entry<String, Map<String, Object>>> events = Tracking.getComponent().loggedEvents;
        return events.get(events.size() - 1);
    }

    /**
     * Keys and data values are compared as strings, so each constant's value is converted the same
     * way before comparing.
     */
    private static String value(SynergyConstants constant) {
        return String.valueOf(constant.value);
    }

    @Test
    public void framesTheGameAndTellsNimbleEachStep() {
        ActivityController<NBAJamActivity> controller = Robolectric.buildActivity(NBAJamActivity.class).setup();
        NBAJamActivity activity = controller.get();
        // Creating the activity publishes it as the shared MainActivity instance.
        assertSame(activity, MainActivity.instance);
        FrameLayout frame = (FrameLayout) shadowOf(activity).getContentView();
        assertTrue(frame.getChildCount() > 0);

        // Each chained step's callback must show up in the expected list in this same order.
        controller.windowFocusChanged(true).saveInstanceState(new Bundle()).pause().stop()
                .restart().restoreInstanceState(new Bundle()).resume();
        shadowOf(activity).callOnActivityResult(1, Activity.RESULT_OK, null);
        // Called directly, since the controller chain has no step for it.
        activity.onRetainNonConfigurationInstance();
        // Back finishes the activity, so the closing pause, stop and destroy below supply the last
        // three entries.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // Seventeen names: the restart path repeats onActivityStart and onActivityResume, and
        // onBackPressed falls between the retain call and the final pause.
        assertEquals(Arrays.asList("onActivityCreate", "onActivityStart", "onActivityResume",
                "onActivityWindowFocusChanged", "onActivitySaveInstanceState", "onActivityPause",
                "onActivityStop", "onActivityRestart", "onActivityStart", "onActivityRestoreInstanceState",
                "onActivityResume", "onActivityResult", "onActivityRetainNonConfigurationInstance",
                "onBackPressed", "onActivityPause", "onActivityStop", "onActivityDestroy"), lifecycle());
    }

    @Test
    public void logEventAndSetEnabledReachTracking() {
        Robolectric.buildActivity(NBAJamActivity.class).setup();
        // Setup can already have logged events; clearing makes lastEvent() return what this test
        // sends.
        Tracking.getComponent().loggedEvents.clear();

        // Id 30025 with both key pairs unused (-1 and null) maps to the single-player start event
        // with empty data.
        NBAJamActivity.logEvent(30025, -1, null, -1, null);
        assertEquals(value(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_SPGAME_START), lastEvent().getKey());
        assertTrue(lastEvent().getValue().isEmpty());

        // Id 30032 with key type 14 and value "250" is logged under the custom key. The mapped
        // event type and key type go into the data; three entries show the unused second pair adds
        // nothing.
        NBAJamActivity.logEvent(30032, 14, "250", -1, null);
        assertEquals("SYNERGYTRACKING::CUSTOM", lastEvent().getKey());
        Map<String, Object> data = lastEvent().getValue();
        assertEquals(value(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_SPGAME_SCORE), data.get("eventType"));
        assertEquals(value(SynergyConstants.EVT_KEYTYPE_SCORE), data.get("keyType01"));
        assertEquals("250", data.get("keyValue01"));
        assertEquals(3, data.size());

        // The second pair's type, 1256, arrives as the string "1256" under keyType02, with its
        // value under keyValue02.
        NBAJamActivity.logEvent(30041, -1, null, 1256, "7");
        assertEquals("1256", lastEvent().getValue().get("keyType02"));
        assertEquals("7", lastEvent().getValue().get("keyValue02"));

        // An id with no mapping, 777, is still logged, but with a null key.
        NBAJamActivity.logEvent(777, -1, null, -1, null);
        assertNull(lastEvent().getKey());
        int logged = Tracking.getComponent().loggedEvents.size();

        // While disabled, a known id adds no entry even after the looper is idled, so the count
        // stays at logged.
        NBAJamActivity.setEnabled(false);
        NBAJamActivity.logEvent(30025, -1, null, -1, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(logged, Tracking.getComponent().loggedEvents.size());

        // Re-enabling resumes logging; 30038 maps to the multiplayer start event.
        NBAJamActivity.setEnabled(true);
        NBAJamActivity.logEvent(30038, -1, null, -1, null);
        assertEquals(value(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_MPGAME_START), lastEvent().getKey());
    }

    @Test
    public void userAgeFromTheAgeGate() {
        NBAJamActivity activity = Robolectric.buildActivity(NBAJamActivity.class).setup().get();
        long now = System.currentTimeMillis();
        // With the gate off, the age reads 60 and the age time is no earlier than the test's
        // start.
        assertEquals(60, NBAJamActivity.GetUserAge());
        assertTrue(NBAJamActivity.GetUserAgeTime() >= now);

        // ENABLED is a static shared by all tests; the finally block turns it off again even if an
        // assertion fails.
        AgeGate.ENABLED = true;
        try {
            // Gate on with nothing saved reads 0; after SaveAge with 25 it reads 25, with a fresh
            // time.
            assertEquals(0, NBAJamActivity.GetUserAge());
            AgeGate.SaveAge(activity, 25);
            assertEquals(25, NBAJamActivity.GetUserAge());
            assertTrue(NBAJamActivity.GetUserAgeTime() >= now);
        } finally {
            AgeGate.ENABLED = false;
        }
    }
}
