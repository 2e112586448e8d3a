package com.alipay.mobile.android.security.upgrade.download;

/** Stand-in for the upgrade client's download listener; called on the download thread. */
public interface UpgradeDownloadCallback {
    void onPrepare();

    void onProgress(int percent);

    void onFinish(String apkPath, boolean forced);

    void onFailed(String message);
}
