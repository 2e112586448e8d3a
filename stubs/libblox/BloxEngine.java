/*
 * Native handles are keys into one map of graphs, nodes and renderers; an unknown handle or wrong
 * type gives null, and callers fall back to a default. Pushing a packet to a stream queues it on
 * every input entry bound there and marks that node ready; the graph's worker takes ready or
 * requested nodes round-robin, skipping one left pending by an async run until schedule reports it
 * complete. A run that drains some but not all queued packets leaves its node ready. Upcalls go by
 * name and argument count through reflection cached per class; a failing one logs and yields null.
 */
package libblox;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.Log;

import com.alipay.android.phone.blox.data.BloxPath;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.data.NativeImageFrame;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for libblox, the native engine of the media graph (com.alipay.android.phone.blox).
 * The shadows in {@link BloxShadows} hand the natives of the graph classes to this small Java
 * engine: it parses the graph description (inline JSON, a file or an asset:
 * {"nodes":[{functor, name, inputs ["TAG:stream"], outputs, options}]}), creates the Java functors
 * the graph names, moves packets between them on one worker thread per graph, delivers options
 * and callbacks. The engine's own native nodes get the plainest stand-in that carries their packets
 * on: CallBackFunctor, SignalSource, BufferSource, ImageSource, GLBufferLoader; any other node
 * (GL filters, synthesizer, xNN nodes) passes its main input on. There is no GL here: GL work runs
 * inline, a texture is an id with, where known, the bitmap it holds, and a renderer only counts.
 */
public final class BloxEngine {
    private static final String TAG = "libblox";

    /** Every object native hands out a handle for: graphs, nodes, renderers. */
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<Long, Object>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    /** Node names the engine maps onto the project's Java functors; full class names work too. */
    private static final String[][] JAVA_FUNCTORS = {
            {"CameraSource", "source.BloxCameraSource"},
            {"MicrophoneSource", "source.BloxMicrophoneSource"},
            {"VideoDecoderSource", "source.BloxVideoDecodeSource"},
            {"AudioDecoderSource", "source.BloxAudioDecodeSource"},
            {"ImageSynthesizeSource", "source.BloxImageSynthesizeSource"},
            {"VideoSource", "source.BloxVideoSource"},
            {"AudioMixerFunctor", "functor.BloxAudioMixerFunctor"},
            {"GLViewFunctor", "functor.BloxGLViewFunctor"},
            {"GLRecordFunctor", "functor.BloxRecoderFunctor"},
            {"DownloadFunctor", "functor.BloxDownloadFunctor"}};
    private static final String BLOX = "com.alipay.android.phone.blox.";

    private BloxEngine() {
    }

