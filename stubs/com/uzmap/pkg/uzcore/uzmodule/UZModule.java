package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the module engine's base of a module, which can't be had here. Views go into the
 * page's one window; fixedOn and fixed name a frame to pin to, and there is no other.
 */
public class UZModule {
    protected Context mContext;
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        mContext = webView.getContext();
    }

    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        webView.getCurWindow().addView(view, params);
    }

    public void removeViewFromCurWindow(View view) {
        webView.getCurWindow().removeView(view);
    }
}
