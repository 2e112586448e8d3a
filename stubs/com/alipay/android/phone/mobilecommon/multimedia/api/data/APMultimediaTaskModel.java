package com.alipay.android.phone.mobilecommon.multimedia.api.data;

/**
 * Stand-in for the multimedia SDK's task handle.
 */
public class APMultimediaTaskModel {
    private final String taskId;

    public APMultimediaTaskModel(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }
}
