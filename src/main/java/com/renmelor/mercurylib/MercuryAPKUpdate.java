package com.renmelor.mercurylib;

import android.content.Context;

/**
 * Holds the application context that MercuryUtils hands over for APK updates.
 */

public class MercuryAPKUpdate
{
    private static Context context = null;

    public static void setContext(Context _context)
    {
        context = _context;
    }
};
