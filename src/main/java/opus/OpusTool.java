package opus;

import com.alipay.stream.ismipcore.log.Log2;

/**
 * Opus编码器工具类
 * 提供OPUS音频编码功能的Java封装
 */
public class OpusTool {
    
    // Library loading state
    private static volatile boolean libraryLoaded;
    
    static {
        // Load native library during static initialization
        loadNativeLibrary();
    }
    
    // mode
    public static final class Mode {
        public static final int FIRST = 1;
        public static final int SECOND = 2;
        public static final int THIRD = 3;
        private static final int[] codes = new int[]{FIRST, SECOND, THIRD};

        public static int[] values() {
            // A copy is returned so callers cannot change the internal array.
            return codes.clone();
        }

        protected Mode() {
        }

    }

    // singleton
    private static OpusTool instance = new OpusTool();

    /**
     * Private constructor for singleton pattern
     */
    private OpusTool() {
        // No native library loading here
    }

    /**
     * Load native library with proper synchronization
     */
    private static synchronized void loadNativeLibrary() {
        // Being synchronized, this check lets a successful load happen only once, even when
        // several threads call openEncoder at once.
        if (libraryLoaded) {
            return;
        }
        try {
            Log2.log("OpusTool", "loadLibrary opusTool");
            System.loadLibrary("opusTool");
            libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            // Log error but don't throw exception during class loading
            e.printStackTrace();
            // The error is logged rather than rethrown, so class initialization still succeeds and
            // openEncoder can retry later.
            Log2.log("OpusTool", "loadLibrary failed: " + e.getMessage());
            libraryLoaded = false;
        }
    }

    /**
     * Get OpusTool instance
     */
    public static OpusTool getInstance() {
        return instance;
    }

    /**
     * Open encoder
     *
     * @param sample_rate sample rate
     * @param mode Mode
     */
    public final long openEncoder(final int sample_rate, final int mode) {
        int mode_code = 0;
        // Maps the public Mode constants to native codes 0..2. FIRST, or any unlisted value, stays
        // 0; SECOND becomes 1; THIRD becomes 2.
        switch (mode) {
            case Mode.SECOND:
                mode_code = 1;
                break;
            case Mode.THIRD:
                mode_code = 2;
                break;
        }
        
        // Ensure library is loaded before calling native methods
        if (!libraryLoaded) {
            loadNativeLibrary();
        }
        
        if (!libraryLoaded) {
            // -1 means the native library could not be loaded and no encoder was created.
            return -1;
        }
        
        // The channel count is always 1 here.
        return createEncoder(sample_rate, 1, mode_code);
    }

    /**
     * Set encoder bitrate
     *
     * @param client native encoder handle
     * @param rate bitrate in bps
     */
    public final boolean setEncoderBitrate(long client, int rate) {
        // Unlike openEncoder, there is no library check here, and the handle is passed through
        // unchecked.
        return setBitrate(client, rate);
    }

    /**
     * Encode frame
     *
     * @param client native encoder handle
     * @param size data size
     * @param lin input audio signal
     * @param enc output encoded data
     * @param max_size maximum size of output data
     * @return size of encoded data
     */
    public final int encodeFrame(final long client, final int size, final short[] lin, final byte[] enc, final int max_size) {
        return encode(client, size, lin, enc, max_size);
    }

    // native methods

    /**
     * Create encoder
     *
     * @param sample_rate sample rate
     * @param channel channels
     * @param mode mode
     * @return native encoder handle
     */
    private native long createEncoder(final int sample_rate, final int channel, final int mode);

    /**
     * Encode audio
     *
     * @param client native encoder handle
     * @param size data size
     * @param lin input audio signal
     * @param enc output encoded data
     * @param max_length maximum size of output data
     * @return size of encoded data
     */
    private native int encode(final long client, final int size, final short[] lin, final byte[] enc, final int max_length);

    /**
     * Set encoder bitrate
     *
     * @param client native encoder handle
     * @param mode bitrate in bps
     */
    private native boolean setBitrate(final long client, final int mode);

}
