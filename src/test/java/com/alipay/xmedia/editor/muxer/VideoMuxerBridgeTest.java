/*
 * Drives a muxer bridge with frames and checks the bytes of the file it writes. bridge() builds
 * the bridge, points its callback at two futures held per test instance and starts it before
 * returning. A test therefore only encodes frames and then waits on a future: finished with the
 * result, or error with the code. Output files go in the app's cache folder. One test feeds raw
 * PCM and empty video frames, one pipes a demuxer's compressed audio straight into the bridge, and
 * one sends compressed audio that has no format and expects an error instead of a finish.
 */
package com.alipay.xmedia.editor.muxer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.MediaFormat;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.demuxer.api.APMDemuxerCallback;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam;
import com.alipay.xmedia.editor.demuxer.biz.VideoDemuxerBridge;
import com.alipay.xmedia.editor.utils.Utils;
import com.alipay.xmedia.encoder.api.data.EncoderParam;
import com.alipay.xmedia.muxer.api.data.MuxerParam;
import com.alipay.xmedia.muxer.api.data.MuxerResult;
import com.alipay.xmedia.testing.ShadowTimedMediaExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Encoding frames and writing them to a file. Robolectric's codec copies its input and its muxer
 * writes the samples as they are, so the file holds the bytes that were muxed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTimedMediaExtractor.class)
public class VideoMuxerBridgeTest {
    /**
     * Completed from the callback thread; JUnit makes a new test instance for each test, so every
     * test starts with fresh futures.
     */
    private final CompletableFuture<MuxerResult> finished = new CompletableFuture<>();
    private final CompletableFuture<Integer> error = new CompletableFuture<>();

    private VideoMuxerBridge bridge(EncoderParam encoderParam, MuxerParam muxerParam) {
        VideoMuxerBridge bridge = new VideoMuxerBridge(encoderParam, muxerParam);
        bridge.setMuxerCallback(new APMVideoMuxerCallback() {
            @Override
            public void onFinished(MuxerResult result) {
                finished.complete(result);
            }

            @Override
            public void onError(int code, String msg) {
                error.complete(code);
            }
        });
        // The callback is set before start, so no result or error can arrive with nothing
        // listening.
        bridge.start();
        return bridge;
    }

    private static String output(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name).getPath();
    }

    @Test
    public void encodesPcmAndVideoFramesIntoTheFile() throws Exception {
        String path = output("record.mp4");
        VideoMuxerBridge bridge = bridge(EncoderParam.create().setAudioParam(16000, 32000, 1).setVideoParam(320, 240, 30),
                MuxerParam.create(path));
        byte[] pcm = new byte[640];
        // Eleven rounds, i from 0 to 10: each audio frame is 640 bytes filled with i and stamped i
        // × 20 ms, and only the round with i == 10 marks both frames as the end.
        for (int i = 0; i <= 10; i++) {
            Arrays.fill(pcm, (byte) i);
            bridge.encode(MediaFrame.createAudioFrame(pcm, i == 10, i * 20_000L, 0));
            bridge.encode(MediaFrame.createVideoFrame(i == 10));
        }
        assertEquals(path, finished.get(10, TimeUnit.SECONDS).filePath);
        bridge.release();
        byte[] written = Files.readAllBytes(new File(path).toPath());
        // The file is expected to hold just the PCM, 11 × 640 = 7040 bytes, ending with the final
        // round's fill, 10.
        assertEquals(11 * 640, written.length);
        assertEquals(10, written[written.length - 1]);
    }

    @Test
    public void passesCompressedAudioThroughUnchanged() throws Exception {
        String source = "voice.m4a";
        // Ten samples of 400 bytes, 64 ms apart; sample k is filled with the byte k.
        ShadowTimedMediaExtractor.addTrack(source, MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), 10, 400, 64_000);
        String path = output("voice.mp4");
        // Encode type, transmit type and muxer handle type are all AUDIO, and the test expects the
        // compressed samples to reach the file unchanged.
        VideoMuxerBridge bridge = bridge(EncoderParam.create().setEncodeType(Data.HandleType.AUDIO)
                .setTransmitType(Data.TransmitType.AUDIO), MuxerParam.create(path).setHandleType(Data.HandleType.AUDIO));
        VideoDemuxerBridge demuxer = new VideoDemuxerBridge(DemuxerParam.create().setDataSource(source)
                .decodeTransmitType(Data.TransmitType.AUDIO));
        demuxer.setDemuxerCallback(new APMDemuxerCallback() {
            @Override
            public void onDemuxerFrameAvailable(MediaFrame frame) {
                // the demuxer reuses its buffer, so a copy goes on, as through the graph
                MediaFrame copy = MediaFrame.clone(frame);
                copy.data = frame.data == null ? null : Utils.deepCopy(frame.data);
                bridge.encode(copy);
            }
        });
        demuxer.executeDemuxer();
        assertEquals(path, finished.get(10, TimeUnit.SECONDS).filePath);
        demuxer.release();
        bridge.release();
        byte[] written = Files.readAllBytes(new File(path).toPath());
        // Ten samples of 400 bytes give 4000 bytes, and byte i equals i / 400, the index of its
        // sample: bytes 0–399 are 0, bytes 400–799 are 1, and so on.
        byte[] expected = new byte[4000];
        for (int i = 0; i < expected.length; i++) {
            expected[i] = (byte) (i / 400);
        }
        assertArrayEquals(expected, written);
    }

    @Test
    public void compressedAudioWithoutItsFormatIsAMuxerError() throws Exception {
        VideoMuxerBridge bridge = bridge(EncoderParam.create().setEncodeType(Data.HandleType.AUDIO)
                .setTransmitType(Data.TransmitType.AUDIO),
                MuxerParam.create(output("broken.mp4")).setHandleType(Data.HandleType.AUDIO));
        // A four-byte compressed frame goes in without any MediaFormat ever supplied for it,
        // followed by an empty end frame.
        MediaFrame frame = MediaFrame.createAudioTransmitFrame(4, false, 0, 1);
        frame.data = ByteBuffer.wrap(new byte[]{1, 2, 3, 4});
        bridge.encode(frame);
        bridge.encode(MediaFrame.createAudioTransmitFrame(0, true, 0, 0));
        // The muxer is expected to report -301 and never call onFinished.
        assertEquals(-301, (int) error.get(10, TimeUnit.SECONDS));
        assertFalse(finished.isDone());
        bridge.release();
    }
}