    static long register(Object object) {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, object);
        return handle;
    }

    static void unregister(long handle) {
        HANDLES.remove(handle);
    }

    static <T> T lookup(long handle, Class<T> type) {
        Object object = HANDLES.get(handle);
        return type.isInstance(object) ? type.cast(object) : null;
    }

    // ---------------------------------------------------------------- graph

    static final class GraphRt implements Runnable {
        final Object javaGraph;
        final List<Node> nodes = new ArrayList<Node>();
        final Map<String, List<Entry>> streams = new HashMap<String, List<Entry>>();
        final Map<String, Object> options = new HashMap<String, Object>();
        final Map<Integer, Bitmap> textures = new ConcurrentHashMap<Integer, Bitmap>();
        final Object lock = new Object();
        final Object glLock = new Object();
        Thread worker;
        volatile boolean running;
        int cursor;

        GraphRt(Object javaGraph) {
            this.javaGraph = javaGraph;
        }

        void initialize(String description, String[] keys, Object[] values, int num, AssetManager assets) {
            for (int i = 0; i < num; i++) {
                options.put(keys[i], values[i]);
            }
            try {
                ClassLoader loader = (ClassLoader) call(javaGraph, "onNativeGetClassLoader");
                JSONArray list = new JSONObject(read(description, assets)).getJSONArray("nodes");
                for (int i = 0; i < list.length(); i++) {
                    nodes.add(new Node(this, list.getJSONObject(i), loader));
                }
            } catch (Exception e) {
                Log.e(TAG, "graph description invalid: " + description, e);
            }
            for (Node node : nodes) {
                if (node.java != null && !Boolean.TRUE.equals(call(node.java, "onNativeInitialize",
                        node.handle, node.java.getClass().getName()))) {
                    Log.e(TAG, "initialize failed: " + node.label());
                }
            }
        }

        void start() {
            running = true;
            worker = new Thread(this, "blox-graph");
            worker.setDaemon(true);
            worker.start();
        }

        /** Stops scheduling, uninitializes the Java functors and tells the Graph it is released. */
        void stop(long handle) {
            running = false;
            synchronized (lock) {
                lock.notifyAll();
            }
            try {
                if (worker != null && worker != Thread.currentThread()) {
                    worker.join(6000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            for (Node node : nodes) {
                if (node.java != null) {
                    call(node.java, "onNativeUninitialize", node.handle);
                }
                unregister(node.handle);
            }
            unregister(handle);
            call(javaGraph, "onNativeReleased");
        }

        @Override
        public void run() {
            while (running) {
                Node next = null;
                synchronized (lock) {
                    for (int i = 0; i < nodes.size() && next == null; i++) {
                        Node node = nodes.get((cursor + i) % nodes.size());
                        if ((node.ready || node.requests > 0) && !node.pending) {
                            next = node;
                            cursor = (cursor + i + 1) % nodes.size();
                        }
                    }
                    if (next == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                        continue;
                    }
                    next.ready = false;
                    next.requests = Math.max(0, next.requests - 1);
                }
                try {
                    next.execute();
                } catch (RuntimeException e) {
                    Log.e(TAG, "execute failed: " + next.label(), e);
                }
            }
        }

        void setOptions(String nodeName, String[] keys, Object[] values, int num) {
            for (Node node : nodes) {
                if (nodeName != null && nodeName.equals(node.name == null ? node.functor : node.name)) {
                    for (int i = 0; i < num; i++) {
                        node.setOption(keys[i], values[i]);
                    }
                }
            }
        }

        void push(Entry entry, Object packet) {
            synchronized (lock) {
                entry.queue.add(packet);
                entry.node.ready = true;
                lock.notifyAll();
            }
        }

        int texture(Bitmap content) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            if (content != null) {
                textures.put(ids[0], content);
            }
            return ids[0];
        }
    }

    private static String read(String description, AssetManager assets) throws Exception {
        if (description.trim().startsWith("{")) {
            return description;
        }
        File file = new File(description);
        InputStream in = file.isFile() ? new FileInputStream(file) : assets.open(description);
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- nodes and streams

    /** One bound input of a node: the packets of one stream waiting for it. */
    static final class Entry {
        final Node node;
        final String stream;
        final Deque<Object> queue = new ArrayDeque<Object>();

        Entry(Node node, String stream) {
            this.node = node;
            this.stream = stream;
        }
    }

    static final class Node {
        final GraphRt graph;
        final String functor;
        final String name;
        final JSONObject options;
        final long handle;
        final Object java;
        final Map<String, List<Entry>> inputs = new LinkedHashMap<String, List<Entry>>();
        final Map<String, List<String>> outputs = new LinkedHashMap<String, List<String>>();
        final Map<String, Object> builtinOptions = new HashMap<String, Object>();
        boolean ready;
        /** Executions asked for by the functor itself (readyToExcute): each is one more run. */
        int requests;
        boolean async;
        boolean pending;

        Node(GraphRt graph, JSONObject json, ClassLoader loader) throws Exception {
            this.graph = graph;
            functor = json.getString("functor");
            name = json.optString("name", null);
            options = json.optJSONObject("options") == null ? new JSONObject() : json.optJSONObject("options");
            JSONArray in = json.optJSONArray("inputs");
            for (int i = 0; in != null && i < in.length(); i++) {
                String[] binding = in.getString(i).split(":", 2);
                Entry entry = new Entry(this, binding[1]);
                list(inputs, binding[0]).add(entry);
                list(graph.streams, binding[1]).add(entry);
            }
            JSONArray out = json.optJSONArray("outputs");
            for (int i = 0; out != null && i < out.length(); i++) {
                String[] binding = out.getString(i).split(":", 2);
                list(outputs, binding[0]).add(binding[1]);
            }
            java = newFunctor(functor, loader);
            handle = register(this);
        }

        String label() {
            return name == null ? functor : name;
        }

        private static Object newFunctor(String functor, ClassLoader loader) throws Exception {
            String className = functor.indexOf('.') > 0 ? functor : null;
            for (String[] known : JAVA_FUNCTORS) {
                if (known[0].equals(functor)) {
                    className = BLOX + known[1];
                }
            }
            if (className == null) {
                return null;
            }
            java.lang.reflect.Constructor<?> constructor = Class.forName(className, true, loader)
                    .getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        }

        Entry entry(String tag, int index) {
            List<Entry> list = inputs.get(tag);
            return list == null || index < 0 || index >= list.size() ? null : list.get(index);
        }

        int queued() {
            int n = 0;
            for (List<Entry> entries : inputs.values()) {
                for (Entry entry : entries) {
                    n += entry.queue.size();
                }
            }
            return n;
        }

        void execute() {
            int before;
            synchronized (graph.lock) {
                before = queued();
                pending = async;
            }
            if (java != null) {
                call(java, "onNativeExecute", handle);
            } else {
                executeBuiltin();
            }
            synchronized (graph.lock) {
                int after = queued();
                if (after > 0 && after < before) {
                    ready = true;
                }
            }
        }

        void setOption(String key, Object value) {
            if (java != null) {
                call(java, "onNativeSetOption", key, value);
                return;
            }
            builtinOptions.put(key, value);
            if ("SignalSource".equals(functor) && "signal".equals(key)) {
                output(null, value, -1);
            } else if ("BufferSource".equals(functor) && "buffer".equals(key)
                    && value instanceof NativeImageFrame) {
                output(null, value, -1);
            } else if ("ImageSource".equals(functor) && "object".equals(key) && value instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) value;
                ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(pixels);
                NativeImageFrame frame = new NativeImageFrame();
                frame.setFrameData(pixels.array(), bitmap.getWidth(), bitmap.getHeight(),
                        NativeImageFrame.Format.RGBA);
                if (builtinOptions.get("roi") instanceof float[]) {
                    frame.setRoi(((float[]) builtinOptions.get("roi")).clone());
                }
                output(null, frame, -1);
            }
        }

        /** Packets out of a tag (null: every output), to all its streams or only the index-th. */
        void output(String tag, Object value, int index) {
            if (value instanceof NativeImageFrame) {
                value = copy((NativeImageFrame) value);
            }
            if ("GLRecordFunctor".equals(functor) && "COMPLETED".equals(tag) && value instanceof String) {
                value = new BloxPath((String) value);
            }
            for (Map.Entry<String, List<String>> out : outputs.entrySet()) {
                if (tag != null && !tag.equals(out.getKey())) {
                    continue;
                }
                List<String> streams = out.getValue();
                for (int i = 0; i < streams.size(); i++) {
                    if (index >= 0 && index != i) {
                        continue;
                    }
                    List<Entry> consumers = graph.streams.get(streams.get(i));
                    for (int c = 0; consumers != null && c < consumers.size(); c++) {
                        graph.push(consumers.get(c), value);
                    }
                }
            }
        }

        Object pop(Entry entry) {
            synchronized (graph.lock) {
                return entry.queue.poll();
            }
        }

        private void executeBuiltin() {
            if ("CallBackFunctor".equals(functor)) {
                Object callback = builtinOptions.get("callback");
                for (List<Entry> entries : inputs.values()) {
                    for (Entry entry : entries) {
                        for (Object packet; (packet = pop(entry)) != null; ) {
                            if (callback != null) {
                                call(callback, "onNativeCallBackImpl", label(), entry.stream, packet);
                            }
                        }
                    }
                }
            } else if ("GLBufferLoader".equals(functor)) {
                for (Entry entry : inputs.get("BUFFER")) {
                    for (Object packet; (packet = pop(entry)) != null; ) {
                        output("VIDEO", packet instanceof NativeImageFrame
                                ? toGLFrame((NativeImageFrame) packet) : packet, -1);
                    }
                }
            } else {
                int main = options.optInt("mainIndex", 0);
                int index = 0;
                Object forward = null;
                for (List<Entry> entries : inputs.values()) {
                    for (Entry entry : entries) {
                        Object packet = pop(entry);
                        if (index++ == main) {
                            forward = packet;
                        }
                    }
                }
                if (forward != null) {
                    output(null, forward, -1);
                }
            }
        }

        private NativeGLFrame toGLFrame(NativeImageFrame image) {
            Bitmap content = null;
            NativeImageFrame.Format format = formatOf(image);
            if (format == NativeImageFrame.Format.RGBA) {
                ByteBuffer pixels = image.getBuffer().duplicate();
                pixels.clear();
                content = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
                content.copyPixelsFromBuffer(pixels);
            } else if (format == NativeImageFrame.Format.YUV_I420 || format == NativeImageFrame.Format.YUV_NV21) {
                content = argb(image.getBuffer(), image.getWidth(), image.getHeight(),
                        format == NativeImageFrame.Format.YUV_NV21);
            }
            // Formats other than RGBA, I420 and NV21 get a texture id with no bitmap, so a
            // snapshot of it gives a blank bitmap, or null without a size.
            NativeGLFrame frame = new NativeGLFrame(graph.texture(content), image.getWidth(),
                    image.getHeight(), image.getTimeStamp());
            frame.setRoi(image.getRoi().clone());
            frame.setPlatformTag(image.getPlatformTag());
            return frame;
        }
    }

    private static <K, V> List<V> list(Map<K, List<V>> map, K key) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        return list;
    }

    // ---------------------------------------------------------------- functor context

    static Node node(long handle) {
        return lookup(handle, Node.class);
    }

    /** Head packet of an input entry when it is of the type asked for, else the default. */
    static <T> T input(long handle, String tag, int index, boolean pop, Class<T> type, T fallback) {
        Node node = node(handle);
        Entry entry = node == null ? null : node.entry(tag, index);
        if (entry == null) {
            return fallback;
        }
        synchronized (node.graph.lock) {
            Object head = entry.queue.peek();
            if (!type.isInstance(head)) {
                return fallback;
            }
            if (pop) {
                entry.queue.poll();
            }
            return type.cast(head);
        }
    }

    static boolean hasInput(long handle, String tag, int index, Class<?> type) {
        return input(handle, tag, index, false, type, null) != null;
    }

    static int entryNum(long handle, String tag, boolean input) {
        Node node = node(handle);
        List<?> list = node == null ? null : (input ? node.inputs.get(tag) : node.outputs.get(tag));
        return list == null ? 0 : list.size();
    }

    static void output(long handle, String tag, Object value, int index) {
        Node node = node(handle);
        if (node != null && value != null) {
            node.output(tag, value, index);
        }
    }

    static void schedule(long handle, boolean ready, boolean async, boolean complete) {
        Node node = node(handle);
        if (node == null) {
            return;
        }
        synchronized (node.graph.lock) {
            node.requests += ready ? 1 : 0;
            node.ready |= complete && node.queued() > 0;
            node.async |= async;
            node.pending &= !complete;
            node.graph.lock.notifyAll();
        }
    }

    static boolean runOnGLThread(long handle, Runnable runnable) {
        Node node = node(handle);
        if (node == null || runnable == null) {
            return false;
        }
        synchronized (node.graph.glLock) {
            runnable.run();
        }
        return true;
    }

    static boolean parseBoolOption(long handle, String option, boolean fallback) {
        Node node = node(handle);
        if (node == null) {
            return fallback;
        }
        if (node.options.has(option)) {
            return node.options.optBoolean(option, fallback);
        }
        Object value = node.graph.options.get(option);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    // ---------------------------------------------------------------- renderer

    /** A renderer bound to a node; it draws nothing (no GL here). */
    static final class RendererRt {
        final Node node;

        RendererRt(Node node) {
            this.node = node;
        }
    }

    static Bitmap snapshot(long handle, int texture, int width, int height) {
        RendererRt renderer = lookup(handle, RendererRt.class);
        Bitmap content = renderer == null || renderer.node == null ? null
                : renderer.node.graph.textures.get(texture);
        if (content != null) {
            return content.copy(Bitmap.Config.ARGB_8888, false);
        }
        return width > 0 && height > 0 ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : null;
    }

    // ---------------------------------------------------------------- frames and reflection

    static NativeImageFrame.Format formatOf(NativeImageFrame frame) {
        return (NativeImageFrame.Format) call(frame, "fromValue", field(frame, "mFormat"));
    }

    /**
     * An I420 frame (Y, U and V planes) or an NV21 one (Y, then V and U interleaved), chroma at half
     * width and height, as ARGB: BT.601, video range (Y 16-235).
     */
    static Bitmap argb(ByteBuffer yuv, int width, int height, boolean nv21) {
        int[] colors = new int[width * height];
        int chromaWidth = (width + 1) / 2;
        int uPlane = width * height;
        int vPlane = uPlane + chromaWidth * ((height + 1) / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = (y / 2) * chromaWidth + x / 2;
                int u = (nv21 ? yuv.get(uPlane + 2 * c + 1) : yuv.get(uPlane + c)) & 0xff;
                int v = (nv21 ? yuv.get(uPlane + 2 * c) : yuv.get(vPlane + c)) & 0xff;
                int l = 298 * ((yuv.get(y * width + x) & 0xff) - 16) + 128;
                colors[y * width + x] = 0xff000000 | channel(l + 409 * (v - 128)) << 16
                        | channel(l - 100 * (u - 128) - 208 * (v - 128)) << 8 | channel(l + 516 * (u - 128));
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int channel(int scaled) {
        return Math.max(0, Math.min(255, scaled >> 8));
    }

    /** Buffer frames are copied when set: sources reuse theirs. */
    static NativeImageFrame copy(NativeImageFrame source) {
        if (source.getBuffer() == null) {
            return source;
        }
        ByteBuffer pixels = source.getBuffer().duplicate();
        pixels.clear();
        byte[] data = new byte[pixels.remaining()];
        pixels.get(data);
        NativeImageFrame frame = new NativeImageFrame();
        frame.setFrameData(data, source.getWidth(), source.getHeight(), formatOf(source));
        frame.setOrientation(source.getOrientation());
        frame.setMirrorY(source.isMirrorY());
        frame.setUVMatrix(source.getUVMatrix().clone());
        frame.setRoi(source.getRoi().clone());
        frame.setTimeStamp(source.getTimeStamp());
        frame.setPlatformTag(source.getPlatformTag());
        return frame;
    }

    static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Each class's upcalls by name and argument count, looked up once: most run for every packet. */
    private static final ClassValue<Map<String, Method>> UPCALLS = new ClassValue<Map<String, Method>>() {
        @Override
        protected Map<String, Method> computeValue(Class<?> type) {
            return new ConcurrentHashMap<String, Method>();
        }
    };

    /** Calls a (package-private or private) upcall the way native does, by name. */
    static Object call(Object target, String name, Object... args) {
        Method method = UPCALLS.get(target.getClass()).computeIfAbsent(name + "/" + args.length,
                key -> upcall(target.getClass(), name, args.length));
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            Log.e(TAG, "upcall " + name + " failed", e);
            return null;
        }
    }

    private static Method upcall(Class<?> type, String name, int argc) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == argc) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new IllegalArgumentException(name);
    }
}
