/*
 * Provides a process-wide singleton that drives speech recognition sessions. It fetches and
 * periodically refreshes a signature through RpcSyncProcessor, builds one ISMIPManager that
 * carries it, and passes that manager's results to a single ISMISListener. start, stop,
 * offerAudioData and the core's result callbacks all post their work to one HandlerThread, so the
 * manager, isStarting and the current session id are changed on that thread only. getInstance must
 * be called with an Application before anything else, and init (or isAvailable) must come before
 * start, because start rejects params whose bizName or subBiz differ from the initialized ones. A
 * delayed stop arms a timer message; a final result cancels it, and otherwise it fires and creates
 * a final error result.
 */
package com.alipay.multimedia.ismis;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alipay.multimedia.ismis.rpcsync.RpcSyncProcessor;
import com.alipay.multimedia.ismis.rpcsync.SignatureInfo;
import com.alipay.stream.ismipcore.log.Logger2;
import com.alipay.stream.ismipcore.manager.ISMIPListener;
import com.alipay.stream.ismipcore.manager.ISMIPManager;
import com.alipay.stream.ismipcore.manager.ISMIPParams;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 语音理解 入口类
 */
public class ISMISManager {
    private static final String TAG = "ISMISManager";
    /* 设置音频类型 */
    public static final int AUDIO_FORMAT_OPUS = 0;
    /**
     * Any audioFormat other than 0 is sent to the core as "pcm", so this value is just the
     * non-opus case.
     */
    public static final int ADUIO_FORMAT_PCM = 1;
    /*  音频链路源 */
    /* 使用MIC录制音频，make sure rpc have initialized signature */
    public static final int AUDIO_SOURCE_MIC = 0;
    /* 使用文件录制音频，make sure rpc have initialized signature */
    public static final int AUDIO_SOURCE_FILE = 1;
    /*  自己传入音频数据  */
    public static final int AUDIO_SOURCE_RAW_PCM = 2;

    /**
     * Created eagerly, so the constructor's HandlerThread starts at class load, before any
     * getInstance call.
     */
    private static ISMISManager instance = new ISMISManager();
    private String bizName;
    private Application applicationContext;
    private ISMISListener listener;

    /**
     * Starts with a null signature and timeout 0, which makes isSignatureValid false until the
     * first successful fetch.
     */
    private SignatureInfo signatureInfo = null;
    // 定来签名过期刷新，单位秒
    private long lastSignatureRefreshTime = -1;
    // 记录上一次启动时间
    private long lastStartTime = 0;
    // 超过半小时未启动则不再刷新签名
    private long startIntervalThreshold = 1000 * 30 * 60;

    private String subBiz;
    /**
     * Null until the first getInstance; getSignature reports error 39 while it is still null.
     */
    private RpcSyncProcessor processor = null;
    private ISMIPManager manager = null;
    /**
     * Set when a session id is obtained and cleared by either stop; while set, start answers 22.
     */
    private boolean isStarting = false;
    private int currentSourceType;
    /**
     * Fallback uid, used when init gets a null uid and when start params carry a null or empty
     * one.
     */
    private String uid = "" + System.currentTimeMillis();

    private int signatureTimeCost = 0;
    /**
     * Session ids whose later results are dropped; guarded by its own monitor because cancel
     * touches it on the caller's thread.
     */
    private final List<String> cancelSessionList = new LinkedList<>();
    /**
     * Maps a session id to the message code of its pending stop timeout, so a final result can
     * remove that message.
     */
    private final Map<String, Integer> stopTimer = new HashMap<>();
    private final int TIMER_BEGIN = 0x100;
    private final int TIMER_END = 0x999;
    /**
     * Next timer message code; getTimerIndex cycles it from 0x100 up to 0x998, and 0x999 itself is
     * never handed out.
     */
    private int timerIndex = TIMER_BEGIN;
    private Map<String, String> configs = null;
    private String appVersion;

