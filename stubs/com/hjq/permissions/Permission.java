package com.hjq.permissions;

import android.Manifest;

/** Stand-in for the permission request library's permission names: the platform's. */
public final class Permission {
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
}
