package com.alipay.mobile.nebula.provider;

import android.net.Uri;

import java.io.File;

/** Stand-in for the H5 container's file provider hook: the content URI it hands out for a file. */
public interface H5NebulaFileProvider {
    Uri getUriForFile(File file);
}
