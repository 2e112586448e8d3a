/*
 * Turns a file into a content URI that other apps can open, using the application context and the
 * fixed authority below.
 */
package com.rensatix.huaiangjj;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.nebula.provider.H5NebulaFileProvider;

import java.io.File;

/**
 * Hands the H5 container content URIs of files through NebulaDemoFileProvider.
 */
public class H5NebulaFileProviderImpl implements H5NebulaFileProvider {
    /**
     * Must equal the authority of the FileProvider that the app registers, or getUriForFile throws
     * IllegalArgumentException.
     */
    static final String AUTHORITY = "com.rensatix.huaiangjj.nebula.fileprovider";

    @Override
    public Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(LauncherApplicationAgent.getInstance().getApplicationContext(), AUTHORITY, file);
    }
}
