/*
 * Builds a graph in which two signal sources feed AudioMixerFunctor; its mixed output goes to one
 * QueueCallBack and its per-track release events to another. Frames are constant 16-bit mono PCM,
 * so a block holding both tracks reads 100 + 200 = 300 at its first sample. The test checks that
 * mixed value, the sample rate carried through, and that each input track reports a release.
 */
package com.alipay.android.phone.blox.functor;

import static org.junit.Assert.assertEquals;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.framework.Graph;
import com.alipay.android.phone.blox.framework.QueueCallBack;
import com.alipay.xmedia.audiomix.api.AudioInfo;
import com.alipay.xmedia.editor.common.MediaFrame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BloxAudioMixerFunctorTest {
    private final Graph graph = new Graph();

    @After
    public void tearDown() {
        graph.stop();
    }

    private static BloxAudioFrame pcm(int sample) {
        // 4096 bytes make 2048 16-bit samples, all with the same value.
        byte[] data = new byte[4096];
        for (int i = 0; i < data.length; i += 2) {
            // The low byte comes first: sample 200 writes 0xC8, then 0x00.
            data[i] = (byte) sample;
            data[i + 1] = (byte) (sample >> 8);
        }
        return new BloxAudioFrame(MediaFrame.createAudioFrame(data, false, 0, 0), new AudioInfo(44100, 1, 1f));
    }

    /** Two frames a track: the mixer takes a block once every track holds more than one. */
    private void feed() {
        for (int i = 0; i < 2; i++) {
            graph.setOption("voice", "signal", pcm(100));
            graph.setOption("music", "signal", pcm(200));
        }
    }

    @Test
    public void twoTracksAreMixedAndEachInputIsReleased() throws Exception {
        QueueCallBack mixed = new QueueCallBack();
        QueueCallBack consumed = new QueueCallBack();
        graph.initialize("{\"nodes\":[{\"functor\":\"SignalSource\",\"name\":\"voice\",\"outputs\":[\"SIGNAL:a\"]},"
                + "{\"functor\":\"SignalSource\",\"name\":\"music\",\"outputs\":[\"SIGNAL:b\"]},"
                + "{\"functor\":\"AudioMixerFunctor\",\"inputs\":[\"AUDIO:a\",\"AUDIO:b\"],\"outputs\":[\"AUDIO:mix\","
                + "\"CURRENT_AUDIO_COMPLETED:doneA\",\"CURRENT_AUDIO_COMPLETED:doneB\"]},"
                + "{\"functor\":\"CallBackFunctor\",\"name\":\"mixed\",\"inputs\":[\"DATA:mix\"]},"
                + "{\"functor\":\"CallBackFunctor\",\"name\":\"consumed\",\"inputs\":[\"DATA:doneA\",\"DATA:doneB\"]}]}",
                RuntimeEnvironment.getApplication());
        graph.setOption("mixed", "callback", mixed);
        graph.setOption("consumed", "callback", consumed);
        // The unnamed mixer takes its config under its functor name.
        graph.setOption("AudioMixerFunctor", "config", new AudioInfo(44100, 1, 1f));
        feed();
        graph.run();

        // The mixer may take its first block before the second track joins; later ones hold both.
        BloxAudioFrame frame = (BloxAudioFrame) mixed.next();
        // Allows up to five more rounds, each feeding two frames per track, until a block reads
        // 300; a block with only voice in it would read 100, for example.
        for (int i = 0; i < 5 && frame.mediaFrame.data.getShort(0) != 300; i++) {
            feed();
            frame = (BloxAudioFrame) mixed.next();
        }
        assertEquals(300, frame.mediaFrame.data.getShort(0));
        assertEquals(44100, frame.audioInfo.sampleRate);
        Set<String> keys = new HashSet<String>();
        // Each next waits up to five seconds; its key is queued before its result, so the polls
        // below find it.
        consumed.next();
        consumed.next();
        keys.add(consumed.keys.poll());
        keys.add(consumed.keys.poll());
        // The two releases must come from different streams, doneA and doneB.
        assertEquals(2, keys.size());
    }
}
