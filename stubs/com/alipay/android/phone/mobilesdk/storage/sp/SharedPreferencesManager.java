package com.alipay.android.phone.mobilesdk.storage.sp;

import android.content.Context;

/** Stand-in for the mobile framework's key-value storage: one preference file per name. */
public class SharedPreferencesManager {
    public static APSharedPreferences getInstance(Context context, String name) {
        return new APSharedPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
