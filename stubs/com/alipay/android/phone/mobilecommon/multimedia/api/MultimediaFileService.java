/*
 * Each download runs on a new thread that stays in tasks until it ends, so cancelLoad on an
 * unknown or finished id does nothing. Cancelling only sets the interrupt flag, which the copy
 * loop checks after each read; the loop then throws and the catch reports -2.
 */
package com.alipay.android.phone.mobilecommon.multimedia.api;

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
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the multimedia SDK's file service, found through the framework by this class's
 * name: a download is a plain fetch of the request's cloud id as a URL (http or file) on a worker
 * thread, saved to the request's save path or, without one, to the cache dir. Codes: 0 done, the
 * HTTP status, -1 failed, -2 cancelled.
 */
public class MultimediaFileService {
    private final Map<String, Thread> tasks = new ConcurrentHashMap<String, Thread>();

    public APMultimediaTaskModel downLoad(final APFileReq req, final APFileDownCallback callback, String business) {
        final APMultimediaTaskModel task = new APMultimediaTaskModel(UUID.randomUUID().toString());
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadStart(task);
                try {
                    if (req.getSavePath() == null) {
                        File dir = LauncherApplicationAgent.getInstance().getApplicationContext().getCacheDir();
                        req.setSavePath(new File(dir, task.getTaskId()).getPath());
                    }
                    if (fetch(task, req, callback)) {
                        callback.onDownloadFinished(task, new APFileDownloadRsp(req, 0, "ok"));
                    }
                } catch (Exception e) {
                    int code = Thread.currentThread().isInterrupted() ? -2 : -1;
                    callback.onDownloadError(task, new APFileDownloadRsp(req, code, String.valueOf(e)));
                } finally {
                    tasks.remove(task.getTaskId());
                }
            }
        }, "mm-file");
        tasks.put(task.getTaskId(), worker);
        worker.start();
        return task;
    }

    public void cancelLoad(String taskId) {
        Thread worker = tasks.get(taskId);
        if (worker != null) {
            worker.interrupt();
        }
    }

    /** Saves the file; an HTTP status other than OK is reported as the error's code and message. */
    private static boolean fetch(APMultimediaTaskModel task, APFileReq req, APFileDownCallback callback)
            throws Exception {
        URLConnection connection = new URL(req.getCloudId()).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection instanceof HttpURLConnection) {
            HttpURLConnection http = (HttpURLConnection) connection;
            if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                callback.onDownloadError(task, new APFileDownloadRsp(req, http.getResponseCode(), http.getResponseMessage()));
                return false;
            }
        }
        long total = connection.getContentLengthLong();
        long done = 0;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(req.getSavePath());
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException("cancelled");
                }
                out.write(buffer, 0, n);
                done += n;
                callback.onDownloadProgress(task, total > 0 ? (int) (done * 100 / total) : 0, done, total);
            }
        } finally {
            in.close();
            out.close();
        }
        return true;
    }
}
