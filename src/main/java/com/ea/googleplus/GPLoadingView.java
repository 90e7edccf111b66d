/*
 * A WebView that loads the URL passed to its constructor, fits the page to its width, and has zoom
 * turned off.
 */
package com.ea.googleplus;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;

public class GPLoadingView extends WebView {
    public GPLoadingView(Context context, String url) {
        super(context);
        // Transparent, so whatever lies behind shows through. Layer types exist only from API 11.
        setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.loadUrl(url);
        // Overview mode together with a wide viewport zooms the page out until its full width fits
        // the view.
        this.getSettings().setLoadWithOverviewMode(true);
        this.getSettings().setUseWideViewPort(true);
        this.getSettings().setSupportZoom(false);
    }
}
