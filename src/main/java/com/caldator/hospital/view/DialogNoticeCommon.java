/*
 * Reuses the dialog_notice layout to show a title, a body text followed by a tappable link, and
 * two buttons whose labels come from the arguments. Tapping the link calls onReadClick and leaves
 * the dialog open; the positive button closes it and then calls onSureClick; the negative button
 * only closes it. The arguments Bundle and the clickContent key are both required, since neither
 * is checked for null.
 */
package com.caldator.hospital.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.caldator.hospital.R;

/**
 * A notice with a document link: arguments "title", "content", "clickContent" (the link, opens
 * through onReadClick), "positive" (onSureClick) and "negative" (closes).
 */
public class DialogNoticeCommon extends DialogFragment {

    public interface ISureListener {
        void onSureClick();

        void onReadClick();
    }

    private ISureListener listener;

    public void setListener(ISureListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_notice, container, false);
        Bundle args = getArguments();
        ((TextView) root.findViewById(R.id.dialog_title)).setText(args.getString("title"));
        TextView content = root.findViewById(R.id.dialog_content);
        content.setText(args.getString("content"));
        String clickContent = args.getString("clickContent");
        // The span covers every character of clickContent, from 0 to its length, so the whole link
        // text is tappable.
        SpannableString link = new SpannableString(clickContent);
        link.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // With no listener set, a tap on the link does nothing.
                if (listener != null) {
                    listener.onReadClick();
                }
            }
        }, 0, clickContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Appended after the body text, so the link follows it in the same TextView.
        content.append(link);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        Button positive = root.findViewById(R.id.dialog_positive);
        positive.setText(args.getString("positive"));
        positive.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onSureClick();
            }
        });
        Button negative = root.findViewById(R.id.dialog_negative);
        negative.setText(args.getString("negative"));
        negative.setOnClickListener(v -> dismiss());
        return root;
    }
}
