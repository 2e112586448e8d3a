/*
 * Single shared entry point of a real-time audio and video engine. Calls from the app are logged
 * and forwarded to one ARTVCManager, while events coming back from the manager arrive on three
 * anonymous listener objects that re-post them onto the app's Handler before they reach the app's
 * listeners. The static getInstance creates the instance or resets it, and
 * setRtcListenerAndHandler must run before most events can be delivered. destroy clears every
 * listener and the handler. The signaling server address is reset to a default on each
 * getInstance, and createRoom, joinRoom or setServerAddr can replace it.
 */
package com.alipay.mobile.artvc.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.client.AudioListener;
import com.alipay.mobile.artvc.client.RemoteUserEventListener;
import com.alipay.mobile.artvc.client.UnpublishFinishListener;
import com.alipay.mobile.artvc.client.UnsubscribeFinishListener;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.ReportEventType;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DragonflyEventListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.log.Logger;
import com.alipay.mobile.artvc.manager.ARTVCEventExtendListener;
import com.alipay.mobile.artvc.manager.ARTVCEventListener;
import com.alipay.mobile.artvc.manager.ARTVCManager;
import com.alipay.mobile.artvc.manager.AudioListenerImpl;
import com.alipay.mobile.artvc.params.AlipayRtcOptions;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.InviteParams;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.LocalAudioInfo;
import com.alipay.mobile.artvc.params.LocalVideoInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.Msg4Send;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.RemoteAudioInfo;
import com.alipay.mobile.artvc.params.RemoteVideoInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteParam;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.ServerType;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.report.ReportInterface;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.Beta;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.HandlerWrapperAssertException;
import com.alipay.mobile.artvc.utilities.Info;
import com.alipay.mobile.artvc.utilities.Region;
import com.alipay.mobile.artvc.websocket.WebSocketProcessor;
import com.alipay.mobile.common.logging.api.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.webrtc.PeerConnection;
import org.webrtc.RtpParameters;

/**
 * Holds at most one instance in the static engine field, and the constructor is private, so
 * getInstance is the only way to create it. Application listeners live in instance fields. The
 * inner listener objects read those fields when each event arrives, and destroyWithoutSignalsender
 * sets them all back to null.
 */
public class AlipayRtcEngine {

    /**
     * Written to the log from the constructor and from the two-argument getInstance, so a log can
     * be matched to the engine build that produced it.
     */
    public static final String ENGINE_VERSION = "10.2.20::2021-05-07 16:30:21";

    private static final String TAG = "AlipayRtcEngine";

    /**
     * Separator that createRoom and joinRoom look for inside a user id. Text after its first
     * occurrence is treated as a signaling server address; see hasExtraServerAddr.
     */
    private static final String EXTRA_SERVER_TAG = "%##%";

    /**
     * Wraps the application's Handler. It is null until setRtcListenerAndHandler runs and null
     * again after destroy. Every event forwarder checks it first, so events raised while it is
     * null are dropped, not queued.
     */
    private HandlerWrapper eventHandler = null;

    /**
     * Receives most of the manager's callbacks. While it is null those callbacks are discarded;
     * they are not held back for a listener set later.
     */
    private AlipayRtcEngineEventListener engineEventListener;
    private AlipayRtcEngineEventExtendListener alipayRtcEngineEventExtendListener;
    /**
     * Receives only room-code and online-user events. It is set through a deprecated setter and
     * cleared on destroy.
     */
    private DragonflyEventListener dragonflyEventListener;

    /**
     * Holds the processor that setDefaultServerAddr builds from the default address. setServerAddr
     * hands the manager a different processor without writing this field.
     */
    private SignalSender signalSender;

