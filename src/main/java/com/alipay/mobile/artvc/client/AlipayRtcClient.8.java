package com.alipay.mobile.artvc.client;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.report.params.PublishReportInfo;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client-side bookkeeping for published streams and for room, publish, subscribe, invite and reply
 * timeouts. Each timeout is a delayed message on taskHandler, and its message code is what
 * onTimeout uses to pick the handler.
 */
public class AlipayRtcClient {
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<>();
    private final List<StreamHandlerInfo> unpublishStreamHandlerInfos = new ArrayList<>();
    private AlipayRtcClientEventListener eventListener = null;
    private ReportManager reportManager = null;
    private RoomReportInfo roomReportInfo = null;
    private Handler taskHandler;

    /**
     * These four maps hold the message code of each pending timeout. The code is used later to
     * cancel the message with removeMessages and to hand the index back for reuse.
     */
    private final Map<StreamHandlerInfo, Integer> publishTimer = new HashMap<>();
    private final HashMap<String, Integer> subscribeTimer = new HashMap<String, Integer>();
    /**
     * InviteTimeoutParams does not override equals or hashCode, so keys match by identity. Lookups
     * by inviteTaskId therefore have to scan the entries.
     */
    private final Map<InviteTimeoutParams, Integer> inviteTimer = new HashMap<>();
    private final Map<String, Integer> replyTimer = new HashMap<>();

    private class InviteTimeoutParams
    {
        public String inviteTaskId;
        public String invitee;
        public String roomId;
        public boolean audioEnable;
        public boolean videoEnable;
        /**
         * This is set by inviteTimerHasResponse. On timeout, it decides whether the listener gets
         * a reply notification or an invite failure.
         */
        public boolean hasResponse = false;
    }

    /**
     * The order matters. A null config is rejected first, so the listener can receive a null
     * config. The duplicate check runs before the validity check, so a duplicate source pair is
     * reported as "config duplicated" even if both sources are NULL.
     */
    private boolean checkPublishConfig(PublishConfig config) {
        if (null == config) {
            Log.E("AlipayRtcClient", "such config is null!");
            if (null != eventListener) {
                eventListener.onPublishEvent(config, PublishEventCode.PUBLISH_FAIL, "config is null", null);
            }
            return false;
        }

        // check duplicated
        if (isPublishConfigDuplicated(config)) {
            Log.E("AlipayRtcClient", "such config has been published!");
            if (null != eventListener) {
                eventListener.onPublishEvent(config, PublishEventCode.PUBLISH_FAIL, "config duplicated", null);
            }
            return false;
        }

        // check invalid
        {
            // A config needs at least one real source. Video alone or audio alone is accepted.
            if (config.videoSource == PublishVideoSource.VIDEO_SOURCE_NULL && config.audioSource == PublishAudioSource.AUDIO_SOURCE_NULL) {
                Log.E("AlipayRtcClient", "such config is invalid without any video source and audio source");
                if (null != eventListener) {
                    eventListener.onPublishEvent(config, PublishEventCode.PUBLISH_FAIL, "config invalid", null);
                }
                return false;
            }
        }

        return true;
    }

