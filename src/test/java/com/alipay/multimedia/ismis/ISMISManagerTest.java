/*
 * Robolectric tests drive the ISMIS speech manager against a loopback IsmisServer, which is
 * started once and published through the application's ismis_ws_addr meta-data. Listener callbacks
 * become strings such as "start mark code" or "asr mark error final json" and go into a queue.
 * Helpers poll that queue with a ten-second limit, skip partial results until a given audio length
 * or the final result, and parse the JSON tail. Each test inits the manager in setUp and then
 * starts a session from the microphone, a WAV file or offered PCM. It then checks the final text,
 * which names the tone frequencies heard, or the error code reported.
 */
package com.alipay.multimedia.ismis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.alipay.multimedia.ismis.server.IsmisServer;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * ISMISManager is a process-wide singleton bound to the server address it reads first, so one
 * loopback speech server serves every test here.
 */
@RunWith(RobolectricTestRunner.class)
public class ISMISManagerTest {
    /**
     * The field is static because JUnit builds a new instance for each test, and the singleton
     * manager keeps using the first address it read.
     */
    private static IsmisServer server;

    /**
     * Callbacks arrive on other threads; a blocking queue lets the test thread wait for them with
     * a timeout instead of sleeping.
     */
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final ISMISManager.ISMISListener listener = new ISMISManager.ISMISListener() {
        @Override
        public void onInitResult(int errCode) {
            events.add("init " + errCode);
        }

        @Override
        public void onStartResult(String outMark, int errCode) {
            events.add("start " + outMark + " " + errCode);
        }

        @Override
        public void onASRResult(String outMark, String jsonResult, int error, int finalFlag) {
            events.add("asr " + outMark + " " + error + " " + finalFlag + " " + jsonResult);
        }
    };
    private ISMISManager ismis;
    /**
     * The sample index is carried across tone calls, so consecutive chunks join into one
     * continuous sine wave without a jump at each boundary.
     */
    private int phase;

    @Before
    public void setUp() throws Exception {
        // Only the first test starts the server and writes its URL into the package meta-data,
        // before the manager instance is first obtained.
        if (server == null) {
            server = new IsmisServer(0);
            String url = server.startAndWait();
            Application app = RuntimeEnvironment.getApplication();
            // The mutable package info is edited in place so that the application meta-data
            // carries the server address when the manager reads it.
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            if (info.applicationInfo.metaData == null) {
                info.applicationInfo.metaData = new Bundle();
            }
            info.applicationInfo.metaData.putString("ismis_ws_addr", url);
        }
        ismis = ISMISManager.getInstance(RuntimeEnvironment.getApplication());
        ismis.init("speech", "test", "user1", listener);
        // Each test expects init to succeed with code 0 before it starts a session.
        assertEquals("init 0", next());
    }

    @After
    public void tearDown() throws Exception {
        ismis.stop();
        // The pause after stop gives the session time to wind down before the next test reuses the
        // same singleton.
        Thread.sleep(200);
    }

    private String next() throws InterruptedException {
        // The poll returns null after ten seconds without an event, and the assertion turns that
        // into a named failure.
        String event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no event in time", event);
        return event;
    }

    /** The next event other than stray, which may come or not. */
    private String next(String stray) throws InterruptedException {
        String event = next();
        // At most one occurrence of stray is skipped; a second one would be returned as the event.
        return event.equals(stray) ? next() : event;
    }

    /** Skips partial results until one whose audio reaches ms; returns its text. */
    private void awaitPartial(String mark, long ms) throws InterruptedException {
        while (true) {
            String event = next();
            // Every skipped event must be a successful partial result (error 0, final flag 0) for
            // this mark; any other event fails the test at once.
            assertTrue(event, event.startsWith("asr " + mark + " 0 0 "));
            if (value(event).getLongValue("audioMs") >= ms) {
                return;
            }
        }
    }

    /** Skips partial results and returns the final one. */
    private String awaitFinal(String mark) throws InterruptedException {
        while (true) {
            String event = next();
            // The first event that is not a successful partial result is returned, whether it is
            // the final result or an error report.
            if (!event.startsWith("asr " + mark + " 0 0 ")) {
                return event;
            }
        }
    }

    private static JSONObject value(String event) {
        // The JSON is taken from the first '{' to the end; for an event with no '{', indexOf gives
        // -1 and substring throws.
        return JSONObject.parseObject(event.substring(event.indexOf('{')));
    }

    private static ISMISManager.ISMISParams params(int sourceType) {
        ISMISManager.ISMISParams params = new ISMISManager.ISMISParams();
        params.bizName = "speech";
        params.subBiz = "test";
        params.audioFormat = ISMISManager.ADUIO_FORMAT_PCM;
        params.sourceType = sourceType;
        return params;
    }

