/*
 * Checks the horizontal bar chart module through its script calls under Robolectric with native
 * graphics, on a 400 dp wide display. Each test gets a fresh activity window and module. call
 * wraps a JSON parameter object whose callback appends each result's JSON text to received; open
 * runs jsmethod_open, idles the main looper and returns the window's newest child; draw renders a
 * view into a bitmap whose pixels the assertions read. Layout, bar scaling, defaults, tap events,
 * vertical scrolling, reload, visibility and closing are checked by id and by pixel colour.
 */
package com.dorrobex.thwartwiseBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w400dp")
public class HorizontalBarChartModuleTest {
    /**
     * With bars 30 thick and 10 apart, the bars are expected at y 10..40 (the last item, blue),
     * 50..80 (green) and 90..120 (the first item, red). The axis runs 0..25 in steps of 5, and the
     * strip is 30 high.
     */
    private static final String THREE_BARS = "data:[{count:10,color:'#ff0000'},{count:20,color:'#00ff00',selectedInfo:{n:1}},"
            + "{count:5,color:'#0000ff'}],styles:{bar:{width:30,interval:10},xAxis:{height:30,bg:'#333333',markColor:'#fff',"
            + "markSize:12,max:25,min:0,step:5},coordinate:{bg:'#4A708B',borderSize:2,borderColor:'#ccc'}}";

