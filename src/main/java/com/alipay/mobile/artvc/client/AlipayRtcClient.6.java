package com.alipay.mobile.artvc.client;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AlipayRtcOptions;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.QualityReportReqInfo;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.TimeReportReqInfo;
import com.alipay.mobile.artvc.statistic.QualityReport;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * @Description: This class encapsulates an audio and video communication
 */
public class AlipayRtcClient {
    private SignalSender signalSender;
    private int heartbeatInterval;
    private HandlerWrapper handler;
    private String uid;
    /**
     * Auto-subscribe is on by default. autoSubscribeConfig is the template for each auto
     * subscription.
     */
    private boolean autoSubscribe = true;
    private SubscribeConfig autoSubscribeConfig = new SubscribeConfig();

    private boolean isSDPRecv = false;
    /**
     * Signalling messages are cached per stream id and replayed by processCacheIceMsg.
     */
    private final HashMap<String, Set<P2PInfo>> iceMsgQueue = new HashMap<>();
    /**
     * This queue is guarded by its own monitor in addToIceQueue and procIceMsgQueue.
     */
    private List<P2PInfo> mIceQueue = new ArrayList<>();

    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<>();
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<>();

    private final List<ParticipantInfo> currentRoomParticipants = new ArrayList<>();

    private AlipayRtcClientEventListener eventListener = null;

    private RoomParameters roomParameters = new RoomParameters();


    /**
     * Holds the room identity. bizName and subBiz come from setAlipayRtcOptions.
     */
    public static class RoomParameters {
        String roomId;
        String uid;
        String token;
        String bizName;
        String subBiz;
    }