    /**
     * A config is a duplicate when an already-published entry has the same video source and the
     * same audio source. A null config also counts as a duplicate.
     */
    private boolean isPublishConfigDuplicated(PublishConfig config) {
        boolean ret = false;

        if (null == config) {
            ret = true;
        } else {
            synchronized (publishStreamHandlerInfos) {
                for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                    if (info != null && info.publishConfig != null
                            && info.publishConfig.videoSource == config.videoSource
                            && info.publishConfig.audioSource == config.audioSource) {
                        ret = true;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Returns the first published entry with this video source, whatever its audio source. Returns
     * null for a null source or when nothing matches.
     */
    private StreamHandlerInfo findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource videoSource) {
        StreamHandlerInfo ret = null;

        if (null != videoSource) {
            synchronized (publishStreamHandlerInfos) {
                for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                    if (info != null && info.publishConfig != null
                            && info.publishConfig.videoSource == videoSource) {
                        ret = info;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    private StreamHandlerInfo findPublishStreamHandlerInfoFromStreamId(String streamId) {
        Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId streamId=" + streamId);
        StreamHandlerInfo ret = null;

        if (null != streamId) {
            synchronized (publishStreamHandlerInfos) {
                Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId size()=" + publishStreamHandlerInfos.size());
                for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                    Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId info=" + info);
                    if (info != null && info.streamId != null) {
                        if (streamId.equals(info.streamId)) {
                            Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId info found:" + info);
                            ret = info;
                            Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId notmatch hash=" + (info == null ? null : info.hashCode()));
                            break;
                        } else {
                            Log.D("AlipayRtcClient", "findPublishStreamHandlerInfoFromStreamId notmatch hash=" + (info == null ? null : info.hashCode()));
                        }
                    }
                }
            }
        }

        return ret;
    }

    private void storePublishStreamHandlerInfo(StreamHandlerInfo info) {
        Log.D("AlipayRtcClient", "storePublishStreamHandlerInfo info = " + info + " hash=" + (info == null ? null : info.hashCode()));

        if (info != null) {
            synchronized (publishStreamHandlerInfos) {
                Log.D("AlipayRtcClient", "storePublishStreamHandlerInfo inner info = " + info + " hash=" + (info == null ? null : info.hashCode()));
                publishStreamHandlerInfos.add(info);
            }
        }
    }

    /**
     * Entries are matched by identity (==), not equals.
     */
    private void removePublishStreamHandlerInfo(StreamHandlerInfo info) {
        Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo info=" + info + " hash=" + (info == null ? null : info.hashCode()));

        if (info != null) {
            synchronized (publishStreamHandlerInfos) {
                for (StreamHandlerInfo _info : publishStreamHandlerInfos) {
                    Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo _info=" + info);
                    if (_info == info) {
                        Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo inner _info=" + info + " hash=" + (info == null ? null : info.hashCode()));
                        // The break right after remove is required. Continuing the for-each over a
                        // modified ArrayList would throw ConcurrentModificationException.
                        publishStreamHandlerInfos.remove(_info);
                        break;
                    }
                }
            }
        }
    }

    private void storeUnpublishStreamHandlerInfo(StreamHandlerInfo info) {
        if (info != null) {
            synchronized (unpublishStreamHandlerInfos) {
                unpublishStreamHandlerInfos.add(info);
            }
        }
    }

    private void removeUnpublishStreamHandlerInfo(StreamHandlerInfo info) {
        if (info != null) {
            synchronized (unpublishStreamHandlerInfos) {
                for (StreamHandlerInfo _info : unpublishStreamHandlerInfos) {
                    if (info == _info) {
                        // The immediate break keeps the iteration from continuing after the list
                        // has been modified.
                        unpublishStreamHandlerInfos.remove(_info);
                        break;
                    }
                }
            }
        }
    }

    private StreamHandlerInfo findUnpublishStreamHandlerInfoFromStreamId(String streamId) {
        StreamHandlerInfo ret = null;

        if (null != streamId) {
            synchronized (unpublishStreamHandlerInfos) {
                for (StreamHandlerInfo info : unpublishStreamHandlerInfos) {
                    if (info != null && info.streamId != null && info.streamId.equals(streamId)) {
                        ret = info;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Matches against each constant's string form, that is, its toString. An unknown string
     * returns null. A null argument throws NullPointerException.
     */
    private PublishVideoSource StringToVideoSource(String videoSource) {
        if (videoSource.equals(PublishVideoSource.VIDEO_SOURCE_CAMERA + "")) {
            return PublishVideoSource.VIDEO_SOURCE_CAMERA;
        } else if (videoSource.equals(PublishVideoSource.VIDEO_SOURCE_CUSTOM + "")) {
            return PublishVideoSource.VIDEO_SOURCE_CUSTOM;
        } else if (videoSource.equals(PublishVideoSource.VIDEO_SOURCE_SCREEN + "")) {
            return PublishVideoSource.VIDEO_SOURCE_SCREEN;
        } else if (videoSource.equals(PublishVideoSource.VIDEO_SOURCE_NULL + "")) {
            return PublishVideoSource.VIDEO_SOURCE_NULL;
        }

        return null;
    }

    /**
     * default context，used for permission request
     */
    private void requesetPermission(final String[] permissions, final int requestCode) {
        for (int i = 0, len = permissions.length; i < len; ++i) {
            Log.I("AlipayRtcClient", "requesetPermission, " + permissions[i] + ", code = " + requestCode);
        }
        Context context = ContextUtility.getContext();
        // Only an Activity can request runtime permissions. Any other context reports error -1009
        // instead of requesting.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.requestPermissions(permissions, requestCode);
        } else {
            Log.E("AlipayRtcClient", "Request permission failed, with context is not activity, context = " + context);
            notifyError(-1009, "Request permission failed, with context is not activity, context = " + context);
        }
    }

    private void sendRoomTimeoutMsg(int timeout){
        Log.I("Timeout", "sendRoomTimeoutMsg, timeout = " + timeout);
        Message msg = new Message();
        // The room timer always uses code 1026, which lies outside every indexed timeout range.
        // That makes removeRoomTimeoutMsg cancel it without tracking an index.
        msg.what = 1026;
        // The timeout is given in seconds and converted to milliseconds. For example, 10 becomes
        // 10000 ms. The int product overflows above 2147483 seconds.
        this.taskHandler.sendMessageDelayed(msg, timeout * 1000);
    }

    private void removeRoomTimeoutMsg(){
        Log.I("Timeout", "removeRoomTimeoutMsg.");
        this.taskHandler.removeMessages(1026);
    }

    private void sendPublishTimeoutMsg(int timeout, StreamHandlerInfo streamHandlerInfo){
        Log.I("Timeout", "sendPublishTimeoutMsg, timeout = " + timeout);
        Message msg = new Message();
        // onTimeout treats codes 0..153 as publish timeouts, so this index has to fall in that
        // range. The message carries the StreamHandlerInfo itself.
        msg.what = TimeoutEventIndex.getPublishTimeoutIndex();
        msg.obj = streamHandlerInfo;
        this.taskHandler.sendMessageDelayed(msg, timeout * 1000);
        synchronized (publishTimer) {
            publishTimer.put(streamHandlerInfo, msg.what);
        }
    }

    private void removePublishTimeoutMsg(StreamHandlerInfo streamHandlerInfo){
        Log.I("Timeout", "removePublishTimeoutMsg.");
        if (streamHandlerInfo != null){
            int index = -1;
            synchronized (publishTimer) {
                if (publishTimer.containsKey(streamHandlerInfo)){
                    index = publishTimer.get(streamHandlerInfo);
                    publishTimer.remove(streamHandlerInfo);
                }
            }
            // -1 means no timer was tracked for this entry, so nothing is cancelled or recycled.
            if(index != -1) {
                this.taskHandler.removeMessages(index);
                TimeoutEventIndex.recyclePublishTimeoutIndex(index);
            }
        }
    }

    private void sendSubscribeTimeoutMsg(StreamHandlerInfo streamHandlerInfo, int timeout){
        Log.I("Timeout", "sendSubscribeTimeoutMsg, timeout = " + timeout);
        Message msg = new Message();
        // onTimeout treats codes 256..409 as subscribe timeouts.
        msg.what = TimeoutEventIndex.getSubscribeTimeoutIndex();
        msg.obj = streamHandlerInfo;
        this.taskHandler.sendMessageDelayed(msg, timeout * 1000);
        synchronized (subscribeTimer) {
            // This map is keyed by feedId, so it tracks one timer per feed. The feedInfo must be
            // non-null here.
            subscribeTimer.put(streamHandlerInfo.feedInfo.feedId, msg.what);
        }
    }

    private void removeSubscribeTimeoutMsg(String feedId){
        Log.I("Timeout", "removeSubscribeTimeoutMsg.");
        if (feedId != null){
            int index = -1;
            synchronized (subscribeTimer) {
                if (subscribeTimer.containsKey(feedId)){
                    // A mapped null value is treated as no index, leaving index at -1.
                    Integer indexObj = subscribeTimer.get(feedId);
                    if(indexObj != null){
                        index = indexObj;
                    }
                    subscribeTimer.remove(feedId);
                }
            }
            if(index != -1) {
                this.taskHandler.removeMessages(index);
                TimeoutEventIndex.recycleSubscribeTimeoutIndex(index);
            }
        }
    }

    private void sendInviteTimeoutMsg(int timeout, InviteTimeoutParams timeoutParams){
        Log.I("Timeout", "sendInviteTimeoutMsg, " + timeout);
        Message msg = new Message();
        // onTimeout treats codes 512..665 as invite timeouts. The message carries only the
        // inviteTaskId, and the rest of the invite data stays in the map key.
        msg.what = TimeoutEventIndex.getInviteTimeoutIndex();
        msg.obj = timeoutParams.inviteTaskId;
        this.taskHandler.sendMessageDelayed(msg, timeout * 1000);
        synchronized (inviteTimer) {
            inviteTimer.put(timeoutParams, msg.what);
        }
    }

    private void removeInviteTimeoutMsg(String inviteTaskId){
        Log.I("Timeout", "removeInviteTimeoutMsg, " + inviteTaskId);
        if(inviteTaskId != null){
            int index = -1;
            synchronized (inviteTimer){
                for(Map.Entry<InviteTimeoutParams, Integer> entry: inviteTimer.entrySet()){
                    if(entry.getKey().inviteTaskId != null && entry.getKey().inviteTaskId.equals(inviteTaskId)){
                        index = entry.getValue();
                        // Breaking right after the remove avoids continuing to iterate over the
                        // modified map.
                        inviteTimer.remove(entry.getKey());
                        break;
                    }
                }
            }
            if(index != -1){
                TimeoutEventIndex.recycleInviteTimeoutIndex(index);
                this.taskHandler.removeMessages(index);
            }
        }
    }

    private void sendReplyTimeoutMsg(int timeout, String replyId){
        Log.I("Timeout", "sendReplyTimeoutMsg, " + timeout);
        Message msg = new Message();
        // onTimeout treats codes 768..921 as reply timeouts.
        msg.what = TimeoutEventIndex.getReplyTimeoutIndex();
        msg.obj = replyId;
        this.taskHandler.sendMessageDelayed(msg, timeout * 1000);
        synchronized (replyTimer) {
            replyTimer.put(replyId, msg.what);
        }
    }

    private void removeReplyTimeoutMsg(String replyId){
        Log.I("Timeout", "removeReplyTimeoutMsg");
        int index = -1;
        synchronized (replyTimer){
            for(Map.Entry<String, Integer> entry: replyTimer.entrySet()){
                // The replyId is compared through the stored key's equals, so a null key in the
                // map would throw here.
                if(entry.getKey().equals(replyId)){
                    index = entry.getValue();
                    replyTimer.remove(entry.getKey());
                    break;
                }
            }
        }
        if(index != -1){
            this.taskHandler.removeMessages(index);
            TimeoutEventIndex.recycleReplyTimeoutIndex(index);
        }else{
            Log.E("AlipayRtcClient", "removeReplyTimeoutMsg failed");
        }
    }

    /**
     * Recycles every tracked index and clears all maps. The final removeCallbacksAndMessages(null)
     * then drops every pending message and posted callback on taskHandler, not only the timeouts.
     */
    private void clearAllTimeoutActions(){
        Log.I("Timeout", "clearAllTimeoutActions");
        removeRoomTimeoutMsg();

        synchronized (publishTimer) {
            for (Map.Entry<StreamHandlerInfo, Integer> entry : publishTimer.entrySet()) {
                TimeoutEventIndex.recyclePublishTimeoutIndex(entry.getValue());
            }
            publishTimer.clear();
        }
        synchronized (subscribeTimer) {
            for (Map.Entry<String, Integer> entry : subscribeTimer.entrySet()) {
                TimeoutEventIndex.recycleSubscribeTimeoutIndex(entry.getValue());
            }
            subscribeTimer.clear();
        }
        synchronized (inviteTimer) {
            for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                TimeoutEventIndex.recycleInviteTimeoutIndex(entry.getValue());
            }
            inviteTimer.clear();
        }
        synchronized (replyTimer){
            for(Map.Entry<String, Integer> entry: replyTimer.entrySet()){
                TimeoutEventIndex.recycleReplyTimeoutIndex(entry.getValue());
            }
            replyTimer.clear();
        }
        this.taskHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches on the message code. 1026 is the room timeout. 0..153 is publish, 256..409
     * subscribe, 512..665 invite and 768..921 reply. Any other code is ignored.
     */
    private void onTimeout(int code, Object object) {
        Log.I("AlipayRtcClient", "onTimeout, code = " + code + ", object = " + object);

        if(code == 1026){
            // An entry timeout leaves the room first. The -108 error and the report follow.
            this.leaveRoom();
            notifyError(-108, "Enter Room Timeout!");
            if(null != roomReportInfo && null != reportManager) {
                roomReportInfo.roomResult = -108;
                PublishReportInfo publishReportInfo = new PublishReportInfo();
                PublishReportInfo replaceInfo = roomReportInfo.setValuesToPublishReportInfo(publishReportInfo);
                reportManager.reportData(0, replaceInfo);
            }
        }else if(code >= 0 && code <= 153) {
            StreamHandlerInfo streamHandlerInfo = (StreamHandlerInfo)object;
            if(null != streamHandlerInfo && null != streamHandlerInfo.publishConfig) {
                releasePublishSource(streamHandlerInfo);

                Bundle extraInfo = new Bundle();
                extraInfo.putInt("videoSource", streamHandlerInfo.publishConfig.videoSource.ordinal());
                extraInfo.putInt("audioSource", streamHandlerInfo.publishConfig.audioSource.ordinal());
                notifyError(-108, "Publish Timeout", extraInfo);

                if(null != streamHandlerInfo.publishReportInfo && null != reportManager) {
                    // A signalResult that is not positive records the timeout against signaling.
                    // Otherwise it is recorded against the peer connection.
                    if(streamHandlerInfo.publishReportInfo.signalResult <= 0){
                        streamHandlerInfo.publishReportInfo.signalResult = -108;
                    }else{
                        streamHandlerInfo.publishReportInfo.peerConnectionResult = -108;
                    }
                    reportManager.reportData(0, streamHandlerInfo.publishReportInfo);
                }
                removePublishTimeoutMsg(streamHandlerInfo);
            }
        }else if(code >= 256 && code <= 409) {
            StreamHandlerInfo streamHandlerInfo = (StreamHandlerInfo)object;
            Log.I("AlipayRtcClient", "subscribe timeout info=" + streamHandlerInfo);
            if(null != streamHandlerInfo) {
                // The subscription's resources and handler entry are dropped before the error is
                // sent and the result reported.
                releaseResource(streamHandlerInfo);
                removeSubscribeHandlerInfo(streamHandlerInfo);

                Bundle extraInfo = new Bundle();
                extraInfo.putString("feedId", streamHandlerInfo.feedInfo.feedId);
                notifyError(-108, "Subscribe Timeout", extraInfo);

                if(null != streamHandlerInfo.subscribeReportInfo && null != reportManager) {
                    // The same rule applies as for publish. A non-positive signalResult means
                    // signaling takes the -108.
                    if(streamHandlerInfo.subscribeReportInfo.signalResult <= 0){
                        streamHandlerInfo.subscribeReportInfo.signalResult = -108;
                    }else{
                        streamHandlerInfo.subscribeReportInfo.peerConnectionResult = -108;
                    }
                    reportManager.reportData(1, streamHandlerInfo.subscribeReportInfo);
                }
            }
            if(null != streamHandlerInfo && null != streamHandlerInfo.feedInfo) {
                removeSubscribeTimeoutMsg(streamHandlerInfo.feedInfo.feedId);
                if(eventListener != null){
                    eventListener.onSubscribeEvent(streamHandlerInfo.feedInfo, SubscribeEventCode.SUBSCRIBE_FAIL, "timeout", null);
                }
                // When an unsubscribe was already pending, the timeout also completes it as a
                // success and runs its finish listeners.
                if (streamHandlerInfo.isUnsubscribe) {
                    if (null != eventListener) {
                        eventListener.onUnsubscribeEvent(streamHandlerInfo.feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "");
                    }

                    streamHandlerInfo.callAllUnsubscribeFinishListener();
                }
            }
        }else if(code >= 512 && code <= 665) {
            Log.I("Timeout", "invite timeout, " + object);
            if(object instanceof String) {
                String inviteTaskId = (String) object;
                // The timer was already cleared, so this is a late message. The index is only
                // cleaned up, with no callback.
                if(! isInviteTaskIdValid(inviteTaskId)){
                    removeInviteTimeoutMsg(inviteTaskId);
                    return;
                }
                Log.I("Timeout", "invite timeout, inviteTaskId = " + inviteTaskId);

                final ReplyOfInviteInfo replyOfInviteInfo = new ReplyOfInviteInfo();
                int index = -1;
                boolean has_response = false;
                synchronized (inviteTimer){
                    for(Map.Entry<InviteTimeoutParams, Integer> entry: inviteTimer.entrySet()){
                        if(entry.getKey().inviteTaskId != null && entry.getKey().inviteTaskId.equals(inviteTaskId)){
                            replyOfInviteInfo.roomId = entry.getKey().roomId;
                            replyOfInviteInfo.inviteeUid = entry.getKey().invitee;
                            // A timed-out invite is reported with reply 4 when the invitee had
                            // responded. Otherwise the invite fails through onInviteResponse with
                            // code 5.
                            replyOfInviteInfo.reply = 4;
                            replyOfInviteInfo.inviteId = inviteTaskId;

                            index = entry.getValue();

                            has_response = entry.getKey().hasResponse;
                            break;
                        }
                    }
                }
                if(null != eventListener) {
                    if (has_response) {
                        eventListener.onReplyOfInviteNotiry(replyOfInviteInfo);
                    } else {
                        eventListener.onInviteResponse(inviteTaskId, 5, "invite failed with timeout!");
                    }
                }
                removeInviteTimeoutMsg(inviteTaskId);
            }
        }else if(code >= 768 && code <= 921){
            Log.I("Timeout", "reply timeout");
            if(object instanceof String) {
                String replyId = (String) object;
                if (null != eventListener) {
                    eventListener.onReplyResponse(replyId, 5, "reply timeout");
                }
                removeReplyTimeoutMsg(replyId);
            }
        }
    }

    /**
     * Returns false while an invite to the same invitee is still pending. This allows at most one
     * outstanding invite per invitee.
     */
    private boolean isInviteValid(String invitee){
        synchronized (inviteTimer){
            for(Map.Entry<InviteTimeoutParams, Integer> entry: inviteTimer.entrySet()){
                if(entry != null && entry.getKey() != null && entry.getKey().invitee != null){
                    if(entry.getKey().invitee.equals(invitee))
                        return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns false while a reply timer for this replyId is pending, which blocks duplicate
     * replies.
     */
    private boolean isReplyValid(String replyId){
        synchronized (replyTimer){
            for(Map.Entry<String, Integer> entry: replyTimer.entrySet()){
                if(entry != null && entry.getKey() != null){
                    if(entry.getKey().equals(replyId))
                        return false;
                }
            }
            return true;
        }
    }

    /**
     * A task counts as valid only while its invite timer is still tracked.
     */
    private boolean isInviteTaskIdValid(String inviteTaskId){
        synchronized (inviteTimer){
            for(Map.Entry<InviteTimeoutParams, Integer> entry: inviteTimer.entrySet()){
                if(entry != null && entry.getKey() != null && entry.getKey().inviteTaskId != null){
                    if(entry.getKey().inviteTaskId.equals(inviteTaskId))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Marks the invite as answered. Its later timeout then goes to onReplyOfInviteNotiry instead
     * of reporting an invite failure. Unknown task ids are ignored.
     */
    private void inviteTimerHasResponse(String inviteTaskId){
        synchronized (inviteTimer){
            for(Map.Entry<InviteTimeoutParams, Integer> entry: inviteTimer.entrySet()){
                if(entry != null && entry.getKey() != null && entry.getKey().inviteTaskId != null){
                    if(entry.getKey().inviteTaskId.equals(inviteTaskId)) {
                        entry.getKey().hasResponse = true;
                        break;
                    }
                }
            }
        }
    }
}
