/*
 * Shows the price-unit choices and holds no click logic of its own.
 */
package com.caldator.hospital.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldator.hospital.R;

/**
 * The price unit choice; its buttons call the host's onClickSelect through android:onClick.
 */
public class SelectUnitDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's android:onClick attributes are resolved against the context, so the hosting
        // activity needs a public onClickSelect(View) method.
        return inflater.inflate(R.layout.dialog_select_unit, container, false);
    }
}