    /**
     * 设置背景图片
     *
     * @param feedInfo
     * @param backgroundImage
     */
    public void setBackgroundImage(FeedInfo feedInfo, Bitmap backgroundImage) {
        Log.I("AlipayRtcClient", "setBackgroundImage, bitmap=" + backgroundImage);
        if (feedInfo != null) {
            // This applies to every subscriber stream whose feedInfo equals the argument, not just
            // the first. The view is cast to ARTVCViewImpl.
            for (StreamHandlerInfo streamInfo : subscriberStreamHandlerInfos) {
                if (streamInfo != null && streamInfo.feedInfo != null) {
                    if (streamInfo.feedInfo.equals(feedInfo)) {
                        if (streamInfo.artvcView != null) {
                            ((ARTVCViewImpl) streamInfo.artvcView).setBackgroundImage(backgroundImage);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置背景替换颜色
     *
     * @param feedInfo
     * @param backgroundColor
     */
    public void setBackgroundReplaceColor(final FeedInfo feedInfo, final int backgroundColor) {
        Log.I("AlipayRtcClient", "setBackgroundReplaceColor, backgroundColor=" + backgroundColor + " info=" + feedInfo);
        if (feedInfo != null) {
            for (StreamHandlerInfo streamInfo : subscriberStreamHandlerInfos) {
                if (streamInfo != null && streamInfo.feedInfo != null) {
                    if (streamInfo.feedInfo.equals(feedInfo)) {
                        if (streamInfo.artvcView != null) {
                            ((ARTVCViewImpl) streamInfo.artvcView).setBackgroundReplaceColor(backgroundColor);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置图像的平滑程度
     *
     * @param smoothing
     */
    public void setSmoothing(FeedInfo feedInfo, float smoothing) {
        Log.I("AlipayRtcClient", "setSmoothing, smoothing=" + smoothing + " info=" + feedInfo);
        if (feedInfo != null) {
            for (StreamHandlerInfo streamInfo : subscriberStreamHandlerInfos) {
                if (streamInfo != null && streamInfo.feedInfo != null) {
                    if (streamInfo.feedInfo.equals(feedInfo)) {
                        if (streamInfo.artvcView != null) {
                            ((ARTVCViewImpl) streamInfo.artvcView).setSmoothing(smoothing);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置本地背景图片
     *
     * @param videoSource     推流类型, 例如：PublishVideoSource.VIDEO_SOURCE_CAMERA
     * @param backgroundImage
     */
    public void setLocalBackgroundImage(PublishVideoSource videoSource, Bitmap backgroundImage) {
        Log.I("AlipayRtcClient", "setLocalBackgroundImage, bitmap=" + backgroundImage + " source=" + videoSource);
        // The local setters act on the publish stream for that video source. They do nothing when
        // there is no such stream or it has no view.
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if (info != null && info.artvcView != null) {
            ((ARTVCViewImpl) (info.artvcView)).setLocalBackgroundImage(backgroundImage);
        }
    }

    /**
     * 设置背景替换颜色
     *
     * @param videoSource     推流类型, 例如：PublishVideoSource.VIDEO_SOURCE_CAMERA
     * @param backgroundColor
     */
    public void setLocalBackgroundColor(PublishVideoSource videoSource, final int backgroundColor) {
        Log.I("AlipayRtcClient", "setLocalBackgroundColor, backgroundColor=" + backgroundColor);
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if (info != null && info.artvcView != null) {
            ((ARTVCViewImpl) info.artvcView).setLocalBackgroundColor(backgroundColor);
        }
    }


    public void setLocalSmoothing(PublishVideoSource videoSource, float smoothing) {
        Log.I("AlipayRtcClient", "setLocalSmoothing, smoothing=" + smoothing);
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if (info != null && info.artvcView != null) {
            ((ARTVCViewImpl) info.artvcView).setLocalSmoothing(smoothing);
        }
    }


    /**
     * 是否是支持虚化
     *
     * @param info
     * @return
     */
    public boolean isVirtualBackgroundSupported(FeedInfo info) {
        // Returns true only when some subscriber stream holds an equal feedInfo.
        if (info != null) {
            for (StreamHandlerInfo streamInfo : subscriberStreamHandlerInfos) {
                if (streamInfo != null && streamInfo.feedInfo != null) {
                    if (streamInfo.feedInfo.equals(info)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 设置引擎参数
     *
     * @param params
     */
    public void setAlipayRtcOptions(AlipayRtcOptions params) {
        Log.I("AlipayRtcClient", "setAlipayRtcOptions, options = " + params);
        // Null options clear both bizName and subBiz.
        if (params != null) {
            roomParameters.bizName = params.bizName;
            roomParameters.subBiz = params.subBiz;
        } else {
            roomParameters.bizName = null;
            roomParameters.subBiz = null;
        }
    }

    public void changeFocusMode(String mode) {
        Log.I("AlipayRtcClient", "changeFocusMode, focusMode = " + mode);
        if (mode != null) {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if (streamHandlerInfo != null && streamHandlerInfo.publishConfig != null) {
                    // Focus mode is applied only to camera publish streams. A null mode does
                    // nothing.
                    if (streamHandlerInfo.publishConfig.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                        if (streamHandlerInfo.artvcView != null) {
                            ((ARTVCViewImpl) streamHandlerInfo.artvcView).changeFocusMode(mode);
                        }
                    }
                }
            }
        }
    }

    private void parseConfig(String config) {
        JSONObject jsonObject = JSON.parseObject(config);
        try {
            // The config gives the interval in seconds, and it is stored in ms. For example, 15
            // becomes 15000. fastjson's getIntValue yields 0 for a missing key.
            heartbeatInterval = jsonObject.getIntValue("heartbeatInterval") * 1000;
            // Existing callbacks are removed before posting, so only one heartbeat chain runs
            // after repeated configs.
            handler.removeCallbacks(heartbeatRunnable);
            handler.post(heartbeatRunnable);
        } catch (Exception e) {
            Log.E("AlipayRtcClient", "parseConfig failed with " + e.getMessage());
        }
    }

    private void sendOfferAnswerSdp(final SessionDescription sdp, final boolean isOffer, final StreamHandlerInfo _info) {
        // Sending happens on the handler thread, which serializes it with the other posted
        // signalling work.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final P2PInfo info = new P2PInfo();
                info.sessionId = _info.sessionId;
                info.streamId = _info.streamId;
                if (isOffer)
                    info.type = "offer";
                else
                    info.type = "answer";
                info.sdp = sdp.description;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sdp", info.sdp);
                jsonObject.put("type", info.type);
                signalSender.transferP2PInfo(info);
                // Times are ms elapsed since the stream's beginTimeStamp, cast to int. An offer is
                // counted in the publish report and an answer in the subscribe report.
                if (isOffer)
                    _info.publishReportInfo.sendOffer = (int) (System.currentTimeMillis() - _info.publishReportInfo.beginTimeStamp);
                else
                    _info.subscribeReportInfo.sendAnswer = (int) (System.currentTimeMillis() - _info.subscribeReportInfo.beginTimeStamp);
            }
        });

    }

    private void sendLocalIceCandidate(final IceCandidate candidate, final StreamHandlerInfo _info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final P2PInfo info = new P2PInfo();
                info.sessionId = _info.sessionId;
                info.streamId = _info.streamId;
                info.type = "candidate";
                info.sdp = null;
                P2PInfo.Candidate candidate1 = new P2PInfo.Candidate();
                candidate1.label = candidate.sdpMLineIndex;
                candidate1.id = candidate.sdpMid;
                candidate1.candidate = candidate.sdp;
                // Exactly one candidate is sent per message.
                info.candidates.add(candidate1);
                signalSender.transferP2PInfo(info);

                if (_info.isOfferSdp)
                    _info.publishReportInfo.sendCandidate = (int) (System.currentTimeMillis() - _info.publishReportInfo.beginTimeStamp);
                else
                    _info.subscribeReportInfo.sendCandidate = (int) (System.currentTimeMillis() - _info.subscribeReportInfo.beginTimeStamp);
            }
        });


    }

    private void sendLocalIceCandidateRemovals(final IceCandidate[] candidates, final StreamHandlerInfo _info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                final P2PInfo info = new P2PInfo();
                info.sessionId = _info.sessionId;
                info.streamId = _info.streamId;
                info.type = "remove-candidates";
                info.sdp = null;
                // All removals are batched into one message. An empty array still sends a message
                // with no candidates.
                for (IceCandidate c : candidates) {
                    P2PInfo.Candidate candidate = new P2PInfo.Candidate();
                    candidate.label = c.sdpMLineIndex;
                    candidate.id = c.sdpMid;
                    candidate.candidate = c.sdp;
                    info.candidates.add(candidate);
                }
                signalSender.transferP2PInfo(info);

                if (_info.isOfferSdp)
                    _info.publishReportInfo.sendRemoveCandidate = (int) (System.currentTimeMillis() - _info.publishReportInfo.beginTimeStamp);
                else
                    _info.subscribeReportInfo.sendRemoveCandidate = (int) (System.currentTimeMillis() - _info.subscribeReportInfo.beginTimeStamp);
            }
        });

    }

    private void parseIceMsg(P2PInfo info) {
        Log.I("AlipayRtcClient", "parseIceMsg");
        if (info == null || info.type == null) {
            Log.D("AlipayRtcClient", "info == null || info.type == null");
            return;
        }

        if ("answer".equals(info.type) || "offer".equals(info.type)) {
            // Once any offer or answer has arrived, this flag stays true. Nothing in this class
            // resets it, and every later message is processed as soon as it is queued.
            isSDPRecv = true;
            addToIceQueue(info, true);
        } else if ("candidate".equals(info.type) || "remove-candidates".equals(info.type)) {
            addToIceQueue(info, false);
        }
        // Until the first SDP arrives, candidates only accumulate in mIceQueue.
        if (isSDPRecv) {
            procIceMsgQueue();
        }
    }

    private void addToIceQueue(P2PInfo info, boolean isSdp) {
        synchronized (mIceQueue) {
            if (isSdp) {
                // SDP messages go to the head of the queue so they are applied before any
                // candidates that arrived earlier. WebRTC needs the remote description set before
                // remote candidates are added. Example: c1 and c2 arrive, then an answer a, and
                // the queue becomes [a, c1, c2].
                mIceQueue.add(0, info);
            } else {
                mIceQueue.add(info);
            }
        }
    }

    private void procIceMsgQueue() {
        synchronized (mIceQueue) {
            // This is drained in list order: SDPs first, then candidates in arrival order. If
            // several SDPs are queued, each later one was inserted ahead of the earlier ones, so
            // they run newest first.
            for (P2PInfo info : mIceQueue) {
                procIceMsg(info);
            }
            // The queue is cleared while the same lock is held. addToIceQueue also locks
            // mIceQueue, so no message can be added between processing and clearing.
            mIceQueue.clear();
        }
    }

    private void procIceMsg(final P2PInfo info) {
        Log.I("AlipayRtcClient", "procIceMsg");
        if (info == null) {
            return;
        }

        StreamHandlerInfo _info = null;

        // Subscriber streams are searched before publish streams, so a stream id present in both
        // resolves to the subscriber.
        _info = findSubscribeStreamInfoForStreamId(info.streamId);

        if (_info == null) {
            _info = findPublishStreamHandlerInfoFromStreamId(info.streamId);
        }

        if (_info == null) {
            Log.E("AlipayRtcClient", "procIceMsg failed, could not find StreamHandlerInfo");
            return;
        }

        if (info.type.equals("candidate")) {
            if (_info.handler != null) {
                // Only the first candidate of a "candidate" message is applied.
                // sendLocalIceCandidate always sends exactly one per message.
                final P2PInfo.Candidate candidate = info.candidates.get(0);
                final IceCandidate iceCandidate = new IceCandidate(candidate.id, candidate.label,
                        candidate.candidate);
                _info.handler.addRemoteCandidate(iceCandidate);
            }
            // Timing is recorded even when no handler is attached. isOfferSdp selects the publish
            // report or the subscribe report.
            if (_info.isOfferSdp)
                _info.publishReportInfo.recvCandidate = (int) (System.currentTimeMillis() - _info.publishReportInfo.beginTimeStamp);
            else
                _info.subscribeReportInfo.recvCandidate = (int) (System.currentTimeMillis() - _info.subscribeReportInfo.beginTimeStamp);
        } else if (info.type.equals("remove-candidates")) {
            IceCandidate[] candidates = new IceCandidate[info.candidates.size()];
            for (int i = 0; i < info.candidates.size(); ++i) {
                P2PInfo.Candidate candidate = info.candidates.get(i);
                candidates[i] = new IceCandidate(candidate.id, candidate.label, candidate.candidate);
            }
            if (_info.handler != null) {
                _info.handler.removeRemoteCandidates(candidates);
            }
        } else if (info.type.equals("answer")) {
            final SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), info.sdp);
            if (_info.handler != null) {
                _info.handler.setRemoteDescription(sdp);
            }
            // An answer is received on the side that sent the offer, so it is timed in the publish
            // report. recvCandidate starts equal to the answer time.
            _info.publishReportInfo.recvAnswer = (int) (System.currentTimeMillis() - _info.publishReportInfo.beginTimeStamp);
            _info.publishReportInfo.recvCandidate = _info.publishReportInfo.recvAnswer;
        } else if (info.type.equals("offer")) {
            final SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), info.sdp);
            if (_info.handler != null) {
                _info.handler.setRemoteDescription(sdp);
                // createAnswer must follow setRemoteDescription, because an answer can only be
                // built after the remote offer is set.
                _info.handler.createAnswer();
            }
            // An offer is received on the subscribe side. recvCandidate starts equal to recvOffer.
            _info.subscribeReportInfo.recvOffer = (int) (System.currentTimeMillis() - _info.subscribeReportInfo.beginTimeStamp);
            _info.subscribeReportInfo.recvCandidate = _info.subscribeReportInfo.recvOffer;
        }
    }

    private FeedInfo getFeedInfoFromFeedId(String feedId) {
        FeedInfo result = null;
        if (feedId != null) {
            // Iteration is guarded by the list's own lock against concurrent changes to the
            // participant list.
            synchronized (currentRoomParticipants) {
                Iterator<ParticipantInfo> participantIterator = currentRoomParticipants.iterator();
                while (participantIterator.hasNext()) {
                    ParticipantInfo participantInfo = participantIterator.next();
                    // The break only ends this participant's feed scan; the outer loop keeps
                    // going. If the same feedId appears under several participants, the last match
                    // is returned. A null feedId returns null.
                    for (FeedInfo info : participantInfo.feedList) {
                        if (info != null && info.feedId != null) {
                            if (info.feedId.equals(feedId)) {
                                result = info;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when a participant with an equal uid is in the room. A null uid returns
     * false.
     */
    private synchronized boolean isValidUser(String uid) {
        Log.I("AlipayRtcClient", "isValidUser");
        boolean exit = false;
        if (uid != null) {
            synchronized (currentRoomParticipants) {
                Iterator<ParticipantInfo> participantIterator = currentRoomParticipants.iterator();
                while (participantIterator.hasNext()) {
                    ParticipantInfo participantInfo = participantIterator.next();
                    if (participantInfo != null && participantInfo.uid != null) {
                        if (participantInfo.uid.equals(uid)) {
                            exit = true;
                            break;
                        }
                    }
                }
            }
        }
        return exit;
    }

    private synchronized void autoSubscribe(final List<FeedInfo> feedIdList) {
        Log.I("AlipayRtcClient", "autoSubscribe. feedIdList = " + feedIdList);
        if (feedIdList != null && feedIdList.size() > 0) {
            Log.I("AlipayRtcClient", "autoSubscribe. feedIdList!=null size>=1");
            // FeedInfo objects are rebuilt from their four fields before posting, so later changes
            // to the caller's list do not reach the deferred subscribe calls.
            final List<FeedInfo> _feedIdList = new ArrayList<>();
            for (FeedInfo feedInfo : feedIdList) {
                _feedIdList.add(new FeedInfo(feedInfo.uid, feedInfo.feedId, feedInfo.tag, feedInfo.userType));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.I("AlipayRtcClient", "autoSubscribe. inner");
                    // isAutoSubscribe() is read when the runnable runs, not when it is posted.
                    // Turning auto-subscribe off before then skips these subscriptions.
                    if (isAutoSubscribe() && _feedIdList.size() > 0) {
                        for (FeedInfo subFeedId : _feedIdList) {
                            // info is set on the result of copy(), not on autoSubscribeConfig
                            // itself, so the template is shared by every feed.
                            SubscribeConfig config = autoSubscribeConfig.copy();
                            config.info = subFeedId;
                            Log.I("AlipayRtcClient", "autoSubscribe config = " + config);
                            subscribe(config);
                        }
                    }
                }
            });
        }
    }

    private synchronized void autoSubscribeForSpecialUsers(final List<FeedInfo> feedIdList) {
        Log.I("AlipayRtcClient", "autoSubscribeForSpecialUsers.");
        if (feedIdList != null && feedIdList.size() > 0) {
            final List<FeedInfo> _feedIdList = new ArrayList<>();
            for (FeedInfo feedInfo : feedIdList) {
                _feedIdList.add(new FeedInfo(feedInfo.uid, feedInfo.feedId, feedInfo.tag, feedInfo.userType));
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.I("AlipayRtcClient", "autoSubscribeForSpecialUsers. inner");
                    if (_feedIdList.size() > 0) {
                        for (FeedInfo feedInfo : _feedIdList) {
                            // Special users are subscribed with a default SubscribeConfig. The
                            // auto-subscribe flag and template are not consulted.
                            SubscribeConfig config = new SubscribeConfig();
                            config.info = feedInfo;
                            subscribe(config);
                        }
                    }
                }
            });
        }
    }


    private void notifyError(int errorCode, String errorMessage) {
        Log.E("AlipayRtcClient", "notifyError, errorCode = " + errorCode + ", errorMessage = " + errorMessage);
        if (eventListener != null) {
            eventListener.onError(errorCode, errorMessage, null);
        }
    }

    private void notifyError(int errorCode, String errorMessage, Bundle extra) {
        Log.E("AlipayRtcClient", "notifyError, errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", extra = " + extra);
        if (eventListener != null) {
            eventListener.onError(errorCode, errorMessage, extra);
        }
    }

    /**
     * This only logs; the event listener is not called.
     */
    private void notifyEvent(int type, String name, Bundle extra) {
        Log.D("AlipayRtcClient", "notifyEvent, code = " + type + ", msg = " + name + ", extra = " + extra);
    }

    /**
     * 是否是音频通道
     *
     * @param r
     * @return
     */
    private boolean isChannelAudio(StatsReport r) {
        // An audio channel report is recognized by its id prefix together with the googComponent
        // type.
        return r.id.startsWith("Channel-audio-") && r.type.equalsIgnoreCase("googComponent");
    }

    private boolean isSelectCanndidatePairId(StatsReport r) {
        // The selected pair id is a static field in StatisticsManager, shared by every client in
        // the process.
        if (r.id.equalsIgnoreCase(StatisticsManager.selectedCandidatePairId)) {
            return true;
        }
        // A new pair is only looked up while no id is cached. The first googCandidatePair report
        // carrying googActiveConnection sets the cache: its id when the value is "true", otherwise
        // an empty string, so the next report is checked again.
        if (TextUtils.isEmpty(StatisticsManager.selectedCandidatePairId)) {
            if ("googCandidatePair".equalsIgnoreCase(r.type)) {
                for (StatsReport.Value value : r.values) {
                    if ("googActiveConnection".equalsIgnoreCase(value.name)) {
                        StatisticsManager.selectedCandidatePairId = "true".equalsIgnoreCase(value.value) ? r.id : "";
                        Log.D("AlipayRtcClient", "isSelectCanndidatePairId val=" + value.value + ";id=" + r.id);
                        return "true".equalsIgnoreCase(value.value);
                    }
                }
            }
        }
        return false;
    }

    private boolean isVideoBweType(StatsReport r) {
        if ("VideoBwe".equalsIgnoreCase(r.type)) {
            return true;
        }
        return false;
    }


    private void releaseResource(final StreamHandlerInfo _info) {
        Log.I("AlipayRtcClient", "releaseResource");
        if (_info != null) {
            try {
                // The view is released and cleared before the peer connection is closed.
                if (_info.artvcView != null) {
                    ((ARTVCViewImpl) _info.artvcView).release();
                    _info.artvcView = null;
                }
                // The listener is captured now, so the close callback uses the one present at
                // release time.
                final UnpublishFinishAutoListener listener = _info.unpublishFinishAutoListener;
                if (_info.handler != null) {
                    _info.handler.close(new OnPcCloseFinishListener() {
                        @Override
                        public void onFinish() {
                            if (listener != null) {
                                listener.onReleaseFinish();
                            }
                        }
                    });
                }
                // Preview-stop callbacks fire only for publish streams with a real video source
                // whose view was rendered. The camera has its own callback.
                if (_info.publishConfig != null && _info.publishConfig.videoSource != PublishVideoSource.VIDEO_SOURCE_NULL) {
                    if (_info.viewIsRendered && eventListener != null) {
                        if (_info.publishConfig.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                            eventListener.onCameraPreviewStop();
                        } else {
                            eventListener.onCustomPublishPreviewStop(_info.publishConfig.videoSource);
                        }
                    }
                }
            } catch (Exception e) {
                Log.E("AlipayRtcClient", "releaseResource failed, " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private void processCacheIceMsg(final String streamId) {
        Log.I("AlipayRtcClient", "processCacheIceMsg");
        synchronized (iceMsgQueue) {
            Log.I("AlipayRtcClient", "processCacheIceMsg inner");
            if (!iceMsgQueue.isEmpty()) {
                Set<P2PInfo> msgList = iceMsgQueue.get(streamId);
                if (msgList != null) {
                    for (P2PInfo p2PInfo : msgList) {
                        // Cached messages go through parseIceMsg, so they still pass through the
                        // SDP-first queue.
                        parseIceMsg(p2PInfo);
                    }
                }
                iceMsgQueue.clear();
            }
        }
    }

    private void parseStatisticConfig(StatisticsManager statisticsManager, String publishConfig) {
        Log.I("AlipayRtcClient", "parseStatisticConfig");
        try {
            // Any parse failure, including a missing qualityReport object, is caught and leaves
            // the manager's config unchanged. Missing numeric keys read as 0.
            JSONObject jsonObject = JSON.parseObject(publishConfig);
            JSONObject qualityReport = jsonObject.getJSONObject("qualityReport");
            QualityReport report = new QualityReport();
            report.step1StartTime = qualityReport.getIntValue("step1Ts");
            report.interval1 = qualityReport.getIntValue("rpcInterval1");
            report.sampleInterval1 = qualityReport.getIntValue("sampleInterval1");
            report.step2StartTime = qualityReport.getIntValue("step2Ts");
            report.interval2 = qualityReport.getIntValue("rpcInterval2");
            report.sampleInterval2 = qualityReport.getIntValue("sampleInterval2");
            if (statisticsManager != null)
                statisticsManager.setConfig(report);
        } catch (Exception e) {
            e.printStackTrace();
            Log.E("AlipayRtcClient", "parseStatisticConfig failed, statisticsManager = " + statisticsManager + ",publishConfig = " + publishConfig + ", error = " + e.getMessage());
        }
    }

    private void sendCallQualityStatsticsInfo(final StatisticsManager.ReportInfo<StreamHandlerInfo> info) {
        Log.I("AlipayRtcClient", "sendCallQualityStatsticsInfo");
        handler.post(new Runnable() {
            @Override
            public void run() {
                final QualityReportReqInfo reqInfo = new QualityReportReqInfo();
                reqInfo.info.report = info.report;
                reqInfo.info.sessionId = (info.extraInfo).sessionId;
                reqInfo.info.streamId = (info.extraInfo).streamId;
                if (signalSender != null)
                    signalSender.qualityStatistic(reqInfo);
                else
                    Log.E("AlipayRtcClient", "sendCallQualityStatsticsInfo runnable :signalSender == null");
            }
        });
    }

    private void sendCallTimeCostInfo(final StatisticsManager.ReportInfo<StreamHandlerInfo> info) {
        Log.I("AlipayRtcClient", "sendCallTimeCostInfo");
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A time report is sent only when both the report and the stream info are present.
                if (info.report != null && (info.extraInfo) != null) {
                    final TimeReportReqInfo reqInfo = new TimeReportReqInfo();
                    reqInfo.info.report = info.report;
                    reqInfo.info.sessionId = (info.extraInfo).sessionId;
                    reqInfo.info.streamId = (info.extraInfo).streamId;
                    if (signalSender != null)
                        signalSender.timeStatistic(reqInfo);
                }
            }
        });
    }
}
