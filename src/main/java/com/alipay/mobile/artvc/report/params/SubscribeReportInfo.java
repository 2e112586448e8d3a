/*
 * The subscribe-side record beside PublishReportInfo, sharing its room fields, with receive-side
 * steps such as recvOffer, sendAnswer and firstFrame where PublishReportInfo has sendOffer and
 * recvAnswer.
 */
package com.alipay.mobile.artvc.report.params;

/**
 * Report of one subscribed stream (ReportManager type 1). Times are ms since the room began.
 */
public class SubscribeReportInfo {
    public String uid;
    public String roomId;
    public String bizName;
    public String subBiz;
    public int roomType;
    public int roomRole;
    public int roomEngine;
    public int roomResult;
    /**
     * The only long field here; reportData stores it and every int field as decimal text, for
     * example 0 becomes "0".
     */
    public long beginTimeStamp;
    public int createOrJoinResponse;
    public String feedId;
    public int recvVideo;
    public int recvAudio;
    public int subscribe;
    public int subscribeResponse;
    public int recvFeed;
    public int signalResult;
    public int useBloxRender;
    public int firstFrame;
    public int sendAnswer;
    public int sendCandidate;
    public int sendRemoveCandidate;
    public int recvOffer;
    public int recvCandidate;
    public int peerConnectionResult;
    public int pcConnectComplete;
    public int pcClosed;
    public int pcClosedCode;
}
