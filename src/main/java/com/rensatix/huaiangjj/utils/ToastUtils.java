/*
 * Shows toasts from any thread by posting each one to a handler on the main looper, using the
 * application context held by LauncherApplicationAgent.
 */
package com.rensatix.huaiangjj.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.mobile.framework.LauncherApplicationAgent;

/**
 * 任意线程弹出提示，空文本不弹
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(int resId) {
        // getText throws Resources.NotFoundException for an unknown id before the empty-text check
        // runs.
        show(LauncherApplicationAgent.getInstance().getApplicationContext().getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        if (text == null || text.length() == 0) {
            return;
        }
        // The toast is posted even when called on the main thread, so it appears only after the
        // current message finishes.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LauncherApplicationAgent.getInstance().getApplicationContext(), text, duration).show();
            }
        });
    }
}
