/*
 * Passes a confirm-button tap to the dialog's successCb when a callback is set, and leaves the
 * dialog open.
 */
package com.rensatix.huaiangjj.view;

import android.view.View;

class SureClickListener implements View.OnClickListener {
    final AUCustomSelectDialog dialog;

    SureClickListener(AUCustomSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.auCustomSelectDialogCallBack != null) {
            dialog.auCustomSelectDialogCallBack.successCb();
        }
    }
}
