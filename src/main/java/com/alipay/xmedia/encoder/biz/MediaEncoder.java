/*
 * Wraps one video encoder and one audio encoder, each picked in init from the EncoderParam flags,
 * and hands their encode, stop and release work to two MuxerHandler instances, one per track. init
 * must run first, because getInputSurface, start, setEncodeCallback, encode and stop all
 * dereference the encoders or handlers that it creates. encode routes each frame by its mediaType,
 * and stop and release post messages to the same handlers that receive the frames. The release
 * messages null out the encoder fields, after which getInfo returns null for that track.
 */
package com.alipay.xmedia.encoder.biz;

import android.os.Message;
import android.view.Surface;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.utils.MediaHandler;
import com.alipay.xmedia.encoder.api.APMEncodeCallback;
import com.alipay.xmedia.encoder.api.AbstractEncoder;
import com.alipay.xmedia.encoder.api.data.EncodeInfo;
import com.alipay.xmedia.encoder.api.data.EncoderParam;
import com.alipay.xmedia.encoder.biz.hardware.APMEncoder;
import com.alipay.xmedia.encoder.biz.hardware.APMVideoEncoder;
import com.alipay.xmedia.encoder.biz.hardware.AudioEncoder;
import com.alipay.xmedia.encoder.biz.hardware.EmptyEncoder;
import com.alipay.xmedia.encoder.biz.hardware.EmptyVideoEncoder;
import com.alipay.xmedia.encoder.biz.hardware.TransmitEncoder;
import com.alipay.xmedia.encoder.biz.hardware.VideoEncoder;

import java.io.IOException;

public class MediaEncoder extends AbstractEncoder{

    /**
     * One logger per encoder instance, tagged with the runtime class name.
     */
    private final Logger mLogger = EncodeUtils.getLogger(getClass().getSimpleName());
    /**
     * Message codes only need to be distinct from each other inside MuxerHandler.handleMessage.
     */
    private static final int MSG_ENCODE_VIDEO = 3;
    private static final int MSG_ENCODE_AUDIO = 4;
    private static final int MSG_STOP_VIDEO = 5;
    private static final int MSG_STOP_AUDIO = 6;
    private static final int MSG_RELEASE_VIDEO = 7;
    private static final int MSG_RELEASE_AUDIO = 8;

    /**
     * Audio and video messages go to separate handlers. Both are created in initThread.
     */
    private MediaHandler mAudioHandler;
    private MediaHandler mVideoHandler;

    private APMVideoEncoder mVideoEncoder;
    private APMEncoder mAudioEncoder;


    /**
     * Both handlers share this dispatch code and the outer encoder fields. Each one only handles
     * the codes that the outer methods send to it.
     */
    private class MuxerHandler extends MediaHandler {

        public MuxerHandler(String name) {
            super(name);
        }

