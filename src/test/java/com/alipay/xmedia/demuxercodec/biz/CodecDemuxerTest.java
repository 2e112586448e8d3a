/*
 * Runs a demuxer bridge over clips that the extractor shadow registers, then checks what reaches
 * its callback. Each test registers tracks under a path, builds the bridge from a DemuxerParam,
 * sets the callback and calls executeDemuxer. It then waits on a latch that each track's end frame
 * counts down, because frames arrive on another thread. Only after that wait does the test release
 * the bridge and read the collected lists, which are copy-on-write so the callback thread and the
 * test thread can share them. The last test expects info for a file that cannot be opened to come
 * back null within its timeout.
 */
package com.alipay.xmedia.demuxercodec.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.alipay.xmedia.editor.common.Data;
import com.alipay.xmedia.editor.common.MediaFrame;
import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.demuxer.api.APMDemuxerCallback;
import com.alipay.xmedia.editor.demuxer.api.data.DemuxerParam;
import com.alipay.xmedia.editor.demuxer.biz.VideoDemuxerBridge;
import com.alipay.xmedia.testing.ShadowTimedMediaExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Demuxing a video file through the bridge the media graph uses. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTimedMediaExtractor.class)
public class CodecDemuxerTest {

    @Test
    public void decodesBothTracksOfTheCutWithProgress() throws Exception {
        String path = "clip.mp4";
        // Ten samples of 300 bytes, 100 ms apart: the one-second duration asserted below is 10 ×
        // 100_000 µs.
        ShadowTimedMediaExtractor.addTrack(path, MediaFormat.createVideoFormat("video/avc", 320, 240), 10, 300, 100_000);
        ShadowTimedMediaExtractor.addTrack(path, MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), 10, 400, 100_000);
        List<MediaFrame> video = new CopyOnWriteArrayList<>();
        List<MediaFrame> audio = new CopyOnWriteArrayList<>();
        List<Float> progress = new CopyOnWriteArrayList<>();
        // One count per track's end frame; the await below fails after ten seconds if either end
        // frame never comes.
        CountDownLatch ends = new CountDownLatch(2);

        // The cut is in milliseconds, 200 ms to 500 ms, so the first frame of each track is
        // expected at 200_000 µs.
        VideoDemuxerBridge demuxer = new VideoDemuxerBridge(DemuxerParam.create().setDataSource(path).setCutSection(200, 500));
        demuxer.setDemuxerCallback(new APMDemuxerCallback() {
            @Override
            public void onDemuxerFrameAvailable(MediaFrame frame) {
                (frame.mediaType == Data.MediaType.VIDEO ? video : audio).add(frame);
                if (frame.isEndFrame()) {
                    ends.countDown();
                }
            }

            @Override
            public void onProgress(float percent) {
                progress.add(percent);
            }
        });
        // Info is read before executeDemuxer; the width, height and sample rate come from the two
        // registered formats.
        VideoInfo info = demuxer.getVideoInfo();
        assertEquals(320, info.width);
        assertEquals(240, info.height);
        assertEquals(16000, info.sampleRate);
        assertEquals(1_000_000, info.duration());
        assertEquals(Data.HandleType.DEFAUL, info.handleType);

        demuxer.executeDemuxer();
        assertTrue(ends.await(10, TimeUnit.SECONDS));
        // the demuxer closes with a progress of 1 of its own, which may come in after the end frames
        for (int i = 0; i < 500 && progress.get(progress.size() - 1) < 1f; i++) {
            // Each pass sleeps 10 ms and the loop gives up after 500 passes, about five seconds,
            // if the last reported progress never reaches 1.
            Thread.sleep(10);
        }
        demuxer.release();

        for (List<MediaFrame> frames : List.of(video, audio)) {
            assertEquals(200_000, frames.get(0).timeStamp);
            // The last frame is the end frame, so the one before it is the last real sample; it
            // may lie one 100 ms interval past the 500 ms cut end, hence 600_000.
            assertTrue(frames.get(frames.size() - 2).timeStamp <= 600_000);
        }
        // Video frames are expected to carry no buffer, while an audio frame carries a whole
        // 400-byte sample.
        assertNull(video.get(0).data);
        assertEquals(400, audio.get(0).bytes().length);
        // progress rises to 1 and never passes it (the sample that ends the cut lies past it);
        // the closing 1 may repeat the 1 the loop reached
        assertEquals(1f, progress.get(progress.size() - 1), 0f);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i) >= progress.get(i - 1) && progress.get(i) <= 1f);
        }
    }

    @Test
    public void aCutSendsNoSamplePastItsEnd() throws Exception {
        String path = "passed.mp4";
        ShadowTimedMediaExtractor.addTrack(path, MediaFormat.createVideoFormat("video/avc", 320, 240), 10, 300, 100_000);
        ShadowTimedMediaExtractor.addTrack(path, MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), 10, 400, 100_000);
        List<MediaFrame> frames = new CopyOnWriteArrayList<>();
        CountDownLatch ends = new CountDownLatch(2);
        // With the transmit type set to AUDIO and the same 200–500 ms cut, no frame of either
        // track may be stamped past 500_000 µs, a tighter bound than the first test's.
        VideoDemuxerBridge demuxer = new VideoDemuxerBridge(DemuxerParam.create().setDataSource(path)
                .decodeTransmitType(Data.TransmitType.AUDIO).setCutSection(200, 500));
        demuxer.setDemuxerCallback(new APMDemuxerCallback() {
            @Override
            public void onDemuxerFrameAvailable(MediaFrame frame) {
                frames.add(frame);
                if (frame.isEndFrame()) {
                    ends.countDown();
                }
            }
        });
        demuxer.executeDemuxer();
        assertTrue(ends.await(10, TimeUnit.SECONDS));
        demuxer.release();

        for (MediaFrame frame : frames) {
            assertTrue(frame.mediaType + " " + frame.timeStamp, frame.timeStamp <= 500_000);
        }
    }

    @Test(timeout = 10_000)
    public void aFileThatCannotBeOpenedGivesNoInfoInsteadOfWaiting() {
        // The ten-second timeout fails the test if getVideoInfo blocks on a file that never opens
        // instead of returning null.
        assertNull(new VideoDemuxerBridge(DemuxerParam.create().setDataSource("missing.mp4")).getVideoInfo());
    }
}
