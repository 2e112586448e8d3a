/*
 * Feeds I420 frames to a BloxRenderView and checks what it reports and draws. Resolution changes
 * go to the RendererEvents passed to init, and drawn frames come back as Bitmaps through the frame
 * listener. setUp gives ContextUtility the application before it builds the view, and tearDown
 * releases the view before it clears the context.
 */
package com.alipay.mobile.artvc.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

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

import java.nio.ByteBuffer;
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
        // With a capacity of one, offer keeps the first snapshot and drops any later one, so the
        // poll below sees the first frame drawn.
        final BlockingQueue<Bitmap> snapshots = new ArrayBlockingQueue<>(1);
        view.addFrameListener(snapshots::offer);
        // a phone held upright sends its landscape buffer turned by 90 degrees: its top half red,
        // its bottom half blue (the Y, U and V of each, BT.601)
        int[][] halves = {{81, 41}, {90, 240}, {240, 110}};
        for (int i = 0; i < 3; i++) {
            JavaI420Buffer buffer = JavaI420Buffer.allocate(320, 240);
            ByteBuffer[] planes = {buffer.getDataY(), buffer.getDataU(), buffer.getDataV()};
            for (int p = 0; p < 3; p++) {
                // Each plane's first half gets the red value and its second half gets the blue
                // one. The 320 × 240 Y plane holds 76800 bytes, so its first 38400 bytes are rows
                // 0 to 119. The 160 × 120 chroma planes split at 9600 bytes, rows 0 to 59, which
                // covers the same top half.
                for (int b = 0; b < planes[p].capacity(); b++) {
                    planes[p].put(b, (byte) halves[p][b < planes[p].capacity() / 2 ? 0 : 1]);
                }
            }
            VideoFrame frame = new VideoFrame(buffer, 90, i);
            view.onFrame(frame);
            // The sender keeps ownership and releases each frame right after onFrame returns.
            frame.release();
        }
        // Three frames of one size and rotation give a single report, and that report gives the
        // buffer size unswapped, with the rotation kept apart.
        assertEquals("[320x240@90]", sizes.toString());
        Bitmap snapshot = snapshots.poll(5, TimeUnit.SECONDS);
        // The snapshot keeps the buffer's own orientation: 320 px wide, red in rows 0 to 119 and
        // blue in rows 120 to 239.
        assertEquals(320, snapshot.getWidth());
        assertEquals(Color.RED, snapshot.getPixel(0, 0));
        assertEquals(Color.RED, snapshot.getPixel(319, 119));
        assertEquals(Color.BLUE, snapshot.getPixel(0, 120));
        assertEquals(Color.BLUE, snapshot.getPixel(319, 239));
    }
}
