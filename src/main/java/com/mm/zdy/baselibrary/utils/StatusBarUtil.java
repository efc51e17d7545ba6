package com.mm.zdy.baselibrary.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Paints the status bar in the given colour, opaque, on devices that allow it.
     */
    public static void setColorNoTranslucent(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
