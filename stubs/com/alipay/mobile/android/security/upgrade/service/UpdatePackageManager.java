package com.alipay.mobile.android.security.upgrade.service;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.File;

/** Stand-in for the upgrade client's package store: the APK of a version in the app's files. */
public class UpdatePackageManager {
    private static final UpdatePackageManager INSTANCE = new UpdatePackageManager();

    public static UpdatePackageManager getInstance() {
        return INSTANCE;
    }

    public String getUpgradeApkFilePath(String version) {
        File dir = new File(LauncherApplicationAgent.getInstance().getApplicationContext().getFilesDir(), "upgrade");
        return new File(dir, version + ".apk").getAbsolutePath();
    }
}
