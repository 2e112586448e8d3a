package com.alipay.xmedia.template.biz;

import android.text.TextUtils;

import com.alipay.xmedia.common.biz.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class UnzipUtils {

    private static final int BUFFER_LENGTH = 2048;

    private UnzipUtils() {
    }

    private static final Logger logger = getLogger(UnzipUtils.class.getSimpleName());

    /**
     * Empty path returns null. Output goes next to the archive; a bare file name with no parent
     * falls back to the root separator.
     */
    private static String unzip(String zipPath) {
        if (TextUtils.isEmpty(zipPath)) {
            return null;
        }
        File srcFile = new File(zipPath);
        String destFolder = File.separator;
        if (srcFile.getParentFile() != null) {
            destFolder = srcFile.getParentFile().getAbsolutePath();
        }
        return unzip(zipPath, destFolder);
    }

    /**
     * Extracts every accepted entry under destFolder and returns destFolder plus the folder of the
     * last entry containing "/config.json". For example, "tpl/a/config.json" under "/data/t" gives
     * "/data/t/tpl/a". Any exception stops extraction and is only logged, so a partial extraction
     * still returns a path.
     */
    public static String unzip(String zipPath, String destFolder) {
        String folderName = null;
        long startTime = System.currentTimeMillis();
        ZipFile zip = null;
        byte[] buf = new byte[BUFFER_LENGTH];
        try {
            zip = new ZipFile(zipPath);
            for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry ze = entries.nextElement();
                String entryName = ze.getName();

                // skip entries whose names could escape the destination folder
                if (TextUtils.isEmpty(entryName) || entryName.contains("..") || entryName.contains("\\") ||
                        entryName.contains("%")) {
                    logger.d("unzip fail entryName:" + entryName);
                    continue;
                }

                // Taken for every accepted entry, so a later config.json entry overrides an
                // earlier one.
                folderName = getSubDir(entryName, folderName);

                if (ze.isDirectory()) {
                    new File(destFolder, entryName).mkdirs();
                    continue;
                }
                BufferedInputStream bis = new BufferedInputStream(zip.getInputStream(ze));
                File realFile = new File(destFolder, entryName);

                File parentFile = realFile.getParentFile();
                // Archives may list a file before its directory entry, or have no directory
                // entries at all.
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(realFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER_LENGTH);

                int eachFileRead = 0;
                while ((eachFileRead = bis.read(buf, 0, BUFFER_LENGTH)) != -1) {

                    bos.write(buf, 0, eachFileRead);
                }
                bos.flush();
                bos.close();
                bis.close();
            }
        } catch (Exception e) {
            logger.d("unzip exception:" + e.getMessage());
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    logger.d("zip close exception:" + e.getMessage());
                }
            }
        }
        logger.d(zipPath + " decompress took " + (System.currentTimeMillis() - startTime) + "ms");
        return destFolder + (folderName == null ? "" : File.separator + folderName);
    }

    /**
     * Names without "/config.json" keep the previous value. Only the first match is removed, so
     * "a/config.json" gives "a".
     */
    private static String getSubDir(String entryName, String folderName) {
        if (!TextUtils.isEmpty(entryName) && entryName.contains("/config.json")) {
            String subFolder = entryName.replace("/config.json", "");
            folderName = subFolder;
        }
        return folderName;
    }

    public static Logger getLogger(String tag) {
        return Logger.getLogger(tag).setLogModule("TemplateModule").setLogLevel(1).setTag(tag);
    }

}
