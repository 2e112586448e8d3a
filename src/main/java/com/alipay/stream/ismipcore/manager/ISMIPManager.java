/*
 * Coordinates one streaming speech-recognition session at a time across three collaborators: an
 * AudioEngine that captures or reads audio, a ChannelProcessor that carries sessions and voice to
 * the server, and one StateMachine per session that orders start, stop and failure handling. The
 * flow is start() → state machine → startInner, which opens the channel session and starts the
 * engine. Encoded audio then comes back through onAudioData to the channel, and server messages,
 * events and audio statuses come back through the callback methods. Every listener callback and
 * statistic report is posted to one private handler thread, so the listener sees them in the order
 * they were posted. Shared state (the state machine map, the current session id and the start
 * flag) is guarded by the manager's own monitor, and the two timing maps have their own locks.
 */
package com.alipay.stream.ismipcore.manager;

import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.stream.ismipcore.audio.AudioEngine;
import com.alipay.stream.ismipcore.audio.AudioEngineCallback;
import com.alipay.stream.ismipcore.audio.AudioEngineConfig;
import com.alipay.stream.ismipcore.config.ConfigManager2;
import com.alipay.stream.ismipcore.statemachine.StateAction;
import com.alipay.stream.ismipcore.statemachine.StateMachine;
import com.alipay.stream.ismipcore.statemachine.StateMachineConfig;
import com.alipay.stream.ismipcore.channel.ChannelCallback2;
import com.alipay.stream.ismipcore.channel.ChannelParamsBuilder;
import com.alipay.stream.ismipcore.channel.ChannelProcessor;
import com.alipay.stream.ismipcore.channel.event.NetworkConnectEvent;
import com.alipay.stream.ismipcore.param.ParamProcessor;
import com.alipay.stream.ismipcore.log.Log2;
import com.alipay.stream.ismipcore.log.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements both engine and channel callbacks, so it is the single point where audio output,
 * channel events and user calls meet and are turned into state-machine triggers.
 */
public class ISMIPManager implements AudioEngineCallback, ChannelCallback2 {
    private static final String TAG = ISMIPManager.class.getSimpleName();

    /**
     * Per-session lifecycle: preStart and preStop are the waiting states between a request and the
     * channel's completion event (100 or 101 in onEvent), and stopped is both the initial and the
     * terminal state.
     */
    public enum State {
        preStart,
        started,
        preStop,
        stopped
    }

    /**
     * Inputs to the per-session machine: start and stop come from the public API, the two Complete
     * triggers come from channel events, and the remaining three come from the disconnect,
     * audio-status and channel-error callbacks.
     */
    public enum Trigger {
        start,
        startComplete,
        stop,
        stopComplete,
        netDisconnect,
        audioCaptureError,
        error
    }

    private ISMIPListener listener;
    private ISMIPStatisticListener reportListener = null;
    private ParamProcessor paramProcessor = new ParamProcessor();


    private ChannelProcessor channelProcessor;

    private AudioEngine audioEngine;


    private ISMIPParams params;

    /**
     * Default endpoint handed to the channel builder. setServerUrl replaces it and pushes rebuilt
     * channel params, but only for non-empty input.
     */
    private String serverUrl = "wss://ismis.alipay.com/ws";
    /**
     * Session most recently created by a start method. stop() and processErrorStatistic act on
     * this id, and stopInner stops the engine only when asked about this id.
     */
    private String currentSessionId;

    /**
     * A single background looper, so every Runnable posted to handler runs one at a time in post
     * order, off the callers' threads.
     */
    private HandlerThread handlerThread;
    private Handler handler;

    private StateMachineConfig<State, Trigger> stateMachineConfig = null;
    /**
     * One machine per session id created by a start method. Entries are removed only by
     * onDisconnected's clear, so older sessions stay reachable here after they stop.
     */
    private Map<String, StateMachine<State, Trigger>> stateMachineMap = new HashMap<>();

    /**
     * Guard that lets only one session start at a time. It is set by the start methods and cleared
     * by stop(), stopInner for the current session, and the audio and error actions.
     */
    private boolean isStart = false;
    /**
     * Passed to channelProcessor.sendVoice with every audio chunk: 2 when the format is opus in
     * any case, 1 otherwise.
     */
    private int voiceType;

    private int signatureTimeCost = 0;

    /**
     * Seed for session ids: construction time in milliseconds, incremented once per getSessionId
     * call.
     */
    private long currentTime = System.currentTimeMillis();
    private Object sessionIdMutexObject = new Object();

    /**
     * Record session start time for calculating interval response time
     */
    private final Map<String, Long> sessionStartTimeMap = new HashMap<>();

