package com.mpaas.mpaasadapter.api.upgrade;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.alipay.mobile.android.security.upgrade.download.UpgradeDownloadCallback;
import com.alipay.mobile.android.security.upgrade.download.normal.UpgradeForceExitCallback;
import com.alipay.mobile.android.security.upgrade.service.UpdatePackageManager;
import com.alipay.mobile.upgrade.service.mpaas.MPaaSCheckVersionService;
import com.alipay.mobileappcommon.biz.rpc.client.upgrade.model.ClientUpgradeRes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the upgrade client (its release server can't be had). The published release is
 * read from system properties: mpaas.upgrade.version (none: no release), mpaas.upgrade.status
 * (default 202), mpaas.upgrade.memo and mpaas.upgrade.url (where the APK is downloaded from).
 * A check compares it with the installed version name and reports no new version, an APK already
 * downloaded, or the upgrade dialog; it checks every time it is asked. update downloads the APK on
 * a worker thread to the package store.
 */
public class MPUpgrade {
    private MPaaSCheckVersionService.MPaaSCheckCallBack callback;

    public void setForceExitCallback(UpgradeForceExitCallback forceExitCallback) {
        // The stand-in never quits the app, so it has nothing to ask.
    }

    public void setUpgradeCallback(MPaaSCheckVersionService.MPaaSCheckCallBack callback) {
        this.callback = callback;
    }

    public void setIntervalTime(long intervalMillis) {
    }

    public void checkNewVersion(Activity activity) {
        callback.startCheck();
        ClientUpgradeRes res = new ClientUpgradeRes();
        res.upgradeVersion = System.getProperty("mpaas.upgrade.version");
        res.resultStatus = Integer.parseInt(System.getProperty("mpaas.upgrade.status", "202"));
        res.guideMemo = System.getProperty("mpaas.upgrade.memo", "");
        res.downloadURL = System.getProperty("mpaas.upgrade.url", "");
        if (res.upgradeVersion == null || compare(res.upgradeVersion, installedVersion(activity)) <= 0) {
            res.resultStatus = 201;
            callback.dealHasNoNewVersion(activity, res);
        } else if (new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath(res.upgradeVersion)).exists()) {
            callback.alreadyDownloaded(activity, res, isForced(res));
        } else {
            callback.showUpgradeDialog(activity, res, isForced(res));
        }
    }

    public void update(final ClientUpgradeRes res, final UpgradeDownloadCallback downloadCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadCallback.onPrepare();
                File apk = new File(UpdatePackageManager.getInstance().getUpgradeApkFilePath(res.upgradeVersion));
                File part = new File(apk.getPath() + ".part");
                try {
                    apk.getParentFile().mkdirs();
                    HttpURLConnection connection = (HttpURLConnection) new URL(res.downloadURL).openConnection();
                    long length = connection.getContentLengthLong();
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            downloadCallback.onProgress(length > 0 ? (int) (done * 100 / length) : 0);
                        }
                    }
                    if (!part.renameTo(apk)) {
                        throw new IOException("cannot store " + apk);
                    }
                    downloadCallback.onFinish(apk.getAbsolutePath(), isForced(res));
                } catch (IOException e) {
                    part.delete();
                    downloadCallback.onFailed(e.getMessage());
                }
            }
        }).start();
    }

    private static boolean isForced(ClientUpgradeRes res) {
        return res.resultStatus == 203 || res.resultStatus == 206;
    }

    private static String installedVersion(Activity activity) {
        try {
            String name = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Compares dotted version names part by part as numbers; a missing part counts as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Long.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        try {
            return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
