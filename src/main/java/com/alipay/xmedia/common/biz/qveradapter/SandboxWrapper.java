package com.alipay.xmedia.common.biz.qveradapter;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.alipay.xmedia.common.biz.utils.AppUtils;
import com.alipay.xmedia.common.biz.utils.PathUtils;

import java.io.FileNotFoundException;

/**
 * Access to files the app reaches only through content URIs.
 */
public class SandboxWrapper {

    public static boolean isContentUriPath(String path) {
        return PathUtils.isContentUriPath(path);
    }

    /** Opens the URI for reading; null when it cannot be opened. */
    public static ParcelFileDescriptor openParcelFileDescriptor(Uri uri) {
        try {
            return AppUtils.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException | RuntimeException e) {
            return null;
        }
    }
}
