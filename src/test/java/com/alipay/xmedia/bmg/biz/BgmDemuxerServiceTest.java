/*
 * The tests decode fake AAC files registered by name with ShadowTimedMediaExtractor, using
 * BgmDemuxerService. decode runs the demuxer, collects every frame until the end frame, waits up
 * to ten seconds for it and releases the service. They check the reported file info, a whole
 * decode, a cut section, repetition up to a play duration, and that a missing file yields no info
 * without blocking.
 */
package com.alipay.xmedia.bmg.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.alipay.xmedia.bmg.api.APMBgmDemuxerCallback;
import com.alipay.xmedia.bmg.api.BgmParam;
import com.alipay.xmedia.editor.common.BgmInfo;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.testing.ShadowTimedMediaExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Decoding a music file to PCM frames: whole, cut, and repeated up to a play duration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTimedMediaExtractor.class)
public class BgmDemuxerServiceTest {
    /**
     * Each sample lasts 100 ms, so the ten samples of a registered file make 1 s.
     */
    private static final long SAMPLE_US = 100_000;

    /** A 1 s AAC file of ten 400-byte samples. */
    private static String musicFile(String name) {
        // The registration persists under its name: the whole-file test decodes "whole.m4a" again
        // without registering it a second time.
        ShadowTimedMediaExtractor.addTrack(name, MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1),
                10, 400, SAMPLE_US);
        return name;
    }

    private static List<MediaFrame> decode(BgmParam param) throws InterruptedException {
        List<MediaFrame> frames = new ArrayList<>();
        // The latch opens on the end frame, which is the decode's only completion signal.
        CountDownLatch end = new CountDownLatch(1);
        BgmDemuxerService service = new BgmDemuxerService(param);
        service.setDemuxerCallback(new APMBgmDemuxerCallback() {
            @Override
            public void onDemuxerFrameAvailable(MediaFrame frame) {
                frames.add(frame);
                if (frame.isEndFrame()) {
                    end.countDown();
                }
            }
        });
        service.executeDemuxer();
        assertTrue("no end frame", end.await(10, TimeUnit.SECONDS));
        service.release();
        return frames;
    }

    @Test
    public void decodesTheWholeFileToPcmFrames() throws Exception {
        BgmDemuxerService service = new BgmDemuxerService(BgmParam.create().setDataSource(musicFile("whole.m4a")));
        BgmInfo info = service.getBgmInfo();
        // Ten samples × 100000 µs = 1000000 µs.
        assertEquals(1_000_000, info.audioDuration);
        assertEquals(16000, info.sampleRate);
        assertEquals(1, info.numberOfChannel);
        service.release();

        List<MediaFrame> frames = decode(BgmParam.create().setDataSource("whole.m4a"));
        // Ten data frames plus one end frame make eleven.
        assertEquals(11, frames.size());
        for (int i = 0; i < 10; i++) {
            assertEquals(i * SAMPLE_US, frames.get(i).timeStamp);
            byte[] pcm = frames.get(i).bytes();
            assertEquals(400, frames.get(i).length);
            // The last byte of frame i must equal i, which shows the frames come out in sample
            // order with no loss.
            assertEquals(i, pcm[399]);
        }
        assertTrue(frames.get(10).isEndFrame());
    }

    @Test
    public void cutStartsAtTheSectionAndEndsAtItsEnd() throws Exception {
        List<MediaFrame> frames = decode(BgmParam.create().setDataSource(musicFile("cut.m4a"))
                .setCutSectionUs(200_000, 500_000));
        // The first frame must be the sample at 200 ms, the start of the cut section.
        assertEquals(200_000, frames.get(0).timeStamp);
        for (MediaFrame frame : frames) {
            assertTrue(frame.timeStamp <= 500_000);
        }
        assertTrue(frames.get(frames.size() - 1).isEndFrame());
    }

    @Test
    public void playDurationRepeatsTheFileUntilReached() throws Exception {
        List<MediaFrame> frames = decode(BgmParam.create().setDataSource(musicFile("loop.m4a"))
                .setPlayDurationUs(2_500_000));
        int passes = 0;
        for (MediaFrame frame : frames) {
            // Each pass over the file restarts at timestamp 0, so data frames stamped 0 count the
            // passes: 2.5 s over a 1 s file needs 1 s, 1 s and 0.5 s, which is three passes.
            if (!frame.isEndFrame() && frame.timeStamp == 0) {
                passes++;
            }
        }
        assertEquals(3, passes);
        // The data frames, excluding the end frame, must cover at least 2.5 s at 100 ms each, so
        // there must be 25 or more.
        assertTrue((frames.size() - 1) * SAMPLE_US >= 2_500_000);
    }

    /**
     * The timeout makes a getBgmInfo call that blocks on an unopenable file fail the test; the
     * call must return null instead.
     */
    @Test(timeout = 10_000)
    public void aFileThatCannotBeOpenedGivesNoInfoInsteadOfWaiting() {
        assertNull(new BgmDemuxerService(BgmParam.create().setDataSource("missing.m4a")).getBgmInfo());
    }
}
