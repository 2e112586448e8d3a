/*
 * Drains encoded output from an Android MediaCodec and passes each buffer to a callback.
 * Subclasses build the format and the codec and name the media type. Callers run init, then start,
 * then encode once per input frame. encode calls executeEncode repeatedly; each call dequeues at
 * most one output buffer and reports RETRY, DATA, NONE or END. The volatile flags encodeDone and
 * hasRelease stop codec access once the stream has ended or release has run.
 */
package com.alipay.xmedia.encoder.biz.hardware;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.encoder.api.APMEncodeCallback;
import com.alipay.xmedia.encoder.api.data.EncodeInfo;
import com.alipay.xmedia.encoder.api.data.EncodeResult;
import com.alipay.xmedia.encoder.api.data.EncoderParam;
import com.alipay.xmedia.encoder.biz.EncodeUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class InnerEncoder implements APMEncoder {
  protected final Logger mLogger = EncodeUtils.getLogger(getClass().getSimpleName());

  /**
   * dequeueOutputBuffer reads this value in microseconds, so it limits how long a single poll in
   * executeEncode blocks.
   */
  protected static final long TIME_OUT = 1000;//1ms
  protected APMEncodeCallback mEncodeCallback;
  protected EncoderParam mEncodeParam;
  protected MediaFormat mMediaFormat;

  protected MediaCodec mMediaEncoder;//编码器
  protected MediaCodec.BufferInfo mEncoderOutputBufferInfo;
  /**
   * Indexed by the value dequeueOutputBuffer returns. It is filled on start and refreshed whenever
   * the codec reports INFO_OUTPUT_BUFFERS_CHANGED.
   */
  protected ByteBuffer[] mEncoderOutputBuffers;
  /**
   * Set when end of stream is seen or a synthetic end frame is sent. Together with hasRelease, it
   * makes executeEncode return END without touching the codec.
   */
  protected volatile boolean encodeDone = false;
  protected volatile boolean hasRelease = false;
  protected volatile boolean hasStarted = false;

  protected EncodeInfo mInfo = new EncodeInfo();

  /**
   * The format is built first because createEncoder receives it, and start must be called after
   * init and before encode.
   */
  @Override public void init(EncoderParam param) throws IOException {
    mLogger.d("init param=" + param);
    mEncodeParam = param;
    //创建mediaFormat
    mMediaFormat = createMediaFormat();
    //创建编码器
    mMediaEncoder = createEncoder(mMediaFormat);
    mEncoderOutputBufferInfo = new MediaCodec.BufferInfo();

    mInfo.init(param, mediaType()); //初始化
  }

  @Override public void start() {
    mLogger.d("start~");
    mMediaEncoder.start();
    hasStarted = true;
    // getOutputBuffers is valid only on a started codec, so it runs after start.
    obtainBuffers();
  }

  protected void obtainBuffers() {
    mEncoderOutputBuffers = mMediaEncoder.getOutputBuffers();
  }

  @Override public void encode(MediaFrame mediaFrame) {
    mInfo.incReceiveFrame();
    try {
      Data.Frame frameNum;
      // RETRY (buffers or format changed) and DATA (a frame was delivered) both poll again. The
      // loop exits only on NONE, when no output was ready within the timeout, or on END.
      do {
        frameNum = executeEncode(mediaFrame);
      } while (frameNum == Data.Frame.RETRY || frameNum == Data.Frame.DATA);

      if (mediaFrame.isEndFrame()) {
        retryReadMediaCodec(mediaFrame);
        if (mEncodeCallback != null) {
          mEncodeCallback.onEncodeFinished(mediaType());
        }
      }
    } catch (Throwable e) {
      // Any failure reports -202 and then pushes a null-buffer end frame, so the consumer still
      // sees the stream finish.
      onError(-202, "failed to encode", e);
      sendEndFrame();
    }
  }

  /**
   * Keeps polling after the final input frame until the codec signals end of stream. Each NONE
   * result in a row waits 10 ms. The sixth one in a row (count 6 > 5) flags an abnormal end and
   * emits a synthetic end frame, so the codec gets about 50 ms of idle time. Any other result
   * resets the count.
   */
  private void retryReadMediaCodec(MediaFrame mediaFrame) {
    mLogger.d("encode receive end msg");
    Data.Frame loopRead;
    int count = 0;
    do {
      loopRead = executeEncode(mediaFrame);
      if (loopRead == Data.Frame.END)
        break;

      if (loopRead == Data.Frame.NONE) {
        mLogger.p("read data from mediacodec loop =" + count);
        count++;
        if (count > 5) {
          mLogger.d("force end encoder~");
          mInfo.flagExceptEnd();
          sendEndFrame();
          break;
        }
        synchronized (this) {
          try {
            // wait needs the monitor held by the surrounding synchronized block. An interrupt only
            // ends this wait early, and polling continues.
            this.wait(10);
          } catch (InterruptedException e) {
          }
        }
      } else {
        // output was received, restart the empty-read counter
        count = 0;
      }
    } while (true);
  }

  protected Data.Frame executeEncode(MediaFrame mediaFrame) {
    if (endEncoder()) {
      mLogger.d("executeEncode end~" + mediaType());
      return Data.Frame.END;
    }

    int outputBufferIndex = mMediaEncoder.dequeueOutputBuffer(mEncoderOutputBufferInfo, TIME_OUT);
    mLogger.p("executeEncode~outputBufferIndex=" + outputBufferIndex);
    if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
      return Data.Frame.NONE;
    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
      mEncoderOutputBuffers = mMediaEncoder.getOutputBuffers();
    } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
      mMediaFormat = mMediaEncoder.getOutputFormat();
      notifyFormatChanged(mediaType(), mMediaFormat);
    } else if (outputBufferIndex < 0) {
      mLogger.d("unknow error outputIndex=" + outputBufferIndex);
      return Data.Frame.NONE;
    } else {
      ByteBuffer buffer = mEncoderOutputBuffers[outputBufferIndex];
      // Codec config buffers are released without being sent and count as no output.
      if ((mEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
        mLogger.d("video encoder: codec config buffer");
        mMediaEncoder.releaseOutputBuffer(outputBufferIndex, false);
        return Data.Frame.NONE;
      }

      if (mediaFrame.forceEnd) {
        // A forced end marks this buffer as end of stream, so it is the last one delivered.
        mEncoderOutputBufferInfo.flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        mLogger.d("add force end flags~");
      }

      boolean isEnd = (mEncoderOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
      if (isEnd) {
        mLogger.d(mediaType() + ":EOS~");
        encodeDone = true;
      }

      // Zero-size buffers are still forwarded, so an empty end-of-stream buffer reaches the
      // callback with isEnd true.
      if (mEncoderOutputBufferInfo.size >= 0) {
        buffer.position(mEncoderOutputBufferInfo.offset);
        buffer.limit(mEncoderOutputBufferInfo.offset + mEncoderOutputBufferInfo.size);
        sendData(buffer, mEncoderOutputBufferInfo, isEnd);
      }

      mLogger.p(
          "executeEncode isEnd=" + isEnd + ",size=" + mEncoderOutputBufferInfo.size + ",pts:" + mEncoderOutputBufferInfo.presentationTimeUs);
      mInfo.incEncodeFrame();
      // The codec reuses the buffer after this release, and BufferInfo is reused on every poll.
      // The callback must therefore consume both before sendData returns.
      mMediaEncoder.releaseOutputBuffer(outputBufferIndex, false);
      if (encodeDone) {
        return Data.Frame.END;
      }
      return Data.Frame.DATA;
    }
    return Data.Frame.RETRY;
  }

  @Override public void release() {
    mLogger.d("release~" + mediaType());
    try {
      if (mMediaEncoder != null) {
        try {
          // stop applies only to a started codec. release runs in finally even if stop throws; the
          // error is then reported as -201 and hasRelease stays false.
          if (hasStarted)
            mMediaEncoder.stop();
        } finally {
          mMediaEncoder.release();
        }
      }
      hasRelease = true;
    } catch (Throwable e) {
      onError(-201, "release error", e);
    }
  }

  protected void onError(int errorType, String msg, Throwable tr) {
    mLogger.e(tr, "code=" + errorType + ",msg=" + msg);
    if (mEncodeCallback != null) {
      mEncodeCallback.onEncodeError(errorType, msg);
    }
  }

  protected abstract MediaCodec createEncoder(MediaFormat mediaFormat) throws IOException;

  protected abstract MediaFormat createMediaFormat();

  protected abstract Data.MediaType mediaType();

  protected void sendData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, boolean isEnd) {
    if (mEncodeCallback != null) {
      EncodeResult data = new EncodeResult();
      data.buffer = buffer;
      data.bufferInfo = bufferInfo;
      data.mediaType = mediaType();
      data.frameType = isEnd ? Data.FrameType.FRAME_TYPE_END : Data.FrameType.FRAME_TYPE_KEY;
      if (isEnd) {
        mLogger.d(mediaType() + ",EOS");
      }
      mEncodeCallback.onEncodeFrameAvailable(data);
    }
  }

  /**
   * The stream is marked done before notifying, so any later executeEncode returns END. The
   * callback receives a null buffer and null bufferInfo.
   */
  protected void sendEndFrame() {
    encodeDone = true;
    sendData(null, null, true);
  }

  protected void notifyFormatChanged(Data.MediaType mediaType, MediaFormat mediaFormat) {
    if (mEncodeCallback != null) {
      mEncodeCallback.onFormatChanged(mediaType, mediaFormat);
    }
  }

  @Override public void setEncodeCallback(APMEncodeCallback callback) {
    mEncodeCallback = callback;
  }

  protected boolean endEncoder() {
    return hasRelease || encodeDone;
  }

  @Override public EncodeInfo getInfo() {
    return mInfo;
  }
}
