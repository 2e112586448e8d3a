/*
 * Abstract base with an empty body for every engine callback, so a subclass overrides only the
 * callbacks it needs and the rest do nothing. No method is abstract and none returns a value. The
 * callbacks cover errors and common events, room entry and exit, recording, the camera and remote
 * views, publish and subscribe results, participants, network, audio playout, bandwidth, snapshots
 * and statistics.
 */
package com.alipay.mobile.artvc.engine;

import android.graphics.Bitmap;
import android.os.Bundle;
import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;
import java.util.List;

/**
 * Room, publish, subscribe, view and statistics events of the engine. Override the ones needed;
 * they arrive on the handler given with the listener.
 */
public abstract class AlipayRtcEngineEventListener {
    public void onError(int error, String errorMsg, Bundle extra) {
    }

    public void onCommonEvent(int event, String msg, Bundle extra) {
    }

    public void onRoomInfo(RoomInfo roomInfo) {
    }

    public void onEnterRoom(int result) {
    }

    public void onLeaveRoom(int result) {
    }

    public void onRecordInfo(String recordInfo) {
    }

    public void onRecordFinished(String filePath) {
    }

    public void onCameraPreviewInfo(ARTVCView artvcView) {
    }

    public void onCameraPreviewFirstFrame() {
    }

    public void onCameraPreviewStop() {
    }

    /**
     * A local publish result arrives as a PublishEventCode; its getVal is 0 for success and
     * negative for the two failure codes.
     */
    public void onPublishEvent(PublishConfig config, PublishEventCode publishEventCode, String userId, FeedInfo feedInfo) {
    }

    /**
     * Unpublish results reuse PublishEventCode, whose UNPUBLISH_SUCCESS is 3 and UNPUBLISH_FAIL is
     * -2.
     */
    public void onUnpublishEvent(UnpublishConfig config, PublishEventCode publishEventCode, String userId) {
    }

    public void onSubscribeEvent(FeedInfo feedInfo, SubscribeEventCode subscribeEventCode, String userId, ARTVCView view) {
    }

    /**
     * Unsubscribe results reuse SubscribeEventCode, with UNSUBSCRIBE_SUCCESS at 3 and
     * UNSUBSCRIBE_FAIL at -2.
     */
    public void onUnsubscribeEvent(FeedInfo feedInfo, SubscribeEventCode subscribeEventCode, String userId) {
    }

    public void onParticipantsEnter(List<ParticipantInfo> participants) {
    }

    public void onParticipantsLeave(List<ParticipantLeaveInfo> participants) {
    }

    public void onPublishNotify(FeedInfo feedInfo) {
    }

    public void onUnpublishNotify(FeedInfo feedInfo) {
    }

    public void onSubscribeNotify(FeedInfo feedInfo, String userId) {
    }

    public void onUnsubscribeNotify(FeedInfo feedInfo, String userId) {
    }

    public void onRemoteViewFirstFrame(FeedInfo feedInfo , ARTVCView artvcView) {
    }

    public void onRemoteViewStop(FeedInfo feedInfo , ARTVCView artvcView) {
    }

    public void onCurrentNetworkType(int networkType) {
    }

    public void onCurrentAudioPlayoutMode(int mode) {
    }

    /**
     * Carries a boolean flag, a bandwidth figure as a double, and a FeedInfo.
     */
    public void onBandwidthImportanceChangeNotify(boolean important, double clientWantBW, FeedInfo feedInfo) {
    }

    public void onSnapShotComplete(Bitmap bitmap, FeedInfo feedInfo) {
    }

    /**
     * Both statistics callbacks pass their report together with a FeedInfo.
     */
    public void onStatisticDebugInfo(StatisticInfoForDebug statisticInfoForDebug, FeedInfo feed) {
    }

    public void onRealTimeStatisticInfo(RealTimeStatisticReport realTimeStatisticReport, FeedInfo feed) {
    }
}
