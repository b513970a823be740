/*
 * Runs the share plug-in under Robolectric as the engine would: a WebView page and the plug-in are
 * built on an activity, a stored cookie is handed to the page's callback, and three shares are
 * started. They are a text, an image file written to the cache directory, and one aimed at an app
 * that is not installed. After each share, printStarted prints the next intent the activity
 * started, plus a chooser's wrapped intent. The last step idles the main looper to print the toast
 * shown for the missing app.
 */
package main.java.com.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.zywx.wbpalmstar.engine.EBrowserView;

/** Plays the engine: a page's script reads its cookie, then shares a text, a local image and to an app that isn't there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareExample {
    private Activity activity;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EBrowserView page = new EBrowserView(activity);
        UexAnDemo plugin = new UexAnDemo(activity, page);

        // The browser had stored this cookie while the user visited the shop.
        CookieManager.getInstance().setCookie("https://detail.tmall.com/", "session=42");
        // Callback id 1 receives getCookie's result; getCookie acts only when given an argument.
        plugin.setCookieCallBack(new String[] {"1"});
        plugin.getCookie(new String[] {"go"});
        System.out.println("page received " + shadowOf(page).getLastEvaluatedJavascript());

        // The entries, as the tests use them, are: package, activity class, label, subject, text,
        // "0" for text or "1" for images, a JSON list of image paths, and "1" to go through a
        // chooser when a package is named.
        plugin.getShare(new String[] {"", "", "朋友圈", "Hello", "A text to share", "0", "", "0"});
        printStarted();

        File image = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        plugin.getShare(new String[] {"", "", "", "A photo", "", "1", "[\"" + image.getPath() + "\"]", "0"});
        printStarted();

        plugin.getShare(new String[] {"com.example.share", "com.example.share.Send", "Example", "Hi", "Hi", "0", "", "0"});
        printStarted();
        // The missing-app toast appears only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private void printStarted() {
        // Each call takes the next intent off the queue; null means the share started nothing.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent == null) {
            System.out.println("no activity started");
            return;
        }
        System.out.println("started " + intent + " " + intent.getExtras());
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("  chooser for " + inner + " " + inner.getExtras());
        }
    }
}
