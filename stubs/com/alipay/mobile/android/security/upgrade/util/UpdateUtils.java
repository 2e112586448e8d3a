package com.alipay.mobile.android.security.upgrade.util;

import android.content.Intent;
import android.net.Uri;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.File;

/** Stand-in for the upgrade client's installer call: hands the APK to the system's package installer. */
public class UpdateUtils {
    public static void installApk(String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherApplicationAgent.getInstance().getApplicationContext().startActivity(intent);
    }
}
