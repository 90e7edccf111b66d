package com.renmelor.mercurylib;

import android.webkit.JavascriptInterface;

/**
 * Javascript interface class exposing the message type values sent to the web UI's handler.
 */

class MsgType
{
    // NOTE: All members exposed to javascript through WebView must have the JavascriptInterface annotation!

    @JavascriptInterface
    public int ON_UI_DISPLAY()
    {
        return 0;
    }

    @JavascriptInterface
    public int CANCEL_REQUEST()
    {
        return 1;
    }
};
