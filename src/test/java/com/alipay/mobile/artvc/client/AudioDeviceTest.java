/*
 * Checks that the client's audio device, built with default settings, reports both the hardware
 * echo canceler and the hardware noise suppressor as in use. The application context is set
 * through ContextUtility before the client is built, and tearDown clears it so it does not carry
 * into other tests.
 */
package com.alipay.mobile.artvc.client;

import static org.junit.Assert.assertTrue;

import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.websocket.WebSocketProcessor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.audio.JavaAudioDeviceModule;

@RunWith(RobolectricTestRunner.class)
public class AudioDeviceTest {
    @After
    public void tearDown() {
        ContextUtility.setContext(null);
    }

    @Test
    public void builtInEchoCancelAndNoiseSuppressAreUsedUnlessDisabled() {
        ContextUtility.setContext(RuntimeEnvironment.getApplication());
        AlipayRtcClient client = new AlipayRtcClient(new WebSocketProcessor(null), null);
        JavaAudioDeviceModule adm = (JavaAudioDeviceModule) client.createJavaAudioDevice();
        assertTrue(adm.isHardwareAcousticEchoCancelerUsed());
        assertTrue(adm.isHardwareNoiseSuppressorUsed());
    }
}
