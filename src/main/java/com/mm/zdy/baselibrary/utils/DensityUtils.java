/*
 * Converts dp to pixels and reads the screen width from the context's display metrics.
 */
package com.mm.zdy.baselibrary.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        // 10dp at density 2.75 gives 27.5, rounded to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