    /** Fills samples with a tone (or silence for 0 Hz), continuing the phase of earlier calls. */
    private short[] tone(int hz, int samples) {
        short[] pcm = new short[samples];
        for (int i = 0; i < samples; i++, phase++) {
            // The sample is 8000·sin(2π·hz·phase/16000) at a 16 kHz rate. For 440 Hz one cycle
            // lasts about 36 samples, with a peak well below the 16-bit limit of 32767.
            pcm[i] = (short) (hz == 0 ? 0 : 8000 * Math.sin(2 * Math.PI * hz * phase / 16000));
        }
        return pcm;
    }

    private void startPcm(String mark) throws InterruptedException {
        // For raw PCM there is no source path, so the fourth argument is null and the audio
        // arrives later through offerAudioData.
        ismis.start(mark, params(ISMISManager.AUDIO_SOURCE_RAW_PCM), listener, null);
        assertEquals("start " + mark + " 0", next());
    }

    private void offer(int hz, int samples) {
        // The audio goes out in chunks of at most 500 samples: 9600 samples make 19 chunks of 500
        // and one of 100. At 16 kHz that is 600 ms, which is why the tests wait for a partial
        // result at 600.
        for (int done = 0; done < samples; done += 500) {
            short[] chunk = tone(hz, Math.min(500, samples - done));
            ismis.offerAudioData(chunk, chunk.length);
        }
    }

