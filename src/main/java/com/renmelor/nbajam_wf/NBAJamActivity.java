/*
 * Connects game code to the Nimble tracking and lifecycle libraries. Static logEvent and
 * setEnabled can be called from any thread. They move their work onto the UI thread through the
 * inherited static context, which must be non-null by then. logEvent turns integer codes into
 * Synergy event strings through a static lookup map. Each lifecycle override passes its callback
 * to ApplicationLifecycle: most do so after super, but onActivityResult and onRestoreInstanceState
 * do so before it. onBackPressed lets ApplicationLifecycle decide whether default handling runs.
 * Debug output is switched off at compile time because ENABLE_DEBUG is false.
 */
package com.renmelor.nbajam_wf;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ea.game.nbajam.Update13Activity;
import com.ea.nimble.ApplicationLifecycle;
import com.ea.nimble.tracking.SynergyConstants;
import com.ea.nimble.tracking.Tracking;

import java.util.HashMap;

public class NBAJamActivity extends Update13Activity {
    static final boolean ENABLE_DEBUG = false;
    static final String TAG = "Nimble-NBA";

    /**
     * Maps caller codes to the decimal string of a SynergyConstants value; codes 1255 to 1257 map
     * to their own numbers as strings. A code that is not in the map gives null from get, and that
     * null is passed on to the tracking call or stored in the event map unchanged.
     */
    private static HashMap<Integer, String> hmSynergyConstants = new HashMap<Integer, String>() {
        {
            put(14, String.valueOf(SynergyConstants.EVT_KEYTYPE_SCORE.value));
            put(15, String.valueOf(SynergyConstants.EVT_KEYTYPE_ENUMERATION.value));
            put(1255, String.valueOf(1255));
            put(1256, String.valueOf(1256));
            put(1257, String.valueOf(1257));
            put(30025, String.valueOf(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_SPGAME_START.value));
            put(30028, String.valueOf(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_SPGAME_CONTINUE.value));
            put(30029, String.valueOf(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_SPGAME_QUIT.value));
            put(30030, String.valueOf(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_SPGAME_COMPLETE.value));
            put(30032, String.valueOf(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_SPGAME_SCORE.value));
            put(30034, String.valueOf(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_TUTORIAL_COMPLETE.value));
            put(30038, String.valueOf(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_MPGAME_START.value));
            put(30040, String.valueOf(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_MPGAME_DISCONNECT.value));
            put(30041, String.valueOf(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_MPGAME_COMPLETE.value));
            put(30042, String.valueOf(SynergyConstants.EVT_GAMEPLAY_PROGRESSION_MPGAME_TIME_SPENT.value));
            put(50008, String.valueOf(SynergyConstants.EVT_ACCESS_WIFI_MENU.value));
            put(50014, String.valueOf(SynergyConstants.EVT_MENU_PROGRESSION_MAINMENU_SUBMENU_SELECTED.value));
        }
    };


    /**
     * Writes at info level under TAG only when ENABLE_DEBUG is true; with the constant false, the
     * call does nothing, though callers still build the message string.
     */
    private static void debugStaticLog(String aLog){
        if (ENABLE_DEBUG) {
            Log.i(NBAJamActivity.TAG, aLog);
        }
    }

    /*
     * This method returns the user age according to the age gate.
     */
    public static int GetUserAge(){
        return AgeGate.GetUserAge(context);
    }

    /**
     * Like GetUserAge, this reads from AgeGate using the inherited static context.
     */
    public static long GetUserAgeTime(){
        return AgeGate.GetUserAgeTime(context);
    }

