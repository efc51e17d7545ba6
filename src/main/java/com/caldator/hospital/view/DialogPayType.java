/*
 * Offers offline and online payment as two buttons; either one closes the dialog and then passes
 * the matching PayType's getStatus value to the listener, if one is set.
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
import com.caldator.hospital.constant.PayType;

/**
 * Asks how the employer pays; the listener hears the PayType status.
 */
public class DialogPayType extends DialogFragment {

    public interface ISureListener {
        void onSureClick(int type);
    }

    private ISureListener listener;

    public void setListener(ISureListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_pay_type, container, false);
        root.findViewById(R.id.pay_type_offline).setOnClickListener(v -> answer(PayType.OFFLINE));
        root.findViewById(R.id.pay_type_online).setOnClickListener(v -> answer(PayType.ONLINE));
        return root;
    }

    /**
     * The listener receives the status number rather than the PayType itself, so callers compare
     * it with a PayType's getStatus value.
     */
    private void answer(PayType type) {
        dismiss();
        if (listener != null) {
            listener.onSureClick(type.getStatus());
        }
    }
}
