/*
 * Drives a two-node media graph under Robolectric, a decoder source feeding a callback node, to
 * check two things: a background-music file is decoded into audio frames, and a config without a
 * data source fails. setUp builds and runs the graph before each test, and tearDown stops it. Each
 * test sets the config option before the start option. It then reads results in arrival order from
 * the shared QueueCallBack, which receives both the pcm and failed outputs.
 */
package com.alipay.android.phone.blox.source;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.framework.Graph;
import com.alipay.android.phone.blox.framework.QueueCallBack;
import com.alipay.xmedia.bmg.api.BgmParam;
import com.alipay.xmedia.editor.common.Data;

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
public class BloxAudioDecodeSourceTest {
    private final Graph graph = new Graph();
    private final QueueCallBack callBack = new QueueCallBack();

    @Before
    public void setUp() {
        // The decoder's AUDIO and FAILED outputs are both wired to DATA inputs of the node named
        // bgm. Frames and error maps therefore arrive on the same callback queue, and each test
        // casts the result to the type it expects.
        graph.initialize("{\"nodes\":[{\"functor\":\"AudioDecoderSource\",\"outputs\":[\"AUDIO:pcm\",\"FAILED:failed\"]},"
                + "{\"functor\":\"CallBackFunctor\",\"name\":\"bgm\",\"inputs\":[\"DATA:pcm\",\"DATA:failed\"]}]}",
                RuntimeEnvironment.getApplication());
        graph.setOption("bgm", "callback", callBack);
        graph.run();
    }

    @After
    public void tearDown() {
        graph.stop();
    }

    @Test
    public void startDecodesTheMusicIntoAudioFrames() throws Exception {
        String path = "/sdcard/bgm.aac";
        // Registers one AAC track at 22050 Hz and 2 channels, with 4096 bytes of sample data. It
        // is keyed by the same path later given in the config, so an extractor opened on that path
        // finds this track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 22050, 2), new byte[4096]);
        // The registered AAC decoder copies each input buffer straight to its output, with
        // 1024-byte buffers, so decoding completes without real compressed audio.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
        // Config is set before start, the order both tests use.
        graph.setOption("AudioDecoderSource", "config", BgmParam.create().setDataSource(path));
        graph.setOption("AudioDecoderSource", "start", null);

        BloxAudioFrame frame = (BloxAudioFrame) callBack.next();
        assertEquals(Data.MediaType.AUDIO, frame.mediaFrame.mediaType);
        assertEquals(22050, frame.audioInfo.sampleRate);
        assertEquals(2, frame.audioInfo.numberOfChannel);
    }

    @Test
    public void startWithoutAFileFails() throws Exception {
        graph.setOption("AudioDecoderSource", "config", BgmParam.create());
        graph.setOption("AudioDecoderSource", "start", null);

        // A BgmParam with no data source produces, on the failed output, a map whose code is
        // -1000.
        assertEquals(-1000, ((Map<?, ?>) callBack.next()).get("code"));
    }
}