    /**
     * A type of -1 means that key pair is absent. For example, logEvent(30032, 14, "120", -1,
     * null) sends a CUSTOM event whose eventType is the SPGAME_SCORE value string, keyType01 is
     * the SCORE value string and keyValue01 is "120", with no 02 keys. The method returns before
     * the event is logged.
     */
    public static void logEvent(final int code,
                                final int argType1, final String argValue1,
                                final int argType2, final String argValue2) {
        debugStaticLog("logEvent call .. " + code);
        // The tracking call runs on the UI thread; a null context here throws NullPointerException
        // in the caller's thread.
        context.runOnUiThread(new Runnable() {
            public void run() {
                debugStaticLog("logEvent perform ..  " + code);
                HashMap<String , Object> tracking_data = new HashMap<String, Object>();
                // With no key pairs, the mapped event name is logged directly, with an empty data
                // map.
                if (-1 == argType1 && -1 == argType2) {
                    debugStaticLog("Nimble will now log event " + hmSynergyConstants.get(code));
                    Tracking.getComponent().logEvent(hmSynergyConstants.get(code), tracking_data);
                } else {
                    // With at least one key pair, the mapped code moves into eventType and the
                    // generic custom event name is sent instead; each pair is added only when its
                    // type is not -1.
                    tracking_data.put("eventType", hmSynergyConstants.get(code));
                    if (-1 != argType1) {
                        tracking_data.put("keyType01", hmSynergyConstants.get(argType1));
                        tracking_data.put("keyValue01", argValue1);
                    }
                    if (-1 != argType2) {
                        tracking_data.put("keyType02", hmSynergyConstants.get(argType2));
                        tracking_data.put("keyValue02", argValue2);
                    }
                    debugStaticLog("Nimble will now log CUSTOM event as " + tracking_data.toString());
                    Tracking.getComponent().logEvent("SYNERGYTRACKING::CUSTOM", tracking_data);
                }
                debugStaticLog("logEvent done ..  " + code);
            }
        });
    }

    /**
     * As with logEvent, the switch takes effect on the UI thread, so a call from another thread
     * returns before tracking is enabled or disabled.
     */
    public static void setEnabled(final boolean enable) {
        debugStaticLog("setEnabled call ..  " + enable);
        context.runOnUiThread(new Runnable() {
            public void run() {
                debugStaticLog("setEnabled perform ..  " + enable);
                Tracking.getComponent().setEnable(enable);
                debugStaticLog("setEnabled done ..  " + enable);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        debugStaticLog("nmb: onActivityResult");
        // Nimble sees the result before the superclass does.
        ApplicationLifecycle.onActivityResult(requestCode, resultCode, data, this);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        debugStaticLog("nmb: onBackPressed");

        // super.onBackPressed, the default back handling, runs only when ApplicationLifecycle
        // returns true; on false the press goes no further.
        if (ApplicationLifecycle.onBackPressed()){
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        debugStaticLog("nmb: onCreate");
        super.onCreate(savedInstanceState);
        // Nimble is told after super.onCreate, so it receives an activity whose base setup has
        // finished.
        ApplicationLifecycle.onActivityCreate(savedInstanceState, this);
    }

    @Override
    public void onDestroy() {
        debugStaticLog("nmb: onDestroy");
        super.onDestroy();
        ApplicationLifecycle.onActivityDestroy(this);
    }

    @Override
    public void onPause(){
        debugStaticLog("nmb: onPause");
        super.onPause();
        ApplicationLifecycle.onActivityPause(this);
    }

    @Override
    public void onRestart(){
        debugStaticLog("nmb: onRestart");
        super.onRestart();
        ApplicationLifecycle.onActivityRestart(this);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        debugStaticLog("nmb: onRestoreInstanceState");
        // The saved state reaches Nimble before the superclass restores it.
        ApplicationLifecycle.onActivityRestoreInstanceState(savedInstanceState, this);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume(){
        debugStaticLog("nmb: onResume");
        super.onResume();
        ApplicationLifecycle.onActivityResume(this);
    }

    @Deprecated
    @Override
    public Object onRetainNonConfigurationInstance(){
        debugStaticLog("nmb: onRetainNonConfigurationInstance");
        // Keeps the superclass's retained object and returns it unchanged; Nimble is only notified
        // and adds nothing to it.
        Object linkObject = super.onRetainNonConfigurationInstance();
        ApplicationLifecycle.onActivityRetainNonConfigurationInstance();
        return linkObject;
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        debugStaticLog("nmb: onSaveInstanceState");
        super.onSaveInstanceState(outState);
        ApplicationLifecycle.onActivitySaveInstanceState(outState, this);
    }

    @Override
    public void onStart(){
        debugStaticLog("nmb: onStart");
        super.onStart();
        ApplicationLifecycle.onActivityStart(this);
    }

    @Override
    public void onStop(){
        debugStaticLog("nmb: onStop");
        super.onStop();
        ApplicationLifecycle.onActivityStop(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        debugStaticLog("nmb: onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        ApplicationLifecycle.onActivityWindowFocusChanged(hasFocus, this);
    }
}
