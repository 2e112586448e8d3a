/*
 * Tests the microphone source, which is started and stopped by two signal sources named MicOn and
 * MicOff feeding its START and STOP inputs. Audio frames and failures both go to one callback
 * node. Each test installs a ShadowAudioRecord source that decides what every read returns, then
 * fires MicOn. tearDown fires MicOff before stopping the graph and clears the shadow source, so
 * the next test starts without it.
 */
package com.alipay.android.phone.blox.source;

import static org.junit.Assert.assertEquals;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.framework.Graph;
import com.alipay.android.phone.blox.framework.QueueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BloxMicrophoneSourceTest {
    private final Graph graph = new Graph();
    private final QueueCallBack callBack = new QueueCallBack();

    @Before
    public void setUp() {
        graph.initialize("{\"nodes\":[{\"functor\":\"SignalSource\",\"name\":\"MicOn\",\"outputs\":[\"SIGNAL:on\"]},"
                + "{\"functor\":\"SignalSource\",\"name\":\"MicOff\",\"outputs\":[\"SIGNAL:off\"]},"
                + "{\"functor\":\"MicrophoneSource\",\"inputs\":[\"START:on\",\"STOP:off\"],"
                + "\"outputs\":[\"AUDIO:pcm\",\"FAILED:failed\"]},"
                + "{\"functor\":\"CallBackFunctor\",\"name\":\"mic\",\"inputs\":[\"DATA:pcm\",\"DATA:failed\"]}]}",
                RuntimeEnvironment.getApplication());
        graph.setOption("mic", "callback", callBack);
        graph.run();
    }

    @After
    public void tearDown() {
        // Stops capture through the microphone's STOP input before the whole graph is stopped.
        graph.setOption("MicOff", "signal", "");
        graph.stop();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void startSignalCapturesPcmFrames() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Every byte returned is 7, and the sleep slows reads to about one every 20 ms. If
                // interrupted, the flag is restored rather than lost.
                Arrays.fill(audioData, offsetInBytes, offsetInBytes + sizeInBytes, (byte) 7);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        graph.setOption("MicOn", "signal", "");

        BloxAudioFrame frame = (BloxAudioFrame) callBack.next();
        // The frame reports 44100 Hz mono with 2048 bytes of data, and its first byte is the 7
        // written by the shadow read.
        assertEquals(44100, frame.audioInfo.sampleRate);
        assertEquals(1, frame.audioInfo.numberOfChannel);
        assertEquals(2048, frame.mediaFrame.length);
        assertEquals(7, frame.mediaFrame.data.get(0));
    }

    @Test
    public void aFailedReadIsReportedOnFailed() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // A negative return from read is the failure case under test.
                return -3;
            }
        });
        graph.setOption("MicOn", "signal", "");

        Map<?, ?> error = (Map<?, ?>) callBack.next();
        // The failed read arrives as an error map with code -2. The key queue shows it came
        // through the failed input of the node named mic.
        assertEquals(-2, error.get("code"));
        assertEquals("mic/failed", callBack.keys.poll());
    }
}
