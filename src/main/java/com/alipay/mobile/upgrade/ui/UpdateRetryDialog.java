/*
 * Builds and configures a themed retry dialog through a fluent Builder: setters store the title,
 * message, button texts and DialogInterface listeners, and create inflates the update_retry_dialog
 * layout, fills its text views, wires button clicks and sizes the window. A button whose text was
 * never set is hidden; a shown button with a listener gets a Positive- or
 * NegativeButtonClickListener that calls the stored listener and then dismisses. Cancelability
 * lives in one static flag shared by every Builder and read at create time.
 */
package com.alipay.mobile.upgrade.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alipay.mobile.android.security.upgrade.R;
import com.alipay.mobile.upgrade.adapter.AdapterDialog;
import com.alipay.mobile.upgrade.widget.APTextView;
import com.alipay.mobile.upgrade.widget.utils.DensityUtil;

public class UpdateRetryDialog extends AdapterDialog {

    /**
     * Static, so setCancelable on any Builder changes what every later create reads, and the value
     * persists between dialogs; it starts false, making dialogs non-cancelable until some Builder
     * sets it true.
     */
    private static boolean mIsCancelable = false;

    public UpdateRetryDialog(Context context) { super(context); }

    public UpdateRetryDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public UpdateRetryDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String negativeButtonText;
        private String positiveButtonText;
        /**
         * Package-visible so the button click listeners can read it; they read it at click time,
         * not at create time, so a later setPositiveButton on the same Builder changes what an
         * already created dialog's button calls.
         */
        DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnKeyListener onKeyListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String)this.context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String)this.context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String)this.context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.onKeyListener = listener;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            UpdateRetryDialog.mIsCancelable = isCancelable;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String)this.context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Calls create and shows the result; use create alone to get a dialog that is not yet
         * visible.
         */
        public UpdateRetryDialog show() {
            UpdateRetryDialog dialog = this.create();
            dialog.show();
            return dialog;
        }

        public UpdateRetryDialog create() {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            UpdateRetryDialog dialog = new UpdateRetryDialog(this.context, R.style.updateCommonDialogTheme);
            // One flag drives both back-key cancel and touch-outside cancel, so the Builder cannot
            // set them apart.
            dialog.setCancelable(UpdateRetryDialog.mIsCancelable);
            dialog.setCanceledOnTouchOutside(UpdateRetryDialog.mIsCancelable);
            View layout = inflater.inflate(R.layout.update_retry_dialog, null);
            APTextView dialogTitle = (APTextView)layout.findViewById(R.id.retry_dialog_title_tv);
            APTextView dialogContent = (APTextView)layout.findViewById(R.id.retry_dialog_content_tv);
            APTextView negativeBtn = (APTextView)layout.findViewById(R.id.retry_dialog_cancel_btn_tv);
            APTextView positiveBtn = (APTextView)layout.findViewById(R.id.retry_dialog_confirm_btn_tv);
            dialogTitle.setText(this.title);
            if (this.positiveButtonText != null) {
                positiveBtn.setText(this.positiveButtonText);
                // With text but no listener the button is shown yet gets no click handler here, so
                // tapping it neither calls anything nor dismisses the dialog.
                if (this.positiveButtonClickListener != null) {
                    // Click handler is woven with the single-click aspect
                    positiveBtn.setOnClickListener(new PositiveButtonClickListener(this, dialog));
                }
            } else {
                positiveBtn.setVisibility(View.GONE);
            }
            if (this.negativeButtonText != null) {
                negativeBtn.setText(this.negativeButtonText);
                if (this.negativeButtonClickListener != null) {
                    negativeBtn.setOnClickListener(new NegativeButtonClickListener(this, dialog));
                }
            } else {
                // Without negative text the cancel view is hidden, leaving only the positive
                // button visible, and only if it has text.
                LinearLayout.LayoutParams positiveBtnParams = (LinearLayout.LayoutParams)positiveBtn.getLayoutParams();
                positiveBtn.setLayoutParams(positiveBtnParams);
                negativeBtn.setVisibility(View.GONE);
            }

            // A key listener is installed only when one was given; otherwise the dialog keeps its
            // default key handling.
            if (this.onKeyListener != null) {
                dialog.setOnKeyListener(this.onKeyListener);
            }

            dialogContent.setText(this.message);
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // The width is whatever DensityUtil.dip2px returns for 280 on this context; callers
            // cannot change it through the Builder.
            params.width = DensityUtil.dip2px(this.context, 280.0F);
            // The height follows the length of the message.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(params);
            // The returned dialog is configured but not yet shown; show does that.
            return dialog;
        }
    }
}
