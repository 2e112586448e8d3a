/*
 * The MultimediaFileService download calls every method here except onDownloadBatchProgress.
 */
package com.alipay.android.phone.mobilecommon.multimedia.file;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;

/**
 * Stand-in for the multimedia SDK's download callback.
 */
public interface APFileDownCallback {
    void onDownloadBatchProgress(APMultimediaTaskModel task, int completedCount, int totalCount,
            long currentFinishedSize, long currentTotalSize);

    void onDownloadStart(APMultimediaTaskModel task);

    void onDownloadProgress(APMultimediaTaskModel task, int progress, long finishedSize, long totalSize);

    void onDownloadFinished(APMultimediaTaskModel task, APFileDownloadRsp rsp);

    void onDownloadError(APMultimediaTaskModel task, APFileDownloadRsp rsp);
}
