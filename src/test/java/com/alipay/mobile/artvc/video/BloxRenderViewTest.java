package com.alipay.mobile.artvc.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;

import com.alipay.mobile.artvc.utilities.ContextUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.JavaI420Buffer;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BloxRenderViewTest {
    private BloxRenderView view;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ContextUtility.setContext(app);
        view = new BloxRenderView(app);
    }

    @After
    public void tearDown() {
        view.release();
        ContextUtility.setContext(null);
    }

    @Test
    public void rotatedFramesAreDrawnAndLeftToTheirSender() throws Exception {
        final List<String> sizes = new ArrayList<>();
        view.init(new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int width, int height, int rotation) {
                sizes.add(width + "x" + height + "@" + rotation);
            }
        });
        final BlockingQueue<Bitmap> snapshots = new ArrayBlockingQueue<>(1);
        view.addFrameListener(snapshots::offer);
        // a phone held upright sends its landscape buffer turned by 90 degrees
        for (int i = 0; i < 3; i++) {
            VideoFrame frame = new VideoFrame(JavaI420Buffer.allocate(320, 240), 90, i);
            view.onFrame(frame);
            frame.release();
        }
        assertEquals("[320x240@90]", sizes.toString());
        assertNotNull(snapshots.poll(5, TimeUnit.SECONDS));
    }
}
