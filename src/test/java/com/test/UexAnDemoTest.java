/*
 * Checks the plug-in's share and cookie calls under Robolectric with native graphics, each test on
 * a fresh activity, WebView page and plug-in. getShare takes an eight-entry string array. The
 * tests read its outcome from the activity's queue of started intents through started, unwrap
 * chooser intents with inner, and write small PNG files into the cache directory with png. Toasts
 * are read from ShadowToast, remote images come from a local HTTP server, and cookie results are
 * read back as the last script evaluated on the page.
 */
package main.java.com.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.zywx.wbpalmstar.engine.EBrowserView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UexAnDemoTest {
    private Activity activity;
    private EBrowserView page;
    private UexAnDemo plugin;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new EBrowserView(activity);
        plugin = new UexAnDemo(activity, page);
    }

    /**
     * Pops the next started intent, so each call sees a later one, or null when none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent inner(Intent chooser) {
        // A null argument, when no share started, fails here with a NullPointerException.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private String png(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void textShareGoesThroughTheChooser() {
        // The third entry picks an extra key: this label adds the text under "Kdescription" and
        // the label in the next call under "sms_body", each without the other.
        plugin.getShare(new String[] {"", "", "朋友圈", "subject", "hello", "0", "", "0"});
        Intent intent = inner(started());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("hello", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("subject", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("hello", intent.getStringExtra("Kdescription"));
        assertNull(intent.getStringExtra("sms_body"));

        plugin.getShare(new String[] {"", "", "QQ空间", "subject", "hello", "0", "", "0"});
        intent = inner(started());
        assertEquals("hello", intent.getStringExtra("sms_body"));
        assertNull(intent.getStringExtra("Kdescription"));
    }

    @Test
    public void localImagesAreSharedTogether() throws Exception {
        String list = "[\"" + png("a.png") + "\",\"" + png("b.png") + "\"]";
        // "1" in the sixth entry shares the listed files, here two, as one SEND_MULTIPLE intent
        // with a Uri for each.
        plugin.getShare(new String[] {"", "", "", "subject", "", "1", list, "0"});
        Intent intent = inner(started());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, intent.getAction());
        assertEquals("image/*", intent.getType());
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
    }

    @Test
    public void shareToOneAppNeedsItInstalled() {
        String[] parm = {"com.example.share", "com.example.share.Send", "Example", "subject", "hi", "0", "", "0"};
        // Without the named package installed nothing starts, and a toast naming the label shows
        // once the main looper runs.
        plugin.getShare(parm);
        assertNull(started());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先安装Example", ShadowToast.getTextOfLatestToast());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.share";
        // The package manager now reports the package, so the share goes straight to the named
        // activity.
        shadowOf(activity.getPackageManager()).installPackage(info);
        plugin.getShare(parm);
        Intent intent = started();
        assertEquals("com.example.share.Send", intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, intent.getAction());

        // "1" in the last entry wraps the same targeted intent in a chooser.
        parm[7] = "1";
        plugin.getShare(parm);
        assertEquals("com.example.share", inner(started()).getComponent().getPackageName());
    }

    @Test
    public void debugToastsFollowShowToastAndAMissingFileToastsItsException() throws Exception {
        String[] parm = {"", "", "", "", "", "1", "[\"" + png("a.png") + "\"]", "0"};
        // showToast turns debug toasts on; by the end of this share two toasts have been shown,
        // the latest opening with "[content:".
        plugin.showToast(new String[] {"1"});
        plugin.getShare(parm);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[content:"));

        // notShowToast turns them off, so the count stays 2; ShadowToast keeps counting through
        // the test.
        plugin.notShowToast(new String[0]);
        plugin.getShare(parm);
        assertEquals(2, ShadowToast.shownToastCount());

        // A path with no file still raises a toast while debug toasts are off, and its text opens
        // with "exception:".
        parm[6] = "[\"/no/such.png\"]";
        plugin.getShare(parm);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("exception:"));
    }

    @Test
    public void remoteImagesAreSharedOnceAllDownloadsHaveEnded() throws Exception {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        // Port 0 lets the system pick a free port. Paths ending in .png get the image; others get
        // a 404 with no body, which is what length -1 means.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().endsWith(".png")) {
                exchange.sendResponseHeaders(200, image.size());
                exchange.getResponseBody().write(image.toByteArray());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // A download that fails still counts, so the share goes on with the images that arrived.
            for (String second : new String[] {"/b.png", "/gone"}) {
                plugin.getShare(new String[] {"", "", "", "subject", "", "1", "[\"" + base + "/a.png\",\"" + base + second + "\"]", "0"});
                Intent chooser = null;
                // The downloads end on other threads, so the chooser is polled every 100 ms for up
                // to 10 s.
                for (int i = 0; i < 100 && chooser == null; i++) {
                    Thread.sleep(100);
                    chooser = started();
                }
                ArrayList<Uri> uris = inner(chooser).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                assertEquals(second.endsWith(".png") ? 2 : 1, uris.size());
                // After a further 200 ms no second activity has started, so each call shares once.
                Thread.sleep(200);
                assertNull(started());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void getCookieHandsThePagesCookieToTheCallback() {
        CookieManager.getInstance().setCookie("https://detail.tmall.com/", "k=v");
        plugin.setCookieCallBack(new String[] {"7"});
        plugin.getCookie(new String[0]);
        // Without an argument getCookie sends nothing to the page.
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        plugin.getCookie(new String[] {"go"});
        assertEquals("uexCallback(7,true,\"\\\"k\\\\u003dv\\\"\")", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void theEngineReachesAndCleansThePlugin() {
        // getInstance returns the plug-in built in setUp, and clean reports true.
        assertEquals(plugin, UexAnDemo.getInstance());
        assertTrue(plugin.clean());
    }
}
