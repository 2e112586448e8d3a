package com.alipay.mobile.framework.app.ui;

import android.app.Activity;

/**
 * Stand-in for the mobile framework's dialog helper of an activity. Nothing shows a progress
 * dialog through it, so there is none to dismiss.
 */
public class DialogHelper {

    public DialogHelper(Activity activity) {
    }

    public void dismissProgressDialog() {
    }
}
