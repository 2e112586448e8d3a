package com.rensatix.huaiangjj.checkUpdate;

import com.alipay.mobile.android.security.upgrade.download.UpgradeDownloadCallback;
import com.rensatix.huaiangjj.BaseActivity;
import com.rensatix.huaiangjj.utils.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * Shows the progress of an APK download on the activity that started it, then its install dialog.
 * The download reports on its own thread, so each step is posted to the UI thread.
 */
public class DownloadCallback implements UpgradeDownloadCallback {
    private WeakReference<BaseActivity> mContext;

    public DownloadCallback(BaseActivity baseActivity) {
        this.mContext = new WeakReference<BaseActivity>(baseActivity);
    }

    @Override
    public void onPrepare() {
        final BaseActivity activity = mContext.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showDownloadProgressDialog();
                }
            });
        }
    }

    @Override
    public void onProgress(final int percent) {
        final BaseActivity activity = mContext.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.updateDownloadProgressDialog(percent);
                }
            });
        }
    }

    @Override
    public void onFinish(final String apkPath, final boolean forced) {
        final BaseActivity activity = mContext.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.cancelDownloadProgressDialog();
                    activity.showInstallDialog(apkPath, forced);
                }
            });
        }
    }

    @Override
    public void onFailed(final String message) {
        final BaseActivity activity = mContext.get();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.cancelDownloadProgressDialog();
                    ToastUtils.showShort(message);
                }
            });
        }
    }
}
