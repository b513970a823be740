package org.zywx.wbpalmstar.engine;

import android.content.Context;
import android.webkit.WebView;

/** Stand-in for the plug-in engine's page view, which can't be had here: a plain WebView. */
public class EBrowserView extends WebView {

    public EBrowserView(Context context) {
        super(context);
    }
}
