/*
 * Registers Robolectric shadows for four Blox classes and routes their native methods to
 * BloxEngine. getShadows pairs each class name in SHADOWS with the nested shadow named beside it,
 * joined to this class name by "$" as Java names nested classes, so a row added to the table needs
 * a nested class of exactly that name. Handles come from BloxEngine.register when a Graph or
 * Renderer is created and go back through unregister on release, while the graph calls look the
 * handle up as a GraphRt and do nothing when the lookup gives null. The typed input getters hand
 * BloxEngine.input a zero, false or null default of their own type, and each setter except the
 * object one passes -1 as the frame index. reset has an empty body, so this provider clears
 * nothing between tests.
 */
package libblox;

import android.content.res.AssetManager;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.data.NativeImageFrame;
import com.alipay.android.phone.blox.framework.Graph;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the JNI side of libblox under Robolectric: shadows for the native methods of the
 * media graph classes, handing each to {@link BloxEngine}. Robolectric finds this provider through
 * META-INF/services/org.robolectric.internal.ShadowProvider (in src/test/resources); it has the
 * package com.alipay.android.phone.blox instrumented, so the project's classes stay as they are
 * (their System.loadLibrary failure is only logged).
 */
public final class BloxShadows implements ShadowProvider {
    private static final String BLOX = "com.alipay.android.phone.blox.";
    private static final String[][] SHADOWS = {
            {BLOX + "framework.Graph", "ShadowGraph"},
            {BLOX + "framework.FunctorContext", "ShadowFunctorContext"},
            {BLOX + "functor.Renderer", "ShadowRenderer"},
            {BLOX + "data.NativeImageFrame", "ShadowNativeImageFrame"}};

    @Override
    public void reset(ClassTracker classTracker) {
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[] {"com.alipay.android.phone.blox"};
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        List<Map.Entry<String, String>> shadows = new ArrayList<Map.Entry<String, String>>();
        for (String[] shadow : SHADOWS) {
            shadows.add(new AbstractMap.SimpleEntry<String, String>(shadow[0],
                    BloxShadows.class.getName() + "$" + shadow[1]));
        }
        return shadows;
    }

    @Implements(value = Graph.class, isInAndroidSdk = false)
    public static class ShadowGraph {
        @RealObject
        private Graph graph;

        @Implementation
        protected long nativeCreateGraph() {
            return BloxEngine.register(new BloxEngine.GraphRt(graph));
        }

        @Implementation
        protected void nativeInitializeGraph(long handle, String path, String[] keys, Object[] values, int num,
                AssetManager assets) {
            BloxEngine.GraphRt rt = BloxEngine.lookup(handle, BloxEngine.GraphRt.class);
            if (rt != null) {
                rt.initialize(path, keys, values, num, assets);
            }
        }

        @Implementation
        protected void nativeRunGraph(long handle) {
            BloxEngine.GraphRt rt = BloxEngine.lookup(handle, BloxEngine.GraphRt.class);
            if (rt != null) {
                rt.start();
            }
        }

        @Implementation
        protected void nativeStopGraph(long handle) {
            BloxEngine.GraphRt rt = BloxEngine.lookup(handle, BloxEngine.GraphRt.class);
            if (rt != null) {
                rt.stop(handle);
            }
        }

        @Implementation
        protected void nativeSetOptions(long handle, String node, String[] keys, Object[] values, int num) {
            BloxEngine.GraphRt rt = BloxEngine.lookup(handle, BloxEngine.GraphRt.class);
            if (rt != null) {
                rt.setOptions(node, keys, values, num);
            }
        }
    }

    @Implements(className = BLOX + "framework.FunctorContext", isInAndroidSdk = false)
    public static class ShadowFunctorContext {
        @Implementation
        protected void nativeReayToExcute(long h) {
            BloxEngine.schedule(h, true, false, false);
        }

        @Implementation
        protected void nativeAsynchronize(long h) {
            BloxEngine.schedule(h, false, true, false);
        }

        @Implementation
        protected void nativeCompleteExecuting(long h) {
            BloxEngine.schedule(h, false, false, true);
        }

        @Implementation
        protected boolean nativeRunOnGLThread(long h, Runnable runnable) {
            return BloxEngine.runOnGLThread(h, runnable);
        }

        @Implementation
        protected byte nativeGetInputInt8(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, Byte.class, (byte) 0);
        }

