/*
 * The tests feed MediaFrame tracks into AudioMixerService and collect the mixed output. The
 * callback appends each mixed frame's bytes to a buffer and releases a latch on the end frame, so
 * the test reads the buffer only after mixing has finished. One test mixes a 16 kHz track with a
 * half-volume 8 kHz track and checks every output sample. The other fills one track until it is
 * refused and checks the wait and notify signals for that track.
 */
package com.alipay.xmedia.audiomix.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alipay.xmedia.audiomix.api.APAudioMixCallback;
import com.alipay.xmedia.audiomix.api.APSyncSignalListener;
import com.alipay.xmedia.audiomix.api.AudioInfo;
import com.alipay.xmedia.editor.common.MediaFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Mixing PCM tracks of different formats into the output format. */
@RunWith(RobolectricTestRunner.class)
public class AudioMixerServiceTest {
    private final AudioMixerService mixer = new AudioMixerService();
    /**
     * The buffer is written from the mixer's callback and read only after the end latch opens.
     */
    private final ByteArrayOutputStream mixed = new ByteArrayOutputStream();
    private final CountDownLatch end = new CountDownLatch(1);

    @After
    public void release() {
        mixer.release();
    }

    private void start() {
        mixer.setMixCallback(new APAudioMixCallback() {
            @Override
            public void onMixAudioStart() {
            }

            @Override
            public void onMixAudioError(int code, String msg) {
            }

            @Override
            public void onMixAudioFrameAvailable(MediaFrame frame) {
                byte[] bytes = frame.bytes();
                mixed.write(bytes, 0, bytes.length);
                if (frame.isEndFrame()) {
                    end.countDown();
                }
            }
        });
        mixer.start();
    }

    /** Frames of 50 ms of a constant 16-bit sample; the last one ends the track. */
    private static MediaFrame[] track(int sampleRate, short value, int frames) {
        MediaFrame[] result = new MediaFrame[frames];
        // sampleRate / 20 samples is 50 ms, at 2 bytes each: 16000 Hz gives 800 samples (1600
        // bytes), and 8000 Hz gives 400 samples (800 bytes).
        byte[] pcm = new byte[sampleRate / 20 * 2];
        for (int i = 0; i < pcm.length; i += 2) {
            // The samples are written little-endian, low byte first.
            pcm[i] = (byte) value;
            pcm[i + 1] = (byte) (value >> 8);
        }
        for (int i = 0; i < frames; i++) {
            // Frame i is stamped at i × 50 ms in microseconds; only the last frame is the end
            // frame, and every frame is built from the same pcm array.
            result[i] = MediaFrame.createAudioFrame(pcm, i == frames - 1, i * 50_000L, 0);
        }
        return result;
    }

    @Test
    public void mixesTwoTracksOfDifferentRatesIntoTheFirstTracksFormat() throws Exception {
        start();
        int voice = mixer.obtainAudioTrack(new AudioInfo(16000, 1, 1f));
        int music = mixer.obtainAudioTrack(new AudioInfo(8000, 1, 0.5f));
        MediaFrame[] voiceFrames = track(16000, (short) 1000, 10);
        MediaFrame[] musicFrames = track(8000, (short) 4000, 10);
        for (int i = 0; i < 10; i++) {
            mixer.putAudioData(voice, voiceFrames[i]);
            mixer.putAudioData(music, musicFrames[i]);
        }
        assertTrue(end.await(10, TimeUnit.SECONDS));
        // The output format is expected to match the first track obtained, not the 8 kHz one.
        assertEquals(new AudioInfo(16000, 1, 1f), mixer.getOutputAudioInfo());
        byte[] out = mixed.toByteArray();
        // Ten 50 ms frames are 0.5 s, which is 8000 mono 16-bit samples at 16 kHz, or 16000 bytes.
        assertEquals(16000, out.length);
        for (int i = 0; i < out.length; i += 2) {
            // Each sample must be 1000 × 1 + 4000 × 0.5 = 3000, so the 8 kHz track was brought to
            // 16 kHz with its volume applied and added to the voice.
            assertEquals(3000, (short) ((out[i] & 0xff) | (out[i + 1] << 8)));
        }
    }

    @Test
    public void aFullTrackWaitsUntilTheMixerHasTakenFromIt() throws Exception {
        LinkedBlockingQueue<String> signals = new LinkedBlockingQueue<>();
        mixer.registerSignalListener(new APSyncSignalListener() {
            @Override
            public void waitSignal(int trackIndex) {
                signals.add("wait " + trackIndex);
            }

            @Override
            public void notifySignal(int trackIndex) {
                signals.add("notify " + trackIndex);
            }
        });
        start();
        int voice = mixer.obtainAudioTrack(new AudioInfo(16000, 1, 1f));
        int music = mixer.obtainAudioTrack(new AudioInfo(16000, 1, 1f));
        MediaFrame[] voiceFrames = track(16000, (short) 1, 12);
        boolean accepted = true;
        // Voice frames are put until putAudioData returns false, which happens while the music
        // track is still empty, so the mixer has nothing to take yet.
        for (int i = 0; accepted; i++) {
            accepted = mixer.putAudioData(voice, voiceFrames[i]);
        }
        // By the time a frame is refused, the listener must already have been told to wait on the
        // voice track.
        assertEquals("wait " + voice, signals.poll(5, TimeUnit.SECONDS));
        // Filling the music track lets the mixer consume from both tracks, which frees space in
        // the voice track.
        for (MediaFrame frame : track(16000, (short) 1, 12)) {
            mixer.putAudioData(music, frame);
        }
        String signal;
        // Other signals, such as those for the music track, are skipped until notify for voice
        // arrives or five seconds pass without a signal.
        do {
            signal = signals.poll(5, TimeUnit.SECONDS);
        } while (signal != null && !signal.equals("notify " + voice));
        assertEquals("notify " + voice, signal);
    }
}
