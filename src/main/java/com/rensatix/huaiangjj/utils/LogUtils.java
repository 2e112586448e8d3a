/*
 * Writes log messages at five Android levels, splitting text into pieces of at most 2000
 * characters, each logged as its own entry. One lazily created instance is shared; its tag is the
 * host application's package name, read from the framework when the instance is built. Only e(tag,
 * msg) uses a caller-supplied tag.
 */
package com.rensatix.huaiangjj.utils;

import android.util.Log;

import com.alipay.mobile.framework.LauncherApplicationAgent;

public class LogUtils {
    /**
     * Read once in the constructor, so the application context must be reachable when getInstance
     * is first called.
     */
    private final String TAG = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext().getPackageName();
    private static LogUtils mLog;

    /**
     * The null check is repeated inside the class lock so a thread that waited on the lock does
     * not build a second instance.
     */
    public static LogUtils getInstance() {
        if(mLog==null){
            synchronized (LogUtils.class){
                if(mLog==null){
                    mLog  =new LogUtils();
                }
            }
        }
        return  mLog;
    }
    /**
     * Piece size for every method; being static and non-final, a change affects all of them.
     */
    private static int LOG_MAXLENGTH = 2000;
    /**
     * A 4500-character message logs 0-2000, 2000-4000 and 4000-4500; exactly 2000 characters is
     * one entry because the test is strictly greater. The loop stops after 100 pieces, so text
     * past 200000 characters is not logged. An empty message logs one empty entry, and null
     * throws.
     */
    public void d(String msg) {
        int strLength = msg.length();
        int start = 0;
        int end = LOG_MAXLENGTH;
        for (int i = 0; i < 100; i++) {
            //剩下的文本还是大于规定长度则继续重复截取并输出
            if (strLength > end) {
                Log.d(TAG, msg.substring(start, end));
                start = end;
                end = end + LOG_MAXLENGTH;
            } else {
                Log.d(TAG, msg.substring(start, strLength));
                break;
            }
        }
    }
    /**
     * Same splitting as d, at error level, with every piece under the given tag.
     */
    public  void e(String tag, String msg) {
        int strLength = msg.length();
        int start = 0;
        int end = LOG_MAXLENGTH;
        for (int i = 0; i < 100; i++) {
            //剩下的文本还是大于规定长度则继续重复截取并输出
            if (strLength > end) {
                Log.e(tag, msg.substring(start, end));
                start = end;
                end = end + LOG_MAXLENGTH;
            } else {
                Log.e(tag, msg.substring(start, strLength));
                break;
            }
        }
    }
    public void e(String msg) {
        int strLength = msg.length();
        int start = 0;
        int end = LOG_MAXLENGTH;
        for (int i = 0; i < 100; i++) {
            //剩下的文本还是大于规定长度则继续重复截取并输出
            if (strLength > end) {
                Log.e(TAG, msg.substring(start, end));
                start = end;
                end = end + LOG_MAXLENGTH;
            } else {
                Log.e(TAG, msg.substring(start, strLength));
                break;
            }
        }
    }
    /**
     * Same splitting as d, at warning level.
     */
    public  void w(String msg) {
        int strLength = msg.length();
        int start = 0;
        int end = LOG_MAXLENGTH;
        for (int i = 0; i < 100; i++) {
            //剩下的文本还是大于规定长度则继续重复截取并输出
            if (strLength > end) {
                Log.w(TAG, msg.substring(start, end));
                start = end;
                end = end + LOG_MAXLENGTH;
            } else {
                Log.w(TAG, msg.substring(start, strLength));
                break;
            }
        }
    }
    public  void i(String msg) {
        int strLength = msg.length();
        int start = 0;
        int end = LOG_MAXLENGTH;
        for (int i = 0; i < 100; i++) {
            //剩下的文本还是大于规定长度则继续重复截取并输出
            if (strLength > end) {
                Log.i(TAG, msg.substring(start, end));
                start = end;
                end = end + LOG_MAXLENGTH;
            } else {
                Log.i(TAG, msg.substring(start, strLength));
                break;
            }
        }
    }
    /**
     * Same splitting as d, at verbose level.
     */
    public void v(String msg) {
        int strLength = msg.length();
        int start = 0;
        int end = LOG_MAXLENGTH;
        for (int i = 0; i < 100; i++) {
            //剩下的文本还是大于规定长度则继续重复截取并输出
            if (strLength > end) {
                Log.v(TAG, msg.substring(start, end));
                start = end;
                end = end + LOG_MAXLENGTH;
            } else {
                Log.v(TAG, msg.substring(start, strLength));
                break;
            }
        }
    }
}