    @Test
    public void recognisesMicrophoneAudio() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                try {
                    // The mock microphone sleeps for as long as the samples would take in real
                    // time at 16 kHz, so 320 samples take 20 ms.
                    Thread.sleep(size * 1000L / 16000);
                } catch (InterruptedException e) {
                    // An interrupted read returns no samples instead of throwing.
                    return 0;
                }
                System.arraycopy(tone(440, size), 0, buffer, offset, size);
                return size;
            }
        });
        // The three-argument start is used for the microphone source, which needs no path.
        ismis.start("mic", params(ISMISManager.AUDIO_SOURCE_MIC), listener);
        assertEquals("start mic 0", next());
        awaitPartial("mic", 600);
        ismis.stop();
        String last = awaitFinal("mic");
        assertTrue(last, last.startsWith("asr mic 0 1 "));
        assertEquals("440Hz", value(last).getString("text"));
    }

    @Test
    public void recognisesWavFile() throws Exception {
        File wav = File.createTempFile("voice", ".wav");
        wav.deleteOnExit();
        // The buffer holds 24000 samples: 9600 of 300 Hz, 4800 of silence and 9600 of 500 Hz. At 2
        // bytes each that is 48000 bytes, which is 1.5 s at 16 kHz and matches the expected 1500
        // audioMs.
        ByteBuffer pcm = ByteBuffer.allocate(2 * 24000).order(ByteOrder.LITTLE_ENDIAN);
        pcm.asShortBuffer().put(tone(300, 9600)).put(tone(0, 4800)).put(tone(500, 9600));
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // This builds the 44-byte RIFF/WAVE header: a RIFF size of 36 plus the data length and a
        // 16-byte fmt chunk with format 1 (PCM), one channel and 16000 Hz. It then gives a byte
        // rate of 32000 (16000 × 2), a block align of 2, 16 bits per sample, and finally the data
        // length.
        head.put("RIFF".getBytes()).putInt(36 + pcm.capacity()).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(16000).putInt(32000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.capacity());
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
            out.write(head.array());
            out.write(pcm.array());
        }
        ismis.start("wav", params(ISMISManager.AUDIO_SOURCE_FILE), listener, wav.getPath());
        assertEquals("start wav 0", next());
        awaitPartial("wav", 1500);
        ismis.stop();
        String last = awaitFinal("wav");
        assertTrue(last, last.startsWith("asr wav 0 1 "));
        // The 300 ms of silence between the tones makes them come back as two separate words.
        assertEquals("300Hz 500Hz", value(last).getString("text"));
        assertEquals(1500, value(last).getIntValue("audioMs"));
    }

    @Test
    public void recognisesOfferedPcm() throws Exception {
        startPcm("pcm");
        offer(440, 9600);
        awaitPartial("pcm", 600);
        ismis.stop();
        String last = awaitFinal("pcm");
        assertEquals("440Hz", value(last).getString("text"));
    }

    @Test
    public void startsASessionWithoutAnOutMark() throws Exception {
        // A null mark is concatenated into the event strings as the text "null".
        ismis.start(null, params(ISMISManager.AUDIO_SOURCE_RAW_PCM), listener, null);
        assertEquals("start null 0", next());
        offer(440, 9600);
        awaitPartial("null", 600);
        ismis.stop();
        assertEquals("440Hz", value(awaitFinal("null")).getString("text"));
    }

    @Test
    public void recognisesOpusEncodedVoice() throws Exception {
        ISMISManager.ISMISParams opus = params(ISMISManager.AUDIO_SOURCE_RAW_PCM);
        opus.audioFormat = ISMISManager.AUDIO_FORMAT_OPUS;
        ismis.start("opus", opus, listener, null);
        assertEquals("start opus 0", next());
        offer(440, 9600);
        awaitPartial("opus", 600);
        ismis.stop();
        assertEquals("440Hz", value(awaitFinal("opus")).getString("text"));
    }

    @Test
    public void resumesTheSessionAfterTheLinkDrops() throws Exception {
        startPcm("resume");
        offer(440, 9600);
        awaitPartial("resume", 600);
        // Closing every server connection with code 1006 (abnormal closure) simulates a dropped
        // link.
        for (WebSocket conn : server.getConnections()) {
            conn.closeConnection(1006, "link lost");
        }
        long deadline = System.currentTimeMillis() + 10000;
        boolean resumed = false;
        while (!resumed && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            for (WebSocket conn : server.getConnections()) {
                // The test counts a session as resumed once any server connection carries a
                // non-null attachment.
                resumed |= conn.getAttachment() != null;
            }
        }
        assertTrue("session not resumed", resumed);
        offer(440, 9600);
        awaitPartial("resume", 1200);
        ismis.stop();
        String last = awaitFinal("resume");
        // 1200 ms is 600 ms before the drop plus 600 ms after it, so no audio was lost or counted
        // twice across the reconnect.
        assertEquals(1200, value(last).getIntValue("audioMs"));
        assertEquals("440Hz", value(last).getString("text"));
    }

    @Test
    public void stopWithTimeoutEndsTheSessionWhenNoFinalResultComesInTime() throws Exception {
        startPcm("late");
        offer(440, 4800);
        awaitPartial("late", 300);
        // With a zero timeout, stop does not wait for the server's final result; the session ends
        // with error 41 and the final flag set.
        ismis.stop(0);
        String last = awaitFinal("late");
        assertTrue(last, last.startsWith("asr late 41 1 "));
    }

    @Test
    public void cancelReportsAndDropsTheSessionResults() throws Exception {
        startPcm("gone");
        offer(440, 4800);
        awaitPartial("gone", 300);
        ismis.cancel("gone");
        // Cancel reports error 38 with final flag 0 and no JSON, and the following one-second poll
        // shows that no later result for the session arrives.
        assertEquals("asr gone 38 0 ", awaitFinal("gone"));
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void reportsErrorCodes() throws Exception {
        // Null params give code 12, and a bizName that differs from the one passed to init gives
        // code 10.
        ismis.start("null", null, listener, null);
        assertEquals("start null 12", next());
        ISMISManager.ISMISParams other = params(ISMISManager.AUDIO_SOURCE_RAW_PCM);
        other.bizName = "other";
        ismis.start("biz", other, listener, null);
        assertEquals("start biz 10", next());

        ismis.start("one", params(ISMISManager.AUDIO_SOURCE_RAW_PCM), listener, null);
        // A second start while the first session is open is refused with 22.
        ismis.start("two", params(ISMISManager.AUDIO_SOURCE_RAW_PCM), listener, null);
        assertEquals("start one 0", next());
        assertEquals("start two 22", next());
        ismis.stop();
        // Stopping a session that received no audio ends it with error 30 and the final flag set.
        String silent = awaitFinal("one");
        assertTrue(silent, silent.startsWith("asr one 30 1 "));

        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                // A negative read from the mock microphone is reported as error 33 with no JSON.
                return -3;
            }
        });
        ismis.start("mic", params(ISMISManager.AUDIO_SOURCE_MIC), listener);
        assertEquals("start mic 0", next());
        assertEquals("asr mic 33 0 null", next());

        // the exit that follows is answered if the session was open by then
        String noAudio = "asr mic 30 1 {\"msg\":\"no audio\"}";
        // The uid differs from the one given to init, so the server's signature check refuses the
        // session with 34. The next(noAudio) calls step over the late "no audio" exit of the
        // microphone session, which may arrive before or between these events.
        ISMISManager.ISMISParams intruder = params(ISMISManager.AUDIO_SOURCE_RAW_PCM);
        intruder.uid = "intruder";
        ismis.start("sign", intruder, listener, null);
        assertEquals("start sign 0", next(noAudio));
        String refused = next(noAudio);
        assertTrue(refused, refused.startsWith("asr sign 34 0 ") && refused.contains("SIGN_CHECK_FAIL"));
    }

    @Test
    public void reportsLostConnection() throws Exception {
        startPcm("cut");
        offer(440, 4800);
        awaitPartial("cut", 300);
        for (WebSocket conn : server.getConnections()) {
            // A normal close, unlike the abnormal close in the resume test, ends the session with
            // error 32.
            conn.close();
        }
        assertEquals("asr cut 32 0 null", awaitFinal("cut"));
    }

    @Test
    public void initWithoutBizReportsBadParamsAndUnsignedBizFails() throws Exception {
        // A null biz is reported as bad parameters (12), and an empty biz as code 10.
        ismis.init(null, "test", "user1", listener);
        assertEquals("init 12", next());
        ismis.init("", "test", "user1", listener);
        assertEquals("init 10", next());
    }
}
