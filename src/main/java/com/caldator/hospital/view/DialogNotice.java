/*
 * Builds a two-button confirm dialog from its arguments Bundle and reports the choice to an
 * optional listener. Both buttons close the dialog first, then call the listener; without a
 * listener they only close it.
 */
package com.caldator.hospital.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldator.hospital.R;

/**
 * A confirm dialog: arguments "title", "content" and an optional "sub_content"; the listener hears
 * true for confirm and false for cancel.
 */
public class DialogNotice extends DialogFragment {

    public interface ISureListener {
        void onSureClick(boolean sure);
    }

    /**
     * Held only in the fragment instance, not in its arguments, so it must be set again on a
     * recreated fragment.
     */
    private ISureListener listener;

    public void setListener(ISureListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_notice, container, false);
        // Read without a null check, so the dialog must be created with an arguments Bundle.
        Bundle args = getArguments();
        ((TextView) root.findViewById(R.id.dialog_title)).setText(args.getString("title"));
        ((TextView) root.findViewById(R.id.dialog_content)).setText(args.getString("content"));
        String subContent = args.getString("sub_content");
        // A missing or empty sub_content leaves that view at the visibility dialog_notice gives
        // it; only a non-empty text is shown.
        if (!TextUtils.isEmpty(subContent)) {
            TextView subView = root.findViewById(R.id.dialog_sub_content);
            subView.setText(subContent);
            subView.setVisibility(View.VISIBLE);
        }
        root.findViewById(R.id.dialog_negative).setOnClickListener(v -> answer(false));
        root.findViewById(R.id.dialog_positive).setOnClickListener(v -> answer(true));
        return root;
    }

    private void answer(boolean sure) {
        // Dismissal comes first, so the listener runs after the dialog has begun closing.
        dismiss();
        if (listener != null) {
            listener.onSureClick(sure);
        }
    }
}
