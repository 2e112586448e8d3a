/*
 * Passes a cancel-button tap to the dialog's failCb when a callback is set, and leaves the dialog
 * open.
 */
package com.rensatix.huaiangjj.view;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final AUCustomSelectDialog dialog;

    CancelClickListener(AUCustomSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.auCustomSelectDialogCallBack != null) {
            dialog.auCustomSelectDialogCallBack.failCb();
        }
    }
}
