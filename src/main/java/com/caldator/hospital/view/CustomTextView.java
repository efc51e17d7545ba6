/*
 * Makes the text bold by reapplying its own typeface with Typeface.BOLD in the constructor, so
 * layouts need no textStyle attribute.
 */
package com.caldator.hospital.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The bold choice labels of the sign-in screen.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(getTypeface(), Typeface.BOLD);
    }
}
