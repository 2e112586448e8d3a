/*
 * Checks that the image-synthesize source draws sticker bitmaps onto a canvas of a set size and
 * emits the result as an RGBA NativeImageFrame to a callback node named out. The helper sends the
 * size option before the synthesize option. The last test shows that stickers sent before any size
 * produce no frame. The pixel test runs in native graphics mode so bitmap drawing yields real
 * pixel values.
 */
package com.alipay.android.phone.blox.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.alipay.android.phone.blox.data.BloxRect;
import com.alipay.android.phone.blox.data.BloxSize;
import com.alipay.android.phone.blox.data.BloxStickerItem;
import com.alipay.android.phone.blox.data.NativeImageFrame;
import com.alipay.android.phone.blox.framework.Graph;
import com.alipay.android.phone.blox.framework.QueueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BloxImageSynthesizeSourceTest {
    private final Graph graph = new Graph();
    private final QueueCallBack callBack = new QueueCallBack();

    @Before
    public void setUp() {
        graph.initialize("{\"nodes\":[{\"functor\":\"ImageSynthesizeSource\",\"outputs\":[\"VIDEO:v\"]},"
                + "{\"functor\":\"CallBackFunctor\",\"name\":\"out\",\"inputs\":[\"DATA:v\"]}]}",
                RuntimeEnvironment.getApplication());
        graph.setOption("out", "callback", callBack);
        graph.run();
    }

    @After
    public void tearDown() {
        graph.stop();
    }

    /** A red square of the given side, in the region x 0.5, y 0.25, a quarter wide and half high. */
    private NativeImageFrame redStickerOnAnEightByFourCanvas(int side) throws Exception {
        Bitmap red = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The canvas is 8 wide and 4 high, and the rect values are fractions of it. The region
        // therefore starts at pixel x 0.5*8 = 4, y 0.25*4 = 1, and spans 0.25*8 = 2 by 0.5*4 = 2
        // pixels.
        graph.setOption("ImageSynthesizeSource", "size", new BloxSize(8, 4));
        graph.setOption("ImageSynthesizeSource", "synthesize",
                new BloxStickerItem[] {new BloxStickerItem(red, new BloxRect(0.5f, 0.25f, 0.25f, 0.5f), 0)});
        return (NativeImageFrame) callBack.next();
    }

    @Test
    public void stickersAreSynthesizedIntoAnRgbaFrameOfTheSize() throws Exception {
        NativeImageFrame frame = redStickerOnAnEightByFourCanvas(2);
        assertEquals(8, frame.getWidth());
        assertEquals(4, frame.getHeight());
        // RGBA uses 4 bytes per pixel, so 8 by 4 pixels give a 128-byte buffer.
        assertEquals(8 * 4 * 4, frame.getBuffer().capacity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aStickerIsScaledToTheWidthOfItsRegion() throws Exception {
        // a quarter of 8 is 2: the sticker covers x 4..5 and y 1..2, so pixel (5, 2) is opaque
        NativeImageFrame frame = redStickerOnAnEightByFourCanvas(1);
        // Byte offset is (row * width + column) * 4 + 3, the alpha byte of a pixel. For pixel (5,
        // 2) that is (2*8+5)*4+3 = 87, inside the 1-pixel sticker scaled up to 2 by 2.
        assertEquals((byte) 0xFF, frame.getBuffer().get((2 * 8 + 5) * 4 + 3));
        // Pixel (6, 3), at offset (3*8+6)*4+3 = 123, lies outside the 4..5 by 1..2 region and
        // keeps alpha 0.
        assertEquals(0, frame.getBuffer().get((3 * 8 + 6) * 4 + 3));
    }

    @Test
    public void stickersBeforeTheSizeAreDropped() throws Exception {
        Bitmap red = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        graph.setOption("ImageSynthesizeSource", "synthesize",
                new BloxStickerItem[] {new BloxStickerItem(red, new BloxRect(0, 0, 1, 1), 0)});
        // poll waits up to 300 ms and returns null if nothing was queued, which is how the absence
        // of any frame is checked.
        assertNull(callBack.results.poll(300, java.util.concurrent.TimeUnit.MILLISECONDS));
    }
}
