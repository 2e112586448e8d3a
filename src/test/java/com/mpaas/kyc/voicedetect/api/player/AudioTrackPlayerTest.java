package com.mpaas.kyc.voicedetect.api.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaFormat;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays 16 kHz mono PCM files through the player: the extractor and decoder are Robolectric's,
 * given the file's track and a pass-through codec; http files come from a loopback server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTrackPlayerTest {
    static final byte[] PCM = new byte[20000];
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    private final CountDownLatch completed = new CountDownLatch(1);
    private final List<String> errors = new ArrayList<>();
    private final CountDownLatch failed = new CountDownLatch(1);
    private ShadowAudioTrack.OnAudioDataWrittenListener speaker;
    private HttpServer server;
    private String requested;
    private AudioTrackPlayer player = new AudioTrackPlayer();

    static {
        for (int i = 0; i < PCM.length; i++) {
            PCM[i] = (byte) (i * 7);
        }
    }

    /** The file's audio track (20000 bytes: 625 ms) and a decoder that passes the samples on. */
    static void addTrack(String path) {
        addTrack(path, PCM);
    }

    public static void addTrack(String path, byte[] pcm) {
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 16000, 1);
        format.setLong(MediaFormat.KEY_DURATION, pcm.length * 1000L / 32);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, pcm);
    }

    @Before
    public void setUp() {
        speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                synchronized (played) {
                    played.write(data, 0, data.length);
                }
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        player.setCompleteListener(new IPlayerCompleteListener() {
            @Override
            public void onCompletion() {
                completed.countDown();
            }
        });
        player.setPlayErrListener(new IPlayerErrListener() {
            @Override
            public void onErr(int code, String msg) {
                errors.add(code + " " + msg);
                failed.countDown();
            }

            @Override
            public void onTimeout() {
                errors.add("timeout");
                failed.countDown();
            }
        });
    }

    @After
    public void tearDown() {
        player.release();
        ShadowAudioTrack.removeAudioDataListener(speaker);
        if (server != null) {
            server.stop(0);
        }
    }

    /** Serves PCM at /voice/prompt.pcm and answers 404 for anything else. */
    String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested = exchange.getRequestURI().toString();
            boolean found = exchange.getRequestURI().getPath().equals("/voice/prompt.pcm");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? PCM.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(PCM);
                }
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void playsALocalFileToTheEnd() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "prompt.pcm").getPath();
        addTrack(path);
        player.start(path);
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        assertArrayEquals(PCM, played.toByteArray());
        assertEquals(625, player.getDuration());
        assertEquals(625, player.getCurrentPosition());
    }

    @Test
    public void downloadsAnHttpFileWithSortedQueryAndPlaysItToTheEnd() throws Exception {
        String base = serve();
        addTrack(new File(RuntimeEnvironment.getApplication().getCacheDir(), "mm-file/prompt.pcm").getPath());
        player.start(base + "/voice/prompt.pcm?t=2&a=1");
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        assertEquals("/voice/prompt.pcm?a=1&t=2", requested);
        assertArrayEquals(PCM, played.toByteArray());
    }

    @Test
    public void aSignedQueryKeepsTheEqualsSignsOfItsValue() throws Exception {
        String base = serve();
        addTrack(new File(RuntimeEnvironment.getApplication().getCacheDir(), "mm-file/prompt.pcm").getPath());
        player.start(base + "/voice/prompt.pcm?t=2&sign=c2lnbg==");
        assertTrue(completed.await(10, TimeUnit.SECONDS));
        assertEquals("/voice/prompt.pcm?sign=c2lnbg==&t=2", requested);
    }

    @Test
    public void pauseHoldsThePlaybackAndStopEndsItWithoutCompletion() throws Exception {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "prompt.pcm").getPath();
        addTrack(path);
        ShadowAudioTrack.removeAudioDataListener(speaker);
        final CountDownLatch firstBuffer = new CountDownLatch(1);
        speaker = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                played.write(data, 0, data.length);
                player.pause();
                firstBuffer.countDown();
            }
        };
        ShadowAudioTrack.addAudioDataListener(speaker);
        player.start(path);
        assertTrue(firstBuffer.await(10, TimeUnit.SECONDS));
        Thread.sleep(300);
        int heard = played.size();
        assertTrue(heard > 0 && heard < PCM.length);
        player.stop();
        assertFalse(completed.await(300, TimeUnit.MILLISECONDS));
        assertEquals(heard, played.size());
    }

    @Test
    public void aMissingHttpFileIsReportedAsAnError() throws Exception {
        player.start(serve() + "/voice/missing.pcm");
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        assertEquals("404 Not Found", errors.get(0));
        assertEquals(0, played.size());
    }
}
