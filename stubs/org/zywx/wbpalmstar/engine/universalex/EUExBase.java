package org.zywx.wbpalmstar.engine.universalex;

import android.content.Context;

import org.json.JSONObject;
import org.zywx.wbpalmstar.engine.EBrowserView;

/**
 * Stand-in for the plug-in engine's base of a plug-in, which can't be had here. Results reach the
 * page's script as a call of its uexCallback(id, hasNext, data).
 */
public abstract class EUExBase {
    protected Context mContext;
    protected EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    /** The engine calls this when the page goes away. */
    protected abstract boolean clean();

    public void callbackToJs(int callbackId, boolean hasNext, String data) {
        mBrwView.evaluateJavascript("uexCallback(" + callbackId + "," + hasNext + "," + JSONObject.quote(data) + ")", null);
    }
}
