/*
 * Drives the Graph API end to end with three nodes: a signal source feeds the Java functor
 * Doubler, whose output reaches a CallBackFunctor that pushes into a QueueCallBack. Each test
 * calls start, which initializes the graph, attaches the callback and runs it; the test then sends
 * packets with setOption on the source. tearDown stops the graph after every test. Doubler keeps
 * its state in static fields because the test never holds the instance the graph runs.
 */
package com.alipay.android.phone.blox.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class GraphTest {
    private static final String GRAPH = "{\"nodes\":["
            + "{\"functor\":\"SignalSource\",\"name\":\"in\",\"outputs\":[\"SIGNAL:s\"]},"
            + "{\"functor\":\"" + Doubler.class.getName() + "\",\"inputs\":[\"IN:s\"],\"outputs\":[\"OUT:d\"],"
            + "\"options\":{\"twice\":true}},"
            + "{\"functor\":\"CallBackFunctor\",\"name\":\"sink\",\"inputs\":[\"DATA:d\"]}]}";

    /** A Java functor: doubles each int when its graph option "twice" is set. */
    public static class Doubler extends BloxBaseFunctor {
        /**
         * ConcurrentHashMap refuses null values, so a null option must arrive as some non-null
         * object, which the second test asserts.
         */
        static final Map<String, Object> options = new ConcurrentHashMap<String, Object>();
        /**
         * It is volatile so that a write from the thread running the functor is seen by the test
         * thread.
         */
        static volatile boolean uninitialized;

        @Override
        protected boolean onInitialize(FunctorContext context) {
            uninitialized = false;
            return true;
        }

        @Override
        protected boolean onExecute(FunctorContext context) {
            if (context.hasInputInt("IN", 0)) {
                // "twice" is true in GRAPH, so the factor is 2: 21 in gives 42 out.
                int factor = context.parseBoolOption("twice", false) ? 2 : 1;
                context.setOutputInt("OUT", context.popInputInt("IN", 0) * factor);
            } else {
                // Packets that are not ints, such as the bitmap of the second test, are handed on
                // as they came in.
                context.setOutputObject("OUT", context.popInputObject("IN", 0));
            }
            return true;
        }

        @Override
        protected boolean onUninitialize(FunctorContext context) {
            uninitialized = true;
            return true;
        }

        @Override
        protected void onSetOption(String key, Object value) {
            options.put(key, value);
        }
    }

    private final Graph graph = new Graph();
    private final QueueCallBack callBack = new QueueCallBack();

    @After
    public void tearDown() {
        graph.stop();
    }

    private void start() {
        graph.initialize(GRAPH, RuntimeEnvironment.getApplication());
        // The callback is in place before run and before the first signal is sent.
        graph.setOption("sink", "callback", callBack);
        graph.run();
    }

    @Test
    public void packetsRunThroughAJavaFunctorToTheCallback() throws Exception {
        start();
        graph.setOption("in", "signal", 21);

        assertEquals(42, callBack.next());
        // QueueCallBack queues the key before the result, so once next returns, the matching key
        // is already there to poll.
        assertEquals("sink/d", callBack.keys.poll());
        graph.stop();
        assertTrue(Doubler.uninitialized);
    }

    @Test
    public void unnamedNodesTakeOptionsByFunctorAndBitmapsArriveAsArgb8888() throws Exception {
        start();
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("level", 0.5f);
        options.put("none", null);
        // Options for an unnamed node are addressed by its functor's class name.
        graph.setOption(Doubler.class.getName(), options);
        graph.setOption("in", "signal", Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565));

        assertEquals(0.5f, Doubler.options.get("level"));
        assertEquals(Object.class, Doubler.options.get("none").getClass());
        assertEquals(Bitmap.Config.ARGB_8888, ((Bitmap) callBack.next()).getConfig());
    }

    @Test
    public void aStoppedGraphCanBeBuiltAgain() throws Exception {
        start();
        graph.stop();
        // A signal sent to a stopped graph yields nothing: the first result after the restart is
        // 4, which is 2 doubled.
        graph.setOption("in", "signal", 1);
        start();
        graph.setOption("in", "signal", 2);

        assertEquals(4, callBack.next());
    }
}
