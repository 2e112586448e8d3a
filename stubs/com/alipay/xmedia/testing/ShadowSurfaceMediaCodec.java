package com.alipay.xmedia.testing;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.view.Surface;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowSurfaceTexture;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's MediaCodec and its surfaces, for tests: Robolectric's codec with
 * surfaces, as a device's: an encoder has an input surface (Robolectric's
 * leaves it null), and a decoder that renders an output buffer to its surface draws a frame into
 * the surface's texture, whose listener hears of it (see {@link FrameTexture}).
 */
@Implements(MediaCodec.class)
public class ShadowSurfaceMediaCodec extends ShadowMediaCodec {
    private Surface mOutputSurface;

    @Implementation
    protected Surface createInputSurface() {
        return new Surface(new SurfaceTexture(0));
    }

    @Implementation(minSdk = 27)
    protected void native_configure(String[] keys, Object[] values, Surface surface, MediaCrypto crypto,
            @ClassName("android.os.IHwBinder") Object descramblerBinder, int flags) {
        super.native_configure(keys, values, surface, crypto, descramblerBinder, flags);
        mOutputSurface = surface;
    }

    @Implementation
    protected void releaseOutputBuffer(int index, boolean render) {
        super.releaseOutputBuffer(index, render);
        if (render && mOutputSurface != null) {
            FrameTexture.frame(((ShadowSurface) Shadow.extract(mOutputSurface)).getSurfaceTexture());
        }
    }

    /** A texture whose frame listener hears of each frame drawn into it. */
    @Implements(SurfaceTexture.class)
    public static class FrameTexture extends ShadowSurfaceTexture {
        private static final Set<SurfaceTexture> LISTENED = ConcurrentHashMap.newKeySet();
        @RealObject
        private SurfaceTexture mTexture;
        private volatile SurfaceTexture.OnFrameAvailableListener mListener;

        @Implementation
        protected void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener,
                android.os.Handler handler) {
            mListener = listener;
            if (listener != null) {
                LISTENED.add(mTexture);
            } else {
                LISTENED.remove(mTexture);
            }
        }

        /** A frame drawn into every texture that is listened to, as a camera draws its preview. */
        public static void frameAll() {
            for (SurfaceTexture texture : LISTENED) {
                frame(texture);
            }
        }

        /** A frame drawn into the texture, as a camera or a decoder draws. */
        public static void frame(SurfaceTexture texture) {
            SurfaceTexture.OnFrameAvailableListener listener = texture == null ? null
                    : ((FrameTexture) Shadow.extract(texture)).mListener;
            if (listener != null) {
                listener.onFrameAvailable(texture);
            }
        }
    }
}