    private HandlerThread handlerThread;
    private Handler handler;
    private Logger logger = null;


    public static class ISMISParams {
        public String uid = null; // 用户id
        public String bizName = null;
        public String subBiz = null;
        public int bizType = 0;

        public int audioFormat = AUDIO_FORMAT_OPUS;
        public int sourceType = AUDIO_SOURCE_MIC;

        public String extraInfo = null;

        @Override
        public String toString() {
            return "ISMISParams{" +
                    "uid='" + uid + '\'' +
                    ", bizName='" + bizName + '\'' +
                    ", subBiz='" + subBiz + '\'' +
                    ", bizType=" + bizType +
                    ", audioFormat=" + audioFormat +
                    ", sourceType=" + sourceType +
                    ", extraInfo='" + extraInfo + '\'' +
                    '}';
        }
    }

    /**
     * Maps session id to the caller's outMark, so results can be reported under the outMark; the
     * entry is removed when the final result arrives.
     */
    private ConcurrentHashMap<String, String> markerCache = new ConcurrentHashMap<>();

    /**
     * Refresh task posted by getSignature shortly before the signature expires; it fetches again
     * only while init data exists and a start happened recently.
     */
    private Runnable refreshSignatureRunnable = new Runnable() {
        @Override
        public void run() {
            // 当前bizName为空，则为没有调用init
            if (bizName == null) {
                return;
            }
            if (subBiz == null) {
                return;
            }
            if (uid == null) {
                return;
            }
            // With the 30-minute threshold, a refresh that fires 31 minutes after the last start
            // or init is skipped, and the refresh chain stops there.
            if (System.currentTimeMillis() - lastStartTime > startIntervalThreshold) {
                return;
            }
            // A successful fetch schedules this runnable again, so refreshes continue for as long
            // as starts keep happening.
            getSignature();
        }
    };

    public interface ISMISListener {
        /* 初始化结果回调，errCode为0说明成功 */
        void onInitResult(int errCode);
        /* 识别启动回调，errCode为0说明成功 */
        void onStartResult(String outMark, int errCode);
        /* onFinalResult, final为1;onPartialResult, final为0 */
        void onASRResult(String outMark, String jsonResult, int error, int finalFlag);
    }

