package com.alipay.android.phone.mobilesdk.storage.sp;

import android.content.SharedPreferences;

/** Stand-in for the mobile framework's key-value store over SharedPreferences: puts wait for commit. */
public class APSharedPreferences {
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    APSharedPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    private synchronized SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    public void putString(String key, String value) {
        editor().putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    public synchronized boolean commit() {
        boolean done = editor().commit();
        editor = null;
        return done;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }
}
