/*
 * Checks HandlerWrapper over a main-looper Handler. Posted tasks run and removed ones do not. A
 * task that throws is caught and reported to the ReportEventToServerListener found in
 * ListenerManager, and the looper keeps running later tasks. It also checks the static map
 * getters, which want a value of exactly the class asked for. tearDown clears ListenerManager
 * because its registrations are static.
 */
package com.alipay.mobile.artvc.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.artvc.client.ReportEventToServerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HandlerWrapperTest {
    private final HandlerWrapper handler = new HandlerWrapper(new Handler(Looper.getMainLooper()), null);

    @After
    public void tearDown() {
        ListenerManager.clear();
    }

    @Test
    public void postedTasksRunAndRemovedOnesDoNot() {
        List<String> ran = new ArrayList<>();
        Runnable heartbeat = () -> ran.add("heartbeat");
        handler.post(() -> ran.add("now"));
        handler.postDelayed(heartbeat, 1000);
        handler.postDelayed(heartbeat, 2000);
        // Removing by Runnable drops both delayed posts of heartbeat at once.
        handler.removeCallbacks(heartbeat);
        // Three seconds pass both the one-second and two-second delays, so only the removal keeps
        // heartbeat from running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("now"), ran);
    }

    @Test
    public void aThrowingTaskIsReportedAsEvent370() {
        Map<String, Object> reported = new HashMap<>();
        // The wrapper finds its reporter by this interface's class name.
        ListenerManager.registListenerByName(ReportEventToServerListener.class.getName(), new ReportEventToServerListener() {
            @Override
            public void reportEventToServer(int type, String messageType, Map map) {
                reported.put("type", type);
                reported.put("messageType", messageType);
            }

            @Override
            public void reportEventToServer(int errorCode, String msg, String peerId) {
            }

            @Override
            public void reportEventToServer(int type, String message) {
            }
        });
        // A one-element array lets the lambda set the flag from inside.
        boolean[] after = {false};
        handler.post(() -> {
            throw new IllegalStateException("boom");
        });
        handler.post(() -> after[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(370, reported.get("type"));
        assertEquals("HandlerWrapperOnCatch", reported.get("messageType"));
        assertTrue("the looper goes on after a failing task", after[0]);
    }

    @Test
    public void mapValuesMustHaveTheExactClass() throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("n", 1);
        map.put("s", "x");
        assertEquals("x", HandlerWrapper.getMapStringValue(map, "s"));
        boolean thrown = false;
        try {
            // An Integer is stored and Number is asked for; a superclass does not match, so the
            // call throws.
            HandlerWrapper.getMapValue(map, "n", Number.class);
        } catch (HandlerWrapperAssertException e) {
            thrown = true;
        }
        assertTrue(thrown);
    }
}
