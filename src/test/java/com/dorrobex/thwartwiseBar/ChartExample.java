/*
 * Drives one chart through a script session under Robolectric with native graphics, with an
 * activity's RelativeLayout as the page window. The open call builds the chart from a JSON
 * parameter object, the main looper is idled so the window lays out, and the drawn window is saved
 * as a PNG. A tap then goes to the chart, and reload, hide, show and close each name id 1, the id
 * open reported. Every result is printed through the callback built in call.
 */
package com.dorrobex.thwartwiseBar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Plays the engine: a page's script opens a chart, taps a bar, then reloads, hides, shows and closes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout window = new RelativeLayout(activity);
        activity.setContentView(window);
        HorizontalBarChartModule module = new HorizontalBarChartModule(new UZWebView(window));

        module.jsmethod_open(call("{rect:{x:10,y:20,w:300,h:200},"
                + "data:[{count:10,color:'#e3170d'},{count:20,color:'#3cb371',selectedInfo:{name:'b'}},{count:5,color:'#ffd700'}],"
                + "styles:{xAxis:{height:30,bg:'#333',markColor:'#fff',markSize:12,max:25,min:0,step:5},"
                + "coordinate:{bg:'#4A708B',borderSize:1,borderColor:'#ccc'},bar:{width:30,interval:10}}}"));
        // Without this the window may not be laid out yet, and createBitmap throws on a width or
        // height of 0.
        shadowOf(Looper.getMainLooper()).idle();

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/chart.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window drawn to " + png.getAbsolutePath());

        // The user taps the middle bar, the second input item.
        HorizontalBarChart chart = (HorizontalBarChart) window.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // The events go straight to the chart, so x 50, y 65 are in its own coordinates, not the
        // window's, where the chart sits at 10, 20; y 65 lies in the second bar's band, 50 to 80.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 65, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 65, 0));

        module.jsmethod_reloadData(call("{id:1,data:[{count:15,color:'#1e90ff'}]}"));
        module.jsmethod_hide(call("{id:1}"));
        System.out.println("after hide, visibility " + chart.getVisibility());
        module.jsmethod_show(call("{id:1}"));
        System.out.println("after show, visibility " + chart.getVisibility());
        module.jsmethod_close(call("{id:1}"));
        System.out.println("after close, charts in the window: " + window.getChildCount());
    }

    /**
     * Every result, such as open's show event and the tap's click event, is printed.
     */
    private static UZModuleContext call(String params) throws Exception {
        return new UZModuleContext(new JSONObject(params), ret -> System.out.println("script received " + ret));
    }
}
