/*
 * Bridges native code to the platform's multimedia file download service. Native code creates an
 * instance with newInstance, hands it an object handle through onNativeSetHandle, then calls
 * startDownload with a callback handle; download events come back through the native methods
 * carrying both handles. The handle is guarded by the instance lock, and once onNativeRelease sets
 * it to zero, no further native callbacks are made. The task returned by startDownload is what
 * cancelDownload expects back.
 */
package com.alipay.android.phone.blox.media;

import android.text.TextUtils;

import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaFileService;
import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;
import com.alipay.mobile.framework.LauncherApplicationAgent;

class NativeDownloadImpl {
    private static final String TAG = "NativeDownloadImpl";
    /**
     * Zero means no native peer; every native callback checks it first while holding the instance
     * lock.
     */
    private long mNativeObjectHandle = 0;

    synchronized void onNativeSetHandle(long nativeObjHandle) {
        BloxLog.LogD(TAG, "onNativeSetHandle nativeObjHandle = " + nativeObjHandle);
        mNativeObjectHandle = nativeObjHandle;
    }

    public synchronized void onNativeRelease() {
        BloxLog.LogD(TAG, "onNativeRelease");
        mNativeObjectHandle = 0;
    }

    /**
     * Each call creates a new instance whose handle stays zero until onNativeSetHandle is called.
     */
    public static Object newInstance() {
        return new NativeDownloadImpl();
    }

    /**
     * url is passed to the service as a cloud id, and savePath is set only when non-empty,
     * otherwise leaving the location to the service. Returns the service's task, or null if
     * finding the service or starting the download throws; that failure is reported to native code
     * with code -1 and the exception text.
     */
    synchronized Object startDownload(String url, String savePath, final long downloadCallback) {
        BloxLog.LogD(TAG, "startDownload urlOrCloudId = " + url + " savedPath = " + savePath);
        APMultimediaTaskModel task = null;
        try {
            MultimediaFileService fileService =
                    (MultimediaFileService) LauncherApplicationAgent.getInstance()
                    .getMicroApplicationContext().findServiceByInterface(
                            MultimediaFileService.class.getName());
            APFileReq fileReq = new APFileReq();
            fileReq.setCloudId(url);
            fileReq.setBizType("mm-file-dl");
            if (!TextUtils.isEmpty(savePath)) {
                fileReq.setSavePath(savePath);
            }
            final APFileDownCallback downHandler = new APFileDownCallback() {
                @Override
                public synchronized void onDownloadStart(APMultimediaTaskModel task) {
                    BloxLog.LogD(TAG, "onDownloadStart ");
                    // Locking the outer instance keeps onNativeRelease from clearing the handle
                    // between the zero check and the native call; a zero downloadCallback also
                    // suppresses the call.
                    synchronized (NativeDownloadImpl.this) {
                        if (mNativeObjectHandle!= 0 && downloadCallback != 0) {
                            nativeOnDownloadStart(
                                    mNativeObjectHandle, downloadCallback);
                        }
                    }
                }

                @Override
                public void onDownloadProgress(APMultimediaTaskModel task, int progress,
                                               long radio, long total) {
                    // Progress is only logged; native code gets start, finish and error events but
                    // no progress.
                    BloxLog.LogD(TAG, "onDownloadProgress progress : " + progress);
                }

                @Override
                public synchronized void onDownloadFinished(APMultimediaTaskModel task,
                                               APFileDownloadRsp rsp) {
                    BloxLog.LogD(TAG, "onDownloadFinished : " + task + " rsp : " + rsp);
                    synchronized (NativeDownloadImpl.this) {
                        if (mNativeObjectHandle!= 0 && downloadCallback != 0) {
                            // The location reported is the save path taken from the response's
                            // file request.
                            nativeOnDownloadFinished(mNativeObjectHandle, downloadCallback, rsp.getFileReq().getSavePath());
                        }
                    }
                }

                @Override
                public synchronized void onDownloadError(APMultimediaTaskModel task, APFileDownloadRsp rsp) {
                    BloxLog.LogD(TAG, "onDownloadError : " + task + " rsp : " + rsp);
                    synchronized (NativeDownloadImpl.this) {
                        if (mNativeObjectHandle != 0 && downloadCallback != 0) {
                            // Forwards the service's return code and message unchanged.
                            nativeOnDownloadError(mNativeObjectHandle, downloadCallback, rsp.getRetCode(), rsp.getMsg());
                        }
                    }
                }

                @Override
                public void onDownloadBatchProgress(APMultimediaTaskModel task, int doneNumber,
                                                    int total, long doneTotalSize,
                                                    long totalSize) {
                }
            };
            task = fileService.downLoad(fileReq, downHandler, "mm-file");
        } catch (Throwable e) {
            BloxLog.LogE(TAG, "startDownload error", e);
            // Runs while startDownload already holds the instance lock, so this handle check is
            // guarded too.
            if (mNativeObjectHandle != 0 && downloadCallback != 0) {
                nativeOnDownloadError(mNativeObjectHandle, downloadCallback, -1, String.valueOf(e));
            }
        }
        return task;
    }

    /**
     * A null task or a missing service throws inside the try and is only logged.
     */
    synchronized void cancelDownload(Object downloadTask) {
        APMultimediaTaskModel task = (APMultimediaTaskModel) downloadTask;
        try {
            MultimediaFileService fileService = (MultimediaFileService) LauncherApplicationAgent
                    .getInstance().getMicroApplicationContext().findServiceByInterface(MultimediaFileService.class.getName());
            fileService.cancelLoad(task.getTaskId());
        } catch (Throwable throwable) {
            BloxLog.LogE(TAG, "cancelDownload error", throwable);
        }
    }

    /**
     * Implemented in native code; each receives the object handle and the callback handle captured
     * by startDownload.
     */
    native void nativeOnDownloadStart(long nativeObjectHandle, long downloadCallback);
    native void nativeOnDownloadFinished(long nativeObjectHandle, long downloadCallback, String savePath);
    native void nativeOnDownloadError(long nativeObjectHandle, long downloadCallback, int errorCode, String errorMsg);
}