        @Override
        public void handleMessage(Message msg) {
            mLogger.d("handleMessage msg.what=" + msg.what);
            switch (msg.what) {
                case MSG_ENCODE_VIDEO:
                    // msg.obj holds the frame that encode attached.
                    MediaFrame videoFrame = (MediaFrame) msg.obj;
                    mVideoEncoder.encode(videoFrame);
                    break;
                case MSG_ENCODE_AUDIO:
                    MediaFrame audioFarme = (MediaFrame) msg.obj;
                    mAudioEncoder.encode(audioFarme);
                    break;
                // Stopping does not clear the encoder, so getInfo still works afterwards.
                case MSG_STOP_VIDEO:
                    mVideoEncoder.stop();
                    break;
                case MSG_STOP_AUDIO:
                    mAudioEncoder.stop();
                    break;
                // The encoder is released and nulled first, then the handler releases itself from
                // inside its own handleMessage. The null check keeps a repeated release message
                // from releasing the encoder twice.
                case MSG_RELEASE_VIDEO:
                    if (mVideoEncoder != null) {
                        mVideoEncoder.release();
                        mVideoEncoder = null;
                    }
                    if(mVideoHandler != null){
                        mVideoHandler.release();
                    }
                    break;
                case MSG_RELEASE_AUDIO:
                    if (mAudioEncoder != null) {
                        mAudioEncoder.release();
                        mAudioEncoder = null;
                    }
                    if(mAudioHandler != null) {
                        mAudioHandler.release();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Valid only after init. The surface comes from whichever video encoder createVideo picked.
     */
    @Override
    public Surface getInputSurface() {
        return mVideoEncoder.getInputSurface();
    }

    /**
     * Starts both encoders on the calling thread, video before audio, then reports onEncodeStart
     * through the callback stored by setEncodeCallback.
     */
    @Override
    public void start() {
        mLogger.d("start~");
        mVideoEncoder.start();
        mAudioEncoder.start();
        if (mEncodeCallback != null) {
            mEncodeCallback.onEncodeStart();
        }
    }

    /**
     * Audio is initialized before video. If video init throws an IOException or RuntimeException,
     * the audio encoder is released and cleared before the exception is rethrown. The handlers are
     * created only after both inits succeed.
     */
    @Override
    public void init(EncoderParam param) throws IOException {
        mVideoEncoder = createVideo(param);
        mAudioEncoder = createAudio(param);
        mAudioEncoder.init(param);
        try {
            mVideoEncoder.init(param);
        } catch (IOException | RuntimeException e) {
            mAudioEncoder.release();
            mAudioEncoder = null;
            throw e;
        }
        initThread();
    }

    /**
     * When the param has no video, a placeholder EmptyVideoEncoder is used, so later calls still
     * have an object to call.
     */
    private APMVideoEncoder createVideo(EncoderParam param) {
        if(!param.hasVideo()) {
            mLogger.d("no video~");
            return new EmptyVideoEncoder();
        } else {
            return new VideoEncoder();
        }
    }

    /**
     * There are three cases: an EmptyEncoder when there is no audio, a TransmitEncoder when
     * transmitType is AUDIO, and an AudioEncoder otherwise.
     */
    private APMEncoder createAudio(EncoderParam param) {
        if(!param.hasAudio()) {
            mLogger.d("no audio~");
            return new EmptyEncoder();
        }else {
            if(param.isTransmitAudio()) {
                mLogger.d("transmit audio");
                return new TransmitEncoder();
            }else {
                return new AudioEncoder();
            }
        }
    }

    private void initThread() {
        // Handler names get a millisecond timestamp appended, so encoders created at different
        // times get different names.
        mAudioHandler = new MuxerHandler("xmedia_audio_muxer" + System.currentTimeMillis());
        mVideoHandler = new MuxerHandler("xmedia_video_muxer" + System.currentTimeMillis());
    }

    @Override
    public void encode(final MediaFrame frame) {

        // The frame is dereferenced right away for logging, so a null frame fails here.
        mLogger.d("encode >frame:" + frame + ",pts:" + frame.timeStamp + ",size=" + frame.length + ",type:" + frame.mediaType);
        // Frames whose mediaType is neither VIDEO nor AUDIO are dropped without notice.
        switch (frame.mediaType) {
            case VIDEO:
                Message msg = Message.obtain();
                msg.what = MSG_ENCODE_VIDEO;
                msg.obj = frame;
                mVideoHandler.sendMessage(msg);
                break;
            case AUDIO:
                Message msg3 = Message.obtain();
                msg3.what = MSG_ENCODE_AUDIO;
                msg3.obj = frame;
                mAudioHandler.sendMessage(msg3);
                break;
            default:
                break;
        }
    }

    /**
     * The callback is stored in the base class for start's onEncodeStart and passed on to both
     * encoders. The encoders must already exist.
     */
    @Override
    public void setEncodeCallback(APMEncodeCallback callback) {
        super.setEncodeCallback(callback);
        mVideoEncoder.setEncodeCallback(callback);
        mAudioEncoder.setEncodeCallback(callback);
    }

    /**
     * Release only posts messages, so the actual teardown happens in MuxerHandler. Any Throwable,
     * such as one raised when the handlers were never created, is logged rather than rethrown.
     */
    @Override
    public void release() {
        try {
            mVideoHandler.sendEmptyMessage(MSG_RELEASE_VIDEO);
            mAudioHandler.sendEmptyMessage(MSG_RELEASE_AUDIO);
        } catch (Throwable e) {
            mLogger.e(e, "release~");
        }
    }

    /**
     * Unlike release, this call does not catch failures from posting the messages.
     */
    @Override
    public void stop() {
        mLogger.d("stop~");
        mVideoHandler.sendEmptyMessage(MSG_STOP_VIDEO);
        mAudioHandler.sendEmptyMessage(MSG_STOP_AUDIO);
    }

    /**
     * Returns null for any other media type, or once the track's encoder has been released and
     * cleared.
     */
    @Override
    public EncodeInfo getInfo(Data.MediaType mediaType) {
        if (mediaType == Data.MediaType.AUDIO && mAudioEncoder != null) {
            return mAudioEncoder.getInfo();
        } else if (mediaType == Data.MediaType.VIDEO && mVideoEncoder != null) {
            return mVideoEncoder.getInfo();
        } else {
            return null;
        }
    }
}
