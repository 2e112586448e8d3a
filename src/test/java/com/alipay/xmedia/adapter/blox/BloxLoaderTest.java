/*
 * The test writes a two-node graph description in which a SignalSource named "in" feeds its signal
 * to a CallBackFunctor named "out", and loads it with BloxLoader. It checks that a signal option
 * set on "in" reaches the callback attached to "out" only while the graph is loaded, and never
 * after release.
 */
package com.alipay.xmedia.adapter.blox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alipay.android.phone.blox.framework.QueueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BloxLoaderTest {

    @Test
    public void loaderRunsAGraphFileUntilReleased() throws Exception {
        File description = new File(RuntimeEnvironment.getApplication().getFilesDir(), "echo.json");
        Files.write(description.toPath(), ("{\"nodes\":[{\"functor\":\"SignalSource\",\"name\":\"in\","
                + "\"outputs\":[\"SIGNAL:s\"]},{\"functor\":\"CallBackFunctor\",\"name\":\"out\","
                + "\"inputs\":[\"DATA:s\"]}]}").getBytes("UTF-8"));
        QueueCallBack callBack = new QueueCallBack();
        BloxLoader loader = new BloxLoader();
        // This value is set before init; the first result the callback receives must be "hello",
        // not this one.
        loader.setOption("in", "signal", "before init");
        loader.init(RuntimeEnvironment.getApplication(), description.getPath());
        // The callback is attached after init and before the signal that is meant to reach it.
        loader.setOption("out", "callback", callBack);
        loader.setOption("in", "signal", "hello");

        assertEquals("hello", callBack.next());
        loader.release();
        loader.setOption("in", "signal", "after release");
        // After release, nothing may reach the callback within 300 ms.
        assertNull(callBack.results.poll(300, TimeUnit.MILLISECONDS));
    }
}
