/*
 * Wraps one preferences file named after the package plus "_storage", with static string and
 * boolean getters and putters; each put commits at once.
 */
package com.rensatix.huaiangjj.utils;

import com.alipay.android.phone.mobilesdk.storage.sp.APSharedPreferences;
import com.alipay.android.phone.mobilesdk.storage.sp.SharedPreferencesManager;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class SpUtils {
    /**
     * Built when the class first loads, so the launcher's application context must already exist
     * by then.
     */
    public static APSharedPreferences apSharedPreferences =
            SharedPreferencesManager
                    .getInstance(LauncherApplicationAgent.getInstance().getApplicationContext(),
                            LauncherApplicationAgent.getInstance().getApplicationContext().getPackageName() + "_storage");

    public static boolean putSpAuthorization(String authorization) {
        apSharedPreferences.putString("authorization", authorization);
        // Returns the result of commit, so false reports a write that did not succeed.
        return apSharedPreferences.commit();

    }

    public static String getSpAuthorization() {
        // A missing key yields an empty string rather than null.
        return apSharedPreferences.getString("authorization", "");
    }

    public static boolean putSpString(String key, String content) {
        apSharedPreferences.putString(key, content);
        return apSharedPreferences.commit();
    }

    public static String getSpString(String key) {
        return apSharedPreferences.getString(key, "");
    }

    /**
     * content is unboxed for putBoolean, so it must not be null.
     */
    public static boolean putSpBoolean(String key, Boolean content) {
        apSharedPreferences.putBoolean(key, content);
        return apSharedPreferences.commit();
    }

    public static Boolean getSpBoolean(String key) {
        // A missing key reads as false.
        return apSharedPreferences.getBoolean(key,false);
    }
}
