package com.alipay.android.phone.mobilecommon.multimedia.file;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.file.data.APFileDownloadRsp;

/**
 * Stand-in for the multimedia SDK's download callback.
 */
public interface APFileDownCallback {
    void onDownloadStart(APMultimediaTaskModel taskModel);

    void onDownloadProgress(APMultimediaTaskModel taskModel, int progress, long current, long total);

    void onDownloadBatchProgress(APMultimediaTaskModel taskModel, int num, int allNum, long current, long total);

    void onDownloadFinished(APMultimediaTaskModel taskModel, APFileDownloadRsp response);

    void onDownloadError(APMultimediaTaskModel taskModel, APFileDownloadRsp response);
}
