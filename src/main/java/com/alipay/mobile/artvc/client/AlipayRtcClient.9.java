package com.alipay.mobile.artvc.client;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.text.TextUtils;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.report.params.PublishReportInfo;
import com.alipay.mobile.artvc.report.params.SubscribeReportInfo;
import com.alipay.mobile.artvc.statistic.APStatsReport;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfo;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.PermissionFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.webrtc.IceCandidate;
import org.webrtc.RtpParameters;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.audio.WebRtcAudioRecord;

public class AlipayRtcClient {
    private CpuMonitor cpuMonitor;

    private String uid;

    private HandlerWrapper handler;

    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();

    private AlipayRtcClientEventListener eventListener = null;
    private AlipayRtcClientEventExtendListener eventExtendListener = null;

    private ReportManager reportManager = null;

    private RoomReportInfo roomReportInfo = null;
    private PermissionFragment fragment = null;

    private class InviteTimeoutParams {
        public String roomId;
        public String invitee;
        public boolean audioEnable;
        public boolean videoEnable;
        public boolean hasResponse = false;
        public String inviteTaskId;
    }



    private class RoomReportInfo {
        public String uid;
        public String roomId;
        public String bizName;
        public String subBiz;
        public int roomType;
        public int roomRole;
        public int roomEngine;
        public int roomResult;
        public long beginTimestamp;
        public int createOrJoinResponse;
        /**
         * Keyed by feed id.
         */
        public Map<String, Integer> recvFeedsTimestamp = new HashMap<String, Integer>();
        public int lastEventCode = 0;

        /**
         * Copies the room-level fields into a publish report and returns the same object.
         */
        public PublishReportInfo setValuesToPublishReportInfo(PublishReportInfo publishReportInfo)
        {
            publishReportInfo.uid = uid;
            publishReportInfo.roomId = roomId;
            publishReportInfo.bizName = bizName;
            publishReportInfo.subBiz = subBiz;
            publishReportInfo.roomType = roomType;
            publishReportInfo.roomRole = roomRole;
            publishReportInfo.roomEngine = roomEngine;
            publishReportInfo.roomResult = roomResult;
            publishReportInfo.beginTimeStamp = beginTimestamp;
            publishReportInfo.createOrJoinResponse = createOrJoinResponse;
            return publishReportInfo;
        }

        public SubscribeReportInfo setValuesToSubscribeReportInfo(SubscribeReportInfo subscribeReportInfo)
        {
            subscribeReportInfo.uid = uid;
            subscribeReportInfo.roomId = roomId;
            subscribeReportInfo.bizName = bizName;
            subscribeReportInfo.subBiz = subBiz;
            subscribeReportInfo.roomType = roomType;
            subscribeReportInfo.roomRole = roomRole;
            subscribeReportInfo.roomEngine = roomEngine;
            subscribeReportInfo.roomResult = roomResult;
            subscribeReportInfo.beginTimeStamp = beginTimestamp;
            subscribeReportInfo.createOrJoinResponse = createOrJoinResponse;
            // recvFeed is set only when the feed id is present and a time was recorded for it;
            // otherwise it keeps its value.
            if ( subscribeReportInfo.feedId != null) {
                Integer iTime = recvFeedsTimestamp.get(subscribeReportInfo.feedId);
                if (iTime != null) {
                    subscribeReportInfo.recvFeed = iTime;
                }
            }
            return subscribeReportInfo;
        }
    }

    public static class RoomParameters {
        String roomId;

        String uid;

        /**
         * token
         */
        String token;

        String bizName;

        String subBiz;
    }

    private class StreamHandlerInfo
    {
        /**
         * Connection state of a stream, read through condition.
         */
        public static final int CON_INIT = 0;
        public static final int CON_REPLY_DONE = 1;
        public static final int CON_PC_DONE = 2;
        public static final int CON_DESTROY = 3;

        public FeedInfo feedInfo;
        public PeerConnectionHandler handler;
        public PublishConfig publishConfig = null;
        public SubscribeConfig subscribeConfig = null;
        public String sessionId;
        public String streamId;
        public boolean isOfferSdp = false;
        public boolean isConnected = false;
        public StatisticsManager statisticsManager;
        public ARTVCView artvcView = null;
        public boolean viewIsRendered = false;
        public PublishReportInfo publishReportInfo = null;
        public SubscribeReportInfo subscribeReportInfo = null;

        /**
         * Guarded by its own monitor.
         */
        private final ArrayList<UnsubscribeFinishListener> unsubscribeFinishListenerList = new ArrayList<UnsubscribeFinishListener>();

