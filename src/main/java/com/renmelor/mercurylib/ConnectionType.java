package com.renmelor.mercurylib;

import android.webkit.JavascriptInterface;

/**
 * Javascript interface class exposing the connection type values.
 */

class ConnectionType
{
    // NOTE: All members exposed to javascript through WebView must have the JavascriptInterface annotation!

    @JavascriptInterface
    public int NO_CONNECTION()
    {
        // The WebView bridge exposes only annotated methods, not fields, so each value is a
        // method. Script code compares against these fixed numbers 0 to 3.
        return 0;
    }

    @JavascriptInterface
    public int CONNECTION_3G()
    {
        return 1;
    }

    @JavascriptInterface
    public int WIFI_CONNECTION()
    {
        return 2;
    }
    
    @JavascriptInterface
    public int UNDEFINED()
    {
        return 3;
    }
};
