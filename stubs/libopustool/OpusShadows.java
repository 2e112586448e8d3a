package libopustool;

import opus.OpusTool;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;
import org.robolectric.util.ReflectionHelpers;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the JNI library libopusTool under Robolectric: shadows for the natives of
 * {@link OpusTool} that hand on to Concentus, a pure-Java Opus codec. Robolectric finds this
 * provider through META-INF/services/org.robolectric.internal.ShadowProvider (in
 * src/test/resources); it has the package opus instrumented, so OpusTool stays as it is. Modes 0, 1
 * and 2 are the VoIP, audio and low-delay applications.
 */
public final class OpusShadows implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[] {"opus"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.<Map.Entry<String, String>>singletonList(
                new AbstractMap.SimpleEntry<>("opus.OpusTool", ShadowOpusTool.class.getName()));
    }

    @Implements(className = "opus.OpusTool", isInAndroidSdk = false)
    public static class ShadowOpusTool {
        private static final OpusApplication[] MODES = {OpusApplication.OPUS_APPLICATION_VOIP,
                OpusApplication.OPUS_APPLICATION_AUDIO, OpusApplication.OPUS_APPLICATION_RESTRICTED_LOWDELAY};
        private static final Map<Long, OpusEncoder> ENCODERS = new ConcurrentHashMap<>();
        private static final AtomicLong HANDLES = new AtomicLong();

        /** The library is there: the encoder below. */
        @Implementation
        protected static void loadNativeLibrary() {
            ReflectionHelpers.setStaticField(OpusTool.class, "libraryLoaded", true);
        }

        @Implementation
        protected long createEncoder(int sampleRate, int channels, int mode) {
            try {
                long handle = HANDLES.incrementAndGet();
                ENCODERS.put(handle, new OpusEncoder(sampleRate, channels, MODES[mode]));
                return handle;
            } catch (OpusException | RuntimeException e) {
                return -1;
            }
        }

        @Implementation
        protected boolean setBitrate(long handle, int bitrate) {
            OpusEncoder encoder = ENCODERS.get(handle);
            if (encoder == null) {
                return false;
            }
            encoder.setBitrate(bitrate);
            return true;
        }

        /** Encodes size samples per channel; the encoded length, or a negative error. */
        @Implementation
        protected int encode(long handle, int size, short[] pcm, byte[] out, int maxLength) {
            OpusEncoder encoder = ENCODERS.get(handle);
            if (encoder == null) {
                return -1;
            }
            try {
                return encoder.encode(pcm, 0, size, out, 0, maxLength);
            } catch (OpusException | RuntimeException e) {
                return -1;
            }
        }
    }
}
