/*
 * Chooses which server environment to use. Only in debuggable builds (per
 * AppCommonUtility.isDebug), the constructor queries a settings content URI and compares the first
 * column of the first row with each environment's string. Release builds and any empty or failed
 * query keep ENV_CASE_ONLINE, and getEnv returns the chosen case code.
 */
package com.alipay.mobile.artvc.utilities;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alipay.mobile.artvc.log.Log;

public class EnvSwitcher {
    private static final String TAG = "EnvSwitcher";
    public static final int ENV_CASE_ONLINE = 0;
    public static final int ENV_CASE_PRE = 1;
    public static final int ENV_CASE_DEV = 2;
    public static final int ENV_CASE_TEST = 3;
    public static final int ENV_CASE_SANDBOX = 4;
    /**
     * All five strings come from URLUtility and are fixed when the class loads.
     */
    private static final String ENV_SETTING_URI = URLUtility.getEnvUrl(URLUtility.ENV_TYPE.SETTING);
    private static final String ENV_SETTING_ONLINE = URLUtility.getEnvUrl(URLUtility.ENV_TYPE.ONLINE);
    private static final String ENV_SETTING_TEST = URLUtility.getEnvUrl(URLUtility.ENV_TYPE.TEST);
    private static final String ENV_SETTING_DEV = URLUtility.getEnvUrl(URLUtility.ENV_TYPE.DEV);
    private static final String ENV_SETTING_PRE = URLUtility.getEnvUrl(URLUtility.ENV_TYPE.PRE);

    private Context context;
    /**
     * Set at most once, in the constructor, so a change to the setting after construction is not
     * seen by this instance.
     */
    private int ENV_CASE = ENV_CASE_ONLINE;

    public EnvSwitcher(Context context) {
        this.context = context;
        if (AppCommonUtility.isDebug()){
            getValue();
        }
    }

    public int getEnv(){
        return ENV_CASE;
    }

    private void getValue() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(ENV_SETTING_URI), null, null,
                        null, null);
            // A null or empty cursor leaves the default. A null string in the row makes equals
            // throw, which the catch only logs, so the default also stays.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String env = cursor.getString(0);
                Log.D(TAG, "getValue " + ENV_SETTING_URI + ": " + env);
                if (env.equals(ENV_SETTING_ONLINE)) {
                        ENV_CASE = ENV_CASE_ONLINE;
                } else if (env.equals(ENV_SETTING_DEV)) {
                        ENV_CASE = ENV_CASE_DEV;
                } else if (env.equals(ENV_SETTING_TEST)) {
                        ENV_CASE = ENV_CASE_TEST;
                } else if (env.equals(ENV_SETTING_PRE)) {
                        ENV_CASE = ENV_CASE_PRE;
                } else {
                        ENV_CASE = ENV_CASE_ONLINE;
                }
                Log.D(TAG, "ENV_CASE =  " + ENV_CASE);
            }

        } catch (Exception ex) {
            Log.D(TAG, "getValue failed, " + ex.getMessage());
        } finally {
            // Closes the cursor on both the success and the failure path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
