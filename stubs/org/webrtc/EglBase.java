package org.webrtc;

/**
 * Stand-in for WebRTC's EGL base. There is no GL here: a context is only a token shared by the
 * renderers and codec factories.
 */
public interface EglBase {
    interface Context {
    }

    Context getEglBaseContext();

    void release();

    class Inner {
        public static EglBase create() {
            final Context context = new Context() {
            };
            return new EglBase() {
                @Override
                public Context getEglBaseContext() {
                    return context;
                }

                @Override
                public void release() {
                }
            };
        }
    }
}