        public boolean isUnsubscribe = false;
        public UnpublishFinishAutoListener unpublishFinishAutoListener = null;

        public int condition = CON_INIT;
        /**
         * -1 means no subscribe request is pending.
         */
        public long subscribeRequestId = -1L;


        public void callAllUnsubscribeFinishListener()
        {
            Log.I("AlipayRtcClient", "callAllUnsubscribeFinishListener size=" + unsubscribeFinishListenerList.size() + " feedInfo=" + this.feedInfo);

            ArrayList<UnsubscribeFinishListener> finishListenerList;

            // Copy and clear under the lock, then notify outside it. Each listener fires at most
            // once, and listeners added during the callback wait for the next call.
            synchronized(unsubscribeFinishListenerList)
            {
                finishListenerList = new ArrayList<UnsubscribeFinishListener>(unsubscribeFinishListenerList);
                unsubscribeFinishListenerList.clear();
            }

            // Handed over as one batch, even when the list is empty.
            eventListener.onUnsubscribeWithHandlerEvent(finishListenerList);
        }

        public void addUnsubscribeFinishListener(UnsubscribeFinishListener unsubscribeFinishListener)
        {
            synchronized(unsubscribeFinishListenerList)
            {
                unsubscribeFinishListenerList.add(unsubscribeFinishListener);
            }
        }

        @Override
        public String toString() {
            return "StreamHandlerInfo{" +
                    "feedInfo=" + feedInfo +
                    ", handler=" + handler +
                    ", publishConfig=" + publishConfig +
                    ", sessionId='" + sessionId + '\'' +
                    ", streamId='" + streamId + '\'' +
                    ", isOfferSdp=" + isOfferSdp +
                    ", isConnected=" + isConnected +
                    ", statisticsManager=" + statisticsManager +
                    ", artvcView=" + artvcView +
                    ", viewIsRendered=" + viewIsRendered +
                    ", publishReportInfo=" + publishReportInfo +
                    ", subscribeReportInfo=" + subscribeReportInfo +
                    ", subscribeConfig=" + subscribeConfig +
                    '}';
        }
    }

    private void removeSubscribeHandlerInfo(StreamHandlerInfo streamHandlerInfo)
    {
        synchronized (subscriberStreamHandlerInfos) {
            Log.I("AlipayRtcClient", "removeSubscribeHandlerInfo " + streamHandlerInfo);
            // Reset to -1 before removal, which marks no pending subscribe request.
            streamHandlerInfo.subscribeRequestId = -1L;
            subscriberStreamHandlerInfos.remove(streamHandlerInfo);
        }
    }

