/*
 * Captures 16-bit mono PCM from the microphone, from a WAV file, or from buffers the caller passes
 * in, cuts it into frames of frameMs, and delivers each frame to the callback as Opus or as raw
 * little-endian bytes. The microphone warm-up read and recordingTask run on a thread pool. Frames
 * are sent as messages to a single handler thread, which encodes them one at a time and also runs
 * every callback, so callbacks arrive in frame order. The constructor runs init before any start;
 * stop only clears flags, and recordingTask releases the AudioRecord on its next loop pass. A lock
 * coordinates reusing a still-open AudioRecord with its release, and timings gathered across
 * threads are reported through onAudioWorkingStatistic.
 */
package com.alipay.stream.ismipcore.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.alipay.stream.ismipcore.config.ConfigManager2;
import com.alipay.stream.ismipcore.log.Log2;
import opus.OpusTool;

/**
 * 封装Android系统的AudioRecord。将麦克风的数据转发给编码器。
 */
public final class AudioEngine {

    /**
     * 运行状态
     */
    private volatile boolean recording = false;

    /**
     * Cleared when recording starts; frames themselves travel as messages to encodeHandler rather
     * than through this queue.
     */
    private LinkedBlockingQueue<AudioFrame> frameQueue = new LinkedBlockingQueue<AudioFrame>(10);

    private boolean started = false;

    /**
     * 音频配置
     */
    private AudioEngineConfig config;

    /**
     * 编码线程
     */
    private EncodeHandler encodeHandler;

    /**
     * Single looper shared by handler and encodeHandler, so encoding and every callback run one at
     * a time on this thread.
     */
    private HandlerThread handlerThread;

    /**
     * 初始化之前 预先预热500ms
     */
    private int preCaptureMs = 500;

    /**
     * Posts callback invocations onto handlerThread, so callbacks never run on the recording or
     * caller thread.
     */
    private Handler handler;

    /**
     * WAV path read by startFileReader; it must be set with setFilePath before start when
     * sourceType is FILE.
     */
    private String inputPath;

    /**
     * Runs the warm-up task from init and recordingTask: 2 core threads, at most 5, and a queue
     * holding 2 waiting tasks.
     */
    ThreadPoolExecutor executor;

    /**
     * 每次音频数据的持续时间 (ms)
     */
    private int frameMs = 60;

    /**
     * 状态与音频数据的回调
     */
    private AudioEngineCallback callback;

    /**
     * 不足一帧的数据,需要等待下一次, 缓存一下.
     */
    private short[] pendingBuffer;

    /**
     * 每帧的字节数
     */
    private int frameBytes;

    /**
     * 是否dump音频
     */
    private boolean dumpAudio = false;

    /**
     * 模拟真人语音 短暂停顿 测试
     */
    private boolean simulateVoice = false;

    /**
     * Time of the last frame sent while simulateVoice is on; enqueueFrame spaces frames frameMs
     * apart from it.
     */
    private long lastSendMs = 0L;

    /**
     * pendingBuffer 中缓存的样本数
     */
    private int pendingSamples = 0;

    /**
     * Created in startRecord only when dumpAudio is set; processFrame writes encoded Opus bytes to
     * it.
     */
    private AudioFileDumper dumper;

    /**
     * 最小缓冲区大小
     */
    private int bufferSize;

    /**
     * 是否正在预热
     */
    private volatile boolean preCapturing = false;

    /**
     * 中断预热
     */
    private volatile boolean stopPreCapture = false;

    /**
     * 预热的最大时长，单位 ms
     */
    private final int preCaptureLimitMs = 500;

    /**
     * Guards recording and audioRecord together, so startRecord's reuse check and recordingTask's
     * release cannot interleave.
     */
    private Object lock = new Object();


    /**
     * 是否已调用 start
     */
    private boolean running = false;

    /**
     * 音频数据麦克风录制, 采集数据
     */
    private volatile AudioRecord audioRecord;

    /**
     * 系统运行耗时统计
     */
    private long recordRequestMs;

