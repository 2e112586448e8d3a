/*
 * Downloads one file per execute through the platform's multimedia file service. The JSON popped
 * from DOWNLOAD input 0 must hold "url" and "downloadPath". onExecute only starts the request and
 * returns. Completion comes from the download callbacks or from a failure path calling
 * completeExecuting, and only a successful finish also sets SIGNAL and FILEPATH. The latest task
 * is kept so that onUninitialize can cancel it.
 */
package com.alipay.android.phone.blox.functor;

import android.text.TextUtils;

import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaFileService;
import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.APFileDownCallback;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileReq;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import org.json.JSONObject;

/**
 * the functor used for download file
 *
 */
class BloxDownloadFunctor extends BloxBaseFunctor implements APFileDownCallback {

    private static final String TAG = "BloxDownloadFunctor";
    /**
     * Kept from onInitialize so that the download callbacks can write outputs and complete
     * execution.
     */
    private FunctorContext mFunctorContext;
    /**
     * Overwritten on each execute, so only the most recent download can be cancelled.
     */
    private APMultimediaTaskModel mCurrentTask;

    @Override
    public boolean onInitialize(FunctorContext functorContext) {
        mFunctorContext = functorContext;
        // With this set, completion is signalled later by completeExecuting, in setResult or on an
        // error, not when onExecute returns.
        functorContext.setAsynchronize();
        return true;
    }

    @Override
    public boolean onExecute(FunctorContext functorContext) {

        try {
            //{"url":"","downloadPath":""}
            String descrption = functorContext.popInputString("DOWNLOAD", 0);
            // Invalid JSON, or a missing "url" or "downloadPath" key, throws here. The catch then
            // completes execution with no outputs.
            JSONObject jSONObject = new JSONObject(descrption);
            String url = jSONObject.getString("url");
            String path = jSONObject.getString("downloadPath");
            // startDownload catches its own failures and returns null, so service errors complete
            // execution there rather than in the catch below.
            mCurrentTask = startDownload(url, path);

        } catch (Exception e) {
            BloxLog.LogE(TAG, "onExecute exception", e);
            // Completing here ensures that a bad request still ends this execution.
            functorContext.completeExecuting();
        }

        //丢到线程里面去完成
        return true;
    }

    @Override
    public boolean onUninitialize(FunctorContext functorContext) {
        // Does nothing when no task was started or the start failed.
        cancelDownload(mCurrentTask);

        return true;
    }

    /**
     * Both outputs are set before completeExecuting, so they are in place when execution ends.
     */
    private void setResult(String filePath) {
        //设置完成
        mFunctorContext.setOutputString("SIGNAL", "DownloadFinished");
        mFunctorContext.setOutputString("FILEPATH", filePath);
        mFunctorContext.completeExecuting();
    }

    private synchronized APMultimediaTaskModel startDownload(String url, String savePath) {
        BloxLog.LogD(TAG, "startDownload urlOrCloudId = " + url + " savedPath = " + savePath);
        APMultimediaTaskModel downloadFileConfig = null;
        try {
            MultimediaFileService fileService = (MultimediaFileService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext()
                .findServiceByInterface(MultimediaFileService.class.getName());
            APFileReq downloadRequest = new APFileReq();
            downloadRequest.setCloudId(url);
            downloadRequest.setBizType("mm-file-dl");
            // An empty downloadPath leaves the request's save path unset.
            if (!TextUtils.isEmpty(savePath)) {
                downloadRequest.setSavePath(savePath);
            }
            // Passes this functor as the callback, so the onDownload methods below receive
            // progress and the final result.
            downloadFileConfig = fileService.downLoad(downloadRequest, this, "mm-file");
        } catch (Throwable t) {
            //error
            BloxLog.LogE(TAG, "startDownload error", t);
            // Any failure in the service lookup or the request ends execution at once, and null is
            // returned as the task.
            mFunctorContext.completeExecuting();
        }
        return downloadFileConfig;
    }

    /**
     * Synchronized with startDownload and the finish and error callbacks, so a cancel never
     * interleaves with them.
     */
    private synchronized void cancelDownload(APMultimediaTaskModel downloadFileConfig) {
        if (downloadFileConfig == null) {
            return;
        }
        try {
            MultimediaFileService fileService = (MultimediaFileService) LauncherApplicationAgent
                .getInstance().getMicroApplicationContext()
                .findServiceByInterface(MultimediaFileService.class.getName());
            fileService.cancelLoad(downloadFileConfig.getTaskId());
        } catch (Throwable t) {
            //error
            BloxLog.LogE(TAG, "cancelDownload error", t);
        }
    }

    @Override
    public void onDownloadBatchProgress(APMultimediaTaskModel apMultimediaTaskModel,
                                        int completedCount,
                                        int totalCount,
                                        long currentFinishedSize,
                                        long currentTotalSize) {

    }

    @Override
    public synchronized void onDownloadStart(APMultimediaTaskModel apMultimediaTaskModel) {
        BloxLog.LogD(TAG, "onDownloadStart ");

    }

    @Override
    public void onDownloadProgress(APMultimediaTaskModel apMultimediaTaskModel,
                                   int progress,
                                   long finishedSize,
                                   long totalSize) {

        BloxLog.LogD(TAG, "onDownloadProgress progress : " + progress);

    }

    @Override
    public synchronized void onDownloadFinished(APMultimediaTaskModel apMultimediaTaskModel,
                                                APFileDownloadRsp apFileDownloadRsp) {
        //执行完成标志
        setResult(apFileDownloadRsp.getFileReq().getSavePath());
    }

    @Override
    public synchronized void onDownloadError(APMultimediaTaskModel apMultimediaTaskModel,
                                             APFileDownloadRsp apFileDownloadRsp) {
        //执行完成标志
        BloxLog.LogD(TAG, "onDownloadError ");
        // An error ends execution without SIGNAL or FILEPATH outputs.
        mFunctorContext.completeExecuting();
    }


}
