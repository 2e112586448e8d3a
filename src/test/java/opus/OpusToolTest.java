/*
 * Opens an Opus encoder at 16 kHz with 32 kbit/s and encodes three frames of a 440 Hz tone. Each
 * packet must be non-empty and under a quarter of the output buffer.
 */
package opus;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 16 kHz speech frames encoded to Opus, as the speech engine does. */
@RunWith(RobolectricTestRunner.class)
public class OpusToolTest {

    @Test
    public void encodesPcmFramesToOpusPackets() {
        OpusTool opus = OpusTool.getInstance();
        long encoder = opus.openEncoder(16000, OpusTool.Mode.THIRD);
        assertNotEquals(-1, encoder);
        assertTrue(opus.setEncoderBitrate(encoder, 32000));
        // 960 samples at 16000 Hz make one 60 ms frame.
        short[] pcm = new short[960];
        byte[] out = new byte[pcm.length * 2];
        for (int frame = 0; frame < 3; frame++) {
            for (int i = 0; i < pcm.length; i++) {
                // The sample index runs across frames (frame * 960 + i), so the tone stays
                // continuous; amplitude 8000 fits well inside a short.
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (frame * pcm.length + i) / 16000));
            }
            int length = opus.encodeFrame(encoder, pcm.length, pcm, out, out.length);
            // The buffer holds 1920 bytes, so each packet must be 1 to 479 bytes.
            assertTrue("packet of " + length + " bytes", length > 0 && length < out.length / 4);
        }
    }
}
