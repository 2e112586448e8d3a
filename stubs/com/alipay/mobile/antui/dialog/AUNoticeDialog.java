package com.alipay.mobile.antui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the UI kit's notice dialog: title, message, an optional view under the message and
 * up to two buttons; a button with empty text is not shown. The positive button calls its
 * listener, both buttons close the dialog.
 */
public class AUNoticeDialog extends Dialog {
    private OnClickPositiveListener positiveListener;

    public AUNoticeDialog(Context context, String title, String message, String positive, String negative,
            boolean canceledOnTouchOutside) {
        this(context, title, message, positive, negative, canceledOnTouchOutside, null);
    }

    public AUNoticeDialog(Context context, String title, String message, String positive, String negative,
            boolean canceledOnTouchOutside, View content) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addText(layout, title);
        addText(layout, message);
        if (content != null) {
            layout.addView(content);
        }
        addButton(layout, negative, false);
        addButton(layout, positive, true);
        setContentView(layout);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    private void addText(LinearLayout layout, String text) {
        if (!TextUtils.isEmpty(text)) {
            TextView view = new TextView(getContext());
            view.setText(text);
            layout.addView(view);
        }
    }

    private void addButton(LinearLayout layout, String text, final boolean positive) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (positive && positiveListener != null) {
                    positiveListener.onClick();
                }
            }
        });
        layout.addView(button);
    }

    public void setPositiveListener(OnClickPositiveListener listener) {
        positiveListener = listener;
    }

    public interface OnClickPositiveListener {
        void onClick();
    }
}
