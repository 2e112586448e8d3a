package com.alipay.android.phone.scancode.export;

import android.content.Intent;

/** Stand-in for the scan service's answer: whether a code was read, and an intent with it as data. */
public interface ScanCallback {
    void onScanResult(boolean success, Intent result);
}
