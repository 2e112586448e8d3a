package com.alipay.android.phone.scancode.export;

/** Stand-in for the scan service's request: the kind of code to read. */
public class ScanRequest {
    private ScanType scanType;

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }

    public enum ScanType {
        QRCODE
    }
}