    /**
     * Supplies the AudioListener that setAlipayRtcEngineAudioListener configures and passes to the
     * manager.
     */
    private AudioListenerImpl audioListenerImpl = new AudioListenerImpl();
    /**
     * Bridge from the manager to the app. Each callback logs, returns early if its target listener
     * or eventHandler is null, and then posts a Runnable that checks the listener again, because
     * destroy or a setter may null it between posting and running. Data objects are handed on
     * through their copy() method rather than as received. As a field initializer placed above
     * manager, this object already exists when the manager is constructed with it; moving
     * manager's declaration above it would pass null.
     */
    private ARTVCEventListener artvcEventListener = new ARTVCEventListener() {

        @Override
        public void onError(final int errorCode, final String errorMessage, final Bundle extra) {

            Log.D(TAG, "onError, errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", extra = " + extra);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            // The app's listener runs on the handler's thread, not on the thread that raised the
            // error; code, message and Bundle pass through unchanged.
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onError inner, errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", extra = " + extra);
                    engineEventListener.onError(errorCode, errorMessage, extra);
                }
            });
        }

        @Override
        public void onCommonEvent(final int errorCode, final String errorMessage, final Bundle extra) {

            Log.D(TAG, "onCommonEvent" + ",errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", extra = " + extra);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    // Codes 100, 103 and 104 get a short label for the log line below; any other
                    // code logs an empty label. The listener receives the arguments as they
                    // arrived.
                    String errorMsg = "";
                    switch (errorCode) {
                        case 100:
                            errorMsg = "phone call on";
                            break;
                        case 103:
                            errorMsg = "phone call off";
                            break;
                        case 104:
                            errorMsg = "phone call ing";
                            break;
                    }
                    Log.D(TAG, "onError inner, errorCode = " + errorCode + ", errorMessage = " + errorMsg + ", extra = " + extra);
                    engineEventListener.onCommonEvent(errorCode, errorMessage, extra);
                }
            });
        }

        @Override
        public void onRoomInfo(final RoomInfo info) {

            Log.D(TAG, "onRoomInfo, info = " + info);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onRoomInfo inner, info = " + info);
                    if (info != null) {
                        engineEventListener.onRoomInfo(info.copy());
                    }
                }
            });
        }

        @Override
        public void onEnterRoom(final int result) {

            Log.D(TAG, "onEnterRoom, result = " + result);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onEnterRoom inner, result = " + result);
                    engineEventListener.onEnterRoom(result);
                }
            });
        }

        @Override
        public void onLeaveRoom(final int reason) {

            Log.D(TAG, "onLeaveRoom, result = " + reason);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onLeaveRoom inner, result = " + reason);
                    engineEventListener.onLeaveRoom(reason);
                }
            });
        }

        @Override
        public void onInviteReply(final ReplyOfInviteInfo info) {

            Log.D(TAG, "onInviteReply, info = " + info);
        }
        @Override
        public void onRecordInfo(final String recordId) {

            Log.D(TAG, "onRecordInfo, recordId = " + recordId);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onRecordInfo inner, recordId = " + recordId);
                    engineEventListener.onRecordInfo(recordId);
                }
            });
        }

        @Override
        public void onRecordFinished(final String recordId) {

            Log.D(TAG, "onRecordFinished, recordId = " + recordId);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onRecordFinished inner, recordId = " + recordId);
                    engineEventListener.onRecordFinished(recordId);
                }
            });
        }

        @Override
        public void onCameraPreviewInfo(final ARTVCView view) {

            Log.D(TAG, "onCameraPreviewInfo, view = " + view);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onCameraPreviewInfo inner, view = " + view);
                    engineEventListener.onCameraPreviewInfo(view);
                }
            });
        }

        @Override
        public void onCameraPreviewFirstFrame() {

            Log.D(TAG, "onCameraPreviewFirstFrame");
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onCameraPreviewFirstFrame inner");
                    engineEventListener.onCameraPreviewFirstFrame();
                }
            });
        }

        @Override
        public void onCameraPreviewStop() {

            Log.D(TAG, "onCameraPreviewStop");
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onCameraPreviewStop inner");
                    engineEventListener.onCameraPreviewStop();
                }
            });

        }

        @Override
        public void onPublishEvent(final PublishConfig config, final PublishEventCode eventCode, final String eventDetail, final FeedInfo feedInfo) {

            Log.D(TAG, "onPublishEvent, config = " + config + ", eventCode = " + eventCode + ", eventDetail = " + eventDetail + ", feedInfo = " + feedInfo);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onPublishEvent inner, config = " + config + ", eventCode = " + eventCode + ", eventDetail = " + eventDetail + ", feedInfo = " + feedInfo);
                    PublishConfig _config = config != null ? config.copy() : config;
                    FeedInfo _feedInfo = feedInfo != null ? feedInfo.copy() : feedInfo;
                    engineEventListener.onPublishEvent(_config, eventCode, eventDetail, _feedInfo);
                }
            });
        }

        @Override
        public void onUnpublishEvent(final UnpublishConfig config, final PublishEventCode eventCode, final String eventDetail) {

            Log.D(TAG, "onUnpublishEvent, config = " + config + ", eventCode = " + eventCode + ", eventDetail = " + eventDetail);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onUnpublishEvent inner, config = " + config + ", eventCode = " + eventCode + ", eventDetail = " + eventDetail);
                    UnpublishConfig _config = config != null ? config.copy() : config;
                    engineEventListener.onUnpublishEvent(_config, eventCode, eventDetail);
                }
            });
        }

        @Override
        public void onSubscribeEvent(final FeedInfo publisherInfo, final SubscribeEventCode eventCode, final String evnetDetail, final ARTVCView view) {

            Log.D(TAG, "onSubscribeEvent, publisherInfo = " + publisherInfo + ", eventCode = " + eventCode + ", eventDetail = " + evnetDetail + ", view = " + view);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onSubscribeEvent inner, publisherInfo = " + publisherInfo + ", eventCode = " + eventCode + ", eventDetail = " + evnetDetail + ", view = " + view);
                    FeedInfo _publisherInfo = publisherInfo != null ? publisherInfo.copy() : publisherInfo;
                    engineEventListener.onSubscribeEvent(_publisherInfo, eventCode, evnetDetail, view);
                }
            });
        }

        @Override
        public void onUnsubscribeEvent(final FeedInfo publisherInfo, final SubscribeEventCode eventCode, final String evnetDetail) {

            Log.D(TAG, "onUnsubscribeEvent, publisherInfo = " + publisherInfo + ", eventCode = " + eventCode + ", eventDetail = " + evnetDetail);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onUnsubscribeEvent, publisherInfo = " + publisherInfo + ", eventCode = " + eventCode + ", eventDetail = " + evnetDetail);
                    FeedInfo _publisherInfo = publisherInfo != null ? publisherInfo.copy() : publisherInfo;
                    engineEventListener.onUnsubscribeEvent(_publisherInfo, eventCode, evnetDetail);
                }
            });
        }

        @Override
        public void onUnsubscribeWithHandlerEvent(final ArrayList<UnsubscribeFinishListener> unsubscribeFinishListeners) {

            Log.I(TAG, "onUnsubscribeWithHandlerEvent size=" + (unsubscribeFinishListeners == null ? -1 : unsubscribeFinishListeners.size()));
            if (unsubscribeFinishListeners == null) {
                return;
            }
            if (eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    // Each listener runs in its own try block, so one that throws is logged and
                    // the rest are still called. A null element throws inside the try and is
                    // handled the same way.
                    for (UnsubscribeFinishListener listener : unsubscribeFinishListeners) {
                        try {
                            listener.onFinish();
                        } catch (Exception e) {
                            Log.E(TAG, "onUnsubscribeWithHandlerEvent on catch exception:" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void onParticipantsEnter(final List<ParticipantInfo> infos) {

            Log.D(TAG, "onParticipantsEnter, infos = " + infos);
            if (infos == null) {
                return;
            }
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onParticipantsEnter inner, infos = " + infos);
                    List<ParticipantInfo> copyList = new ArrayList<ParticipantInfo>();
                    for (ParticipantInfo info : infos) {
                        if (info != null) {
                            copyList.add(info.copy());
                        }
                    }
                    engineEventListener.onParticipantsEnter(copyList);
                }
            });
        }

        @Override
        public void onParticipantsLeave(final List<ParticipantLeaveInfo> uidList) {

            Log.D(TAG, "onParticipantsLeave, uidList = " + uidList);
            if (uidList == null) {
                return;
            }

            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onParticipantsLeave inner, uidList = " + uidList);
                    List<ParticipantLeaveInfo> copyList = new ArrayList<ParticipantLeaveInfo>();
                    for (ParticipantLeaveInfo info : uidList) {
                        if (info != null) {
                            copyList.add(info.copy());
                        }
                    }
                    engineEventListener.onParticipantsLeave(copyList);
                }
            });
        }

        @Override
        public void onPublishNotify(final FeedInfo publisherInfo) {

            Log.D(TAG, "onPublishNotify, publisherInfo = " + publisherInfo);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onPublishNotify inner, publisherInfo = " + publisherInfo);
                    if (publisherInfo != null) {
                        engineEventListener.onPublishNotify(publisherInfo.copy());
                    }
                }
            });
        }

        @Override
        public void onUnpublishNotify(final FeedInfo publisherInfo) {

            Log.D(TAG, "onUnpublishNotify, publisherInfo = " + publisherInfo);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onUnpublishNotify inner, publisherInfo = " + publisherInfo);
                    if (publisherInfo != null) {
                        engineEventListener.onUnpublishNotify(publisherInfo.copy());
                    }
                }
            });
        }

        @Override
        public void onSubscribeNotify(final FeedInfo publisherInfo, final String subscriberInfo) {

            Log.D(TAG, "onSubscribeNotify, publisherInfo = " + publisherInfo + ", subscriberInfo = " + subscriberInfo);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }

            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onSubscribeNotify inner, publisherInfo = " + publisherInfo + ", subscriberInfo = " + subscriberInfo);
                    if (publisherInfo != null) {
                        engineEventListener.onSubscribeNotify(publisherInfo.copy(), subscriberInfo);
                    }
                }
            });
        }

        @Override
        public void onUnsubscribeNotify(final FeedInfo publisherInfo, final String subscribeInfo) {

            Log.D(TAG, "onUnsubscribeNotify, publisherInfo = " + publisherInfo + ", subscriberInfo = " + subscribeInfo);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onUnsubscribeNotify inner, publisherInfo = " + publisherInfo + ", subscriberInfo = " + subscribeInfo);
                    FeedInfo _publisherInfo = publisherInfo != null ? publisherInfo.copy() : publisherInfo;
                    engineEventListener.onUnsubscribeNotify(_publisherInfo, subscribeInfo);
                }
            });
        }

        @Override
        public void onRemoteViewFirstFrame(final FeedInfo publisherInfo, final ARTVCView view) {

            Log.I(TAG, "onRemoteViewFirstFrame, publisherInfo = " + publisherInfo);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.I(TAG, "onRemoteViewFirstFrame inner, publisherInfo = " + publisherInfo);
                    FeedInfo _publisherInfo = publisherInfo != null ? publisherInfo.copy() : publisherInfo;
                    engineEventListener.onRemoteViewFirstFrame(_publisherInfo, view);
                }
            });
        }

        @Override
        public void onRemoteViewStop(final FeedInfo feedInfo, final ARTVCView view) {

            Log.D(TAG, "onRemoteViewStop, feedInfo = " + feedInfo);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onRemoteViewStop inner, feedInfo = " + feedInfo);

                    FeedInfo _feedInfo = feedInfo != null ? feedInfo.copy() : feedInfo;
                    engineEventListener.onRemoteViewStop(_feedInfo, view);
                }
            });
        }

        @Override
        public void onCurrentNetworkType(final int type) {

            Log.D(TAG, "onCurrentNetworkType, type = " + type);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onCurrentNetworkType inner, type = " + type);
                    engineEventListener.onCurrentNetworkType(type);
                }
            });
        }

        @Override
        public void onCurrentAudioPlayoutMode(final int mode) {

            Log.D(TAG, "onCurrentAudioPlayoutMode, mode = " + mode);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onCurrentAudioPlayoutMode inner, mode = " + mode);
                    engineEventListener.onCurrentAudioPlayoutMode(mode);
                }
            });
        }

        @Override
        public void onBandwidthImportanceChangeNotify(final boolean isLow, final double currentBandWidth, final FeedInfo feedInfo) {

            Log.D(TAG, "onBandwidthImportanceChangeNotify, isLow = " + isLow + ", currentBandWidth = " + currentBandWidth + ", feedInfo = " + feedInfo);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onBandwidthImportanceChangeNotify inner, isLow = " + isLow + ", currentBandWidth = " + currentBandWidth + ", feedInfo = " + feedInfo);
                    FeedInfo _feedInfo = feedInfo != null ? feedInfo.copy() : feedInfo;
                    engineEventListener.onBandwidthImportanceChangeNotify(isLow, currentBandWidth, _feedInfo);
                }
            });
        }

        @Override
        public void onSnapShotComplete(final Bitmap image, final FeedInfo feedInfo) {

            Log.D(TAG, "onSnapShotComplete, image = " + image + ", feedInfo = " + feedInfo);
            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }
                    Log.D(TAG, "onSnapShotComplete inner, image = " + image + ", feedInfo = " + feedInfo);
                    FeedInfo _feedInfo = feedInfo != null ? feedInfo.copy() : feedInfo;
                    engineEventListener.onSnapShotComplete(image, _feedInfo);
                }
            });
        }

        @Override
        public void onStatisticDebugInfo(final StatisticInfoForDebug infoForDebug, final FeedInfo feedInfo) {

            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }

                    StatisticInfoForDebug _infoForDebug = infoForDebug != null ? infoForDebug.copy() : infoForDebug;
                    FeedInfo _feedInfo = feedInfo != null ? feedInfo.copy() : feedInfo;
                    engineEventListener.onStatisticDebugInfo(_infoForDebug, _feedInfo);
                }
            });
        }

        @Override
        public void onRealTimeStatisticInfo(final RealTimeStatisticReport statisticReport, final FeedInfo feedInfo) {

            if (engineEventListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (engineEventListener == null) {
                        return;
                    }

                    RealTimeStatisticReport _statisticReport = statisticReport != null ? statisticReport.copy() : statisticReport;
                    FeedInfo _feedInfo = feedInfo != null ? feedInfo.copy() : feedInfo;
                    engineEventListener.onRealTimeStatisticInfo(_statisticReport, _feedInfo);
                }
            });

        }

        @Override
        public void onRoomCode(final String roomCode) {

            if (eventHandler == null || null == dragonflyEventListener) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (null == dragonflyEventListener) {
                        return;
                    }
                    dragonflyEventListener.onRoomCode(roomCode);
                }
            });
        }

        @Override
        public void onCurrentOnlineUsers(final List<String> users) {

            if (eventHandler == null || null == dragonflyEventListener) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (null == dragonflyEventListener) {
                        return;
                    }
                    dragonflyEventListener.onCurrentOnlineUsers(users);
                }
            });

        }

        @Override
        public void onInviteNotify(final InviteInfo inviteInfo) {

            Log.D(TAG, "onInviteNotify, " + inviteInfo);
            if (eventHandler == null || null == inviteListener) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (inviteListener == null) {
                        return;
                    }
                    Log.D(TAG, "onInviteNotify inner, " + inviteInfo);
                    inviteListener.onInviteNotify(inviteInfo);
                }
            });
        }

        @Override
        public void onReplyOfInviteNotiry(final ReplyOfInviteInfo replyInfo) {

            Log.D(TAG, "onReplyOfInviteNotify, " + replyInfo);
            if (eventHandler == null || null == inviteListener) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (inviteListener == null) {
                        return;
                    }
                    Log.D(TAG, "onReplyOfInviteNotify inner, " + replyInfo);
                    inviteListener.onReplyOfInviteNotify(replyInfo);
                }
            });
        }

        @Override
        public void onMsgReceive(final Msg4Receive msg) {

            Log.I(TAG, "onMsgReceive, " + msg);
            if (eventHandler == null || null == imListener) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (imListener == null) {
                        return;
                    }
                    Log.I(TAG, "onMsgReceive inner , " + msg);
                    imListener.onMsgReceive(msg);
                }
            });
        }

        @Override
        public void onMsgSend(final int error, final String errorMessage, final long msgId) {

            Log.I(TAG, "onMsgSend, error = " + error + ", msgId = " + msgId);
            if (eventHandler == null || null == imListener) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (imListener == null) {
                        return;
                    }
                    Log.I(TAG, "onMsgSend inner, error = " + error + ", msgId = " + msgId);
                    imListener.onMsgSend(error, errorMessage, msgId);
                }
            });
        }

        @Override
        public void onInviteResponse(final String inviteTaskId, final int code, final String msg) {

            Log.I(TAG, "onInviteResponse, code = " + code + ", msg = " + msg);
            if (eventHandler == null || null == inviteListener) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (inviteListener == null) {
                        return;
                    }
                    Log.I(TAG, "onInviteResponse inner, code = " + code + ", msg = " + msg);
                    inviteListener.onInviteResponse(inviteTaskId, code, msg);
                }
            });
        }

        @Override
        public void onReplyResponse(final String inviteTaskId, final int code, final String msg) {

            Log.I(TAG, "onReplyResponse, code = " + code + ", msg = " + msg);
            if (eventHandler == null || null == inviteListener) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (inviteListener == null) {
                        return;
                    }
                    Log.I(TAG, "onReplyResponse inner, code = " + code + ", msg = " + msg);
                    inviteListener.onReplyResponse(inviteTaskId, code, msg);
                }
            });
        }

        @Override
        public void onCustomPublishPreviewInfo(final PublishVideoSource videoSource, final ARTVCView view) {

            Log.I(TAG, "onCustomPublishPreviewInfo, videoSource = " + videoSource + ", view = " + view);
            if (eventHandler == null || null == customPublishListener) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (customPublishListener == null) {
                        return;
                    }
                    Log.I(TAG, "onCustomPublishPreviewInfo inner, videoSource = " + videoSource + ", view = " + view);
                    customPublishListener.onCustomPublishPreviewInfo(videoSource, view);
                }
            });

        }

        @Override
        public void onCustomPublishPreviewFirstFrame(final PublishVideoSource videoSource) {

            Log.I(TAG, "onCustomPublishPreviewFirstFrame, videoSource = " + videoSource);
            if (eventHandler == null || null == customPublishListener) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (customPublishListener == null) {
                        return;
                    }
                    Log.I(TAG, "onCustomPublishPreviewFirstFrame inner, videoSource = " + videoSource);
                    customPublishListener.onCustomPublishPreviewFirstFrame(videoSource);
                }
            });

        }

        @Override
        public void onCustomPublishPreviewStop(final PublishVideoSource videoSource) {

            Log.I(TAG, "onCustomPublishPreviewStop, videoSource = " + videoSource);
            if (eventHandler == null || null == customPublishListener) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (customPublishListener == null) {
                        return;
                    }
                    Log.I(TAG, "onCustomPublishPreviewStop inner, videoSource = " + videoSource);
                    customPublishListener.onCustomPublishPreviewStop(videoSource);
                }
            });

        }
    };

    /**
     * Forwards video size changes to alipayRtcEngineEventExtendListener. The arguments come in the
     * order height, then width, and keep that order when forwarded.
     */
    private ARTVCEventExtendListener artvcEventExtendListener = new ARTVCEventExtendListener() {

        @Override
        public void onVideoSizeChangedTo(final int height, final int width, final ARTVCView artvcView, final FeedInfo feedInfo) {

            Log.I(TAG, "onVideoSizeChangedTo height=" + height + " width=" + width + " view=" + artvcView + " feedInfo=" + feedInfo);
            if (alipayRtcEngineEventExtendListener == null || eventHandler == null) {
                return;
            }
            eventHandler.post(new Runnable() {

                @Override
                public void run() {

                    Log.I(TAG, "onVideoSizeChangedTo inner height=" + height + " width=" + width + " view=" + artvcView + " feedInfo=" + feedInfo);
                    // The call sits in a try block, so any exception raised while copying feedInfo
                    // or calling the listener is logged and swallowed instead of reaching the
                    // handler's thread.
                    try {
                        alipayRtcEngineEventExtendListener.onVideoSizeChangedTo(height, width, artvcView, feedInfo.copy());
                    } catch (Exception e) {
                        Log.E(TAG, "onVideoSizeChangedTo onCatch = " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Forwards remote-user events through postWrapperRunnable, whose Runnable type may throw
     * HandlerWrapperAssertException. The extra map is passed on as the same object.
     */
    private RemoteUserEventListener remoteUserEventListener = new RemoteUserEventListener() {
        @Override
        public void onEvent(final int reportEventType, final String msg, final Map extra) {
            Log.I(TAG, "remoteUserEventListener.onEvent type=" + reportEventType + " msg=" + msg
                + " extra=" + extra);

            if (eventHandler == null || alipayRtcEngineRemoteUserEventListener == null) {
                return;
            }
            // The filter on ON_FEED_TYPE_CHANGED runs inside the posted task, so those events are
            // still posted and are dropped only when the task runs.
            eventHandler.postWrapperRunnable(new HandlerWrapper.HandlerWrapperRunnable() {
                @Override
                public void run() throws HandlerWrapperAssertException {

                    // event type 601 is not forwarded to the listener
                    if (reportEventType == ReportEventType.ON_FEED_TYPE_CHANGED) {
                        return;
                    }
                    // Checked again on the handler side because destroy may clear the listener
                    // after the outer check.
                    if (alipayRtcEngineRemoteUserEventListener == null) {
                        return;
                    }
                    Log.I(TAG, "remoteUserEventListener.onEvent inner type=" + reportEventType
                        + " msg=" + msg + " extra=" + extra);
                    alipayRtcEngineRemoteUserEventListener.onEvent(reportEventType, msg, extra);

                }
            });
        }
    };

    /**
     * These four listeners are set only by their own setters, cleared by destroy, and each one is
     * reached only through eventHandler.
     */
    private AlipayRtcEngineInviteListener inviteListener;
    private AlipayRtcEngineIMListener imListener;
    private AlipayRtcEngineCustomPublishListener customPublishListener;
    private AlipayRtcEngineRemoteUserEventListener alipayRtcEngineRemoteUserEventListener;

    // only one manager exists, see getInstance method to know why
    private ARTVCManager manager = new ARTVCManager(artvcEventListener);

    // sdk is singleton
    private static volatile AlipayRtcEngine engine = null;
    /**
     * Lock for getInstance, so two threads cannot both see engine as null and build two instances,
     * and a reset cannot overlap a creation.
     */
    private static final Object mutexObject = new Object();

    /**
     * Registers the extend and remote-user bridges on the manager. The field initializers have
     * already created that manager with artvcEventListener, so all three bridges are in place
     * before getInstance returns.
     */
    private AlipayRtcEngine() {

        manager.setEventExtendListener(artvcEventExtendListener);
        manager.setRemoteUserEventListener(remoteUserEventListener);
        Log.I(TAG, "AlipayRtcEngine, viersion = " + ENGINE_VERSION);
    }

    /**
     * Equivalent to the two-argument form with null options.
     */
    public static AlipayRtcEngine getInstance(final Context context) {

        Log.I(TAG, "getInstance, context = " + context + ", viersion = " + ENGINE_VERSION);
        return getInstance(context, null);
    }

    /**
     * Returns the single instance, but reuse resets it. When one already exists,
     * destroyWithoutSignalsender first leaves the room, cleans the manager and clears every
     * listener, the handler and the logger, so callers must register them again after each call.
     * Both branches then restore the default signaling server and apply the given options.
     */
    public static AlipayRtcEngine getInstance(final Context context, final AlipayRtcOptions options) {

        Log.I(TAG, "getInstance, context = " + context + ", viersion = " + ENGINE_VERSION + ", options = " + options);
        synchronized (mutexObject) {
            if (engine == null) {
                // The context is set before construction here. In the other branch it is set after
                // teardown, because destroyWithoutSignalsender sets it to null; reversing those
                // two steps would leave the context null.
                ContextUtility.setContext(context);
                engine = new AlipayRtcEngine();
            } else {
                engine.destroyWithoutSignalsender();
                ContextUtility.setContext(context);
            }
            // Runs on every call, so a server chosen earlier through setServerAddr or a uid suffix
            // is replaced by the default.
            engine.setDefaultServerAddr();
            engine.manager.setAlipayRtcOptions(options);
        }

        return engine;
    }

    /**
     * Returns the instance without creating or resetting anything; it is null before the first
     * getInstance.
     */
    public static AlipayRtcEngine getOnlyInstance() {

        Log.I(TAG, "getOnlyInstance, context = " + ContextUtility.getContext() + ", viersion = " + ENGINE_VERSION + " ,engine = " + engine);
        return engine;
    }

    /**
     * for debug
     */
    @Info("debug only")
    public static String getDebugInfo(String json) {

        // A switch on a null String throws NullPointerException, so json must not be null. The key
        // "isMpaas" is answered here, any other key goes to the manager, and an empty string comes
        // back when no instance exists yet.
        switch (json) {
            case "isMpaas":
                return "true";
            default:
                break;
        }
        return getOnlyInstance() != null && getOnlyInstance().manager != null ? getOnlyInstance().manager.getDebugInfo(json) : "";
    }

    /**
     * @param method 参数类型
     * @param value 参数类型对应的值
     */
    public void config(String method, Object value){

        // Key and value reach the manager without any checks here; which keys take effect is
        // decided there.
        Log.I(TAG, "cnofig-key=" + method +" value="+value);
        manager.config(method, value);
    }

    public void setLogger(Logger logger){

        // Log.setLogger is called on the class, so the logger is shared process-wide. destroy
        // resets it by passing null.
        Log.I(TAG, "setLogger, logger = " + logger);
        Log.setLogger(logger);
    }
    @Beta
    public void setDebugLogger(Logger logger){

        Log.I(TAG, "setDebugLogger, logger = " + logger);
    }

    public void setRtcListenerAndHandler (AlipayRtcEngineEventListener listener, Handler handler) {

        // Must run before most events can reach the app. Every forwarder requires eventHandler,
        // including those for the IM, invite, custom-publish, remote-user and extend listeners.
        // Each call builds a new HandlerWrapper that replaces the earlier one.
        Log.I(TAG, "setRtcListenerAndHandler, listener = " + listener + ", handelr = " + handler);

        this.engineEventListener = listener;
        eventHandler = new HandlerWrapper(handler, null);
    }

    public void setRtcEventExtendListener (AlipayRtcEngineEventExtendListener listener){
        // Only video size changes use this listener.
        Log.I(TAG, "setRtcEventExtendListener, listener = " + listener);
        this.alipayRtcEngineEventExtendListener = listener;
    }

    @Deprecated
    public void setDragonflyListener(DragonflyEventListener listener) {

        this.dragonflyEventListener = listener;
    }

    /**
     * The static engine reference is kept, so a later getInstance returns this same object and
     * resets it again.
     */
    public void destroy() {

        destroyWithoutSignalsender();
    }
    /**
     * Order matters. All listeners and eventHandler are cleared before leaveRoom, so events the
     * manager raises while leaving find null targets and are dropped instead of reaching the
     * previous app code. The manager is cleaned after leaving, and the context is cleared last.
     */
    private void destroyWithoutSignalsender() {

        Log.I(TAG, "destroy");
        setLogger(null);
        setDebugLogger(null);
        removeAlipayRtcEngineAudioListener();
        engineEventListener = null;
        alipayRtcEngineEventExtendListener = null;
        dragonflyEventListener = null;
        imListener = null;
        inviteListener = null;
        customPublishListener = null;
        alipayRtcEngineRemoteUserEventListener = null;
        eventHandler = null;

        manager.leaveRoom();
        // Reached through the static engine field; in the shown flow this is the same object as
        // this, because at most one instance is ever created.
        if (engine.manager != null) {
            engine.manager.clean();
        }
        // getInstance depends on this reset and sets a context again afterwards.
        ContextUtility.setContext(null);
    }

    /**
     * api
     */
    public void createRoom(CreateRoomParams params) {

        // A uid of the form id%##%address is split. The address becomes the signaling server
        // through setServerAddr, and params.uid is rewritten in place to the id alone, so the
        // caller's object changes; for example, "u1%##%addr" gives uid "u1" and server "addr". A
        // null params, a null uid or a uid without the separator is passed on untouched.
        Log.I(TAG, "createRoom, params = " + params);
        if (params != null) {
            ExtendedUid uid = hasExtraServerAddr(params.uid);
            if (uid != null) {
                setServerAddr(uid.serverAddr);
                params.uid = uid.uid;
            }
        }

        // Runs after the server switch so that the room is created through the signaling server
        // named in the uid.
        manager.createRoom(params);
    }

    public void joinRoom(JoinRoomParams params) {

        // Same uid splitting and in-place rewrite as createRoom, done before the manager joins.
        Log.I(TAG, "joinRoom, params = " + params);
        if (params != null) {
            ExtendedUid uid = hasExtraServerAddr(params.uid);
            if (uid != null) {
                setServerAddr(uid.serverAddr);
                params.uid = uid.uid;
            }
        }
        manager.joinRoom(params);
    }

    public void leaveRoom() {

        Log.I(TAG, "leaveRoom");
        manager.leaveRoom();
    }

    public void doRegister(DeviceRegisterReq params) {

        Log.I(TAG, "doRegister, params = " + params);
        manager.doRegister(params);
    }

    public void joinCode(String spaceCode) {

        Log.I(TAG, "joinCode, " + spaceCode);
        // The space code goes to the manager unchanged; room-code and online-user results arrive
        // later through onRoomCode and onCurrentOnlineUsers.
        manager.joinCode(spaceCode);
    }

    public String invite(InviteParams params) {

        Log.I(TAG, "invite, params = " + params);
        // Returns whatever string the manager produces for this invite, unchanged.
        return manager.invite(params);
    }

    public void replyInvite(ReplyOfInviteParam params) {

        Log.I(TAG, "replyInvite, params = " + params);
        manager.replyInvite(params);
    }

    public void setAutoPublishSubscribe(boolean enableAutoPublish, boolean enableAutoSubscribe) {

        // Both flags are stored in the manager; isAutoPublish and isAutoSubscribe read them back
        // from there.
        Log.I(TAG, "setAutoPublishSubscribe, autoPub = " + enableAutoPublish + ", autoSub = " + enableAutoSubscribe);
        manager.setAutoPublishSubscribe(enableAutoPublish, enableAutoSubscribe);
    }

    public boolean isAutoPublish() {

        Log.I(TAG, "isAutoPublish");
        return manager.isAutoPublish();
    }

    public boolean isAutoSubscribe() {

        Log.I(TAG, "isAutoSubscribe");
        return manager.isAutoSubscribe();
    }

    public void configAutoPublish(PublishConfig config) {

        // A null config is ignored and the previous auto-publish config stays in place. Otherwise
        // the manager receives config.copy(), not the caller's object.
        Log.I(TAG, "configAutoPublish, config = " + config);
        if (config == null) {
            return;
        }
        manager.setAutoPublishConfig(config.copy());
    }

    public void configAutoSubscribe(SubscribeConfig.Option option) {

        // A null option is ignored. The option is wrapped in a new SubscribeConfig with only
        // options set, so the other SubscribeConfig fields keep their defaults.
        Log.I(TAG, "configAutoSubscribe, option = " + option);
        if (option == null) {
            return;
        }
        SubscribeConfig config = new SubscribeConfig();
        config.options = option.copy();
        manager.setAutoSubscribeConfig(config);
    }

    public PublishConfig getCurrentAutoPublishConfig() {

        // Returns copy() of the manager's config, or null when the manager has none.
        Log.I(TAG, "getCurrentAutoPublishConfig");
        PublishConfig config = manager.getCurrentAutoPublishConfig();
        return config != null ? config.copy() : config;
    }

    public void publish(PublishConfig config) {

        // Passed to the manager as given, unlike configAutoPublish, which copies. Outcomes come
        // back through onPublishEvent.
        Log.I(TAG, "publish, config = " + config);
        manager.publish(config);
    }

    public void unpublish(UnpublishConfig config) {

        // Outcomes come back through onUnpublishEvent.
        Log.I(TAG, "unpublish, config = " + config);
        manager.unpublish(config);
    }

    /**
     * 取消发布并通知回调
     * @param config
     * @param listener
     */
    @Beta
    @Deprecated
    public void unpublish(UnpublishConfig config, UnpublishFinishListener listener){

        Log.I(TAG, "unpublish, config = " + config + " listener = " + listener);
        manager.unpublish(config, listener);
    }

    public void subscribe(SubscribeConfig config) {

        // Outcomes come back through onSubscribeEvent, which also carries the view to render into.
        Log.I(TAG, "subscribe, config = " + config);
        manager.subscribe(config);
    }

    public void unsubscribe(UnsubscribeConfig config) {

        Log.I(TAG, "unsubscribe, config = " + config);
        manager.unsubscribe(config);
    }
    @Beta
    public void unsubscribe(UnsubscribeConfig config, UnsubscribeFinishListener listener) {

        // UnsubscribeFinishListener objects are run by onUnsubscribeWithHandlerEvent on
        // eventHandler, so they need setRtcListenerAndHandler to have been called.
        Log.I(TAG, "unsubscribe, config = " + config + " listener = " + listener);
        manager.unsubscribe(config, listener);
    }
    public void muteLocalVideo(LocalVideoInfo info, boolean isMute) {

        // The mute methods come in pairs: one takes an info object naming a single local or remote
        // stream, and the muteAll form takes only the flag.
        Log.I(TAG, "muteLocalVideo, info = " + info + ", muted = " + isMute);
        manager.muteLocalVideo(info, isMute);
    }

    public void muteAllLocalVideo(boolean isMute) {

        Log.I(TAG, "muteAllLocalVideo, muted = " + isMute);
        manager.muteAllLocalVideo(isMute);
    }

    public void switchCamera() {

        Log.I(TAG, "switchCamera");
        manager.switchCamera();
    }

    public void muteRemoteVideo(RemoteVideoInfo info, boolean isMute) {

        Log.I(TAG, "muteRemoteVideo, info = " + info + ", muted = " + isMute);
        manager.muteRemoteVideo(info, isMute);
    }

    public void muteAllRemoteVideo(boolean isMute) {

        Log.I(TAG, "muteAllRemoteVideo, muted = " + isMute);
        manager.muteAllRemoteVideo(isMute);
    }

    public void muteLocalAudio(LocalAudioInfo info, boolean isMute) {

        Log.I(TAG, "muteLocalAudio, info = " + info + ", muted = " + isMute);
        manager.muteLocalAudio(info, isMute);
    }

    public void muteAllLocalAudio(boolean isMute) {

        Log.I(TAG, "muteAllLocalAudio, muted = " + isMute);
        manager.muteAllLocalAudio(isMute);
    }
    public void muteRemoteAudio(RemoteAudioInfo info, boolean isMute) {

        Log.I(TAG, "muteRemoteAudio, info = " + info + ", muted = " + isMute);
        manager.muteRemoteAudio(info, isMute);
    }

    public void muteAllRemoteAudio(boolean isMute) {

        Log.I(TAG, "muteAllRemoteAudio, muted = " + isMute);
        manager.muteAllRemoteAudio(isMute);
    }

    public void enableSpeaker(boolean enable) {

        Log.I(TAG, "enableSpeaker, enable = " + enable);
        manager.enableSpeaker(enable);
    }

    public void startCameraPreview() {

        // Preview state is reported back through onCameraPreviewInfo, onCameraPreviewFirstFrame
        // and onCameraPreviewStop.
        Log.I(TAG, "startCameraPreview");
        manager.startCameraPreview();
    }

    public void stopCameraPreview() {

        Log.I(TAG, "stopCameraPreview");
        // Calls the manager's stopPreview.
        manager.stopPreview();
    }

    public List<ParticipantInfo> getRemoteUsers() {

        // Returns null when the manager has no list. Otherwise it returns a new list of copy()
        // results with null entries skipped, so changes to the returned list do not reach the
        // manager's list.
        Log.I(TAG, "getRemoteUsers");
        List<ParticipantInfo> list = manager.getRemoteUsers();
        if (list == null) {
            return null;
        }

        List<ParticipantInfo> copyList = new ArrayList<ParticipantInfo>();
        for (ParticipantInfo ppt : list) {
            if (ppt != null) {
                copyList.add(ppt.copy());
            }
        }
        return copyList;
    }

    public void snapshot(FeedInfo feedInfo) {

        Log.I(TAG, "snapshot, info = " + feedInfo);
        // The image is delivered later through onSnapShotComplete, not returned here.
        manager.snapshot(feedInfo);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Permission results from the activity must be passed on here so the manager can react to
        // them.
        Log.I(TAG, "onRequestPermissionsResult: " + requestCode);
        manager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Deprecated
    public boolean isPreviewStarted(final PublishVideoSource type) {

        Log.I(TAG, "isPreviewStarted, videoSource = " + type);
        return manager.isPreviewStarted(type);
    }

    public void setServerType(final ServerType serverType) {

        Log.I(TAG, "setServerType, type = " + serverType);
    }

    /**
     * Builds a new WebSocketProcessor from wsUrl and gives it to the manager on each call. The
     * choice lasts until the next getInstance restores the default.
     */
    public void setServerAddr(String wsUrl) {
        WebSocketProcessor webSocketProcessor = new WebSocketProcessor(wsUrl);
        manager.setSignalSender(webSocketProcessor);
    }

    public void setReportInterface(ReportInterface reportInterface){
        if (manager != null) {
            manager.setReportInterface(reportInterface);
        }
    }

    public void sendMessage(Msg4Send msg) {
        // Send outcomes reach imListener through onMsgSend, which needs both imListener and
        // eventHandler.
        if (manager != null) {
            manager.sendMessage(msg);
        }
    }

    public void setImListener (AlipayRtcEngineIMListener listener) {

        // Takes effect for events raised after the call. Events already posted read the field
        // again when they run.
        imListener = listener;
    }

    public void setInviteListener(AlipayRtcEngineInviteListener listener) {

        inviteListener = listener;
    }

    public void setCustomPublishListener(AlipayRtcEngineCustomPublishListener listener) {

        customPublishListener = listener;
    }

    public void pushCustomVideoData(byte[] data, int width, int height, int rotation){
        if (manager != null) {
            // Frame bytes and their dimensions and rotation go to the manager unchanged, with no
            // size checks here.
            manager.pushCustomVideoData(data, width, height, rotation);
        }
    }

    public void updateVideoProfile(VideoProfile videoProfile, int maxBitrate){
        // Shorthand that applies the profile and bitrate to the camera source only.
        Log.I(TAG, "updateVideoProfile, videoProfile = " + videoProfile + ", maxBitrate = " + maxBitrate);
        if (manager != null) {
            manager.updateVideoProfile(videoProfile, maxBitrate, PublishVideoSource.VIDEO_SOURCE_CAMERA);
        }
    }

    public void updateVideoProfile(VideoProfile videoProfile, int maxBitrate, PublishVideoSource publishVideoSource){
        Log.I(TAG, "updateVideoProfile, videoProfile = " + videoProfile + ", maxBitrate = " + maxBitrate +", videoSource = "+publishVideoSource);
        if (manager != null) {
            manager.updateVideoProfile(videoProfile, maxBitrate, publishVideoSource);
        }
    }

    public void setStaticListener(StatisticsListener listener){
        Log.I(TAG, "setStaticListener listener="+listener);
    }

    @Deprecated
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.I(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode + "，data = " + data);
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onUserLeaveOrReturn(int state) {

        Log.I(TAG, "onUserLeaveOrReturn, " + state);
        // The state int is passed through; what its values mean is decided by the manager.
        if (manager != null) {
            manager.onUserLeaveOrReturn(state);
        }
    }
    @Deprecated
    public void changeFocusMode(String input) {

        if (manager != null) {
            manager.changeFocusMode(input);
        }
    }

    public void setIceTransportsType(String iceTransportsTypeString) {

        // A null string is ignored and leaves the current setting. Matching is exact and
        // case-sensitive, and any other value, such as "relay" in lower case, falls back to ALL
        // and is still applied.
        Log.I(TAG, "setIceTransportsType iceTransportsTypeString = " + iceTransportsTypeString);

        if (manager == null || iceTransportsTypeString == null) {
            return;
        }

        PeerConnection.IceTransportsType iceTransportsType = PeerConnection.IceTransportsType.ALL;
        switch (iceTransportsTypeString) {
            case "RELAY":
                iceTransportsType = PeerConnection.IceTransportsType.RELAY;
                break;
            case "NOHOST":
                iceTransportsType = PeerConnection.IceTransportsType.NOHOST;
                break;
            case "ALL":
                iceTransportsType = PeerConnection.IceTransportsType.ALL;
                break;
            case "NONE":
                iceTransportsType = PeerConnection.IceTransportsType.NONE;
                break;
            default:
                break;
        }
        manager.setIceTransportsType(iceTransportsType);
    }

    /**
     * alipay-rtc-audio
     */
    /** --------------------------------------------------- **/
    public void removeAlipayRtcEngineAudioListener() {

        // Also called by destroyWithoutSignalsender, and by setAlipayRtcEngineAudioListener when
        // it receives a null listener.
        Log.I(TAG, "AlipayRtcEngineAudioListener");
        if (manager != null) {
            manager.removeAlipayRtcEngineAudioListener();
        }
    }

    public void setAlipayRtcEngineAudioListener(AlipayRtcEngineAudioListener listener, Handler handler) {

        // A null listener means removal. Without a handler, a new HandlerThread is started on
        // every such call and its looper backs the callbacks; defaultHandler records that case and
        // is passed along with the handler. The same AudioListener from audioListenerImpl is
        // reconfigured and given to the manager each time.
        Log.I(TAG, "setAlipayRtcEngineAudioListener listener=" + listener + " handler=" + handler);
        if (listener == null) {
            removeAlipayRtcEngineAudioListener();
            return;
        }
        if (manager == null) {
            return;
        }

        Handler videoHandler = null;
        boolean defaultHandler = handler == null ? true : false;
        if (handler == null) {
            HandlerThread thread = new HandlerThread("rtc_engine_audio_handler_default");
            thread.start();
            videoHandler = new Handler(thread.getLooper());
        } else {
            videoHandler = handler;
        }

        AudioListener audioListener = audioListenerImpl.getEngineAudioListener();
        audioListener.setAudioListenerAndHandler(listener, videoHandler, defaultHandler);
        manager.setAudioListener(audioListener);
    }

    @Region("mpaas")
    public void useSmartAVProcessing(boolean enable) {

        Log.D(TAG, "useSmartAVProcessing: enable="+enable);
        // A static flag, so it applies process-wide and is not reset by destroy or getInstance.
        MpaasConfig.useSmartAVProcessing = enable;
    }

    @Region("mpaas")
    public boolean isSmartAVProcessingSupported() {

        // The low-end check comes from the logging framework's log context; a low-end device
        // reports no support.
        boolean isLow = LoggerFactory.getLogContext().isLowEndDevice();
        if (!isLow) {
            return true;
        }
        Log.D(TAG, "Smart AV processing is off for low end devices");
        return false;
    }

    @Region("mpaas")
    public boolean isBeautySupported(FeedInfo feedInfo) {

        // Requires both the useSmartAVProcessing flag and a device that is not low-end.
        boolean res = false;
        res = MpaasConfig.useSmartAVProcessing && isSmartAVProcessingSupported();
        return res;
    }

    @Region("mpaas")
    public boolean isVirtualBackgroundSupported(FeedInfo feedInfo) {

        // The same gate as isBeautySupported, after which the manager decides for the given feed;
        // false as soon as the gate fails.
        boolean res = MpaasConfig.useSmartAVProcessing && isSmartAVProcessingSupported();
        if (!res) {
            return false;
        }
        return manager != null ? manager.isVirtualBackgroundSupported(feedInfo) : false;
    }

    public void setRemoteUserEventListener(AlipayRtcEngineRemoteUserEventListener listener) {
        Log.I(TAG, "setRemoteUserEventListener listener=" + listener);
        this.alipayRtcEngineRemoteUserEventListener = listener;
    }

    public void setPublishVideoDegradationPreference(final PublishVideoSource publishVideoSource, final int degradationPreference) {
        Log.I(TAG, "setPublishVideoDegradationPreference publishVideoSource=" + publishVideoSource + " degradationPreference=" + degradationPreference);

        // A null source is ignored. The value must equal one of the three
        // RtpParameters.DegradationPreference values BALANCED, MAINTAIN_FRAMERATE or
        // MAINTAIN_RESOLUTION; any other int is logged as invalid and never reaches the manager.
        if (publishVideoSource == null) {
            return;
        }

        if (degradationPreference != RtpParameters.DegradationPreference.BALANCED.value && degradationPreference != RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE.value && degradationPreference != RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION.value) {
            Log.W(TAG, "setPublishVideoDegradationPreference:degradationPreference invalid");
            return;
        }

        if (manager != null) {
            manager.setPublishVideoDegradationPreference(publishVideoSource, degradationPreference);
        }

    }

    public int getPublishVideoDegradationPreference(final PublishVideoSource publishVideoSource) {
        // Returns the manager's value for the source, or -1 when there is no manager.
        Log.I(TAG, "getPublishVideoDegradationPreference publishVideoSource=" + publishVideoSource);
        if (manager != null) {
            return manager.getPublishVideoDegradationPreference(publishVideoSource);
        }
        return -1;
    }

    /**
     * private method
     */
    private void setDefaultServerAddr() {

        // Called only from getInstance. The new processor is kept in signalSender as well as
        // handed to the manager.
        Log.I(TAG, "initAlipayRtcEngine");

        String serverAddr = AppCommonUtility.getSeverAddress();
        signalSender = new WebSocketProcessor(serverAddr);
        manager.setSignalSender(signalSender);
    }

    /**
     * Result of hasExtraServerAddr: the uid text before the separator and the address text after
     * it.
     */
    private class ExtendedUid {
        public String uid;
        public String serverAddr;
    }

    private ExtendedUid hasExtraServerAddr(String uid) {
        // Returns null when uid is null or lacks the separator. The split uses the first
        // occurrence, so "a%##%b%##%c" gives uid "a" and address "b%##%c", and a uid that starts
        // with the separator gives an empty uid.
        ExtendedUid extendedUid = null;
        if (uid != null && uid.contains(EXTRA_SERVER_TAG)) {
            extendedUid = new ExtendedUid();
            extendedUid.uid = uid.substring(0, uid.indexOf(EXTRA_SERVER_TAG));
            extendedUid.serverAddr = uid.substring(uid.indexOf(EXTRA_SERVER_TAG) + EXTRA_SERVER_TAG.length());
        }
        return extendedUid;
    }


}
