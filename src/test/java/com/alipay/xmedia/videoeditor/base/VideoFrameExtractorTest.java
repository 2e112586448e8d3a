/*
 * Checks cover-frame extraction and cover GIF writing through VideoFrameExtractor. extractor()
 * builds one whose callback puts every outcome on a single queue: frames, error codes as Integers,
 * and GIF results. Each test therefore polls and casts to the type it expects next. Frames come
 * from bitmaps registered with the retriever shadow at the requested positions. A GIF is built by
 * a generator obtained from the extractor and fed between startCoverGif and endCoverGif, and
 * countImages reads the written bytes to count its frames.
 */
package com.alipay.xmedia.videoeditor.base;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;

import com.alipay.xmedia.gif.api.GifParam;
import com.alipay.xmedia.testing.ShadowTimedMediaExtractor;
import com.alipay.xmedia.videoeditor.api.APVideoCoverCallback;
import com.alipay.xmedia.videoeditor.api.APVideoCoverExtractParam;
import com.alipay.xmedia.videoeditor.api.APVideoCoverFrame;
import com.alipay.xmedia.videoeditor.api.APVideoCoverGifGenerator;
import com.alipay.xmedia.videoeditor.api.APVideoCoverGifResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Cover frames evenly spaced over a section, and a cover GIF. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTimedMediaExtractor.class)
public class VideoFrameExtractorTest {
    /**
     * Shared by every callback; each poll waits up to five seconds, and a missing result comes
     * back null, which fails the next cast or assertion.
     */
    private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();

    private VideoFrameExtractor extractor(String path) {
        VideoFrameExtractor extractor = new VideoFrameExtractor(path, null);
        extractor.setCallback(new APVideoCoverCallback() {
            @Override
            public void onFrameExtractAvailable(APVideoCoverFrame frame) {
                results.add(frame);
            }

            @Override
            public void onErrorExtractCover(int code, String msg) {
                results.add(code);
            }

            @Override
            public void onFinishedGifExport(APVideoCoverGifResult result) {
                results.add(result);
            }
        });
        return extractor;
    }

    @Test
    public void extractsFramesEvenlySpacedAndScaledToTheLongestSide() throws Exception {
        String path = "/sdcard/cover.mp4";
        // Thirty samples 33_333 µs apart span about one second, the section requested below.
        ShadowTimedMediaExtractor.addTrack(path, MediaFormat.createVideoFormat("video/avc", 640, 480), 30, 100, 33_333);
        for (int ms = 0; ms < 1000; ms += 250) {
            // Frames are registered at 0, 250, 500 and 750 ms, the positions that four evenly
            // spaced frames of 0–1000 ms land on.
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000L, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        }
        VideoFrameExtractor extractor = extractor(path);
        // Four frames over 0–1000 ms step 1000 / 4 = 250 ms; a 640×480 frame scaled so that its
        // longest side is 320 becomes 320×240.
        extractor.extractVideoFrame(new APVideoCoverExtractParam(0, 1000, 4, 320));
        for (int i = 0; i < 4; i++) {
            APVideoCoverFrame frame = (APVideoCoverFrame) results.poll(5, TimeUnit.SECONDS);
            assertEquals(i * 250, frame.position);
            assertEquals(320, frame.bitmap.getWidth());
            assertEquals(240, frame.bitmap.getHeight());
            // Only the fourth frame is flagged as the last.
            assertEquals(i == 3, frame.isLast);
        }
        extractor.release();
    }

    @Test
    public void aFrameMissingFromTheVideoIsReportedAsAnError() throws Exception {
        String path = "/sdcard/short.mp4";
        ShadowTimedMediaExtractor.addTrack(path, MediaFormat.createVideoFormat("video/avc", 640, 480), 30, 100, 33_333);
        VideoFrameExtractor extractor = extractor(path);
        // No retriever frame is registered for this path, so the single requested frame is
        // expected to fail with -500.
        extractor.extractVideoFrame(new APVideoCoverExtractParam(0, 1000, 1, 320));
        assertEquals(-500, results.poll(5, TimeUnit.SECONDS));
        extractor.release();
    }

    @Test
    public void coverGifHoldsTheFramesAdded() throws Exception {
        String gifPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.gif").getPath();
        VideoFrameExtractor extractor = extractor("/sdcard/cover.mp4");
        APVideoCoverGifGenerator gif = extractor.obtainCoverGifGenerator(new GifParam(10, gifPath, "test"));
        gif.startCoverGif();
        for (int color : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            // Three 40×30 frames of solid red, green and blue.
            gif.addCoverGifFrame(frame);
        }
        gif.endCoverGif();
        APVideoCoverGifResult result = (APVideoCoverGifResult) results.poll(5, TimeUnit.SECONDS);
        assertEquals(gifPath, result.gifPath);
        // Three frames at 100 ms each give 300 ms, and the width is the frames' 40.
        assertEquals(300, result.gifDuration);
        assertEquals(40, result.width);
        byte[] data = Files.readAllBytes(new File(gifPath).toPath());
        // The reported size must match the written file, whose first six bytes are the GIF89a
        // signature.
        assertEquals(result.gifSize, data.length);
        assertEquals("GIF89a", new String(data, 0, 6, "US-ASCII"));
        assertEquals(3, countImages(data));
        extractor.release();
    }

    @Test
    public void aSecondCoverGifCountsOnlyItsOwnFrames() throws Exception {
        String gifPath = new File(RuntimeEnvironment.getApplication().getCacheDir(), "again.gif").getPath();
        VideoFrameExtractor extractor = extractor("/sdcard/cover.mp4");
        APVideoCoverGifGenerator gif = extractor.obtainCoverGifGenerator(new GifParam(10, gifPath, "test"));
        // Runs twice with the same generator: three frames, then one (3 - 2), then the loop stops
        // at -1.
        for (int frames = 3; frames >= 1; frames -= 2) {
            gif.startCoverGif();
            for (int i = 0; i < frames; i++) {
                gif.addCoverGifFrame(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
            }
            gif.endCoverGif();
            // Expects 300 ms for the first GIF and 100 ms for the second, so frames added to the
            // first do not carry into the second.
            assertEquals(frames * 100, ((APVideoCoverGifResult) results.poll(5, TimeUnit.SECONDS)).gifDuration);
        }
        extractor.release();
    }

    /** Image descriptors (0x2C) that follow a graphic control block (0x21 0xF9 0x04 ... 0x00). */
    private static int countImages(byte[] gif) {
        int count = 0;
        // The bound i + 8 < length keeps the furthest read, gif[i + 8], inside the array.
        for (int i = 0; i + 8 < gif.length; i++) {
            // The & 0xff is needed because Java bytes are signed: 0xF9 as a byte is -7 and would
            // never equal the int 0xF9. Bytes i + 3 to i + 6 are the block's four data bytes and
            // are not checked.
            if (gif[i] == 0x21 && (gif[i + 1] & 0xff) == 0xF9 && gif[i + 2] == 4 && gif[i + 7] == 0 && gif[i + 8] == 0x2C) {
                count++;
            }
        }
        return count;
    }
}
