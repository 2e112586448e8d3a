/*
 * Checks that VideoPathUtils.saveLocal turns a recorded video file into a registered local video.
 * When the platform's metadata retriever can read a frame of the video, that frame is saved as the
 * thumbnail and the file's path is mapped to its file name through the APMLocalId service. When no
 * frame can be read, saveLocal returns -500 and nothing is registered. The shadow retriever
 * answers only for a path that data was staged for, so each test controls the outcome by what it
 * stages.
 */
package com.alipay.xmedia.videorecord.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.xmedia.apmutils.utils.VideoFileManager;
import com.alipay.xmedia.serviceapi.local.APMLocalId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** Registering a recorded video: its thumbnail and its local id. */
@RunWith(RobolectricTestRunner.class)
public class VideoPathUtilsTest {
    /**
     * Filled through the APMLocalId service the first test registers, as path to id. JUnit makes a
     * new instance for each test, so the map starts empty every time.
     */
    private final Map<String, String> localIds = new HashMap<>();

    @Test
    public void savesTheThumbnailAndTheLocalIdOfARecordedVideo() {
        // The method reference stands for the service, so every registration saveLocal makes
        // becomes a put into localIds.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(APMLocalId.class.getName(), (APMLocalId) localIds::put);
        String path = VideoPathUtils.generationPath(null);
        String id = new File(path).getName();
        // Stages a 2000 ms duration and a 64x48 frame at 100 000 µs for this exact path.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 100_000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

        assertEquals(0, VideoPathUtils.saveLocal(id, path, "record"));
        assertEquals(id, localIds.get(path));
        // The thumbnail's path is derived from the id plus "_thumb". A width of 64 shows it is the
        // staged frame.
        Bitmap thumb = BitmapFactory.decodeFile(VideoFileManager.getInstance().generateThumbPath(id + "_thumb"));
        assertNotNull(thumb);
        assertEquals(64, thumb.getWidth());
    }

    @Test
    public void aVideoWithoutAFrameIsNotRegistered() {
        String path = VideoPathUtils.generationPath(null);
        // Nothing was staged for this path, so no frame can be read and saveLocal answers -500
        // without registering.
        assertEquals(-500, VideoPathUtils.saveLocal(new File(path).getName(), path, "record"));
        assertTrue(localIds.isEmpty());
    }
}
