package org.webrtc;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WebRTC fork's RTP parameters; its degradation preferences carry their wire
 * value and name.
 */
public class RtpParameters {
    public enum DegradationPreference {
        UNDEFINED(-1, "undefined"),
        MAINTAIN_FRAMERATE(0, "maintain-framerate"),
        MAINTAIN_RESOLUTION(1, "maintain-resolution"),
        BALANCED(2, "balanced");

        public final int value;
        public final String name;

        DegradationPreference(int value, String name) {
            this.value = value;
            this.name = name;
        }
    }

    public static class Encoding {
        public boolean active = true;
        public Integer maxBitrateBps;
    }

    public final List<Encoding> encodings = new ArrayList<>();
    public DegradationPreference degradationPreference = DegradationPreference.BALANCED;
}
