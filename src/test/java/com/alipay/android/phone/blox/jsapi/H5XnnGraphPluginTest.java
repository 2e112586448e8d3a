/*
 * Exercises the plugin's three actions, xNNGraphInit, xNNGraphSetOptions and xNNGraphUninit. They
 * are called both through a real H5Activity and by calling handleEvent directly with the Page
 * bridge below. Each plugin numbers its graphs from "0", and a new init after an uninit gets the
 * next number. Other tests check that a view option puts a TextureView into the embedded
 * H5XnnGraphView with the matching id, that bad calls get error replies, and that XnnGraphCallBack
 * turns an NNResultInfo into a page event.
 */
package com.alipay.android.phone.blox.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.blox.data.nn.NNResult;
import com.alipay.android.phone.blox.data.nn.NNResultInfo;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5CallBack;
import com.alipay.mobile.h5container.api.H5Event;
import com.mpaas.nebula.adapter.api.H5Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.robolectric.Shadows.shadowOf;

/**
 * The plugin's actions: from a page through the H5 container, which App registers the plugin with,
 * and through its H5SimplePlugin methods, as the container calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class H5XnnGraphPluginTest {
    /**
     * in feeds out's callback directly; preview's VIDEO:v stream has no producer, so preview sees
     * no frames here and serves only as the target of view options.
     */
    private static final String GRAPH = "{\"nodes\":["
            + "{\"functor\":\"SignalSource\",\"name\":\"in\",\"outputs\":[\"SIGNAL:s\"]},"
            + "{\"functor\":\"CallBackFunctor\",\"name\":\"out\",\"inputs\":[\"DATA:s\"]},"
            + "{\"functor\":\"GLViewFunctor\",\"name\":\"preview\",\"inputs\":[\"VIDEO:v\"]}]}";

    /** The page's end of the bridge: replies to calls and events sent to the page. */
    static class Page implements H5BridgeContext {
        /**
         * replies holds the answers to calls; events holds what the plugin pushes to the page
         * without being asked.
         */
        final BlockingQueue<JSONObject> replies = new LinkedBlockingQueue<JSONObject>();
        final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<JSONObject>();

        @Override
        public boolean sendBridgeResult(JSONObject result) {
            replies.add(result);
            return true;
        }

        @Override
        public boolean sendError(H5Event event, H5Event.Error error) {
            JSONObject reply = new JSONObject();
            // The reply holds the enum name, such as "INVALID_PARAM", which the error tests
            // compare against.
            reply.put("error", error.name());
            replies.add(reply);
            return true;
        }

        @Override
        public void sendToWeb(String action, JSONObject param, H5CallBack callback) {
            // Each event is stored as {action: param}, for example {"xNNGraph.event": {...}}.
            events.add(new JSONObject().fluentPut(action, param));
        }

        @Override
        public Activity getActivity() {
            return null;
        }

        JSONObject call(H5XnnGraphPlugin plugin, String action, String param) {
            plugin.handleEvent(new H5Event(action, JSON.parseObject(param)), this);
            // poll does not wait, so a reply that the plugin sends after handleEvent returns reads
            // as null here.
            return replies.poll();
        }
    }

    /** A JSAPI call of a page's script, through the page screen: the reply. */
    private static JSONObject call(H5Activity page, String action, String param) {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        page.sendToNative(action, JSON.parseObject(param), reply::set);
        // The reply is read right after sendToNative returns, so only a reply given during the
        // call is seen; a later reply leaves null.
        return reply.get();
    }

    private final H5XnnGraphPlugin plugin = new H5XnnGraphPlugin();
    private final Page page = new Page();

    @After
    public void tearDown() {
        plugin.onRelease();
    }

    @Test
    public void pageBuildsAGraphSetsItsParamsAndCallbackAndUninitsIt() throws Exception {
        ActivityController<H5Activity> screen = Robolectric.buildActivity(H5Activity.class).setup();
        H5Activity page = screen.get();
        // toJSONString embeds the graph as a quoted JSON string value rather than as a nested
        // object.
        JSONObject init = call(page, "xNNGraphInit", "{\"graph\":" + JSON.toJSONString(GRAPH) + "}");
        assertEquals("0", init.getString("id"));
        assertEquals(0, init.getIntValue("error"));

        assertTrue(call(page, "xNNGraphSetOptions",
                "{\"id\":\"0\",\"node\":\"out\",\"type\":\"callback\"}").getBooleanValue("success"));
        // The int_array [1,2] goes through in to out, whose callback pushes {"out":[1,2]} to the
        // page as xNNGraph.event.
        assertTrue(call(page, "xNNGraphSetOptions", "{\"id\":\"0\",\"node\":\"in\",\"type\":\"param\","
                + "\"options\":{\"signal\":{\"type\":\"int_array\",\"value\":[1,2]}}}").getBooleanValue("success"));
        // the container logs what it sends to the page
        String event = "to page xNNGraph.event {\"data\":{\"out\":[1,2]}}";
        boolean sent = false;
        // Checks up to 100 times, 50 ms apart, about 5 s in all, for that exact log line.
        for (int i = 0; i < 100 && !sent; i++) {
            Thread.sleep(50);
            sent = ShadowLog.getLogsForTag("H5Activity").stream().anyMatch(item -> event.equals(item.msg));
        }
        assertTrue(sent);

        assertTrue(call(page, "xNNGraphUninit", "{\"id\":\"0\"}").getBooleanValue("success"));
        // After uninit the id is gone, so setting options on it gives the code of INVALID_PARAM.
        assertEquals(H5Event.Error.INVALID_PARAM.getCode(), call(page, "xNNGraphSetOptions",
                "{\"id\":\"0\",\"node\":\"in\",\"type\":\"param\",\"options\":{}}").getIntValue("error"));
        // Ids are not reused: the next graph gets "1".
        assertEquals("1", call(page, "xNNGraphInit", "{\"graph\":" + JSON.toJSONString(GRAPH) + "}")
                .getString("id"));
        screen.destroy();
    }

    @Test
    public void viewOptionPutsThePreviewIntoTheEmbeddedView() {
        H5XnnGraphView embed = new H5XnnGraphView();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        embed.onCreate(activity);
        // The params map gives the embed the id "camera", which is the name the view option looks
        // up.
        FrameLayout frame = (FrameLayout) embed.getView(320, 240, "xnn", "xnngraph",
                Collections.singletonMap("id", "camera"));
        activity.setContentView(frame);
        // Only the directly called plugin is used here; no H5Activity exists.
        page.call(plugin, "xNNGraphInit", "{\"graph\":" + JSON.toJSONString(GRAPH) + "}");

        assertTrue(page.call(plugin, "xNNGraphSetOptions", "{\"id\":\"0\",\"node\":\"preview\",\"type\":\"view\","
                + "\"options\":{\"view\":\"camera\"}}").getBooleanValue("success"));
        // Idling the main looper runs the work the plugin posted, after which the preview's
        // TextureView is the frame's first child.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frame.getChildAt(0) instanceof TextureView);
    }

    @Test
    public void destroyingAnOlderViewOfTheSameIdKeepsTheNewerOneReachable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        H5XnnGraphView older = new H5XnnGraphView();
        older.onCreate(activity);
        // Both views register under "camera", and the newer one registers last.
        older.getView(320, 240, "xnn", "xnngraph", Collections.singletonMap("id", "camera"));
        H5XnnGraphView newer = new H5XnnGraphView();
        newer.onCreate(activity);
        FrameLayout frame = (FrameLayout) newer.getView(320, 240, "xnn", "xnngraph",
                Collections.singletonMap("id", "camera"));
        activity.setContentView(frame);
        // Destroying the older view must leave the newer one's registration in place, because the
        // preview must still land in the newer frame.
        older.onEmbedViewDestory(320, 240, "xnn", "xnngraph", Collections.singletonMap("id", "camera"));
        page.call(plugin, "xNNGraphInit", "{\"graph\":" + JSON.toJSONString(GRAPH) + "}");

        page.call(plugin, "xNNGraphSetOptions", "{\"id\":\"0\",\"node\":\"preview\",\"type\":\"view\","
                + "\"options\":{\"view\":\"camera\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frame.getChildAt(0) instanceof TextureView);
    }

    @Test
    public void badCallsAreAnsweredWithErrors() {
        // A graph with id 0 exists, so each later call fails for its own reason rather than for a
        // missing graph.
        page.call(plugin, "xNNGraphInit", "{\"graph\":" + JSON.toJSONString(GRAPH) + "}");
        assertEquals("INVALID_PARAM", page.call(plugin, "xNNGraphInit", "{}").getString("error"));
        assertEquals("INVALID_PARAM", page.call(plugin, "xNNGraphSetOptions",
                "{\"id\":\"0\",\"node\":\"in\",\"type\":\"other\"}").getString("error"));
        assertEquals("INVALID_PARAM", page.call(plugin, "xNNGraphSetOptions",
                "{\"node\":\"in\",\"type\":\"param\"}").getString("error"));
        // A non-numeric id gives UNKNOWN_ERROR rather than INVALID_PARAM.
        assertEquals("UNKNOWN_ERROR", page.call(plugin, "xNNGraphSetOptions",
                "{\"id\":\"first\",\"node\":\"in\",\"type\":\"param\"}").getString("error"));
        // Id 7 was never issued.
        assertEquals("INVALID_PARAM", page.call(plugin, "xNNGraphUninit", "{\"id\":\"7\"}").getString("error"));
        assertEquals("INVALID_PARAM", page.call(plugin, "xNNGraphUninit", "{}").getString("error"));
        assertEquals("INVALID_PARAM", page.call(plugin, "xNNGraphOther", "{}").getString("error"));
    }

    @Test
    public void nnResultsReachThePageAsJsonWithBase64Images() throws Exception {
        NNResultInfo info = new NNResultInfo();
        info.imageDegree = 90;
        NNResult result = new NNResult();
        result.label = "cat";
        info.results = Collections.singletonList(result);
        info.fullImage = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        // Calls the callback directly, as the graph would, with node "classify" and stream
        // "result".
        new XnnGraph.XnnGraphCallBack(page).onNativeCallBack("classify", "result", info);

        // Waits up to 5 s; the event nests under xNNGraph.event, then data, then the node name.
        JSONObject data = page.events.poll(5, TimeUnit.SECONDS).getJSONObject("xNNGraph.event")
                .getJSONObject("data").getJSONObject("classify");
        assertEquals(90, data.getIntValue("imageDegree"));
        assertEquals("cat", data.getJSONArray("results").getJSONObject(0).getString("label"));
        // The full image comes back as a string under imageOutput.
        assertNotNull(data.getString("imageOutput"));
    }
}