        @Implementation
        protected short nativeGetInputInt16(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, Short.class, (short) 0);
        }

        @Implementation
        protected int nativeGetInputInt32(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, Integer.class, 0);
        }

        @Implementation
        protected long nativeGetInputInt64(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, Long.class, 0L);
        }

        @Implementation
        protected float nativeGetInputFloat32(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, Float.class, 0f);
        }

        @Implementation
        protected double nativeGetInputFloat64(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, Double.class, 0d);
        }

        @Implementation
        protected boolean nativeGetInputBool(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, Boolean.class, false);
        }

        @Implementation
        protected String nativeGetInputString(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, String.class, null);
        }

        @Implementation
        protected Object nativeGetInputObject(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, Object.class, null);
        }

        @Implementation
        protected boolean nativeGetInputData(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, Object.class, null) != null;
        }

        @Implementation
        protected NativeGLFrame nativeGetGLFrame(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, NativeGLFrame.class, null);
        }

        @Implementation
        protected BloxAudioFrame nativeGetAudioFrame(long h, String name, int i, boolean pop) {
            return BloxEngine.input(h, name, i, pop, BloxAudioFrame.class, null);
        }

        @Implementation
        protected boolean nativeHasInputInt8(long h, String name, int i) {
            return BloxEngine.hasInput(h, name, i, Byte.class);
        }

        @Implementation
        protected boolean nativeHasInputInt16(long h, String name, int i) {
            return BloxEngine.hasInput(h, name, i, Short.class);
        }

        @Implementation
        protected boolean nativeHasInputInt32(long h, String name, int i) {
            return BloxEngine.hasInput(h, name, i, Integer.class);
        }

        @Implementation
        protected boolean nativeHasInputInt64(long h, String name, int i) {
            return BloxEngine.hasInput(h, name, i, Long.class);
        }

        @Implementation
        protected boolean nativeHasInputFloat32(long h, String name, int i) {
            return BloxEngine.hasInput(h, name, i, Float.class);
        }

        @Implementation
        protected boolean nativeHasInputFloat64(long h, String name, int i) {
            return BloxEngine.hasInput(h, name, i, Double.class);
        }

        @Implementation
        protected boolean nativeHasInputBool(long h, String name, int i) {
            return BloxEngine.hasInput(h, name, i, Boolean.class);
        }

        @Implementation
        protected boolean nativeHasInputString(long h, String name, int i) {
            return BloxEngine.hasInput(h, name, i, String.class);
        }

        @Implementation
        protected boolean nativeHasInputObject(long h, String name, int i) {
            return BloxEngine.hasInput(h, name, i, Object.class);
        }

        @Implementation
        protected int nativeInputEntryNum(long h, String name) {
            return BloxEngine.entryNum(h, name, true);
        }

        @Implementation
        protected int nativeOutputEntryNum(long h, String name) {
            return BloxEngine.entryNum(h, name, false);
        }

        @Implementation
        protected void nativeSetOuputInt8(long h, String name, byte value) {
            BloxEngine.output(h, name, value, -1);
        }

        @Implementation
        protected void nativeSetOuputInt16(long h, String name, short value) {
            BloxEngine.output(h, name, value, -1);
        }

        @Implementation
        protected void nativeSetOuputInt32(long h, String name, int value) {
            BloxEngine.output(h, name, value, -1);
        }

        @Implementation
        protected void nativeSetOuputInt64(long h, String name, long value) {
            BloxEngine.output(h, name, value, -1);
        }

        @Implementation
        protected void nativeSetOuputFloat32(long h, String name, float value) {
            BloxEngine.output(h, name, value, -1);
        }

        @Implementation
        protected void nativeSetOuputFloat64(long h, String name, double value) {
            BloxEngine.output(h, name, value, -1);
        }

        @Implementation
        protected void nativeSetOuputBool(long h, String name, boolean value) {
            BloxEngine.output(h, name, value, -1);
        }

        @Implementation
        protected void nativeSetOuputString(long h, String name, String value) {
            BloxEngine.output(h, name, value, -1);
        }

        @Implementation
        protected void nativeSetOuputObject(long h, String name, Object value, int frameIndex) {
            BloxEngine.output(h, name, value, frameIndex);
        }

        @Implementation
        protected void nativeSetOuputOESGLFrame(long h, String name, NativeGLFrame value) {
            BloxEngine.output(h, name, value, -1);
        }

        @Implementation
        protected void nativeSetOuputAudioFrame(long h, String name, BloxAudioFrame value) {
            BloxEngine.output(h, name, value, -1);
        }

        @Implementation
        protected void nativeSetOuputBufferFrame(long h, String name, NativeImageFrame value) {
            BloxEngine.output(h, name, value, -1);
        }

        @Implementation
        protected boolean nativeParseBoolOption(long h, String option, boolean defaultValue) {
            return BloxEngine.parseBoolOption(h, option, defaultValue);
        }
    }

    @Implements(className = BLOX + "functor.Renderer", isInAndroidSdk = false)
    public static class ShadowRenderer {
        @Implementation
        protected long nativeInit(long functorContextHandle) {
            return BloxEngine.register(new BloxEngine.RendererRt(BloxEngine.node(functorContextHandle)));
        }

        @Implementation
        protected Object nativeSnapshot(long h, int texture, int width, int height, boolean aspectFit) {
            return BloxEngine.snapshot(h, texture, width, height);
        }

        @Implementation
        protected void nativeRelease(long h) {
            BloxEngine.unregister(h);
        }
    }

    @Implements(value = NativeImageFrame.class, isInAndroidSdk = false)
    public static class ShadowNativeImageFrame {
        @Implementation
        protected void nativeRelease(long h) {
            BloxEngine.unregister(h);
        }
    }
}
