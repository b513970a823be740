package com.uzmap.pkg.uzkit;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;

/**
 * Stand-in for the module engine's helpers, which can't be had here: sizes by the display's
 * metrics and CSS colours.
 */
public class UZUtility {

    public static int dipToPix(int dip) {
        return (int) (dip * metrics().density + 0.5f);
    }

    /** "auto" is the display's width; other values are dp. */
    public static int parseCssPixel(String pixel) {
        if ("auto".equals(pixel)) {
            return metrics().widthPixels;
        }
        return dipToPix(Integer.parseInt(pixel));
    }

    /** "#rgb" and what Color.parseColor reads; an empty string is transparent. */
    public static int parseCssColor(String color) {
        if (color.isEmpty()) {
            return Color.TRANSPARENT;
        }
        if (color.length() == 4 && color.charAt(0) == '#') {
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3);
        }
        return Color.parseColor(color);
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
