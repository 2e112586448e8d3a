package com.alipay.android.phone.mobilecommon.multimedia.api.transfer;

import android.net.Uri;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the multimedia SDK's file transfer service: a plain HTTP GET on a worker thread,
 * saved as cache/{business}/{last path segment}, with the start, progress, finished and error
 * callbacks.
 */
public class APMFileService {

    public APMultimediaTaskModel downLoad(final String url, final APFileDownCallback callback, final String business) {
        final APMultimediaTaskModel task = new APMultimediaTaskModel();
        new Thread(new Runnable() {
            @Override
            public void run() {
                APFileReq req = new APFileReq();
                File dir = new File(LauncherApplicationAgent.getInstance().getApplicationContext().getCacheDir(), business);
                String name = Uri.parse(url).getLastPathSegment();
                req.setSavePath(new File(dir, name == null ? "download" : name).getPath());
                callback.onDownloadStart(task);
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    int code = conn.getResponseCode();
                    if (code != HttpURLConnection.HTTP_OK) {
                        callback.onDownloadError(task, new APFileDownloadRsp(req, code, conn.getResponseMessage()));
                        return;
                    }
                    long total = conn.getContentLengthLong();
                    long current = 0;
                    dir.mkdirs();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(req.getSavePath())) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            current += n;
                            callback.onDownloadProgress(task, total > 0 ? (int) (current * 100 / total) : 0, current, total);
                        }
                    }
                    callback.onDownloadFinished(task, new APFileDownloadRsp(req, 0, "ok"));
                } catch (Exception e) {
                    callback.onDownloadError(task, new APFileDownloadRsp(req, -1, String.valueOf(e)));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }, "mm-download").start();
        return task;
    }
}
