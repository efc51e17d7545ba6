/*
 * Fills a dialog with one image whose resource id comes from the arguments Bundle.
 */
package com.caldator.hospital.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.caldator.hospital.R;

/**
 * Shows the image resource given as the int argument "ResInt".
 */
public class DialogImg extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root of dialog_img is cast to ImageView, and getArguments is read without a check,
        // so the fragment needs a Bundle before it is shown.
        ImageView imageView = (ImageView) inflater.inflate(R.layout.dialog_img, container, false);
        imageView.setImageResource(getArguments().getInt("ResInt"));
        return imageView;
    }
}
