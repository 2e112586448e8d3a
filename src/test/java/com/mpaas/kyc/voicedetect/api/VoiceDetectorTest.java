package com.mpaas.kyc.voicedetect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.mpaas.kyc.voicedetect.api.player.AudioTrackPlayer;
import com.mpaas.kyc.voicedetect.api.player.AudioTrackPlayerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The user speaking over a playing prompt: the played and recorded audio, 16 kHz mono PCM16 in
 * 36 ms buffers, go through the detector as the player and the recorder feed it.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceDetectorTest {
    private static final int CHUNK = 1152;

    static byte[] tone(int amplitude) {
        byte[] pcm = new byte[CHUNK];
        for (int i = 0; i < CHUNK / 2; i++) {
            short s = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /**
     * The player plays a 3 s prompt and hands it to the detector; the speaker takes it in real time
     * (the clock moves on by what it is given, and the write takes as long) while the microphone records a loud voice.
     */
    @Test
    public void aVoiceOverThePlayingPromptIsDetected() throws Exception {
        byte[] prompt = new byte[CHUNK * 84];
        for (int i = 0; i < 84; i++) {
            System.arraycopy(tone(6000), 0, prompt, i * CHUNK, CHUNK);
        }
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "prompt.pcm").getPath();
        AudioTrackPlayerTest.addTrack(path, prompt);
        final VoiceDetector detector = new VoiceDetector();
        final CountDownLatch detected = new CountDownLatch(1);
        detector.setDetectCallback(new DetectCallback() {
            @Override
            public void onVoiceDetected() {
                detected.countDown();
            }
        });
        final byte[] voice = tone(8000);
        ShadowAudioTrack.OnAudioDataWrittenListener speakerAndMicrophone = new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(data.length / 32));
                try {
                    // a device's write blocks as long: the detector is not outrun to the prompt's end
                    Thread.sleep(data.length / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < data.length; i += CHUNK) {
                    detector.audioRecord(voice);
                }
            }
        };
        ShadowAudioTrack.addAudioDataListener(speakerAndMicrophone);
        AudioTrackPlayer player = new AudioTrackPlayer();
        player.setVoiceDetector(detector);
        try {
            player.start(path, true, false);
            assertTrue(detected.await(10, TimeUnit.SECONDS));
        } finally {
            player.release();
            detector.release();
            ShadowAudioTrack.removeAudioDataListener(speakerAndMicrophone);
        }
    }

    @Test
    public void loudInputIsDetectedOnlyAfterTwoSecondsOfPromptAndSilenceNever() throws Exception {
        VoiceDetector detector = new VoiceDetector();
        final CountDownLatch detected = new CountDownLatch(1);
        detector.setDetectCallback(new DetectCallback() {
            @Override
            public void onVoiceDetected() {
                detected.countDown();
            }
        });
        byte[] prompt = tone(6000);
        byte[] loud = tone(8000);
        byte[] silence = new byte[CHUNK];
        detector.audioStartPlay();
        long position = 0;
        // loud during the first 1.5 s (not yet listened to), then silence up to 3 s
        for (; position < 3000; position += 36) {
            detector.audioPlay(prompt, position);
            detector.audioRecord(position < 1500 ? loud : silence);
        }
        assertFalse(detected.await(1, TimeUnit.SECONDS));
        for (int i = 0; i < 10; i++, position += 36) {
            detector.audioPlay(prompt, position);
            detector.audioRecord(loud);
        }
        assertTrue(detected.await(5, TimeUnit.SECONDS));
        detector.audioEndPlay();
        detector.release();
    }

    /** A second of prompt with nothing recorded yet fills the played pool, and its writer waits for room. */
    @Test
    public void releaseWhileTheWriterWaitsForRoomEndsItWithoutAnError() throws Exception {
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            VoiceDetector detector = new VoiceDetector();
            detector.audioStartPlay();
            for (int i = 0; i < 30; i++) {
                detector.audioPlay(tone(6000), i * 36);
            }
            Thread writer = null;
            for (int i = 0; i < 500 && writer == null; i++) {
                for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                    if (e.getKey().getState() == Thread.State.WAITING && Arrays.toString(e.getValue()).contains("VqeDataSource.put")) {
                        writer = e.getKey();
                    }
                }
                Thread.sleep(10);
            }
            assertNotNull("no writer waits for room", writer);
            detector.release();
            writer.join(5000);
            assertFalse(writer.isAlive());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(Collections.emptyList(), uncaught);
    }
}
