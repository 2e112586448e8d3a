package com.alipay.android.phone.blox.jsapi;

import static org.junit.Assert.assertArrayEquals;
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
import com.alipay.mobile.h5container.api.H5EventFilter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The plugin's actions through its H5SimplePlugin methods, as the H5 container calls them (the
 * container's plugin registry is not in the build yet).
 */
@RunWith(RobolectricTestRunner.class)
public class H5XnnGraphPluginTest {
    private static final String GRAPH = "{\"nodes\":["
            + "{\"functor\":\"SignalSource\",\"name\":\"in\",\"outputs\":[\"SIGNAL:s\"]},"
            + "{\"functor\":\"CallBackFunctor\",\"name\":\"out\",\"inputs\":[\"DATA:s\"]},"
            + "{\"functor\":\"GLViewFunctor\",\"name\":\"preview\",\"inputs\":[\"VIDEO:v\"]}]}";

    /** The page's end of the bridge: replies to calls and events sent to the page. */
    static class Page implements H5BridgeContext {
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
            reply.put("error", error.name());
            replies.add(reply);
            return true;
        }

        @Override
        public void sendToWeb(String action, JSONObject param, H5CallBack callback) {
            events.add(new JSONObject().fluentPut(action, param));
        }

        @Override
        public Activity getActivity() {
            return null;
        }

        JSONObject call(H5XnnGraphPlugin plugin, String action, String param) {
            plugin.handleEvent(new H5Event(action, JSON.parseObject(param)), this);
            return replies.poll();
        }
    }

    private final H5XnnGraphPlugin plugin = new H5XnnGraphPlugin();
    private final Page page = new Page();

    @After
    public void tearDown() {
        plugin.onRelease();
    }

    @Test
    public void pageBuildsAGraphSetsItsParamsAndCallbackAndUninitsIt() throws Exception {
        H5EventFilter filter = new H5EventFilter();
        plugin.onPrepare(filter);
        assertTrue(filter.hasAction("xNNGraphInit") && filter.hasAction("xNNGraphSetOptions")
                && filter.hasAction("xNNGraphUninit"));
        JSONObject init = page.call(plugin, "xNNGraphInit", "{\"graph\":" + JSON.toJSONString(GRAPH) + "}");
        assertEquals("0", init.getString("id"));
        assertEquals(0, init.getIntValue("error"));

        assertTrue(page.call(plugin, "xNNGraphSetOptions",
                "{\"id\":\"0\",\"node\":\"out\",\"type\":\"callback\"}").getBooleanValue("success"));
        assertTrue(page.call(plugin, "xNNGraphSetOptions", "{\"id\":\"0\",\"node\":\"in\",\"type\":\"param\","
                + "\"options\":{\"signal\":{\"type\":\"int_array\",\"value\":[1,2]}}}").getBooleanValue("success"));
        JSONObject event = page.events.poll(5, TimeUnit.SECONDS);
        assertArrayEquals(new int[] {1, 2},
                (int[]) event.getJSONObject("xNNGraph.event").getJSONObject("data").get("out"));

        assertTrue(page.call(plugin, "xNNGraphUninit", "{\"id\":\"0\"}").getBooleanValue("success"));
        assertEquals("INVALID_PARAM", page.call(plugin, "xNNGraphSetOptions",
                "{\"id\":\"0\",\"node\":\"in\",\"type\":\"param\",\"options\":{}}").getString("error"));
        assertEquals("1", page.call(plugin, "xNNGraphInit", "{\"graph\":" + JSON.toJSONString(GRAPH) + "}")
                .getString("id"));
    }

    @Test
    public void viewOptionPutsThePreviewIntoTheEmbeddedView() {
        H5XnnGraphView embed = new H5XnnGraphView();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        embed.onCreate(activity);
        FrameLayout frame = (FrameLayout) embed.getView(320, 240, "xnn", "xnngraph",
                Collections.singletonMap("id", "camera"));
        activity.setContentView(frame);
        page.call(plugin, "xNNGraphInit", "{\"graph\":" + JSON.toJSONString(GRAPH) + "}");

        assertTrue(page.call(plugin, "xNNGraphSetOptions", "{\"id\":\"0\",\"node\":\"preview\",\"type\":\"view\","
                + "\"options\":{\"view\":\"camera\"}}").getBooleanValue("success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frame.getChildAt(0) instanceof TextureView);
    }

    @Test
    public void badCallsAreAnsweredWithErrors() {
        page.call(plugin, "xNNGraphInit", "{\"graph\":" + JSON.toJSONString(GRAPH) + "}");
        assertEquals("INVALID_PARAM", page.call(plugin, "xNNGraphInit", "{}").getString("error"));
        assertEquals("INVALID_PARAM", page.call(plugin, "xNNGraphSetOptions",
                "{\"id\":\"0\",\"node\":\"in\",\"type\":\"other\"}").getString("error"));
        assertEquals("INVALID_PARAM", page.call(plugin, "xNNGraphSetOptions",
                "{\"node\":\"in\",\"type\":\"param\"}").getString("error"));
        assertEquals("UNKNOWN_ERROR", page.call(plugin, "xNNGraphSetOptions",
                "{\"id\":\"first\",\"node\":\"in\",\"type\":\"param\"}").getString("error"));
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

        new XnnGraph.XnnGraphCallBack(page).onNativeCallBack("classify", "result", info);

        JSONObject data = page.events.poll(5, TimeUnit.SECONDS).getJSONObject("xNNGraph.event")
                .getJSONObject("data").getJSONObject("classify");
        assertEquals(90, data.getIntValue("imageDegree"));
        assertEquals("cat", data.getJSONArray("results").getJSONObject(0).getString("label"));
        assertNotNull(data.getString("imageOutput"));
    }
}
