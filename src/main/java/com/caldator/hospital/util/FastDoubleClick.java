package com.caldator.hospital.util;

import com.mm.zdy.baselibrary.utils.AppUtil;

public class FastDoubleClick {

    /**
     * True for a tap inside the debounce window of the previous one.
     */
    public static boolean isFastClick() {
        return AppUtil.isDoubleClick();
    }
}
