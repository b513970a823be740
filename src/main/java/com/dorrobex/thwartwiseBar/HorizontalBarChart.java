/*
 * Draws a horizontal bar chart: vertical grid lines, one filled bar per BarData stacked from the
 * top, a strip along the bottom and value labels in it. Setters store style values in fields and
 * Paints, and onDraw paints grid, bars, strip and labels in that order, so the strip covers any
 * bar scrolled into it. Each draw writes bar bounds back into the shared BarData objects and keeps
 * the first and last bar Rects, which onTouchEvent uses to limit vertical dragging and to find the
 * tapped bar for the click listener.
 */
package com.dorrobex.thwartwiseBar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.uzmap.pkg.uzkit.UZUtility;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Bars are laid out top-down over vertical grid lines and scroll with a vertical drag. The bottom
 * xAxisHeight pixels hold the axis strip with value labels.
 */
public class HorizontalBarChart extends View {

    private int max = 100;
    private int step = 10;
    private int min = 0;
    private Paint chartBorderPaint = new Paint();
    private int xAxisHeight = UZUtility.dipToPix(30);
    private int xOffset = UZUtility.dipToPix(10);
    private int mBarWidth = UZUtility.dipToPix(20);
    private int mBarInterval = UZUtility.dipToPix(10);
    private ArrayList<Config.BarData> mDatas;
    private Paint mBarPaint = new Paint();
    /**
     * Current vertical scroll in pixels, added to the first bar's top; a positive value moves bars
     * down.
     */
    private int mMoveOffsetY = 0;
    /**
     * firstRect and lastRect are set by drawBars and stay null until bars have been drawn, which
     * keeps dragging off.
     */
    private Rect firstRect = null;
    private Rect lastRect = null;
    private int startY = 0;
    private Paint markPaint = new Paint();
    private Paint xAxisBgPaint = new Paint();

    public HorizontalBarChart(Context context) {
        super(context);
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawChart(canvas);
        drawBars(canvas);
        drawXAxisBg(canvas);
        drawXLabels(canvas);
    }

