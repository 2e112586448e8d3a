package com.alipay.mobile.h5container.api;

import android.content.Intent;

/** Stand-in for the H5 container's listener of an activity result of the page's screen. */
public interface OnH5ActivityResult {
    void onGetResult(int requestCode, int resultCode, Intent intent);
}
