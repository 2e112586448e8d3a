/*
 * A flat record whose public non-static fields ReportManager.reportData turns into a map from name
 * to string, so each field name here becomes a key the app receives and renaming a field changes
 * that key.
 */
package com.alipay.mobile.artvc.report.params;

/**
 * Report of one published stream (ReportManager type 0). Times are ms since the room began.
 */
public class PublishReportInfo {
    /**
     * String fields left unset reach the app as the text "null", because reportData converts each
     * value with String.valueOf.
     */
    public String uid;
    public String roomId;
    public String bizName;
    public String subBiz;
    public int roomType;
    public int roomRole;
    public int roomEngine;
    public int roomResult;
    public long beginTimeStamp;
    public int createOrJoinResponse;
    public String feedId;
    public String resolution;
    public int publish;
    public int publishResponse;
    public int signalResult;
    public int videoEnable;
    public int audioEnable;
    public int fps;
    public int bitrate;
    public int useBloxRender;
    public int sendOffer;
    public int sendCandidate;
    public int sendRemoveCandidate;
    public int recvAnswer;
    public int recvCandidate;
    public int peerConnectionResult;
    public int pcConnectComplete;
    public int pcClosed;
    public int pcClosedCode;
    /**
     * Only publish reports carry this count; SubscribeReportInfo has no such field.
     */
    public int audioRecordRetryTimes;
}