    /**
     * Set when startRecord builds the AudioRecord, so threadWaitMs measures how long recordingTask
     * then waited in the pool.
     */
    private long createdMs;

    /**
     * Time from the start request to the first full frame, minus one frame's duration; see
     * firstFrameFrameTime.
     */
    private long firstFrameLatencyMs;

    private long initStartMs;

    private long startRecordingMs;

    private long firstFrameReadMs;

    private long releaseStartMs;

    /**
     * Set by stop; workingTimeMs is measured from this moment.
     */
    private long stopRequestMs;

    private long workingTimeMs;

    private long initCostMs;

    /**
     * 录音任务在线程池中的等待时间
     */
    private long threadWaitMs;

    /**
     * Time spent in AudioRecord.stop plus release at the end of recordingTask.
     */
    private long releaseCostMs;



    /**
     * 音频录制状态value
     */
    public enum AudioStatus {
        /**
         * 初始化
         */
        INITIAL,
        /**
         * 开始录音
         */
        START,
        /**
         * 开启录音失败， AudioRecord 初始化失败
         */
        START_FAILED_INVALID,
        /**
         * 开启录音失败， 权限缺失
         */
        START_FAILED_NO_PERMISSION,

        /**
         * 正在录音
         */
        WORKING,
        /**
         * 录音失败
         */
        RECORD_FAIL,
        /**
         * 编码失败
         */
        ENCODE_FAIL,
        /**
         * 结束录音
         */
        STOP
    }

    /**
     * AudioEngine的构造方法
     *
     * @param engineConfig
     */
    public AudioEngine(AudioEngineConfig engineConfig, AudioEngineCallback engineCallback) {
        callback = engineCallback;
        // Set here from the constructor's config; updateConfig recomputes it. 16000 Hz × 2
        // bytes × 60 ms / 1000 = 1920 bytes, i.e. 960 samples per frame.
        frameBytes = engineConfig.getSampleRate() * 2 * frameMs / 1000;
        // Started before init, because init posts the INITIAL status through handler, which needs
        // this looper.
        handlerThread = new HandlerThread("AudioEngine_handler_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        encodeHandler = new EncodeHandler(handlerThread.getLooper());
        // init needs frameBytes, set above, for bufferSize and for the warm-up read size.
        init(engineConfig);
        registerConfigListener();
    }

    /**
     * 配置AudioEngine
     *
     * @param engineConfig 配置
     */
    public final void updateConfig(AudioEngineConfig engineConfig) {
        // Recomputes frame size, buffer size, zeroFrame and the Opus encoder from the new config.
        // An AudioRecord that is already open keeps the buffer size it was built with.
        config = engineConfig;
        frameBytes = engineConfig.getSampleRate() * 2 * frameMs / 1000;
        // The buffer is at least one frame: if getMinBufferSize returned 1280 bytes at 16000 Hz,
        // the 1920-byte frame size would be used, so one read fits a whole frame.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(engineConfig.getSampleRate(), AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT), frameBytes);
        applyConfig();
    }

    /**
     * running gates feedAudio(); synchronized with stop() so the flags change together.
     */
    public final synchronized void start() {
        running = true;
        switch (config.sourceType) {
            case AudioEngineConfig.AudioSourceType.MIC:
                // startRecord may block the caller until the warm-up read begun in init has ended.
                startRecord();
                break;
            case AudioEngineConfig.AudioSourceType.FILE:
                startFileReader();
                break;
            // EXTERNAL only sets running; after that the caller pushes PCM through feedAudio.
            default:
                break;
        }
    }

    /**
     * 停止音频录制
     */
    public final synchronized void stop() {
        stopRequestMs = System.currentTimeMillis();
        running = false;
        // recordingTask sees recording false on its next pass and releases the AudioRecord;
        // feedAudio returns -1 from here on.
        recording = false;
    }

    public final void setFilePath(String inputPath) {
        this.inputPath = inputPath;
    }


    /**
     * 0: success
     * -1: not started
     * -2: enqueue failed
     *
     * @param data
     * @param length
     */
    public final int feedAudio(short[] data, int length) {
        if (!running) {
            return -1;
        }
        /**
         * 如果{@link pendingBuffer}中有遗留，则优先联同 data 合并成为一帧数据！
         */
        int begin = 0;
        // frameBytes / 2 is the frame length in samples, 960 at 16000 Hz and 60 ms. Samples left
        // over from the previous call are completed first: 900 pending plus a 1000-sample call
        // takes 60 samples to finish one frame, and the loop below starts at index 60.
        if (pendingSamples > 0 && pendingSamples < frameBytes / 2) {
            if (length >= frameBytes / 2 - pendingSamples) {
                short[] pcmData = new short[frameBytes / 2];
                System.arraycopy(pendingBuffer, 0, pcmData, 0, pendingSamples);
                System.arraycopy(data, 0, pcmData, pendingSamples, frameBytes / 2 - pendingSamples);
                begin += frameBytes / 2 - pendingSamples;
                pendingSamples = 0;
                boolean result = enqueueFrame(new AudioFrame(pcmData, frameBytes / 2));
                if (!result) {
                    return -2;
                }
            } else {
                // There are too few samples to complete a frame, so the whole call is appended and
                // nothing is enqueued; it fits because length is below the room left in
                // pendingBuffer.
                System.arraycopy(data, 0, pendingBuffer, pendingSamples, length);
                pendingSamples += length;
                begin = length;
            }
        }
        /**
         * 开始从外部送入的音频数据中，按照配置要求的帧长度 切包
         */
        while (begin < length) {
            // Each full frame gets its own new array because the frame object is handed over to
            // the encode thread.
            if (length - begin >= frameBytes / 2) {
                short[] pcmData = new short[frameBytes / 2];
                System.arraycopy(data, begin, pcmData, 0, frameBytes / 2);
                begin += frameBytes / 2;
                boolean result = enqueueFrame(new AudioFrame(pcmData, frameBytes / 2));
                // A failed enqueue returns at once; samples after this frame in data are neither
                // queued nor kept pending.
                if (!result) {
                    return -2;
                }
            } else {
                // Continuing the example, 940 samples remain, below 960, so they go into a fresh
                // pendingBuffer for the next call.
                pendingBuffer = new short[frameBytes / 2];
                System.arraycopy(data, begin, pendingBuffer, 0, length - begin);
                pendingSamples = length - begin;
                begin = length;
            }
        }
        return 0;
    }

    private void init(AudioEngineConfig config) {
        this.config = config;
        bufferSize = AudioRecord.getMinBufferSize(config.getSampleRate(), AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
        bufferSize = Math.max(bufferSize, frameBytes);

        // Posted rather than called directly, so onStatus runs on handlerThread like every other
        // callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStatus(AudioStatus.INITIAL);
            }
        });

