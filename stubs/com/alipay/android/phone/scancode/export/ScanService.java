package com.alipay.android.phone.scancode.export;

import android.app.Activity;

/** Stand-in for the framework's scan service (a camera device): reads a code for the activity. */
public interface ScanService {
    void scan(Activity activity, ScanRequest request, ScanCallback callback);
}
