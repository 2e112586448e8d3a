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

    private interface Step {
        void run(BaseActivity activity);
    }

    private void onUiThread(final Step step) {
        final BaseActivity activity = mContext.get();
        if (activity != null) {
            activity.runOnUiThread(() -> step.run(activity));
        }
    }

    @Override
    public void onPrepare() {
        onUiThread(activity -> activity.showDownloadProgressDialog());
    }

    @Override
    public void onProgress(final int percent) {
        onUiThread(activity -> activity.updateDownloadProgressDialog(percent));
    }

    @Override
    public void onFinish(final String apkPath, final boolean forced) {
        onUiThread(activity -> {
            activity.cancelDownloadProgressDialog();
            activity.showInstallDialog(apkPath, forced);
        });
    }

    @Override
    public void onFailed(final String message) {
        onUiThread(activity -> {
            activity.cancelDownloadProgressDialog();
            ToastUtils.showShort(message);
        });
    }
}
