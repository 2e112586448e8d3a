/*
 * Reads device and app identity values and adjusts the status bar. The status bar helpers take
 * weak references and return 0 or do nothing once the referent is gone.
 */
package com.rensatix.huaiangjj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.util.H5StatusBarUtils;

import java.lang.ref.WeakReference;

/**
 * 设备信息与状态栏
 */
public class PhotoUtils {

    /**
     * 设备标识：ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        // A null ANDROID_ID becomes an empty string.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getVersionName() {
        Context context = LauncherApplicationAgent.getInstance().getApplicationContext();
        try {
            // Flag 0 requests only the basic package info. A null versionName or a missing package
            // both give an empty string.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static int getStatusBarHeight(WeakReference<? extends Context> context) {
        Context ctx = context.get();
        return ctx == null ? 0 : H5StatusBarUtils.getStatusBarHeight(ctx);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下；darkText 为 true 时状态栏文字用深色
     */
    public static void translucentStatusBar(WeakReference<Activity> activity, boolean darkText) {
        Activity act = activity.get();
        if (act == null) {
            return;
        }
        Window window = act.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This flag is what lets setStatusBarColor take effect. Clearing the translucent flag
        // stops the system from drawing its own tinted bar over the transparent colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The light-status-bar flag exists only from API 23, so older devices keep light text even
        // when darkText is true.
        if (darkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // setSystemUiVisibility replaces all the flags, so a later call with darkText false drops
        // a light-status-bar flag set earlier.
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
