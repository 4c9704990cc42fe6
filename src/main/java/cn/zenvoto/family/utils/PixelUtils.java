/*
 * Reads the screen width and converts dp to pixels from the system display metrics, so callers
 * need no Context.
 */
package cn.zenvoto.family.utils;

import android.content.res.Resources;

/**
 * 屏幕尺寸和像素换算(用系统Resources，不需要Context)
 */
public class PixelUtils {

    /** 屏幕宽度(px) */
    public static int getDeviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** dp转px */
    public static int dp2px(int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 is 4.5 + 0.5 = 5.0,
        // which gives 5px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
