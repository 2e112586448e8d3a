/*
 * Checks the platform info manager and the engine's info manager against one clip registered with
 * the extractor shadow. It also covers the platform manager's fallback to retriever metadata and
 * its thumbnails. clip() registers a rotated 25 fps video track and a stereo audio track under a
 * path and returns that path, so setDataSource can take it directly. Tests that need retriever
 * data add metadata or frames to the retriever shadow under the same path before the manager reads
 * it.
 */
package com.alipay.xmedia.editor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.alipay.xmedia.ffmpeg.info.FFmpegVideoInfoManager;
import com.alipay.xmedia.testing.ShadowTimedMediaExtractor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Video info through the platform (extractor, then retriever) and through the media engine; thumbnails. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTimedMediaExtractor.class)
public class VideoInfoManagerTest {

    private static String clip(String path) {
        MediaFormat video = MediaFormat.createVideoFormat("video/avc", 640, 360);
        video.setInteger(MediaFormat.KEY_ROTATION, 90);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // Fifty video samples 40 ms apart and ten audio samples 200 ms apart both span 2_000_000
        // µs, the duration asserted for both managers.
        ShadowTimedMediaExtractor.addTrack(path, video, 50, 100, 40_000);
        ShadowTimedMediaExtractor.addTrack(path, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), 10, 100, 200_000);
        return path;
    }

    @Test
    public void bothPathsReadTheSameInfo() {
        HWVideoInfoManager system = new HWVideoInfoManager();
        system.setDataSource(clip("/sdcard/clip.mp4"));
        FFmpegVideoInfoManager engine = new FFmpegVideoInfoManager();
        // The engine gets the file URI form of the path the clip was registered under, and both
        // managers must report the same values.
        engine.setDataSource("file:///sdcard/clip.mp4");
        for (VideoInfo info : new VideoInfo[]{system.getVideoInfo(), engine.getVideoInfo()}) {
            assertEquals(640, info.width);
            assertEquals(360, info.height);
            assertEquals(90, info.rotation);
            assertEquals(25, info.frameRate);
            assertEquals(2, info.numberOfChannel);
            assertEquals(2_000_000, info.duration());
            assertEquals(Data.HandleType.DEFAUL, info.handleType);
        }
    }

    @Test
    public void theRetrieversMetadataStandsInWhenTheExtractorCannotReadTheFile() {
        String path = "/sdcard/metaonly.mp4";
        // No track is registered for this path, so every value asserted below has to come from
        // these retriever entries.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE, "29.970000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        HWVideoInfoManager manager = new HWVideoInfoManager();
        manager.setDataSource(path);
        VideoInfo info = manager.getVideoInfo();
        assertEquals(1_500_000, info.videoDuration);
        // The capture frame rate "29.970000" is expected as 29, with the fraction dropped; the
        // 1500 ms duration is expected as 1_500_000 µs.
        assertEquals(29, info.frameRate);
        assertEquals(1280, info.width);
        // Only HAS_VIDEO is set, and the handle type is expected to be VIDEO rather than the
        // DEFAUL of the two-track clip.
        assertEquals(Data.HandleType.VIDEO, info.handleType);
    }

    @Test
    public void theEngineHasNoInfoForAFileItCannotOpen() {
        FFmpegVideoInfoManager engine = new FFmpegVideoInfoManager();
        engine.setDataSource("/sdcard/missing.mp4");
        assertNull(engine.getVideoInfo());
    }

    @Test
    public void thumbnailAtAPositionIsScaledToTheRequestedSize() {
        String path = clip("/sdcard/thumb.mp4");
        // The retriever frame is keyed at 1_200_000 µs, where the 1200 ms request below lands.
        ShadowMediaMetadataRetriever.addFrame(path, 1_200_000, Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888));
        HWVideoInfoManager manager = new HWVideoInfoManager();
        manager.setDataSource(path);
        // Positions are in milliseconds; the 360×640 frame is expected back scaled to exactly
        // 90×160.
        VideoFrameResult result = manager.getVideoFrame(APMVideoThumbnailParam.create(1200, 90, 160));
        assertEquals(0, result.code);
        assertEquals(90, result.bitmap.getWidth());
        assertEquals(160, result.bitmap.getHeight());
        // No frame is registered at 1300 ms, so this request is expected to fail with code -501.
        assertEquals(-501, manager.getVideoFrame(APMVideoThumbnailParam.create(1300, 90, 160)).code);
    }
}
