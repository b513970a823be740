/*
 * Exposes the chart to page scripts through open, reloadData, close, hide and show. open builds a
 * HorizontalBarChart from a Config, gives it an id from a counter that only increases, stores it
 * in views under that id and reports events back through the same context. The other methods look
 * the chart up by the id argument and do nothing when the id is unknown.
 */
package com.dorrobex.thwartwiseBar;

import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HorizontalBarChartModule extends UZModule {
    /**
     * Last id handed out; the first chart gets 1, and ids of closed charts are not reused.
     */
    private int numCount = 0;
    private SparseArray<HorizontalBarChart> views = new SparseArray<HorizontalBarChart>();

    public HorizontalBarChartModule(UZWebView webView) {
        super(webView);
    }

    public void jsmethod_open(final UZModuleContext uzContext) {
        final HorizontalBarChart barChart = new HorizontalBarChart(mContext);
        Config config = new Config(uzContext);
        numCount++;
        barChart.setTag(numCount);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(config.w, config.h);
        params.leftMargin = config.x;
        params.topMargin = config.y;
        barChart.setXAxisHeight(config.xAxisHeight);
        barChart.setMarkColor(UZUtility.parseCssColor(config.xAxisMarkColor));
        barChart.setMarkSize(config.xAxisMarkSize);
        barChart.setMaxValue(config.xAxisMax);
        barChart.setMinValue(config.xAxisMin);
        barChart.setStep(config.xAxisStep);
        barChart.setBackgroundColor(UZUtility.parseCssColor(config.coordinateBg));
        barChart.setXAxisBg(UZUtility.parseCssColor(config.xAxisBg));
        barChart.setBorderColor(UZUtility.parseCssColor(config.coordinateBorderColor));
        barChart.setBorderSize(config.coordinateBorderSize);
        barChart.setBarWidth(config.barWidth);
        barChart.setBarInterval(config.barInterval);
        // Reversing draws the first input entry at the bottom and the last at the top. Click
        // indexes refer to this reversed list, so with data [a, b, c] a tap on a reports index 2.
        Collections.reverse(config.barDatas);
        barChart.setDatas(config.barDatas);
        barChart.setOnBarClickListener(new HorizontalBarChart.OnBarClickListener() {
            @Override
            public void onBarClick(int index, int value, JSONObject selectedInfo) {
                // The listener keeps the context from open, so click events go to the callback
                // given to open.
                callback(uzContext, (int)barChart.getTag(), "click", index, value, selectedInfo);
            }
        });
        
        insertViewToCurWindow(barChart, params, config.fixedOn, config.fixed);
        views.put((int)barChart.getTag(), barChart);
        // The show event is sent with index -1, so callback leaves out index, value and
        // selectedInfo.
        callback(uzContext, numCount, "show", -1, -1, null);
    }

    public void callback(UZModuleContext uzContext, int id, String eventType, int index, int value, JSONObject selectedInfo) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", eventType);
            ret.put("id", id);
            // An index below 0 marks an event that is not a click.
            if (index >= 0) {
                ret.put("index", index);
                ret.put("value", value);
                ret.put("selectedInfo", selectedInfo);
            }
            uzContext.success(ret, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_reloadData(final UZModuleContext uzContext) {
        int id = uzContext.optInt("id");
        HorizontalBarChart barchart = views.get(id);
        if (barchart != null) {
            ArrayList<Config.BarData> datas = new ArrayList<Config.BarData>();
            JSONArray dataArr = uzContext.optJSONArray("data");
            // Without a data array the chart keeps its current bars, while an empty array removes
            // them. The scroll offset is not reset.
            if (dataArr != null) {
                for (int i = 0; i < dataArr.length(); i++) {
                    JSONObject dataObj = dataArr.optJSONObject(i);
                    Config.BarData barData = new Config.BarData();
                    barData.color = dataObj.optString("color");
                    barData.count = dataObj.optInt("count");
                    barData.selectedInfo = dataObj.optJSONObject("selectedInfo");
                    datas.add(barData);
                }
                Collections.reverse(datas);
                barchart.setDatas(datas);
            }
        }
    }

    public void jsmethod_close(final UZModuleContext uzContext) {
        int id = uzContext.optInt("id");
        HorizontalBarChart barchart = views.get(id);
        if (barchart != null) {
            removeViewFromCurWindow(barchart);
            // Removing the map entry makes later calls with this id do nothing.
            views.remove(id);
        }
    }

    public void jsmethod_hide(final UZModuleContext uzContext) {
        int id = uzContext.optInt("id");
        HorizontalBarChart barchart = views.get(id);
        if (barchart != null) {
            barchart.setVisibility(View.GONE);
        }
    }

    public void jsmethod_show(final UZModuleContext uzContext) {
        int id = uzContext.optInt("id");
        HorizontalBarChart barchart = views.get(id);
        if (barchart != null) {
            barchart.setVisibility(View.VISIBLE);
        }
    }

}
