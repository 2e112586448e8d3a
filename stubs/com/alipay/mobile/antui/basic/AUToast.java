package com.alipay.mobile.antui.basic;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the UI kit's toast: a system toast with the text (the icon is not drawn). */
public class AUToast {
    public static Toast makeToast(Context context, int iconRes, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