    public void setMaxValue(int maxValue) {
        this.max = maxValue;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setMinValue(int minValue) {
        this.min = minValue;
    }
    
    public void init() {
        chartBorderPaint.setStyle(Paint.Style.STROKE);
        chartBorderPaint.setColor(Color.WHITE);
        chartBorderPaint.setStrokeWidth(UZUtility.dipToPix(1));

        mBarPaint.setStyle(Paint.Style.FILL);
    }

    public void setXAxisHeight(int xAxisHeight) {
        this.xAxisHeight = xAxisHeight;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public void setBorderColor(int color) {
        chartBorderPaint.setColor(color);
    }

    public void setBorderSize(int size) {
        chartBorderPaint.setStrokeWidth(size);
    }

    /**
     * The list is kept by reference, and drawBars writes each bar's bounds into its elements.
     * postInvalidate lets this be called from outside the UI thread.
     */
    public void setDatas(ArrayList<Config.BarData>  datas) {
        this.mDatas = datas;
        postInvalidate();
    }

    public void drawChart(Canvas canvas) {
        // Without a whole step between min and max there are no intervals, so no lines. Example:
        // width 330, xOffset 10, range 0..25, step 5 gives 5 intervals of 64 px, with lines at 10,
        // 74, 138, 202 and 266.
        if (step == 0 || (max - min) / step == 0) {
            return;
        }
        // Integer division: pixels left over after the last whole interval stay empty at the right
        // edge.
        int differ = (this.getWidth() - xOffset) / ((max - min) / step);
        int chartHeight = this.getHeight();
        int startX = xOffset;
        for (int i = 0; i < (max - min) / step; i++) {
            // Lines stop at the top of the axis strip. There is one line per interval starting at
            // xOffset, so none is drawn at the right end of the range.
            canvas.drawLine(startX, 0, startX, chartHeight - xAxisHeight, chartBorderPaint);
            startX += differ;
        }
    }

    public void setBarWidth(int barWidth) {
        this.mBarWidth = barWidth;
    }

    public void setBarInterval(int interval) {
        this.mBarInterval = interval;
    }

    /**
     * This also paints the axis strip, so setXAxisBg must come after it for the two colours to
     * differ.
     */
    @Override
    public void setBackgroundColor(int color) {
        xAxisBgPaint.setColor(color);
        xAxisBgPaint.setStyle(Paint.Style.FILL);
        super.setBackgroundColor(color);
    }

    public void setXAxisBg(int color) {
        this.xAxisBgPaint.setColor(color);
    }

    public void drawBars(Canvas canvas) {
        if (this.mDatas == null) {
            return ;
        }
        // Layout restarts from the top on every draw. Example: interval 10, bar width 20, no
        // scroll gives bars at y 10..30, 40..60, 70..90.
        startY = mBarInterval + mMoveOffsetY;
        for (int i = 0; i < mDatas.size(); i++) {
            Rect rect = new Rect();

            rect.left = xOffset;
            // Stored in the BarData too, so checkRegion tests against what was last drawn.
            mDatas.get(i).left = xOffset;

            rect.top = startY;
            mDatas.get(i).top = startY;

            // map the count from the [min, max] range onto the chart width
            rect.right = (int)(mDatas.get(i).count * ((float)(getWidth() - xOffset) / (max - min)) - (float)(getWidth() - xOffset) / (max - min) * min) + xOffset;
            // Example: width 330, xOffset 10, min 0, max 25 gives 12.8 px per unit, so count 10
            // ends at x 138. With min 5 it is 16 px per unit and ends at 90.
            mDatas.get(i).right = rect.right;

            rect.bottom = startY + mBarWidth;
            mDatas.get(i).bottom = rect.bottom;

            if (i == 0) {
                firstRect = rect;
            }

            if (i == mDatas.size() - 1) {
                lastRect = rect;
            }

            mBarPaint.setColor(UZUtility.parseCssColor(mDatas.get(i).color));
            canvas.drawRect(rect, mBarPaint);

            startY = startY + mBarWidth + mBarInterval;
        }
    }



    public void setMarkColor(int markColor) {
        this.markPaint.setColor(markColor);
    }

    public void setMarkSize(int markSize) {
        this.markPaint.setTextSize(markSize);
    }

    public void drawXLabels(Canvas canvas) {
        if (step == 0 || (max - min) / step == 0) {
            return;
        }
        int differ = (this.getWidth() - xOffset) / ((max - min) / step);
        int startX = xOffset;
        // One label per grid line with values min, min+step and so on, each centred on its line;
        // after the last line one more label shows the range end.
        int value = min;
        for (int i = 0; i < (max - min) / step; i++) {
            float markWidth = markPaint.measureText(String.valueOf(value));
            Rect markRect = new Rect();
            markRect.left = (int) (startX - markWidth / 2);
            markRect.right = (int) (startX + markWidth / 2);
            markRect.top = this.getHeight() - xAxisHeight;
            markRect.bottom = this.getHeight();
            drawTextInCenter(canvas, markPaint, markRect, String.valueOf(value));
            startX += differ;
            value += step;
            // Example: range 0..25, step 5, width 330, xOffset 10 gives labels 0, 5, 10, 15, 20
            // centred at 10, 74, 138, 202, 266, then 25 placed so its text ends at 330.
            if (i == (max - min) / step - 1) {
                markWidth = markPaint.measureText(String.valueOf(value));
                Rect markRect1 = new Rect();
                markRect1.left = (int) (startX - markWidth);
                markRect1.right = startX;
                markRect1.top = this.getHeight() - xAxisHeight;
                markRect1.bottom = this.getHeight();
                drawTextInCenter(canvas, markPaint, markRect1, String.valueOf(value));
            }
        }
    }


    /**
     * Drawn after the bars, so it also hides any bar scrolled below the chart area.
     */
    public void drawXAxisBg(Canvas canvas) {
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = getWidth();
        rect.top = this.getHeight() - xAxisHeight;
        rect.bottom = getHeight();
        canvas.drawRect(rect, xAxisBgPaint);
    }

    public void drawTextInCenter(Canvas canvas, Paint mPaint, Rect targetRect, String xVal) {
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Centres the font box vertically in the rect; fontMetrics.top is negative, so subtracting
        // it moves from box top down to baseline. Example: rect 270..300, top -15, bottom 4: (30 -
        // 19) / 2 = 5, baseline 270 + 5 + 15 = 290.
        int baseline = targetRect.top + (targetRect.bottom - targetRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // The alignment is set on the Paint passed in and stays set after the call.
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(xVal, targetRect.centerX(), baseline, mPaint);

    }

    private int mDownY = 0;
    /**
     * Scroll offset committed at the last finger lift; each new drag adds its delta to it.
     */
    private int offsetY = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = (int)event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstRect == null || lastRect == null) {
                    break;
                }
                // Dragging up is allowed only while the last bar's bottom is below the top of the
                // axis strip, and dragging down only while the first bar's top is above its
                // resting position at mBarInterval. Both tests use bounds from the previous draw.
                if ((lastRect.bottom > this.getHeight() - xAxisHeight || event.getY() - mDownY >= 0) && (firstRect.top < mBarInterval || event.getY() - mDownY <= 0)) {
                    // The offset is the total drag since ACTION_DOWN plus the committed offset,
                    // not an increment per move event.
                    mMoveOffsetY = (int)(event.getY() - mDownY);
                    mMoveOffsetY = mMoveOffsetY + offsetY;
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Every lift, including a plain tap, commits the current offset and is then tested
                // as a click, so a drag that ends over a bar also reports one.
                offsetY = mMoveOffsetY;
                int index = checkRegion((int)event.getX(), (int)event.getY());
                if (index >= 0 && mOnBarClickListener != null) {
                    mOnBarClickListener.onBarClick(index, mDatas.get(index).count, mDatas.get(index).selectedInfo);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the index of the first bar whose last drawn bounds strictly contain the point, so a
     * point on an edge misses; -1 when none match or no data is set.
     */
    public int checkRegion(int inputX, int inputY) {
        if (mDatas != null) {
            for (int i = 0; i < mDatas.size(); i++) {
                Config.BarData data = mDatas.get(i);
                if (inputX > data.left && inputX < data.right && inputY > data.top && inputY < data.bottom) {
                    return i;
                }
            }
        } else {
            return -1;
        }
        return -1;
    }

    private OnBarClickListener mOnBarClickListener;

    public void setOnBarClickListener(OnBarClickListener onBarClickListener) {
        this.mOnBarClickListener = onBarClickListener;
    }
    public interface OnBarClickListener {
        void onBarClick(int index, int value, JSONObject selectedInfo);
    }


}
