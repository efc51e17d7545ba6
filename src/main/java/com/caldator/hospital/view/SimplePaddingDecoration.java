/*
 * Adds a bottom offset to each RecyclerView item, the last one included, and none on the other
 * sides.
 */
package com.caldator.hospital.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mm.zdy.baselibrary.utils.DensityUtils;

/**
 * Leaves a gap under every item: the given number of pixels, or 10dp.
 */
public class SimplePaddingDecoration extends RecyclerView.ItemDecoration {

    private final int padding;

    public SimplePaddingDecoration(Context context) {
        // Converted once at construction: at density 3, 10dp becomes 30 pixels.
        this(context, DensityUtils.dp2px(context, 10));
    }

    public SimplePaddingDecoration(Context context, int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = padding;
    }
}