        executor = new ThreadPoolExecutor(
                2,
                5,
                30,
                TimeUnit.MINUTES,
                new ArrayBlockingQueue<Runnable>(2));
        executor.prestartCoreThread();

        switch (config.sourceType) {
            case AudioEngineConfig.AudioSourceType.MIC:
                // Set before execute, so a startRecord that arrives before the task begins still
                // waits for it.
                preCapturing = true;
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AudioRecord record = null;
                        try {
                            record = new AudioRecord(
                                    MediaRecorder.AudioSource.MIC, config.getSampleRate(), AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                            preCapturing = true;
                            Log2.debug("AudioEngine", "preCapture, before preCapture, state = " + record.getRecordingState());
                            record.startRecording();
                            // 500 / 60 gives 8 reads of one frame each, about 480 ms; the samples
                            // read here are discarded.
                            int preCount = preCaptureLimitMs / frameMs;
                            int read = 0;
                            int bufferSize = frameBytes / 2;
                            short[] readBuffer = new short[bufferSize];
                            // stopPreCapture, set by startRecord, ends the loop after the current
                            // read.
                            while (preCount > 0 && !stopPreCapture) {
                                Log2.debug("AudioEngine", "before preCapturing");
                                read = record.read(readBuffer, 0, bufferSize);
                                Log2.debug("AudioEngine", "after preCapturing, read = " + read);
                                --preCount;
                            }
                            record.stop();
                            record.release();
                        } catch (Exception exception) {
                            Log2.debug("AudioEngine", "preCapturing exception: " + exception.getMessage());
                            if (record != null) {
                                record.release();
                            }
                        }
                        preCapturing = false;
                    }
                });
                break;
            default:
                break;
        }

        // Builds zeroFrame and the encoder for the initial config.
        applyConfig();
    }


    private void registerConfigListener() {
        final List<String> configKeys = new ArrayList<String>();
        configKeys.add("audio_engine_simulate");
        ConfigManager2.getInstance().registerListener(new ConfigManager2.ConfigListener() {
            @Override
            public List<String> getKeys() {
                return configKeys;
            }

            @Override
            public void onConfigUpdate(String key, String value) {
                Log2.debug("AudioEngine", "configUpdate, key = " + key + ", value = " + value);
                // A value of 1 turns on paced delivery in enqueueFrame, any other number turns it
                // off, and a non-numeric value leaves it unchanged.
                if (key.equals("audio_engine_simulate")) {
                    try {
                        int v = Integer.parseInt(value);
                        if (v == 1) {
                            simulateVoice = true;
                        } else {
                            simulateVoice = false;
                        }
                        Log2.debug("AudioEngine", "configUpdate, simulationVoice = " + simulateVoice);
                    } catch (NumberFormatException e) {
                        Log2.error("AudioEngine", "Get config audio_engine_simulate failed with " + e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * 开始从麦克风获取数据
     */
    private void startRecord() {

        Log2.debug("AudioEngine", "startRecord");
        recordRequestMs = System.currentTimeMillis();
        // Spins, asking the warm-up task to stop, until it has released its own AudioRecord; only
        // then does this method open the microphone.
        while (preCapturing) {
            stopPreCapture = true;
        }

        Log2.debug("startRecord", "before init");
        // A non-null audioRecord means recordingTask from an earlier start has not yet released it
        // after stop. It is checked again under lock because that task nulls it inside the same
        // lock.
        if (null != audioRecord) {
            // 已经存在一个完全初始化好了的audioRecord, 不用再启动线程, 直接进入就绪状态
            synchronized (lock) {
                if (null != audioRecord) {
                    Log2.debug("AudioEngine", "reuse audioRecord = " + audioRecord);
                    // Setting recording back to true under lock makes the running task keep
                    // reading instead of releasing.
                    recording = true;
                    // Here workingTimeMs is the gap since the last stop. The previous session's
                    // timings are reported and reset, with 0 as release cost because nothing was
                    // released.
                    workingTimeMs = System.currentTimeMillis() - stopRequestMs;
                    final long lastFirstFrameLatencyMs = firstFrameLatencyMs;
                    final long lastInitCostMs = initCostMs;
                    final long lastFirstFrameReadMs = firstFrameReadMs;
                    final long lastThreadWaitMs = threadWaitMs;

                    firstFrameLatencyMs = 0l;
                    initCostMs = 0l;
                    firstFrameReadMs = 0l;
                    threadWaitMs = 0l;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAudioWorkingStatistic(
                                    lastFirstFrameLatencyMs,
                                    workingTimeMs,
                                    lastInitCostMs,
                                    lastFirstFrameReadMs,
                                    lastThreadWaitMs,
                                    0l);
                        }
                    });

                    return;
                }
            }
        }

        Log2.debug("startRecord", "after init");
        try {
            recording = true;
            initStartMs = System.currentTimeMillis();
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, config.getSampleRate(), AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            initCostMs = System.currentTimeMillis() - initStartMs;
            // A newly built AudioRecord reports RECORDSTATE_STOPPED; any other state is reported
            // as START_FAILED_INVALID, and recordingTask is not started.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(AudioStatus.START_FAILED_INVALID);
                    }
                });
            } else {
                createdMs = System.currentTimeMillis();
                Log2.debug("AudioEngine", "new a audioRecord = " + audioRecord);
                // recordingTask calls startRecording on a pool thread; a failure there is reported
                // as START_FAILED_NO_PERMISSION.
                executor.execute(recordingTask);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(AudioStatus.START);
                    }
                });
            }
            // processFrame writes to dumper whenever dumpAudio is set, so it must exist before
            // frames arrive. The dumper of an earlier recording is released as this one replaces it.
            if (dumpAudio) {
                if (dumper != null) {
                    dumper.release();
                }
                dumper = new AudioFileDumper();
            }
        } catch (IllegalArgumentException e) {
            // Invalid parameters in the AudioRecord constructor end here: the record and flag are
            // reset and RECORD_FAIL is reported.
            Log2.debug("AudioEngine", "initFailed " + e.getMessage());
            audioRecord = null;
            recording = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStatus(AudioStatus.RECORD_FAIL);
                }
            });
            return;
        }
    }

    private void startFileReader() {
        try {
            byte[] head = WavHeader.readBytes(inputPath);
            int sampleRate = WavHeader.getSampleRate(head);
            int channels = WavHeader.getChannels(head);
            int bitDepth = WavHeader.getBitsPerSample(head);
            WavHeader.validate(head);
            // Only 16-bit, 16000 Hz mono WAV is accepted; any other format returns without a
            // status callback.
            if (bitDepth != 16 || sampleRate != 16000 || channels != 1) {
                return;
            }

            FileInputStream fis = new FileInputStream(inputPath);
            try {
                // Reading into head skips the header's length before the PCM body.
                int read = fis.read(head);
                byte[] data = new byte[1024];
                while (read != -1) {
                    // Each 1024-byte read becomes 512 samples, which feedAudio cuts into frames;
                    // this loop runs on the thread that called start.
                    read = fis.read(data);
                    if (read > 0) {
                        short[] input = toShorts(data, read);
                        feedAudio(input, input.length);
                    }
                }
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            Log2.debug("AudioEngine", "startFileReader failed with " + e.toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStatus(AudioStatus.RECORD_FAIL);
                }
            });
        }
    }


    /**
     * 录音线程内执行的任务。将AudioRecord读出的音频数据，转发到编码线程。
     */
    private Runnable recordingTask = new Runnable() {
        @Override
        public void run() {
            boolean firstFrame = true;

            // How long this task waited in the pool since startRecord created the AudioRecord.
            threadWaitMs = System.currentTimeMillis() - createdMs;
            Log2.debug("AudioEngine", "before startRecording, audioRecord = " + audioRecord);
            try {
                startRecordingMs = System.currentTimeMillis();
                // An IllegalStateException here releases the record, clears audioRecord and is
                // reported as missing permission.
                audioRecord.startRecording();
            } catch (IllegalStateException e) {
                Log2.debug("AudioEngine", "startRecording failed " + e.getMessage());
                audioRecord.release();
                audioRecord = null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(AudioStatus.START_FAILED_NO_PERMISSION);
                    }
                });
                return;
            }

            Log2.debug("AudioEngine", "after startRecording");
            frameQueue.clear();

            while (true) {
                boolean localRecording;
                // recording is read under lock, so a concurrent reuse in startRecord either keeps
                // this loop alive or finds audioRecord already null.
                synchronized (lock) {
                    localRecording = recording;
                    if (!localRecording) {
                        releaseStartMs = System.currentTimeMillis();
                        workingTimeMs = releaseStartMs - stopRequestMs;
                        audioRecord.stop();
                        audioRecord.release();
                        audioRecord = null;
                        releaseCostMs = System.currentTimeMillis() - releaseStartMs;
                        Log2.debug("AudioEngine", "AudioRecord release time = " + releaseCostMs);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onAudioWorkingStatistic(
                                        firstFrameLatencyMs,
                                        workingTimeMs,
                                        initCostMs,
                                        firstFrameReadMs,
                                        threadWaitMs,
                                        releaseCostMs);
                            }
                        });

                        break;
                    }
                }
                // WORKING is posted on every loop pass, once per read.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(AudioStatus.WORKING);
                    }
                });

                short[] buffer = new short[frameBytes / 2];
                int read = 0;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    read = audioRecord.read(buffer, 0, buffer.length);
                } else {
                    // Mode 0 is AudioRecord.READ_BLOCKING, so the call waits for the whole frame.
                    read = audioRecord.read(buffer, 0, buffer.length, 0);
                }
                Log2.debug("AudioEngine", "AudioRecord.read: " + read);

                // Only full frames are sent; a short non-negative read is dropped.
                if (read == buffer.length) {  //帧样本数与buffer的一致
                    if (firstFrame) {
                        firstFrameFrameTime();
                        firstFrame = false;
                    }

                    AudioFrame audioFrame = new AudioFrame(buffer, read);
                    boolean result = enqueueFrame(audioFrame);
                    // A failed enqueue ends the loop, and STOP is posted below.
                    if (!result) { //编码失败
                        break;
                    }
                } else if (read < 0) {
                    Log2.debug("AudioEngine", "audio record failed, audioRecord = " + audioRecord);
                    // A negative read is an error code: RECORD_FAIL is posted and recording is
                    // cleared, so the next pass takes the release branch.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStatus(AudioStatus.RECORD_FAIL);
                        }
                    });
                    //录音失败
                    recording = false;
                }

            }

            Log2.debug("AudioEngine", "audioRecorder release");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStatus(AudioStatus.STOP);
                }
            });
        }
    };

    private void firstFrameFrameTime() {
        // One frame's duration is subtracted because a full frame cannot be ready sooner:
        // startRecording at 1000 ms and a first frame at 1100 ms gives 100 - 60 = 40 ms.
        firstFrameReadMs = System.currentTimeMillis() - startRecordingMs - frameMs;
        firstFrameLatencyMs = System.currentTimeMillis() - recordRequestMs - frameMs;
    }

    /**
     * 入列
     *
     * @param frame
     * @return
     */
    private boolean enqueueFrame(AudioFrame frame) {

        try {
            // With simulateVoice on, frames leave at least frameMs apart: a last send at 1000 ms
            // and now at 1030 ms sleeps 60 + 1000 - 1030 = 30 ms. The sleep blocks the caller,
            // which is either recordingTask or whoever calls feedAudio.
            if (simulateVoice) {
                long waitTime = frameMs + lastSendMs - System.currentTimeMillis();
                if (waitTime > 0) {
                    Thread.sleep(waitTime);
                }
                lastSendMs = System.currentTimeMillis();
            }
            Message message = encodeHandler.obtainMessage();
            // 16 is the only message code EncodeHandler handles.
            message.what = 16;
            message.obj = frame;
            encodeHandler.sendMessage(message);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Only an interrupted sleep fails here; it is reported as ENCODE_FAIL, and the false
            // result makes the caller stop sending.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStatus(AudioStatus.ENCODE_FAIL);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 用于编码的 Handler
     */
    private final class EncodeHandler extends Handler {

        public EncodeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Frames are encoded in the order they were sent, one at a time on handlerThread.
            if (msg.what == 16 && msg.obj instanceof AudioFrame) {
                processFrame((AudioFrame) msg.obj);
            }
        }
    }

    private static byte[] toBytes(short[] data) {
        int length = data.length;
        byte[] result = new byte[2 * length];
        for (int i = 0; i < length; i++) {
            // Little-endian, low byte first: the sample 0x1234 becomes 0x34, 0x12.
            result[2 * i] = (byte) data[i];
            result[2 * i + 1] = (byte) (data[i] >> 8);
        }
        return result;
    }


    private static short[] toShorts(byte[] data, int length) {
        if (data.length < length) return null;
        short[] result = new short[length >> 1];
        for (int i = 0; i < length / 2; i++) {
            // Inverse of toBytes. The & 0xFF keeps the sign bits of each byte out, and an odd
            // trailing byte is dropped by length >> 1.
            result[i] = (short) (data[2 * i + 1] & 0xFF);
            result[i] <<= 8;
            result[i] |= (data[2 * i] & 0xFF);
        }
        return result;
    }

    private static int getSoundIntensity(short[] data) {
        long sum = 0;
        for (int i = 0; i < data.length; i++) {
            // Each square fits in an int, at most 32768² = 1073741824, and the sum is kept as a
            // long.
            sum += data[i] * data[i];
        }
        double average = (double) sum / data.length;
        // Decibels of the mean square: samples all of magnitude 100 give a mean of 10000 and
        // 10·log10 = 40. An all-zero frame gives log10(0) = -infinity, which the cast turns into
        // Integer.MIN_VALUE.
        int volume = (int) (10 * Math.log10(average));
        Log2.verbose("AudioEngine", "getSoundIntensity, " + volume);
        return volume;
    }

    /**
     * 内部配置zeroFrame、opusEncoder
     */
    private void applyConfig() {

        zeroFrame = new short[frameBytes / 2];
        for (int i = 0; i < frameBytes / 2; i++) {
            zeroFrame[i] = 0;
        }

        useOpus = config.getCodec().equalsIgnoreCase("opus");
        // Reset before each attempt, so a failed open leaves -1 and processFrame tries again when
        // the next frame arrives.
        opusEncoder = -1;
        if (useOpus && !createOpusEncoder()) {
            Log2.error("AudioEngine", "create opus encoder failed");
        }
    }

    private void processFrame(final AudioFrame frame) {
        if (frame.length > 0) {
            final int intensity = getSoundIntensity(frame.samples);
            // Frames at 0 dB or below, including pure silence, produce no intensity callback.
            if (intensity > 0) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onIntensityOfSound(intensity);
                        }
                    }
                });
            }
            byte[] out;
            int length = 0;
            if (useOpus) {
                if (opusEncoder == -1) {
                    // Up to encoderRetries (3) opens are tried for each frame; if all fail, the
                    // frame is dropped with ENCODE_FAIL.
                    for (int i = 0; i < encoderRetries; ++i) {
                        if (createOpusEncoder()) {
                            break;
                        }
                    }

                    if (opusEncoder == -1) {
                        // 重试3次,还是失败
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onStatus(AudioStatus.ENCODE_FAIL);
                            }
                        });
                        return;
                    }
                }

                try {
                    out = new byte[frame.length * 2];
                    // Frame size in samples: 16000 × 60 / 1000 = 960, equal to frame.length. out
                    // holds 2 bytes per sample, 1920 bytes, as the encoder's capacity.
                    length = OpusTool.getInstance().encodeFrame(
                            opusEncoder, config.getSampleRate() * frameMs / 1000, frame.samples, out, out.length);
                    if (dumpAudio) {
                        dumper.writeData(out, length);
                    }
                } catch (Exception e) {
                    Log2.debug("AudioEngine", " opusProcess failed " + e.getMessage());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onStatus(AudioStatus.ENCODE_FAIL);
                        }
                    });
                    return;
                }
            } else {
                // The raw path sends little-endian PCM, two bytes per sample.
                out = toBytes(frame.samples);
                length = frame.length * 2;
            }

            // A zero or negative encoder result is reported as ENCODE_FAIL, and no data is sent.
            if (length > 0) {
                // out is a new array for each frame, so it can be handed to the callback without
                // copying.
                final byte[] data = out;
                final int len = length;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAudioData(data, len);
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(AudioStatus.ENCODE_FAIL);
                    }
                });
            }
        }
    }

    /**
     * 音频编码
     */
    private long opusEncoder = -1L;
    private final int encoderRetries = 3;
    private boolean useOpus = false;
    private short[] zeroFrame = null;

    private boolean createOpusEncoder() {
        // The result is stored even on failure, so opusEncoder is -1 afterwards whenever
        // openEncoder fails.
        opusEncoder = OpusTool.getInstance().openEncoder(config.getSampleRate(), OpusTool.Mode.THIRD);
        if (opusEncoder != -1) {
            // A bitrate of 0 or less falls back to 32000 bps.
            if (config.bitrate <= 0) {
                OpusTool.getInstance().setEncoderBitrate(opusEncoder, 32000);
            } else {
                OpusTool.getInstance().setEncoderBitrate(opusEncoder, config.bitrate);
            }

            return true;
        } else {
            Log2.error("AudioEngine", "create opus encoder failed");
            return false;
        }
    }

}