    /**
     * Receives callbacks from the core and moves result handling onto the handler thread, so it
     * runs in order with start and stop.
     */
    private ISMIPListener ismipListener = new ISMIPListener() {
        @Override
        public void onMessage(final String sessionId, final String result, final int error, final int isFinal) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    logger.info(TAG, "onMessage, sessionId = " + sessionId +
                            ", result = " + result +
                            ", error = " + error +
                            ", final = " + isFinal);

                    // 对于错误码，停止语音数据发送，释放本地资源
                    if (error != 0) {
                        // Any nonzero error ends the session. stop posts to the handler, before the
                        // callback, so a start that the caller asks for afterwards is not stopped.
                        stop();
                    }

                    if (listener != null) {
                        // Results for session ids passed to cancel, or started under an outMark
                        // passed to it, are dropped.
                        synchronized (cancelSessionList) {
                            if (!cancelSessionList.contains(sessionId)) {
                                String outMark = markerCache.get(sessionId);
                                if (isFinal == 1) {
                                    markerCache.remove(sessionId);
                                    logger.error(TAG, "start remove sessionId: " + sessionId);
                                }
                                listener.onASRResult(outMark, result, error, isFinal);
                            }
                        }
                    }else {
                        logger.error(TAG, "onMessage failed with listener = " + listener);
                    }
                    // 收到结果要停止定时器
                    if (isFinal == 1) {
                        synchronized (stopTimer) {
                            if (stopTimer.containsKey(sessionId)) {
                                handler.removeMessages(stopTimer.get(sessionId));
                                stopTimer.remove(sessionId);
                            }
                        }
                    }

                    // Error 34 with a signature-check message means the server rejected the
                    // signature, so a new one is fetched on this thread before later tasks run.
                    if (error == 34
                            && (result.contains("SIGN_CHECK_FAIL") || result.contains("code = -5"))) {
                        // 签名验证失败，刷新签名
                        getSignature();
                    }
                }
            });
        }

        @Override
        public void onIntensityOfSound(int sound) {
            logger.info(TAG, "onIntensityOfSound, " + sound);
            if (listener != null) {
            }
        }

        @Override
        public void onRecordingStart() {
            logger.info(TAG, "onRecordingStart");
            if (listener != null) {
            }
        }

        @Override
        public void onRecordingStop() {
            logger.info(TAG, "onRecordingStop");
            if (listener != null) {
            }
        }
    };

    /**
     * Private so getInstance is the only way in; sets up the worker thread that all posted tasks
     * and timer messages use.
     */
    private ISMISManager() {
        signatureInfo = new SignatureInfo();
        signatureInfo.signature = null;
        signatureInfo.timeout = 0;
        handlerThread = new HandlerThread("rpc_sync_processor");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                logger.info(TAG, "handleMessage msg=" + msg.what);
                // Only timer codes from getTimerIndex are handled; other message codes are only
                // logged.
                if (msg.what >= TIMER_BEGIN && msg.what <= TIMER_END) {
                    onTimeout(msg.what, (String)msg.obj);
                }
            }
        };
        logger = new Logger();
    }

    /**
     * Called when a delayed stop's timer fires with no final result yet; the map entry is removed
     * first so nothing later tries to cancel it.
     */
    private void onTimeout(int timerIndex, String sessionId) {
        logger.info(TAG, "onTimeout, timerIndex = " + timerIndex + ", sessionId = " + sessionId);
        synchronized (stopTimer) {
            if (stopTimer.containsKey(sessionId)) {
                stopTimer.remove(sessionId);
            }
        }
        // fake timeout
        ismipListener.onMessage(sessionId, "", 41, 1);
    }

    /**
     * Each call passes its context to setContext, but only the first call takes effect because
     * later ones find processor already set.
     */
    public static ISMISManager getInstance(Application context) {
        instance.setContext(context);
        return instance;
    }

    /**
     * processor doubles as the "already set up" flag, so the RPC processor, app version and server
     * address are read only once.
     */
    private void setContext(Application context) {
        if (processor == null) {
            processor = new RpcSyncProcessor(context);
            appVersion = getVersion(context);
            applicationContext = context;
            setSeverAddress();
        }
    }

    /**
     * Reads the websocket address from the application meta-data key "ismis_ws_addr"; a missing
     * key, an empty value or any exception leaves serverAddr null, so createManager keeps the
     * core's default URL.
     */
    private void setSeverAddress(){
        String serverAddr = "";
        try {
            PackageManager packageManager = this.applicationContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            serverAddr = applicationInfo.metaData.getString("ismis_ws_addr");
        } catch (Exception e) {
            logger.error(TAG, "Get sever address exception, " + e.getMessage());
            this.serverAddr = null;
            return;
        }
        if (serverAddr == null || serverAddr.length() <= 0) {
            this.serverAddr = null;
        } else {
            this.serverAddr = serverAddr;
        }
    }

    /*
    * 请调用 isAvailable接口检查服务可用性
    * */
    @Deprecated
    public void init(String bizName, String subBiz, String uid, ISMISListener listener) {
        // Deprecated in favour of isAvailable, which only forwards here.
        logger.info(TAG, "init: " + bizName + "_" + subBiz + "_" + uid);
        this.bizName = bizName;
        this.subBiz = subBiz;
        // A null uid keeps the previous value, which is the construction-time millisecond string
        // unless an earlier init replaced it.
        this.uid = uid == null ? this.uid : uid;
        this.listener = listener;
        // 记录节点时间戳
        lastStartTime = System.currentTimeMillis();
        if (this.bizName != null && this.subBiz != null) {
            // The signature fetch runs on the handler thread; on failure getSignature itself
            // reports 39 or 10 through onInitResult, so only success is reported here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    logger.debug(TAG, "getSign " + ISMISManager.this.bizName + "_" + ISMISManager.this.subBiz + "_" + ISMISManager.this.uid);
                    if (getSignature()) {
                        preCreateChannel();
                        if (ISMISManager.this.listener != null) {
                            ISMISManager.this.listener.onInitResult(0);
                        }
                    }
                }
            });
        } else {
            if (ISMISManager.this.listener != null) {
                // Missing bizName or subBiz is reported at once on the caller's thread, and no
                // fetch is posted.
                ISMISManager.this.listener.onInitResult(12);
            }
        }
    }

    /**
     * 服务可用性接口，参数合法性检查，内部调用 init
     * @param bizName
     * @param subBiz
     * @param uid
     * @param listener
     */
    public void isAvailable(String bizName, String subBiz, String uid, ISMISListener listener) {
        init(bizName, subBiz, uid, listener);
    }


    /**
     * Forces microphone input by overwriting sourceType in the caller's params object.
     */
    public void start(String outMark, ISMISParams params, ISMISListener listener) {
        params.sourceType = AUDIO_SOURCE_MIC;
        start(outMark, params, listener, null);
    }

    /**
     * The listener is replaced right away, before validation, so even a rejected start sends its
     * result to this new listener.
     */
    public void start(final String outMark, final ISMISParams params, ISMISListener listener, final String filePath) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (params == null || params.bizName == null || params.subBiz == null) {
                    if (ISMISManager.this.listener != null) {
                        ISMISManager.this.listener.onStartResult(outMark, 12);
                    }
                    return;
                }
                logger.info(TAG, "start, params: " + outMark + "_" + params.audioFormat + "_" + params.bizType + "_" + params.uid + "_" +
                        params.bizName + "_" + params.subBiz + "_" + filePath + "_" + params.toString() + " isStarting:" + isStarting);

                // Case-insensitive match against the init values; a mismatch returns 10 without
                // touching the current session.
                if (!params.bizName.equalsIgnoreCase(bizName) || !params.subBiz.equalsIgnoreCase(subBiz)) {
                    if (ISMISManager.this.listener != null) {
                        ISMISManager.this.listener.onStartResult(outMark, 10);
                    }
                    return;
                }

                if (isStarting) {
                    if (ISMISManager.this.listener != null) {
                        ISMISManager.this.listener.onStartResult(outMark, 22);
                    }
                    return;
                }
                // 启动时候要更新启动时间点
                lastStartTime = System.currentTimeMillis();
                // An expired or missing signature is fetched at this point; if that fails,
                // onStartResult is never called and the error arrives only through onInitResult.
                if (!isSignatureValid()) {
                    if (!getSignature()) {
                        return;
                    }
                }

                ISMIPParams ismipParams = new ISMIPParams();
                ismipParams.audioFormat = params.audioFormat == 0 ? "opus" : "pcm" ;
                ismipParams.bizName = bizName;
                ismipParams.subBiz = subBiz;
                ismipParams.signature = signatureInfo != null && signatureInfo.signature != null ? signatureInfo.signature : null;
                ismipParams.sampleRate = 16000;
                ismipParams.bizType = params.bizType;
                ismipParams.uid = (params.uid == null || params.uid.isEmpty() ? uid : params.uid);
                ismipParams.extraInfo = params.extraInfo;
                currentSourceType = params.sourceType;
                // 对外使用的sourcetype定义为MIC，FILE, RaW，需要映射到ISMIP内部的type
                if (params.sourceType == ISMISManager.AUDIO_SOURCE_MIC) {
                    ismipParams.sourceType = 16;
                } else if (params.sourceType == ISMISManager.AUDIO_SOURCE_FILE) {
                    ismipParams.sourceType = 17;
                } else if (params.sourceType == ISMISManager.AUDIO_SOURCE_RAW_PCM) {
                    ismipParams.sourceType = 18;
                } else {
                    ismipParams.sourceType = 16;
                }
                // 创建manager
                if (manager == null) {
                    manager = createManager(ismipParams);
                }
                manager.updateParams(ismipParams);
                // Passes on how long the last signature fetch took in milliseconds, for the core's
                // statistics.
                manager.setSignatureTimeCost(signatureTimeCost);

                String sessionId = null;
                if (ismipParams.sourceType == 16
                        || ismipParams.sourceType == 18) {
                    // MIC and raw PCM start without a file; for raw PCM the audio then arrives
                    // through offerAudioData.
                    sessionId = manager.start();
                } else if (ismipParams.sourceType == 17) {
                    sessionId = manager.start(filePath);
                }
                logger.error(TAG, "start sessionId: " + sessionId);
                // A null id means the core did not start, and the caller gets 22 just as for a
                // start while busy.
                if (sessionId != null) {
                    currentSessionId = sessionId;
                    isStarting = true;
                    if (outMark != null) {
                        markerCache.put(sessionId, outMark);
                    }
                    logger.error(TAG, "start put sessionId: " + sessionId + " outMark:" + outMark);
                    if (ISMISManager.this.listener != null) {
                        ISMISManager.this.listener.onStartResult(outMark, 0);
                    }
                } else {
                    if (ISMISManager.this.listener != null) {
                        ISMISManager.this.listener.onStartResult(outMark, 22);
                    }
                }
            }
        });
    }

    /**
     * Posted, so it runs after any earlier start task; isStarting is cleared only when a manager
     * exists.
     */
    public void stop() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (manager != null) {
                    manager.stop();
                    isStarting = false;
                }
            }
        });
    }

    // 设置一个超时时间戳
    public void stop(final int delay) {
        // The timeout in milliseconds counts from when this task runs; if no final result arrives
        // in time, onTimeout reports error 41 with final flag 1.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isStarting && manager != null) {
                    manager.stop();
                    isStarting = false;
                    // 启动一个超时计时器
                    int timerIndex = getTimerIndex();
                    // Keyed by the last started session, so the final result in onMessage can find
                    // and remove this timer message.
                    stopTimer.put(currentSessionId, timerIndex);
                    Message msg = new Message();
                    msg.what = timerIndex;
                    msg.obj = currentSessionId;
                    handler.sendMessageDelayed(msg, delay);
                }
            }
        });
    }

    /**
     * Returns the current code and then advances; after handing out 0x998 the counter wraps to
     * 0x100, so codes stay inside the range that handleMessage accepts.
     */
    private int getTimerIndex() {
        int index = timerIndex++;
        if (timerIndex >= TIMER_END) {
            timerIndex = TIMER_BEGIN;
        }
        return index;
    }

    /**
     * The id, and the ids of the sessions started under it as outMark, are recorded before stop,
     * so later results for them are dropped. The listener then gets error 38 with final flag 0,
     * with sessionId passed as the outMark argument.
     */
    public void cancel(final String sessionId) {
        // Same lock as onMessage, so a result being delivered cannot interleave with this list
        // update.
        synchronized (cancelSessionList) {
            cancelSessionList.add(sessionId);
            for (Map.Entry<String, String> marker : markerCache.entrySet()) {
                if (marker.getValue().equals(sessionId)) {
                    cancelSessionList.add(marker.getKey());
                }
            }
        }
        // stop is posted before the error task, so the session stops first and the listener hears
        // about the cancel afterward.
        stop();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 返回一个error给调用端
                listener.onASRResult(sessionId, "", 38, 0);
            }
        });
    }

    /**
     * Buffers are forwarded only when the current session was started as raw PCM; in other modes
     * they are discarded on the handler thread.
     */
    public void offerAudioData(final short[] buff, final int length) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentSourceType == ISMISManager.AUDIO_SOURCE_RAW_PCM) {
                    manager.sendAudioData(buff, length);
                }
            }
        });
    }

    /**
     * Id of the most recently started session; stop(delay) uses it to tag the timer.
     */
    private String currentSessionId;
    private String serverAddr;

    /**
     * Opens the connection early after a successful init, using placeholder values (opus, bizType
     * 2, no signature) that start later overwrites through updateParams.
     */
    private void preCreateChannel() {
        if (manager == null) {
            logger.info(TAG, "create ISMIPManager");
            ISMIPParams ismipParams = new ISMIPParams();
            ismipParams.audioFormat = "opus";
            ismipParams.bizName = bizName;
            ismipParams.subBiz = subBiz;
            ismipParams.signature =  null;
            ismipParams.sampleRate = 16000;
            ismipParams.bizType = 2;
            ismipParams.uid = uid;
            // 创建manager
            manager = createManager(ismipParams);
        }
    }

    /**
     * Also stores the new manager in the field itself, so callers that ignore the return value
     * still see it.
     */
    private ISMIPManager createManager(ISMIPParams params) {
        manager = new ISMIPManager(params, ismipListener, null);
        // 设置日志打印模块
        manager.setLogger(logger);
        if (serverAddr!=null)
            manager.setServerUrl(serverAddr);
        // 提前开始网络连接
        manager.preChannelCreate();
        // 上传appVersion
        JSONObject obj = new JSONObject();
        obj.put("ismip.statistic.appVersion", appVersion);
        // Reports the app version as a JSON statistic under the core's type 18; the version may be
        // null if the package lookup failed.
        manager.setStatistic(18, obj.toJSONString());
        if (configs != null) {
            manager.updateConfigs(configs);
        }
        return manager;
    }

    /**
     * Compares seconds with seconds: for a timeout of 300 fetched at second 1000, the signature is
     * valid while now is below second 1300.
     */
    private boolean isSignatureValid() {
        return signatureInfo != null && System.currentTimeMillis() / 1000 - lastSignatureRefreshTime < signatureInfo.timeout;
    }

    /**
     * Returns versionName, despite the local variable's name, and null if the package lookup
     * throws.
     */
    private String getVersion(Context context) {
        String versionCode = null;
        try {
            String pkName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(pkName, 0);
            versionCode = pi.versionName;
        }catch (Exception e) {

        }
        return versionCode;
    }

    /**
     * Runs synchronously on its caller's thread; here that is always the handler thread, so queued
     * tasks wait for the RPC to return.
     */
    private boolean getSignature() {
        long t1 = System.currentTimeMillis();
        if (processor == null) {
            if (listener != null) {
                listener.onInitResult(39);
            }
            return false;
        }
        try {
            // 更新签名
            signatureInfo = processor.getSignature(bizName, subBiz, uid);
        } catch (Exception e) {
            logger.error(TAG, "getSignature error: " + e.getMessage());
            if (listener != null) {
                listener.onInitResult(10);
            }
            return false;
        }
        // 记录时间，用于统计
        signatureTimeCost = (int)(System.currentTimeMillis() - t1);

        if (signatureInfo == null || signatureInfo.signature == null) {
            if (listener != null) {
                listener.onInitResult(10);
            }
            return false;
        } else {
            // 提前5秒请求签名
            int time = (signatureInfo.timeout - 5 > 0 ? signatureInfo.timeout - 5 : signatureInfo.timeout);
            handler.postDelayed(refreshSignatureRunnable, time * 1000);
            // Stored in seconds to match the seconds-based timeout that isSignatureValid compares
            // against.
            lastSignatureRefreshTime = System.currentTimeMillis() / 1000;
        }
        return true;
    }

    /**
     * Sends the core's Logger2 calls to android.util.Log at the matching level; an instance is
     * also handed to each ISMIPManager.
     */
    private class Logger extends Logger2 {
        @Override
        public void verbose(String tag, String msg) {
            Log.v(tag, msg);
        }

        @Override
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }
    }
}
