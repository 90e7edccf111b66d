// Stand-in for Nimble (the game maker's SDK, served by no registry): the tracking component, kept locally, no network.
package com.ea.nimble.tracking;

import android.util.Log;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracking component: while enabled each event is logged under the tag "NimbleTracking" and
 * kept in loggedEvents (name and a copy of its data); while disabled events are dropped.
 */
public class Tracking {
    private static final String TAG = "NimbleTracking";
    private static final Tracking component = new Tracking();

    public final List<Map.Entry<String, Map<String, Object>>> loggedEvents =
            new ArrayList<Map.Entry<String, Map<String, Object>>>();
    private boolean enabled = true;

    private Tracking() {
    }

    public static Tracking getComponent() {
        return component;
    }

    public void logEvent(String name, Map<String, Object> data) {
        if (!enabled) {
            Log.i(TAG, "dropped " + name);
            return;
        }
        loggedEvents.add(new AbstractMap.SimpleImmutableEntry<String, Map<String, Object>>(
                name, new HashMap<String, Object>(data)));
        Log.i(TAG, name + " " + data);
    }

    public void setEnable(boolean enable) {
        enabled = enable;
    }
}
