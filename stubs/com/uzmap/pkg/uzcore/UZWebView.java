package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the module engine's page, which can't be had here: it gives the Context and holds
 * the one current window that modules' views go into.
 */
public class UZWebView {
    private final RelativeLayout curWindow;

    public UZWebView(RelativeLayout curWindow) {
        this.curWindow = curWindow;
    }

    public Context getContext() {
        return curWindow.getContext();
    }

    public RelativeLayout getCurWindow() {
        return curWindow;
    }
}