    /**
     * Record session stop time for calculating interval response time
     */
    private final Map<String, Long> sessionStopTimeMap = new HashMap<>();

    /**
     * Runs on the stopped→preStart transition and dispatches on the trigger payload. A plain
     * String is a session id from start(), and a StartWithFilePath comes from start(filePath). Any
     * other payload only logs a warning, so the machine still moves to preStart without starting
     * anything.
     */
    private StateAction startAction = new StateAction() {
        @Override
        public <T> void action(T params) {
            if (params instanceof String) {
                Log2.info(TAG, "startAction with params = " + params);
                startInner((String) params);
            } else if (params instanceof StateMachineTriggerParams.StartWithFilePath) {
                Log2.info(TAG, "startAction with sessionId = " + ((StateMachineTriggerParams.StartWithFilePath) params).sessionId
                        + ", filePath = " + ((StateMachineTriggerParams.StartWithFilePath) params).filePath);
                startInner(((StateMachineTriggerParams.StartWithFilePath) params).sessionId,
                        ((StateMachineTriggerParams.StartWithFilePath) params).filePath);
            } else {
                Log2.warn(TAG, "startAction without suitable type params");
            }
        }
    };

    /**
     * Runs when a started session is stopped, or when startComplete arrives after a stop was
     * already requested. It stops audio and exits the channel session first, then reports the
     * time-cost statistic for that id.
     */
    private StateAction stopAction = new StateAction() {
        @Override
        public <T> void action(T params) {
            if (params instanceof String) {
                Log2.info(TAG, "stopAction with params = " + params);
                stopInner((String) params);
                processSessionTimeCostStatistic((String) params);
            } else {
                Log2.warn(TAG, "stopAction without suitable type params");
            }
        }
    };

    private StateAction netErrorAction = new StateAction() {
        @Override
        public <T> void action(T params) {
            if (params instanceof String) {
                Log2.info(TAG, "netErrorAction with params = " + params);
                netError((String) params);
            } else {
                Log2.warn(TAG, "netErrorAction without suitable type params");
            }
        }
    };

    /**
     * Clears isStart even when the payload has the wrong type, so a capture failure always lets a
     * new session be started.
     */
    private StateAction audioErrorAction = new StateAction() {
        @Override
        public <T> void action(T params) {
            isStart = false;
            if (params instanceof StateMachineTriggerParams.AudioError) {
                audioError(((StateMachineTriggerParams.AudioError) params).sessionId,
                        ((StateMachineTriggerParams.AudioError) params).status);
            } else {
                Log2.warn(TAG, "audioErrorAction without suitable type params");
            }
        }
    };

    /**
     * Like audioErrorAction, it resets isStart before checking the payload. The ErrorData payload
     * is built by onError.
     */
    private StateAction errorAction = new StateAction() {
        @Override
        public <T> void action(T params) {
            isStart = false;
            if (params instanceof StateMachineTriggerParams.ErrorData) {
                error(((StateMachineTriggerParams.ErrorData) params).sessionId,
                        ((StateMachineTriggerParams.ErrorData) params).errorDetail);
            } else {
                Log2.warn(TAG, "errorAction without suitable type params");
            }
        }
    };


