/*
 * Subclasses Dialog and adds no behaviour; each of its three constructors passes its arguments
 * straight to the matching Dialog constructor.
 */
package com.alipay.mobile.upgrade.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The base of the upgrade dialogs: a plain Dialog.
 */
public class AdapterDialog extends Dialog {

    public AdapterDialog(Context context) {
        super(context);
    }

    public AdapterDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * cancelable sets whether the dialog can be cancelled; cancelListener runs when it is.
     */
    public AdapterDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
