package com.alipay.xmedia.apmutils.cache;

import android.os.Environment;

import com.alipay.xmedia.common.biz.utils.AppUtils;

import java.io.File;

public class CacheDirUtils {

    /** The media modules' folder in the app's cache, made when missing. */
    public static String getMultimediaPath() {
        return dir(new File(AppUtils.getApplicationContext().getCacheDir(), "multimedia")).getAbsolutePath();
    }

    /** A new jpg file for a picture taken, in the shared camera folder. */
    public static File makeTakenPicturePath() {
        return picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"));
    }

    /** A new jpg file for a picture taken, in the app's own files. */
    public static File makeTakenPicturePrivatePath() {
        return picture(new File(AppUtils.getApplicationContext().getFilesDir(), "pictures"));
    }

    private static File picture(File folder) {
        return new File(dir(folder), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    private static File dir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
