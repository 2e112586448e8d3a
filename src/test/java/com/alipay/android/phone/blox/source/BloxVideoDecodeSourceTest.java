/*
 * Runs the video decoder source on one file holding an AVC video track and an AAC audio track. The
 * first test checks that decoding emits audio frames and ends with a video frame tagged lastFrame.
 * The second checks that a cut whose start equals its end is refused. Video, audio and failure
 * outputs all feed one callback node, so results come from one queue and are told apart by type.
 */
package com.alipay.android.phone.blox.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.framework.Graph;
import com.alipay.android.phone.blox.framework.QueueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BloxVideoDecodeSourceTest {
    private final Graph graph = new Graph();
    private final QueueCallBack callBack = new QueueCallBack();

    @Before
    public void setUp() {
        graph.initialize("{\"nodes\":[{\"functor\":\"VideoDecoderSource\","
                + "\"outputs\":[\"VIDEO:video\",\"AUDIO:audio\",\"FAILED:failed\"]},"
                + "{\"functor\":\"CallBackFunctor\",\"name\":\"decoded\","
                + "\"inputs\":[\"DATA:video\",\"DATA:audio\",\"DATA:failed\"]}]}",
                RuntimeEnvironment.getApplication());
        graph.setOption("decoded", "callback", callBack);
        graph.run();
    }

    @After
    public void tearDown() {
        graph.stop();
    }

    @Test
    public void startDecodesTheVideoUpToItsLastFrame() throws Exception {
        String path = "/sdcard/clip.mp4";
        // Both tracks are registered under the same path, video first, so an extractor opened on
        // it sees two tracks.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[2048]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), new byte[2048]);
        // Only an AVC decoder is registered, and it copies each 1024-byte input buffer to its
        // output.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
        graph.setOption("VideoDecoderSource", "config", new DecoderParameter().setVideoPath(path));
        graph.setOption("VideoDecoderSource", "start", null);

        boolean audio = false;
        // Loops until the queue yields null or a NativeGLFrame arrives. Audio frames seen before
        // that set the flag, and the first video frame must be the one tagged lastFrame at 320 by
        // 240.
        for (Object result; (result = callBack.next()) != null; ) {
            audio |= result instanceof BloxAudioFrame;
            if (result instanceof NativeGLFrame) {
                NativeGLFrame last = (NativeGLFrame) result;
                assertEquals("lastFrame", last.getPlatformTag());
                assertEquals(320, last.getWidth());
                assertEquals(240, last.getHeight());
                break;
            }
        }
        // At least one audio frame must have arrived before the video frame ended the loop.
        assertTrue(audio);
    }

    @Test
    public void startWithAnEmptyCutFails() throws Exception {
        graph.setOption("VideoDecoderSource", "config",
                new DecoderParameter().setVideoPath("/sdcard/clip.mp4").setStartPos(500).setEndPos(500));
        graph.setOption("VideoDecoderSource", "start", null);

        assertEquals(-1000, ((Map<?, ?>) callBack.next()).get("code"));
    }
}