    private RelativeLayout window;
    private HorizontalBarChartModule module;
    /**
     * Holds each result's JSON text in arrival order; each test starts with it empty.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = new RelativeLayout(activity);
        activity.setContentView(window);
        module = new HorizontalBarChartModule(new UZWebView(window));
    }

    private UZModuleContext call(String params) throws Exception {
        return new UZModuleContext(new JSONObject(params), ret -> received.add(ret.toString()));
    }

    private HorizontalBarChart open(String params) throws Exception {
        module.jsmethod_open(call(params));
        shadowOf(Looper.getMainLooper()).idle();
        // Each open adds one view, so the chart just opened is the window's last child.
        return (HorizontalBarChart) window.getChildAt(window.getChildCount() - 1);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void touch(View view, int action, int x, int y) {
        // Both event times are 0; tap sends a DOWN and an UP at the same point, which the tap test
        // shows the chart answering as one click.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void tap(View view, int x, int y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void openPlacesTheChartAndAnswersGrowingIds() throws Exception {
        HorizontalBarChart chart = open("{rect:{x:10,y:20,w:200,h:150}}");
        // The list's toString gives the bracketed form, so this checks that open answered exactly
        // one result, a show event with id 1.
        assertEquals("[{\"eventType\":\"show\",\"id\":1}]", received.toString());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chart.getLayoutParams();
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(200, chart.getWidth());
        assertEquals(150, chart.getHeight());

        chart = open("{}");
        assertEquals("{\"eventType\":\"show\",\"id\":2}", received.get(1));
        assertEquals(window.getWidth(), chart.getWidth());
        // With no rect, the chart fills the window's width and takes two thirds of it as height,
        // so a 400 px window gives 266.
        assertEquals(window.getWidth() * 2 / 3, chart.getHeight());
    }

    @Test
    public void drawsBarsOverTheCoordinateWithTheAxisStripBelow() throws Exception {
        HorizontalBarChart chart = open("{rect:{w:330,h:200}," + THREE_BARS + "}");
        Bitmap bitmap = draw(chart);
        // The last input item is the top bar, 10..40; the first is the bottom one.
        assertEquals(0xff0000ff, bitmap.getPixel(20, 25));
        assertEquals(0xff00ff00, bitmap.getPixel(20, 65));
        assertEquals(0xffff0000, bitmap.getPixel(20, 105));
        // y 150 lies in the coordinate area between the last bar's end at 120 and the strip, which
        // starts at 200 - 30 = 170; y 185 is inside the strip.
        assertEquals(0xff4a708b, bitmap.getPixel(150, 150));
        assertEquals(0xff333333, bitmap.getPixel(150, 185));
        // Grid lines, 64 px apart from x 10, take the border colour.
        assertEquals(0xffcccccc, bitmap.getPixel(74, 150));
    }

    @Test
    public void barLengthMapsTheCountOntoMinToMax() throws Exception {
        for (int min : new int[] {0, 5}) {
            HorizontalBarChart chart = open("{rect:{w:330,h:200},data:[{count:10,color:'#f00'}],"
                    + "styles:{xAxis:{height:30,max:25,step:5,min:" + min + "}}}");
            Bitmap bitmap = draw(chart);
            // The expected ends fit a scale that starts at x 10 and spans 320 px. With min 0 the
            // bar ends at 10 + 10 * 320 / 25 = 138; with min 5 it ends at 10 + (10 - 5) * 320 / 20
            // = 90. The pixel just before the end is red, and the end pixel is not.
            int end = min == 0 ? 138 : 90;
            assertEquals(0xffff0000, bitmap.getPixel(end - 1, 20));
            assertNotEquals(0xffff0000, bitmap.getPixel(end, 20));
        }
    }

    @Test
    public void anAxisWithoutAWholeStepStillDrawsTheBars() throws Exception {
        // The first axis has no step, since an xAxis object without step leaves it 0, as the
        // config test shows; the second axis has a step larger than max. Both must still draw the
        // bar.
        for (String xAxis : new String[] {"max:25", "max:3,step:5"}) {
            HorizontalBarChart chart = open("{rect:{w:330,h:200},data:[{count:1,color:'#f00'}],styles:{xAxis:{height:30," + xAxis + "}}}");
            assertEquals(0xffff0000, draw(chart).getPixel(20, 20));
        }
    }

    @Test
    public void configKeepsDefaultsOnlyWhileTheirObjectIsAbsent() throws Exception {
        // With neither rect nor styles present, every default applies.
        Config config = new Config(call("{}"));
        assertEquals(400, config.w);
        assertEquals(266, config.h);
        assertEquals(30, config.xAxisHeight);
        assertEquals("#4A708B", config.xAxisBg);
        assertEquals(25, config.xAxisMax);
        assertEquals(5, config.xAxisStep);

        // Once rect or styles.xAxis is present, its missing keys read as 0 or the empty string
        // instead of the defaults.
        config = new Config(call("{rect:{x:5},styles:{xAxis:{max:50}}}"));
        assertEquals(5, config.x);
        assertEquals(0, config.w);
        assertEquals(0, config.h);
        assertEquals(50, config.xAxisMax);
        assertEquals(0, config.xAxisHeight);
        assertEquals("", config.xAxisBg);
        assertEquals(0, config.xAxisStep);
    }

    @Test
    public void aTapOnABarAnswersItsIndexCountedFromTheLastInputItem() throws Exception {
        HorizontalBarChart chart = open("{rect:{w:330,h:200}," + THREE_BARS + "}");
        draw(chart);
        received.clear();
        // (50, 65) hits the green middle bar and (20, 25) the blue top bar. Indexes count from the
        // top bar, the last input item, so they answer 1 and 0, and only the middle item, which
        // has selectedInfo, carries it.
        tap(chart, 50, 65);
        tap(chart, 20, 25);
        assertEquals("[{\"eventType\":\"click\",\"id\":1,\"index\":1,\"value\":20,\"selectedInfo\":{\"n\":1}}, "
                + "{\"eventType\":\"click\",\"id\":1,\"index\":0,\"value\":5}]", received.toString());

        received.clear();
        // These points miss every bar: x 300 lies past the end of the top bar, whose count is 5, y
        // 10 is above the top bar, and x 10 is where the scale starts. None of them answers.
        tap(chart, 300, 25);
        tap(chart, 20, 10);
        tap(chart, 10, 25);
        assertTrue(received.isEmpty());
    }

    @Test
    public void aVerticalDragScrollsTheBarsWithinTheLimits() throws Exception {
        // The bars reach 120, below the strip at 70.
        HorizontalBarChart chart = open("{rect:{w:330,h:100}," + THREE_BARS + "}");
        draw(chart);
        touch(chart, MotionEvent.ACTION_DOWN, 320, 20);
        // A downward drag of 40 would move the bars below their first position, so they stay put
        // and blue is still at y 25.
        touch(chart, MotionEvent.ACTION_MOVE, 320, 60);
        assertEquals(0xff0000ff, draw(chart).getPixel(20, 25));

        touch(chart, MotionEvent.ACTION_DOWN, 320, 60);
        touch(chart, MotionEvent.ACTION_MOVE, 320, 20);
        // An upward drag of 40 shifts the bars by -40, bringing green from 50..80 to 10..40.
        touch(chart, MotionEvent.ACTION_UP, 320, 20);
        assertEquals(0xff00ff00, draw(chart).getPixel(20, 25));

        // This move overshoots to -100; after it the last bar ends above the strip and no upward drag applies.
        touch(chart, MotionEvent.ACTION_DOWN, 320, 60);
        touch(chart, MotionEvent.ACTION_MOVE, 320, 0);
        touch(chart, MotionEvent.ACTION_UP, 320, 0);
        draw(chart);
        touch(chart, MotionEvent.ACTION_DOWN, 320, 60);
        touch(chart, MotionEvent.ACTION_MOVE, 320, 50);
        // At the -100 offset, red moves from 90..120 to -10..20, and the upward drag of 10 leaves
        // it there.
        assertEquals(0xffff0000, draw(chart).getPixel(20, 15));
        // Only open's show event was received; drags answer nothing.
        assertEquals(1, received.size());
    }

    @Test
    public void reloadDataReplacesKeepsOrClearsTheBarsById() throws Exception {
        HorizontalBarChart chart = open("{rect:{w:330,h:200}," + THREE_BARS + "}");
        // The first reload swaps in one yellow bar. The next three calls, id 1 without data, an id
        // with no chart and no id at all, leave it as it is, so y 65, where the second bar was,
        // shows the coordinate background.
        module.jsmethod_reloadData(call("{id:1,data:[{count:15,color:'#ffff00'}]}"));
        module.jsmethod_reloadData(call("{id:1}"));
        module.jsmethod_reloadData(call("{id:2,data:[]}"));
        module.jsmethod_reloadData(call("{data:[]}"));
        Bitmap bitmap = draw(chart);
        assertEquals(0xffffff00, bitmap.getPixel(20, 25));
        assertEquals(0xff4a708b, bitmap.getPixel(20, 65));

        // An empty data array clears every bar.
        module.jsmethod_reloadData(call("{id:1,data:[]}"));
        assertEquals(0xff4a708b, draw(chart).getPixel(20, 25));
    }

    @Test
    public void hideAndShowById() throws Exception {
        HorizontalBarChart chart = open("{}");
        module.jsmethod_hide(call("{id:1}"));
        assertEquals(View.GONE, chart.getVisibility());
        module.jsmethod_show(call("{id:1}"));
        assertEquals(View.VISIBLE, chart.getVisibility());
    }

    @Test
    public void closeRemovesTheChartAndLaterCallsWithItsIdDoNothing() throws Exception {
        HorizontalBarChart first = open("{}");
        HorizontalBarChart second = open("{}");
        // Closing id 1 removes the first chart and leaves the second one in place.
        module.jsmethod_close(call("{id:1}"));
        assertEquals(1, window.getChildCount());
        assertEquals(second, window.getChildAt(0));

        // Id 1 no longer names a chart, so neither call changes the removed view or the window.
        module.jsmethod_hide(call("{id:1}"));
        module.jsmethod_close(call("{id:1}"));
        assertEquals(View.VISIBLE, first.getVisibility());
        assertEquals(1, window.getChildCount());
        open("{}");
        // Ids are not reused: the third open answers 3. Because this event is received.get(2), the
        // close and hide calls answered nothing.
        assertEquals("{\"eventType\":\"show\",\"id\":3}", received.get(2));
    }
}