    /**
     * Order matters: the channel and engine are created with this as their callback, then the
     * handler thread is started, and the state machine config is built last. start() needs that
     * config, and callbacks need handler to post.
     */
    public ISMIPManager(ISMIPParams params, ISMIPListener listener, ISMIPStatisticListener reportListener) {
        this.listener = listener;
        this.reportListener = reportListener;
        this.params = params;

        ChannelParamsBuilder builder = new ChannelParamsBuilder();
        builder.setServerUrl(this.serverUrl);
        builder.setBizName(params.getBizName());
        builder.setSubBiz(params.getSubBiz());
        builder.setSignature(params.getSignature());
        builder.setSampleRate(params.getSampleRate());
        builder.setAudioFormat(params.getAudioFormat());
        builder.setUid(params.uid);
        builder.setBizType(params.bizType);
        builder.setExtraInfo(params.extraInfo);

        channelProcessor = new ChannelProcessor(builder, this);

        AudioEngineConfig audioConfig = new AudioEngineConfig();
        audioConfig.setAudioFormat(params.getAudioFormat());
        audioConfig.setSampleRate(params.getSampleRate());
        audioConfig.setBitrate(params.getBitrate());

        // source types: 16 = microphone, 17 = file, 18 = external data
        if (params.sourceType == 16) {
            audioConfig.sourceType = AudioEngineConfig.AudioSourceType.MIC;
        } else if (params.sourceType == 17) {
            audioConfig.sourceType = AudioEngineConfig.AudioSourceType.FILE;
        } else if (params.sourceType == 18) {
            audioConfig.sourceType = AudioEngineConfig.AudioSourceType.EXTERNAL;
        } else {
            audioConfig.sourceType = AudioEngineConfig.AudioSourceType.MIC;
        }
        audioEngine = new AudioEngine(audioConfig, this);


        // Case-insensitive check, so "OPUS" and "opus" both select 2. A null audio format would
        // throw here.
        if (params.getAudioFormat().equalsIgnoreCase("opus")) {
            voiceType = 2;
        } else {
            voiceType = 1;
        }
        // The thread is started before getLooper() is called.
        handlerThread = new HandlerThread("ismipManager_handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());


        // Builds the shared transition table that every per-session StateMachine created in
        // start() reuses.
        initStateMachine();
    }

    /**
     * Rebuilds channel params and the engine config from the new params, the same way the
     * constructor does. The handler thread, state machines and current session are left as they
     * are. Changing sourceType here changes which start method is accepted next.
     */
    public void updateParams(ISMIPParams params) {
        this.params = params;

        ChannelParamsBuilder builder = new ChannelParamsBuilder();
        builder.setServerUrl(this.serverUrl);
        builder.setBizName(params.getBizName());
        builder.setSubBiz(params.getSubBiz());
        builder.setSignature(params.getSignature());
        builder.setSampleRate(params.getSampleRate());
        builder.setAudioFormat(params.getAudioFormat());
        builder.setUid(params.uid);
        builder.setBizType(params.bizType);
        builder.setExtraInfo(params.extraInfo);

        channelProcessor.setParams(builder);

        AudioEngineConfig audioConfig = new AudioEngineConfig();
        audioConfig.setAudioFormat(params.getAudioFormat());
        audioConfig.setSampleRate(params.getSampleRate());
        audioConfig.setBitrate(params.getBitrate());

        if (params.sourceType == 16) {
            audioConfig.sourceType = AudioEngineConfig.AudioSourceType.MIC;
        } else if (params.sourceType == 17) {
            audioConfig.sourceType = AudioEngineConfig.AudioSourceType.FILE;
        } else if (params.sourceType == 18) {
            audioConfig.sourceType = AudioEngineConfig.AudioSourceType.EXTERNAL;
        } else {
            audioConfig.sourceType = AudioEngineConfig.AudioSourceType.MIC;
        }
        audioEngine.updateConfig(audioConfig);


        if (params.getAudioFormat().equalsIgnoreCase("opus")) {
            voiceType = 2;
        } else {
            voiceType = 1;
        }
    }

    /**
     * Null or empty URLs are ignored. Otherwise the channel params are rebuilt from the current
     * params, so values set by updateParams are kept alongside the new URL.
     */
    public void setServerUrl(String serverUrl) {
        if (serverUrl == null || serverUrl.length() <= 0) {
            return;
        }
        this.serverUrl = serverUrl;

        ChannelParamsBuilder builder = new ChannelParamsBuilder();
        builder.setServerUrl(this.serverUrl);
        builder.setBizName(params.getBizName());
        builder.setSubBiz(params.getSubBiz());
        builder.setSignature(params.getSignature());
        builder.setSampleRate(params.getSampleRate());
        builder.setAudioFormat(params.getAudioFormat());
        builder.setUid(params.uid);
        builder.setBizType(params.bizType);
        builder.setExtraInfo(params.extraInfo);

        channelProcessor.setParams(builder);
    }

    public void setLogger(Logger2 logger) {
        Log2.setLogger(logger);
    }

    public void preChannelCreate() {
        channelProcessor.preCreateChannel();
    }

    public void setSignatureTimeCost(int signatureTimeCost) {
        this.signatureTimeCost = signatureTimeCost;
    }

    /**
     * Type 16 carries a JSON error report, and type 18 carries a parameter string that goes to
     * ParamProcessor.process. Any other type is ignored, as is a value that parses to null JSON.
     */
    public void setStatistic(int statisticType, String value) {
        if (16 == statisticType) {
            Log2.debug(TAG, "reportErrorStatistic, value = " + value);
            JSONObject object = JSON.parseObject(value);
            if (null != object) {
                String errorDetailDesc = null;
                int errorCode = -1;

                // If reading the code throws, errorCode stays -1 and a fixed prefix is prepared
                // for the detail text.
                try {
                    errorCode = object.getIntValue("ismip.statistic.errorCode");
                } catch (Exception e) {
                    errorCode = -1;
                    Log2.debug(TAG, "get errorCode failed!");
                    errorDetailDesc = "Get Error Code failed!";
                }

                String errorDetail = null;
                // The prefix is joined with no separator: a detail of "timeout" becomes "Get Error
                // Code failed!timeout".
                if (errorDetailDesc != null) {
                    errorDetail = errorDetailDesc + object.getString("ismip.statistic.errorDetail");
                } else {
                    errorDetail = object.getString("ismip.statistic.errorDetail");
                }

                processErrorStatistic(errorCode, errorDetail);
            }
        } else if (18 == statisticType) {
            processParamsStatistic(value);
        }
    }

    /**
     * Returns the new session id, or an error string instead of an id. The string is
     * "ismip.invalid.status" while a session is running, and "ismip.invalid.type" when sourceType
     * is 17, which must use start(filePath). isStart is set before the trigger, so a second call
     * cannot pass the guard while this one is in progress.
     */
    public synchronized String start() {
        Log2.info(TAG, "start");
        if (!isStart) {
            if (params.sourceType == 16 || params.sourceType == 18) {
                isStart = true;

                currentSessionId = getSessionId();

                // Each session gets its own machine that begins in stopped, so the only valid
                // first trigger is start, and startAction runs with the id.
                StateMachine<State, Trigger> stateMachine = new StateMachine<State, Trigger>(State.stopped, stateMachineConfig);
                stateMachineMap.put(currentSessionId, stateMachine);

                // The start time is recorded before the trigger and feeds the first-result latency
                // measured in onMessage.
                synchronized (sessionStartTimeMap) {
                    sessionStartTimeMap.put(currentSessionId, System.currentTimeMillis());
                }
                stateMachine.trigger(Trigger.start, currentSessionId);

            } else {
                return "ismip.invalid.type";
            }
        } else {
            return "ismip.invalid.status";
        }

        return currentSessionId;
    }

    /**
     * File-source variant: accepted only when sourceType is 17. The path travels to startAction
     * inside a StartWithFilePath payload, and the engine gets it through setFilePath before it is
     * started.
     */
    public synchronized String start(String filePath) {
        Log2.info(TAG, "start with file: " + filePath);
        if (!isStart) {
            if (params.sourceType == 17) {
                isStart = true;

                currentSessionId = getSessionId();

                StateMachine<State, Trigger> stateMachine = new StateMachine<State, Trigger>(State.stopped, stateMachineConfig);
                stateMachineMap.put(currentSessionId, stateMachine);

                StateMachineTriggerParams.StartWithFilePath paramObj = new StateMachineTriggerParams.StartWithFilePath();
                paramObj.sessionId = currentSessionId;
                paramObj.filePath = filePath;
                synchronized (sessionStartTimeMap) {
                    sessionStartTimeMap.put(currentSessionId, System.currentTimeMillis());
                }
                stateMachine.trigger(Trigger.start, paramObj);

            } else {
                return "ismip.invalid.type";
            }
        } else {
            return "ismip.invalid.status";
        }

        return currentSessionId;
    }

    /**
     * The channel session is opened before audio capture starts, so the first encoded chunk from
     * onAudioData has a session to go to.
     */
    private void startInner(String sessionId) {
        channelProcessor.startSession(sessionId);
        audioEngine.start();
    }

    private void startInner(String sessionId, String filePath) {
        channelProcessor.startSession(sessionId);
        audioEngine.setFilePath(filePath);
        audioEngine.start();
    }

    /**
     * Acts only on currentSessionId. The stop timestamp is recorded before the trigger so
     * onMessage can time the final result from this moment. Example: stop at 9000 and a final
     * message at 9420 are reported as 420 ms. With no machine for the id, only isStart is cleared.
     */
    public synchronized void stop() {
        Log2.info(TAG, "stop");
        isStart = false;
        StateMachine<State, Trigger> stateMachine = stateMachineMap.get(currentSessionId);
        if (stateMachine != null) {

            synchronized (sessionStopTimeMap) {
                sessionStopTimeMap.put(currentSessionId, System.currentTimeMillis());
            }

            stateMachine.trigger(Trigger.stop, currentSessionId);
        }
    }

    public void updateConfigs(Map<String, String> parameters) {
        ConfigManager2.getInstance().update(parameters);
    }

    /**
     * Stops the engine and clears isStart only for the current session. A stale id still gets its
     * channel session exited. The comparison ignores case, and a null sessionId would throw.
     */
    private synchronized void stopInner(String sessionId) {
        if (sessionId.equalsIgnoreCase(currentSessionId)) {
            audioEngine.stop();
            this.isStart = false;
        }
        channelProcessor.exitSession(sessionId);
    }

    /**
     * Reports success (result 0) for a stopped session. encodeType is 0 for opus and 1 for pcm,
     * and stays at its default for any other format.
     */
    private void processSessionTimeCostStatistic(String sessionId) {
        final ISMIPStatisticParams.TimeCostStatistic statistic = new ISMIPStatisticParams.TimeCostStatistic();
        statistic.result = 0;
        statistic.sessionId = sessionId;
        statistic.bizName = params.bizName;
        statistic.subBiz = params.subBiz;
        if (params.getAudioFormat().equalsIgnoreCase("opus")) {
            statistic.encodeType = 0;
        } else if (params.getAudioFormat().equalsIgnoreCase("pcm")) {
            statistic.encodeType = 1;
        }

        statistic.procType = params.bizType;

        // The channel fills its own timings first, then the stored signature time cost is copied
        // in.
        channelProcessor.fillTimeCostStatistic(statistic);
        statistic.signatureTime = this.signatureTimeCost;
        // Nothing is posted when the channel left sessionTime at 0.
        if (null != reportListener && 0 != statistic.sessionTime) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportListener.onStatisticReport(ISMIPStatisticListener.StatisticType.TYPE_TIME_COST, statistic);
                }
            });
        }
    }

    /**
     * Shared by every error path. The report goes through the handler, so it runs after any
     * listener message posted earlier on the same thread.
     */
    private void processErrorStatistic(int errorCode, String errorDetail) {
        final ISMIPStatisticParams.TimeCostStatistic statistic = new ISMIPStatisticParams.TimeCostStatistic();
        statistic.result = errorCode;
        statistic.errorDetail = errorDetail;
        // Uses whatever session is current when this runs, not the session that failed. When
        // called from a posted Runnable, that is the id at run time.
        statistic.sessionId = currentSessionId;
        statistic.bizName = params.bizName;
        statistic.subBiz = params.subBiz;
        if (params.getAudioFormat().equalsIgnoreCase("opus")) {
            statistic.encodeType = 0;
        } else if (params.getAudioFormat().equalsIgnoreCase("pcm")) {
            statistic.encodeType = 1;
        }
        statistic.procType = params.bizType;
        if (null != reportListener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportListener.onStatisticReport(ISMIPStatisticListener.StatisticType.TYPE_TIME_COST, statistic);
                }
            });
        }
    }

    /**
     * Reports the server-side session id when the channel knows it. Otherwise the statistic keeps
     * its own default sessionId, not the local id.
     */
    private void processFirstAsrStatistic(String sessionId, int timeCost) {
        final ISMIPStatisticParams.FirstAsrTime statistic = new ISMIPStatisticParams.FirstAsrTime();

        String serverSessionId = channelProcessor.getServerSessionId(sessionId);
        statistic.sessionId = (null == serverSessionId) ? statistic.sessionId : serverSessionId;

        statistic.timeCost = timeCost;
        statistic.bizName = params.bizName;
        statistic.subBiz = params.subBiz;

        if (params.getAudioFormat().equalsIgnoreCase("opus")) {
            statistic.encodeType = 0;
        } else if (params.getAudioFormat().equalsIgnoreCase("pcm")) {
            statistic.encodeType = 1;
        }
        statistic.procType = params.bizType;

        if (null != reportListener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportListener.onStatisticReport(ISMIPStatisticListener.StatisticType.TYPE_FIRST_ASR, statistic);
                }
            });
        }
    }

    private void processFinalAsrStatistic(String sessionId, int timeCost) {
        final ISMIPStatisticParams.FinalAsrTime statistic = new ISMIPStatisticParams.FinalAsrTime();

        String serverSessionId = channelProcessor.getServerSessionId(sessionId);
        statistic.sessionId = (null == serverSessionId) ? statistic.sessionId : serverSessionId;

        statistic.timeCost = timeCost;
        statistic.bizName = params.bizName;
        statistic.subBiz = params.subBiz;

        if (params.getAudioFormat().equalsIgnoreCase("opus")) {
            statistic.encodeType = 0;
        } else if (params.getAudioFormat().equalsIgnoreCase("pcm")) {
            statistic.encodeType = 1;
        }
        statistic.procType = params.bizType;

        if (null != reportListener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportListener.onStatisticReport(ISMIPStatisticListener.StatisticType.TYPE_FINAL_ASR, statistic);
                }
            });
        }
    }

    /**
     * Copies the channel's connect result, detail and time into a report. Unlike the other
     * reports, it carries no session, business or format fields.
     */
    private void processNetworkConnectStatistic(NetworkConnectEvent event) {
        final ISMIPStatisticParams.NetworkConnect statistic = new ISMIPStatisticParams.NetworkConnect();
        statistic.detail = event.detail;
        statistic.result = event.result;
        statistic.timeCost = event.timeCost;
        if (null != reportListener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportListener.onStatisticReport(ISMIPStatisticListener.StatisticType.TYPE_NETWORK_CONNECT, statistic);
                }
            });
        }
    }


    /**
     * Delegates to the static ParamProcessor.process, not to the paramProcessor field.
     */
    private void processParamsStatistic(String params) {
        ParamProcessor.process(params);
    }


    /**
     * Feeds externally supplied samples to the engine and returns its result, or -1 when there is
     * no engine.
     */
    public int sendAudioData(short[] rawData, int rawDataSize) {
        int ret = -1;
        if (null != audioEngine) {
            ret = audioEngine.feedAudio(rawData, rawDataSize);
        }
        return ret;
    }

    /**
     * Every server message goes to the listener with code 0, or 30 when error is set. It is also
     * used to time the first result and, for msgType 1, the final result.
     */
    @Override
    public void onMessage(final String sessionId, final String message, final boolean error, final int msgType) {
        Log2.info(TAG, "onMessage, sessionId: " + sessionId + ", message: " + message + ", error :" + error + ", type: " + msgType);

        // The error statistic is posted before the listener message, so the report runs first on
        // the handler thread.
        if (error) {
            final int errorCode = 30;
            processErrorStatistic(errorCode, message);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error) {
                    listener.onMessage(sessionId, message, 30, msgType);
                } else {
                    listener.onMessage(sessionId, message, 0, msgType);
                }
            }
        });

        // Only the first message of a session finds a start time, because the entry is removed
        // after use. Example: a start at 5000 and a first message at 5350 give a first-result time
        // of 350 ms, and later messages report nothing.
        synchronized (sessionStartTimeMap) {
            if (sessionStartTimeMap.containsKey(sessionId)) {
                long startTime = sessionStartTimeMap.get(sessionId);
                long interval = System.currentTimeMillis() - startTime;
                int timeCost = (int) interval;
                processFirstAsrStatistic(sessionId, timeCost);
                sessionStartTimeMap.remove(sessionId);
            }
        }

        // type 1 marks the final recognition result
        if (1 == msgType) {
            // Final-result latency is measured only if stop() recorded a stop time for this id,
            // and each id is measured once.
            synchronized (sessionStopTimeMap) {
                if (sessionStopTimeMap.containsKey(sessionId)) {
                    long stopTime = sessionStopTimeMap.get(sessionId);
                    long interval = System.currentTimeMillis() - stopTime;
                    int timeCost = (int) interval;
                    processFinalAsrStatistic(sessionId, timeCost);
                    sessionStopTimeMap.remove(sessionId);
                }
            }
        }
    }

    /**
     * Only logs. Starting a session does not wait on this callback.
     */
    public void onConnected() {
        Log2.info(TAG, "onConnected");

    }

    /**
     * A lost connection ends every registered session. Sessions in preStart or started run
     * netErrorAction and move to stopped. Then all machines and both timing maps are discarded, so
     * later events for those ids find no machine.
     */
    @Override
    public synchronized void onDisconnected() {
        Log2.info(TAG, "onDisconnected");

        for (Map.Entry<String, StateMachine<State, Trigger>> entry : stateMachineMap.entrySet()) {
            entry.getValue().trigger(Trigger.netDisconnect, entry.getKey());
        }

        // After this clear, stop() finds no machine for currentSessionId and only resets isStart.
        stateMachineMap.clear();

        synchronized (sessionStartTimeMap) {
            sessionStartTimeMap.clear();
        }
        synchronized (sessionStopTimeMap) {
            sessionStopTimeMap.clear();
        }
    }

    /**
     * Exits the session and stops audio if the session is current. The listener then gets code 32
     * with a null message, and an error statistic with detail "onDisconnected" follows.
     */
    private void netError(final String sessionId) {
        stopInner(sessionId);

        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMessage(sessionId, null, 32, 0);
            }
        });

        final int errorCode = 32;
        final String errorDetail = "onDisconnected";
        processErrorStatistic(errorCode, errorDetail);
    }

    /**
     * Errors for ids without a machine are ignored. This includes ids dropped by onDisconnected.
     * Otherwise errorAction runs from preStart, started or preStop.
     */
    @Override
    public synchronized void onError(String sessionId, String errorDetail) {
        Log2.info(TAG, "onError: " + errorDetail);


        StateMachine<State, Trigger> stateMachine = stateMachineMap.get(sessionId);
        if (stateMachine != null) {

            StateMachineTriggerParams.ErrorData param = new StateMachineTriggerParams.ErrorData();
            param.sessionId = sessionId;
            param.errorDetail = errorDetail;
            stateMachine.trigger(Trigger.error, param);

        }

    }

    /**
     * Reported with code 34 and the channel's error detail, posted before stopInner sends the exit
     * as in audioError.
     */
    private void error(final String sessionId, final String errorDetail) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMessage(sessionId, errorDetail, 34, 0);
            }
        });
        stopInner(sessionId);

        final int errorCode = 34;
        processErrorStatistic(errorCode, errorDetail);
    }

    /**
     * Events 100 and 101 drive the session's machine. Event 102 is handled only in the branch
     * where no machine is registered for sessionId, and only when content is a
     * NetworkConnectEvent. Other events for an unknown id log a warning. content.toString() in the
     * log runs first, so a null content would throw.
     */
    @Override
    public synchronized <T> void onEvent(int eventId, T content, String sessionId) {
        Log2.info(TAG, "onEvent: " + eventId + ", " + content.toString() + ", " + sessionId);

        // 100 = start complete, 101 = stop complete, 102 = network connect statistic
        StateMachine<State, Trigger> stateMachine = stateMachineMap.get(sessionId);
        if (stateMachine != null) {
            if (100 == eventId) {

                stateMachine.trigger(Trigger.startComplete, sessionId);

            } else if (101 == eventId) {
                stateMachine.trigger(Trigger.stopComplete, sessionId);
            }
        } else if (102 == eventId) {
            if (content instanceof NetworkConnectEvent) {
                processNetworkConnectStatistic((NetworkConnectEvent) content);
            }
        } else {
            Log2.warn(TAG, "onEvent, stateMachine is null!");
        }
    }

    /**
     * Encoded output from the engine is sent to the channel with the voiceType chosen from the
     * audio format.
     */
    @Override
    public void onAudioData(byte[] data, int length) {
        Log2.info(TAG, "onAudioData: length = " + length + ", time: " + System.currentTimeMillis());
        // Copies exactly length bytes, so the channel gets an array sized to the payload, and
        // later writes into data do not reach it.
        byte[] audioData = new byte[length];
        System.arraycopy(data, 0, audioData, 0, length);
        channelProcessor.sendVoice(voiceType, audioData);
    }

    /**
     * The four failure statuses fan out to every registered machine. Only machines in preStart or
     * started have a transition for audioCaptureError. START and STOP are forwarded to the
     * listener on the handler thread.
     */
    @Override
    public synchronized void onStatus(final AudioEngine.AudioStatus status) {
        Log2.info(TAG, "onStatus: " + status);

        if (status == AudioEngine.AudioStatus.ENCODE_FAIL ||
                status == AudioEngine.AudioStatus.RECORD_FAIL ||
                status == AudioEngine.AudioStatus.START_FAILED_INVALID ||
                status == AudioEngine.AudioStatus.START_FAILED_NO_PERMISSION) {

            for (Map.Entry<String, StateMachine<State, Trigger>> entry : stateMachineMap.entrySet()) {

                StateMachineTriggerParams.AudioError param = new StateMachineTriggerParams.AudioError();
                param.sessionId = entry.getKey();
                param.status = status;
                entry.getValue().trigger(Trigger.audioCaptureError, param);
            }
        }

        // This check is independent of the failure branch above, so a status is either a failure,
        // a START or STOP notification, or ignored.
        if (status == AudioEngine.AudioStatus.START || status == AudioEngine.AudioStatus.STOP) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        if (status == AudioEngine.AudioStatus.START) {
                            listener.onRecordingStart();
                        } else if (status == AudioEngine.AudioStatus.STOP) {
                            listener.onRecordingStop();
                        }
                    }
                }
            });
        }
    }

    /**
     * Packs the engine's capture timings into an AudioWorkingStatistic and posts it to the report
     * listener, if one is set.
     */
    @Override
    public void onAudioWorkingStatistic(long startTime, long stopTime,
                                        long audioRecordInitTime, long startRecordingTime, long switchThreadTime, long audioRecordReleaseTime) {
        Log2.info(TAG, "onAudioWorkingStatistic, startTime = " + startTime + ", stopTime = " + stopTime + ", audioRecordInitTime = " + audioRecordInitTime
                + ", startRecordingTime = " + startRecordingTime + ", switchThreadTime = " + switchThreadTime + ", audioRecordReleaseTime = " + audioRecordReleaseTime);
        final ISMIPStatisticParams.AudioWorkingStatistic object = new ISMIPStatisticParams.AudioWorkingStatistic();
        object.result = 0;
        // Each long is narrowed to int with a plain cast.
        object.startTime = (int) startTime;
        object.stopTime = (int) stopTime;
        object.audioRecordInitTime = (int) audioRecordInitTime;
        object.startRecordTime = (int) startRecordingTime;
        object.switchThreadTime = (int) switchThreadTime;
        object.audioRecordReleaseTime = (int) audioRecordReleaseTime;
        if (null != reportListener) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportListener.onStatisticReport(ISMIPStatisticListener.StatisticType.TYPE_AUDIO_WORKING, object);
                }
            });
        }
    }

    /**
     * Forwards the engine's loudness value to the listener on the handler thread.
     */
    @Override
    public void onIntensityOfSound(final int db) {
        Log2.info(TAG, "onIntensityOfSound, " + db);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onIntensityOfSound(db);
                }
            }
        });
    }

    /**
     * The listener message and the statistic run later on the handler thread; they are posted
     * before stopInner sends the exit, so the server's answer to it cannot overtake them. The codes
     * are 33 for an encode or record failure, 37 when the mic cannot be started, and 11 without mic
     * permission.
     */
    private void audioError(final String sessionId, final AudioEngine.AudioStatus status) {
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (status == AudioEngine.AudioStatus.ENCODE_FAIL ||
                        status == AudioEngine.AudioStatus.RECORD_FAIL) {

                    listener.onMessage(sessionId, null, 33, 0);

                    final int errorCode = 33;
                    final String errorDetail = "Audio record failed!";
                    processErrorStatistic(errorCode, errorDetail);
                } else if (status == AudioEngine.AudioStatus.START_FAILED_INVALID) {
                    listener.onMessage(sessionId, null, 37, 0);

                    final int errorCode = 37;
                    final String errorDetail = "Can not start audio, while mic is using by others";
                    processErrorStatistic(errorCode, errorDetail);
                } else if (status == AudioEngine.AudioStatus.START_FAILED_NO_PERMISSION) {
                    listener.onMessage(sessionId, null, 11, 0);

                    final int errorCode = 11;
                    final String errorDetail = "Can not start audio, while does not have mic permission";
                    processErrorStatistic(errorCode, errorDetail);
                }
            }
        });
        stopInner(sessionId);
    }

    /**
     * Only the increment is done under the mutex; currentTime is read again outside it to build
     * the string. Example: a seed of 1000 gives ids "1001", then "1002".
     */
    private String getSessionId() {
        synchronized (sessionIdMutexObject) {
            ++currentTime;
        }
        return "" + currentTime;
    }

    /**
     * Shared transition table; pairs not listed here have no transition. Example: stop during
     * preStart moves to preStop with no action. The later startComplete then runs stopAction and
     * stays in preStop, and stopComplete finishes in stopped. A stop that arrives before the start
     * completes is therefore carried out only once the channel confirms the start.
     */
    private void initStateMachine() {

        stateMachineConfig = new StateMachineConfig<>();

        stateMachineConfig.addTransition(State.preStart, Trigger.startComplete, null, State.started);
        // No action here: stopping before the channel confirms would leave the start pending, so
        // it is deferred to the preStop+startComplete transition.
        stateMachineConfig.addTransition(State.preStart, Trigger.stop, null, State.preStop);
        stateMachineConfig.addTransition(State.preStart, Trigger.netDisconnect, netErrorAction, State.stopped);
        stateMachineConfig.addTransition(State.preStart, Trigger.audioCaptureError, audioErrorAction, State.stopped);
        stateMachineConfig.addTransition(State.preStart, Trigger.error, errorAction, State.stopped);

        stateMachineConfig.addTransition(State.started, Trigger.stop, stopAction, State.preStop);
        stateMachineConfig.addTransition(State.started, Trigger.netDisconnect, netErrorAction, State.stopped);
        stateMachineConfig.addTransition(State.started, Trigger.audioCaptureError, audioErrorAction, State.stopped);
        stateMachineConfig.addTransition(State.started, Trigger.error, errorAction, State.stopped);

        // This self-transition carries out the deferred stop. The session then waits in preStop
        // for stopComplete.
        stateMachineConfig.addTransition(State.preStop, Trigger.startComplete, stopAction, State.preStop);
        stateMachineConfig.addTransition(State.preStop, Trigger.stopComplete, null, State.stopped);
        stateMachineConfig.addTransition(State.preStop, Trigger.error, errorAction, State.stopped);

        stateMachineConfig.addTransition(State.stopped, Trigger.start, startAction, State.preStart);
        // A repeated stop on an already stopped session is accepted and does nothing.
        stateMachineConfig.addTransition(State.stopped, Trigger.stop, null, State.stopped);
    }
}
