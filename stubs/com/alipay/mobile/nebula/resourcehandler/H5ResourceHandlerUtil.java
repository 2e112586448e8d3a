package com.alipay.mobile.nebula.resourcehandler;

import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.File;

/**
 * Stand-in for the H5 container's resource helper: a page's local file URL
 * (https://resource/&lt;name&gt;) maps to &lt;name&gt; in the app's "h5resource" files dir.
 */
public class H5ResourceHandlerUtil {
    private static final String PREFIX = "https://resource/";

    public static String apUrlToFilePath(String apUrl) {
        if (apUrl == null || !apUrl.startsWith(PREFIX)) {
            return null;
        }
        File dir = new File(LauncherApplicationAgent.getInstance().getApplicationContext().getFilesDir(), "h5resource");
        return new File(dir, apUrl.substring(PREFIX.length())).getPath();
    }
}