    // Attaches a headless fragment to obtain the screen capture permission; its result is forwarded to onActivityResult
    private void activeScreenCapturePermissionFragment()
    {
        try {
            // Runs only when the context is an Activity. Otherwise nothing is attached and no
            // error is raised.
            if (ContextUtility.getContext() != null && ContextUtility.getContext() instanceof Activity) {
                fragment = PermissionFragment.newInstance();
                fragment.setResultCallback(new PermissionFragment.IResult() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        // Forwarded with request code 1027 whatever code the fragment received.
                        AlipayRtcClient.this.onActivityResult(1027, resultCode, data);
                        FragmentManager fragmentManager = ((Activity) ContextUtility.getContext()).getFragmentManager();
                        // The fragment is removed once it has delivered its result.
                        // executePendingTransactions applies the removal at once.
                        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    }

                    @Override
                    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    }
                });
                FragmentManager fragmentManager = ((Activity) ContextUtility.getContext()).getFragmentManager();
                // commitAllowingStateLoss keeps the add from throwing after the activity state is
                // saved. The pending transaction is run immediately.
                fragmentManager.beginTransaction().add(fragment, "TAG_PERMISSION").commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        } catch (Throwable e) {
            Log.E("AlipayRtcClient", "activeScreenCapturePermissionFragment failed, " + e.getMessage());
            if (eventListener != null) {
                // Any failure while attaching is reported as error -1012.
                eventListener.onError(-1012, "Can not get Screen Capture Permission!", null);
            }
        }
    }

    private class PeerConnectionEvents implements PeerConnectionClient.PeerConnectionEvents {
        private StreamHandlerInfo info;
        private StatisticInfo statisticInfo;
        /**
         * Last size passed to onVideoSizeChangedTo, so repeated sizes are not announced again.
         */
        private int vHeight = 0;
        private int vWidth = 0;

        public PeerConnectionEvents(StreamHandlerInfo info)
        {
            this.info = info;
            // Each connection keeps its own statistics, sharing one CPU monitor.
            statisticInfo = new StatisticInfo(cpuMonitor);
        }

        @Override
        public void onLocalDescription(SessionDescription sdp){
            Log.D("AlipayRtcClient", "PeerConnectionEvents onLocalDescription sdp="+sdp);
            sendOfferAnswerSdp(sdp, info.isOfferSdp, info);
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceCandidate candidate="+candidate);
            sendLocalIceCandidate(candidate, info);
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceCandidatesRemoved");
            sendLocalIceCandidateRemovals(candidates, info);
        }

        @Override
        public void onIceConnected() {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceConnected");
        }

        @Override
        public void onIceDisconnected() {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceDisconnected");
        }

        @Override
        public void onConnected() {
            Log.I("AlipayRtcClient", "PeerConnectionEvents onConnected");

            synchronized (subscriberStreamHandlerInfos) {
                // Guarded by the same lock as the subscriber list, so the list and the connection
                // state are updated together.
                info.condition = StreamHandlerInfo.CON_PC_DONE;
            }

            // An unsubscribe requested while the connection was still being set up is finished
            // now. Success is not reported, and isConnected stays false, so a later onDisconnected
            // takes the silent branch.
            if ( info.isUnsubscribe)
            {
                UnsubscribeConfig unsubscribeConfig = new UnsubscribeConfig();
                unsubscribeConfig.feedInfo = info.feedInfo;
                unsubscribe( unsubscribeConfig );
            }
            else {
                info.isConnected = true;
                info.handler.setStatsReportEnable();
                info.handler.setVideoMaxBitrate();

                // Screen sharing keeps its resolution when bandwidth drops, so WebRTC lowers the
                // frame rate instead.
                if (info.publishConfig != null && PublishVideoSource.VIDEO_SOURCE_SCREEN.equals(info.publishConfig.videoSource))
                {
                    Log.D("AlipayRtcClient", "VIDEO_SOURCE_SCREEN for MAINTAIN_RESOLUTION");
                    info.handler.setVideoDegradationPreference(RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION.value);
                }

                if (eventListener != null) {
                    if (info.publishConfig != null)
                        eventListener.onPublishEvent(info.publishConfig, PublishEventCode.PUBLISH_SUCCESS, "", null);
                    else if (isNormalFeed(info.feedInfo.feedId))
                    {
                        Log.W("debug", "\u91cd\u8fde\u6210\u529f");
                        eventListener.onSubscribeEvent(info.feedInfo, SubscribeEventCode.SUBSCRIBE_SUCCESS, "", null);
                    }
                }

                if (info.statisticsManager != null) {
                    info.statisticsManager.EndEstablishConnecting("connected");
                }

                // isOfferSdp marks the publishing side. publishReportInfo must be set when it is
                // true, and subscribeReportInfo when it is false.
                if (info.isOfferSdp) {
                    info.publishReportInfo.peerConnectionResult = 0;
                    // Milliseconds since the room began, cast to int. For example, begin 1000 and
                    // now 3500 gives 2500.
                    info.publishReportInfo.pcConnectComplete = (int) (System.currentTimeMillis() - info.publishReportInfo.beginTimeStamp);
                } else {
                    info.subscribeReportInfo.peerConnectionResult = 0;
                    info.subscribeReportInfo.pcConnectComplete = (int) (System.currentTimeMillis() - info.subscribeReportInfo.beginTimeStamp);
                }
            }
        }

        @Override
        public void onDisconnected() {
            Log.I("AlipayRtcClient", "PeerConnectionEvents onDisconnected, isConnected === "+ (info != null ? info.isConnected : null));

            if (info == null)
                return;

            // Never connected: only notify the pending finish listeners
            if (!info.isConnected) {

                if (info.publishConfig != null) {
                    Log.I("AlipayRtcClient", "is publish");

                    if (info.unpublishFinishAutoListener != null) {
                        info.unpublishFinishAutoListener.onReplyFinish();
                    }
                } else {
                    Log.I("AlipayRtcClient", "is subscribe");

                    info.callAllUnsubscribeFinishListener();

                    // The unsubscribe success event is sent only if an unsubscribe was requested
                    // and the feed is normal.
                    if (eventListener != null && info.isUnsubscribe && isNormalFeed(info.feedInfo.feedId)) {
                        eventListener.onUnsubscribeEvent(info.feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "");
                    }
                }

                return;
            }

            // Cleared before unpublish/unsubscribe below. If that teardown leads back here, the
            // repeat call takes the never-connected branch and sends no second disconnect event or
            // report.
            info.isConnected = false;

            if (info.statisticsManager != null)
            {
                info.statisticsManager.stopReport();
                info.statisticsManager.conferenceDisconnectiong(null);
            }

            if (eventListener != null) {
                if ( info.publishConfig != null) {
                    Log.I("AlipayRtcClient", "is publish");
                    if ( eventListener != null && isNormalFeed(info.feedInfo.feedId))
                        eventListener.onPublishEvent(info.publishConfig, PublishEventCode.PUBLISH_DISCONNECT, "pub peer connection close", null);
                    if (info.unpublishFinishAutoListener != null) {
                        info.unpublishFinishAutoListener.onReplyFinish();
                    }
                    // Teardown runs only while the handler is still open, so an already closed
                    // connection is not unpublished again.
                    if (info.handler != null && !info.handler.isClosed()) {
                        Log.I("AlipayRtcClient", "disconnect\uff1acall unpublish");
                        UnpublishConfig unpublishConfig = new UnpublishConfig();
                        unpublishConfig.videoSource = info.publishConfig.videoSource;
                        unpublishConfig.audioSource = info.publishConfig.audioSource;
                        unpublish(unpublishConfig);
                    }
                }else {
                    Log.I("AlipayRtcClient", "is subscribe");

                    // The stop event is sent only for a normal feed that received video and had
                    // its view rendered.
                    if (info.subscribeConfig != null && info.subscribeConfig.options != null && info.subscribeConfig.options.recvVideo && info.viewIsRendered && isNormalFeed(info.feedInfo.feedId)) {
                        eventListener.onRemoteViewStop(info.feedInfo, info.artvcView);
                    }

                    if(info.feedInfo != null && isNormalFeed(info.feedInfo.feedId))
                        eventListener.onSubscribeEvent(info.feedInfo, SubscribeEventCode.SUBSCRIBE_DISCONNECT, "sub peer connection close", null);

                    if (info.isUnsubscribe && eventListener != null && info.feedInfo != null && isNormalFeed(info.feedInfo.feedId)) {
                        eventListener.onUnsubscribeEvent(info.feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "");
                    }
                    // Finish listeners are notified after the disconnect and unsubscribe events.
                    info.callAllUnsubscribeFinishListener();

                    if (info.subscribeConfig != null) {
                        // Same guard as for publishing. The feed comes from the subscribe config,
                        // not from info.feedInfo.
                        if (info.handler != null && !info.handler.isClosed()) {
                            Log.I("AlipayRtcClient", "disconnect\uff1acall unsubscribe");
                            UnsubscribeConfig unsubscribeConfig = new UnsubscribeConfig();
                            unsubscribeConfig.feedInfo = info.subscribeConfig.info;
                            unsubscribe(unsubscribeConfig);
                        }
                    }
                }
            }

            if (info.isOfferSdp) {
                info.publishReportInfo.pcClosed = (int) (System.currentTimeMillis() - info.publishReportInfo.beginTimeStamp);
                // The code of the last room event seen, stored as the reason the connection
                // closed.
                info.publishReportInfo.pcClosedCode = roomReportInfo.lastEventCode;
                // Configured retry count minus WebRtcAudioRecord.startRecordingRetryTimes. For
                // example, configured 3 and static value 1 gives 2.
                info.publishReportInfo.audioRecordRetryTimes = ConfigManager.getInstance().getAudioRecordArguments().audioStartRetryTimes - WebRtcAudioRecord.startRecordingRetryTimes;
                if (reportManager != null) {
                    // Report type 0 is used for publish reports and 1 for subscribe reports.
                    reportManager.reportData(0, info.publishReportInfo);
                }
            } else {
                info.subscribeReportInfo.pcClosed = (int) (System.currentTimeMillis() - info.subscribeReportInfo.beginTimeStamp);
                info.subscribeReportInfo.pcClosedCode = roomReportInfo.lastEventCode;
                if (reportManager != null) {
                    reportManager.reportData(1, info.subscribeReportInfo);
                }
            }
        }

        @Override
        public void onPeerConnectionClosed() {
            Log.D("AlipayRtcClient","PeerConnectionEvents onPeerConnectionClosed");
            // A closed peer connection goes through the same path as a disconnect.
            onDisconnected();
        }

        @Override
        public void onPeerConnectionStatsReady(final StatsReport[] reports) {
            Log.D("AlipayRtcClient", "onPeerConnectionStatsReady");

            // Stats that arrive before the connection is up, or after it went down, are dropped.
            if (!info.isConnected) {
                return;
            }

            if (reports == null)
                return;

            try {
                if ( reports.length <= 0)
                    return;

                int statLen = reports.length;

                if (statisticInfo != null && eventListener != null) {
                    StatisticInfoForDebug statisticInfoForDebug = statisticInfo.updateEncoderStatistics(reports);
                    eventListener.onStatisticDebugInfo(statisticInfoForDebug, info.feedInfo);
                }

                if (info.statisticsManager == null) {
                    return;
                }

                //start report
                info.statisticsManager.startReport();

                for (int i = 0; i < statLen; i++) {
                    StatsReport report = reports[i];
                    boolean isChannelAudio = AlipayRtcClient.this.isChannelAudio(report);
                    boolean isSelectCandidatePair = AlipayRtcClient.this.isSelectCanndidatePairId(report);
                    boolean isVideoBwe = isVideoBweType(report);

                    info.statisticsManager.parseValueWithSSRC(report);

                    if (eventExtendListener != null) {
                        // A size is announced only for reports whose id contains "send", and only
                        // when it differs from the last size announced.
                        if ((report.id.contains("send")) && (vHeight != info.statisticsManager.vHeight || vWidth != info.statisticsManager.vWidth)) {

                            // Zero or negative sizes are skipped, so the last valid size is kept.
                            if (info.statisticsManager.vHeight > 0 && info.statisticsManager.vWidth > 0) {
                                vHeight = info.statisticsManager.vHeight;
                                vWidth = info.statisticsManager.vWidth;
                                eventExtendListener.onVideoSizeChangedTo(vHeight, vWidth, info.artvcView, info.feedInfo);
                            }
                        }
                    }

                    for (StatsReport.Value value : report.values) {

                        APStatsReport.Value valueTmp = new APStatsReport.Value(value.name, value.value);
                        info.statisticsManager.parseValueWithSelectCandidatePairId(isChannelAudio, valueTmp);

                        info.statisticsManager.parseSelectChannelValues(isSelectCandidatePair, value, report.timestamp);

                        info.statisticsManager.parseVideoBweInfo(isVideoBwe, value);

                        if (isSelectCandidatePair && "googLocalCandidateType".equals(value.name)) {
                            // route is static and is set only while empty. The first selected
                            // candidate type seen on any connection wins.
                            if (TextUtils.isEmpty(StatisticsManager.route)) {
                                Log.D("AlipayRtcClient", "onPeerConnectionStatsReady route=" + value.value);
                                StatisticsManager.route = value.value;
                            }
                        }
                    }
                }

                info.statisticsManager.recordCpuUsage();

                if (eventListener != null) {
                    RealTimeStatisticReport realTimeStatisticReport = info.statisticsManager.getRealTimeStatisticReport();
                    eventListener.onRealTimeStatisticInfo(realTimeStatisticReport, info.feedInfo);

                    // When the bandwidth is neither low nor enough, no notification is sent.
                    if (info.statisticsManager.isBandwidthLow()) {
                        eventListener.onBandwidthImportanceChangeNotify(true, info.statisticsManager.getCurrentAvailableWidth(), info.feedInfo);
                    } else if (info.statisticsManager.isBandwidthEnough()) {
                        eventListener.onBandwidthImportanceChangeNotify(false, info.statisticsManager.getCurrentAvailableWidth(), info.feedInfo);
                    }
                }

                // Local stream: stop or resume local video depending on the available bandwidth
                if (info.feedInfo != null && info.feedInfo.uid == null) {
                    if (ConfigManager.getInstance().getCommonConfig().lowBandwidthStopVideo) {
                        // Video is muted when the threshold is above the available bandwidth, and
                        // unmuted otherwise, equality included. For example, threshold 100 and
                        // available 80 mutes.
                        if (ConfigManager.getInstance().getCommonConfig().lowBandwidthThreshold > info.statisticsManager.getCurrentAvailableWidth()) {
                            muteLocalVideo(null, true);
                        } else {
                            muteLocalVideo(null, false);
                        }
                    }
                }
            }catch(Throwable e) {
                Log.D("AlipayRtcClient", "onPeerConnectionStatsReady exp=" + e.toString());
            }
        }

        @Override
        public void onPeerConnectionError(final String description) {
            Log.E("AlipayRtcClient","PeerConnectionEvents onPeerConnectionError msg="+description);

            if (eventListener != null)
                eventListener.onError(204, "onPeerConnectionError msg="+description, null);

            onDisconnected();
        }
    }
}
