/*
 * Reads the options object passed to open into public fields that the chart module copies onto a
 * chart view. Each field starts with a default, and any group present in the options (rect,
 * styles.xAxis, styles.coordinate, styles.bar) replaces every field of that group. The data array
 * becomes one BarData per entry, in input order.
 */
package com.dorrobex.thwartwiseBar;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Config {
    public int w = UZUtility.parseCssPixel("auto");
    /**
     * Applies only when rect is absent, because a present rect overwrites both w and h.
     */
    public int h = w * 2 / 3;
    public ArrayList<BarData> barDatas = new ArrayList<BarData>();

    /**
     * One bar: count and color come from input, and selectedInfo is passed through to click
     * events; left, right, top and bottom are written by the chart on each draw and read back for
     * tap hit-testing.
     */
    public static class BarData {
        public int count;
        public String color;
        public JSONObject selectedInfo;
        public int left, right, top, bottom;
    }

    public int x;
    public int y;

    public int xAxisHeight = UZUtility.dipToPix(30);
    public String xAxisBg = "#4A708B";
    public String xAxisMarkColor = "#fff";
    public int xAxisMarkSize = 12;
    public int xAxisMax = 25;
    public int xAxisMin = 0;
    public int xAxisStep = 5;
    public String coordinateBg = "#4A708B";
    public int coordinateBorderSize = UZUtility.dipToPix(1);
    public String coordinateBorderColor = "#fff";

    public int barWidth = UZUtility.dipToPix(20);
    public int barInterval = UZUtility.dipToPix(5);

    public String fixedOn;
    public boolean fixed;
    

    public Config(UZModuleContext uzContext) {

        JSONObject rectObj = uzContext.optJSONObject("rect");
        // When rect exists, any key it lacks becomes 0 because optInt falls back to 0, so a rect
        // without h gives a zero-height view.
        if (rectObj != null) {
            x = rectObj.optInt("x");
            y = rectObj.optInt("y");
            w = rectObj.optInt("w");
            h = rectObj.optInt("h");
        }

        JSONArray dataArr = uzContext.optJSONArray("data");
        if (dataArr != null) {
            for (int i = 0; i < dataArr.length(); i++) {
                JSONObject dataObj = dataArr.optJSONObject(i);
                BarData barData = new BarData();
                barData.color = dataObj.optString("color");
                barData.count = dataObj.optInt("count");
                barData.selectedInfo = dataObj.optJSONObject("selectedInfo");
                barDatas.add(barData);
            }
        }

        JSONObject stylesObj = uzContext.optJSONObject("styles");
        if (stylesObj != null) {

            JSONObject xAxisObject = stylesObj.optJSONObject("xAxis");
            // Within a present group, absent sizes become 0 and absent colours become empty
            // strings rather than keeping the defaults above; size fields go through dipToPix,
            // while max, min and step stay in value units.
            if (xAxisObject != null) {
                xAxisHeight = UZUtility.dipToPix(xAxisObject.optInt("height"));
                xAxisBg = xAxisObject.optString("bg");
                xAxisMarkColor = xAxisObject.optString("markColor");
                xAxisMarkSize = UZUtility.dipToPix(xAxisObject.optInt("markSize"));
                xAxisMax = xAxisObject.optInt("max");
                xAxisMin = xAxisObject.optInt("min");
                xAxisStep = xAxisObject.optInt("step");
            }

            JSONObject coordinateObj = stylesObj.optJSONObject("coordinate");
            if (coordinateObj != null) {
                coordinateBg = coordinateObj.optString("bg");
                coordinateBorderSize = UZUtility.dipToPix(coordinateObj.optInt("borderSize"));
                coordinateBorderColor = coordinateObj.optString("borderColor");
            }

            JSONObject barObj = stylesObj.optJSONObject("bar");
            if (barObj != null) {
                barWidth = UZUtility.dipToPix(barObj.optInt("width"));
                barInterval = UZUtility.dipToPix(barObj.optInt("interval"));
            }

        }

        fixedOn = uzContext.optString("fixedOn");
        fixed = uzContext.optBoolean("fixed");

    }
}
