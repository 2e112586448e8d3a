/*
 * Classifies the host app's running process. It finds the current process name through
 * ActivityManager, takes the package name as the main process name, and maps the current name to
 * one of the short labels. getCurrentProcess is the only public entry. The helpers it calls need
 * ContextUtility's context and LauncherApplicationAgent's application context to be set up first.
 */
package com.alipay.mobile.artvc.utilities;

import android.app.ActivityManager;
import android.content.Context;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.framework.LauncherApplicationAgent;

public class AlipayUtilities {
    private static final String TAG = "AlipayUtilities";

    public static final String MAIN_PROCESS_NAME = "main";

    public static final String LITE_PROCESS_1 = "lite1";
    public static final String LITE_PROCESS_2 = "lite2";
    public static final String LITE_PROCESS_3 = "lite3";
    public static final String LITE_PROCESS_4 = "lite4";
    public static final String LITE_PROCESS_5 = "lite5";

    /**
     * Returns "main" when the process name equals the package name. It returns "lite1" to "lite5"
     * for the package name followed by ":" and that suffix, compared ignoring case, and null for
     * any other process. Example: package p running as p:lite3 gives "lite3". If currProcName
     * returns null, every equalsIgnoreCase is false and the result is null.
     */
    @Region("alipay")
    public static String getCurrentProcess () {
        String ret = null;
        {
            String currProcName = currProcName();
            String mainProcName = mainProcName();
            if(mainProcName.equalsIgnoreCase(currProcName)) {
                ret = MAIN_PROCESS_NAME;
            } else {
                if((mainProcName+":"+LITE_PROCESS_1).equalsIgnoreCase(currProcName)) {
                    ret = LITE_PROCESS_1;
                } else if((mainProcName+":"+LITE_PROCESS_2).equalsIgnoreCase(currProcName)) {
                    ret = LITE_PROCESS_2;
                } else if((mainProcName+":"+LITE_PROCESS_3).equalsIgnoreCase(currProcName)) {
                    ret = LITE_PROCESS_3;
                } else if((mainProcName+":"+LITE_PROCESS_4).equalsIgnoreCase(currProcName)) {
                    ret = LITE_PROCESS_4;
                } else if((mainProcName+":"+LITE_PROCESS_5).equalsIgnoreCase(currProcName)) {
                    ret = LITE_PROCESS_5;
                }
            }
        }
        return ret;
    }

    /**
     * Scans the running processes for the entry whose pid equals this process's pid. A failure
     * inside the loop, including a null process list, is logged and yields null. The context
     * lookup sits before the try, so a missing context throws instead.
     */
    private static String currProcName () {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) ContextUtility.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        try {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                }
            }
        } catch (Throwable e) {
            Log.E(TAG, "currProcName failed, " + e.getMessage());
        }
        return processName;
    }
    private static String mainProcName () {
        return LauncherApplicationAgent.getInstance().getApplicationContext().getPackageName();
    }
}
