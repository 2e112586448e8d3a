/*
 * Runs whole edits through VideoEditor on clips registered with the extractor shadow, then checks
 * the response, the progress and the written file. editor() registers the clip and keeps the
 * editor in a field so that tearDown can release it after each test. edit() starts the edit with
 * the shared callback and blocks until onVideoCutFinished hands over a response; onProgress
 * appends to a list that is read once the edit ends. request() builds a request that writes into
 * the cache folder, or that has no output path when given null. Beside plain and template edits,
 * tests check error codes for a missing source, whether outputs get ids as new local videos, and
 * info and thumbnails read from the source.
 */
package com.alipay.xmedia.videoeditor.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.media.MediaFormat;

import com.alipay.android.phone.mobilecommon.multimedia.video.APVideoCutCallback;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoCutRsp;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoInfo;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoThumbnailReq;
import com.alipay.android.phone.mobilecommon.multimedia.video.data.APVideoThumbnailRsp;
import com.alipay.xmedia.template.api.bean.Bounds;
import com.alipay.xmedia.template.api.bean.FilterElem;
import com.alipay.xmedia.template.api.bean.MusicElem;
import com.alipay.xmedia.template.api.bean.PasterElem;
import com.alipay.xmedia.template.biz.TemplateModel;
import com.alipay.xmedia.testing.ShadowSurfaceMediaCodec;
import com.alipay.xmedia.testing.ShadowTimedMediaExtractor;
import com.alipay.xmedia.videoeditor.api.APVideoEditReq;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Edits through the media graph: a video the test makes in, a recorded file out. Robolectric's
 * codec copies and its muxer writes the samples as they are; the video encoder gets no samples (the
 * graph draws into its surface), so the bytes of the file are the sound's. Sample i of a track of
 * the test's files is filled with the byte i.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowTimedMediaExtractor.class, ShadowSurfaceMediaCodec.class,
        ShadowSurfaceMediaCodec.FrameTexture.class})
public class VideoEditorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File cache = app.getCacheDir();
    private VideoEditor editor;
    // Appended to from the editor's callback and only read after edit() has returned.
    private final List<Integer> progress = new ArrayList<>();
    // Holds each response handed to onVideoCutFinished; edit() takes them off one at a time.
    private final BlockingQueue<APVideoCutRsp> finished = new LinkedBlockingQueue<>();
    private final APVideoCutCallback callback = new APVideoCutCallback() {
        @Override
        public void onVideoCutFinished(APVideoCutRsp rsp) {
            finished.add(rsp);
        }

        @Override
        public void onProgress(APVideoCutRsp rsp) {
            progress.add(rsp.progress);
        }
    };

    /** An editor of seconds of 640x360 video at 25 frames a second, with sound when asked. */
    private VideoEditor editor(String path, int seconds, boolean sound) {
        // 25 video samples a second of 200 bytes each, 40 ms apart, so a one-second clip has 25
        // samples.
        ShadowTimedMediaExtractor.addTrack(path, MediaFormat.createVideoFormat("video/avc", 640, 360), 25 * seconds,
                200, 40_000);
        if (sound) {
            MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
            // The 4096-byte maximum input size leaves room for the 4000-byte sound samples
            // registered below.
            audio.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);
            // Ten sound samples a second, 100 ms apart, each 4000 bytes long.
            ShadowTimedMediaExtractor.addTrack(path, audio, 10 * seconds, 4000, 100_000);
        }
        editor = new VideoEditor(path);
        return editor;
    }

    private APVideoCutRsp edit(APVideoEditReq req) throws InterruptedException {
        editor.startEdit(req, callback);
        // Waits up to 20 seconds; a null means no end arrived, and the assertion fails with its
        // message.
        APVideoCutRsp rsp = finished.poll(20, TimeUnit.SECONDS);
        assertNotNull("no end of the edit", rsp);
        return rsp;
    }

    private APVideoEditReq request(String outName) {
        APVideoEditReq req = new APVideoEditReq();
        // A null name leaves outPath null, the case in which the editor picks its own output.
        req.outPath = outName == null ? null : new File(cache, outName).getPath();
        return req;
    }

    /** The editor releases within seconds, whatever its edit came to. */
    @After
    public void tearDown() throws InterruptedException {
        // Release runs on a daemon thread so that a hang fails the assertion after ten seconds
        // instead of stalling the run; a daemon thread does not keep the JVM alive.
        Thread release = new Thread(editor::release);
        release.setDaemon(true);
        release.start();
        release.join(10_000);
        assertFalse("the editor's release hangs", release.isAlive());
    }

    @Test
    public void editCutsScalesFiltersAndMarksTheVideoWithProgress() throws Exception {
        editor("/sdcard/edit/clip.mp4", 1, true).init(app, "/sdcard/edit/clip.mp4");
        APVideoEditReq req = request("edited.mp4");
        // The cut keeps 200–800 ms of the one-second clip.
        req.startPositon = 200;
        req.endPosition = 800;
        req.quality = APVideoEditReq.Quality.V320P;
        req.filterId = 3;
        req.waterMark = Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888);
        // Region values outside 0–1 are expected to be clamped in the request itself: -0.1 becomes
        // 0 and 1.2 becomes 1, as asserted below.
        req.roi = new float[]{-0.1f, 0.8f, 0.3f, 1.2f};

        APVideoCutRsp rsp = edit(req);
        assertEquals(0, rsp.errCode);
        // An edit into a given path is expected to return no id.
        assertNull(rsp.id);
        assertEquals(req.outPath, rsp.destFilePath);
        // At 320p the 640×360 video scales so that its short side is 320: 640 × 320 / 360 = 568.9,
        // which comes out as 568.
        assertEquals(568, rsp.targetWidht);
        assertEquals(320, rsp.targetHeight);
        assertEquals(new File(req.outPath).length(), rsp.size);
        assertTrue(rsp.size > 0);
        assertArrayEquals(new float[]{0f, 0.8f, 0.3f, 1f}, req.roi, 0f);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // Progress must rise strictly with each report and end at exactly 100.
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.toString(), progress.get(i - 1) < progress.get(i));
        }
    }

    @Test
    public void templateEditPutsTheBackgroundMusicUnderAStickerAndAFilter() throws Exception {
        // Twenty music samples of 400 bytes, 100 ms apart, make two seconds of music.
        ShadowTimedMediaExtractor.addTrack("/sdcard/edit/music.m4a",
                MediaFormat.createAudioFormat("audio/mp4a-latm", 16000, 1), 20, 400, 100_000);
        File lut = new File(cache, "lut.png");
        try (FileOutputStream out = new FileOutputStream(lut)) {
            // The LUT is written as a real 64×64 PNG so that the filter can load it from its path.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TemplateModel template = new TemplateModel();
        MusicElem music = new MusicElem();
        music.key = "music";
        music.src = "/sdcard/edit/music.m4a";
        music.weight = 0.5f;
        template.addMusicElem(music);
        FilterElem filter = new FilterElem();
        filter.key = "filter";
        filter.src = lut.getPath();
        template.addFilterElem(filter);
        PasterElem sticker = new PasterElem();
        sticker.key = "sticker";
        sticker.bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        sticker.bounds = new Bounds();
        sticker.bounds.width = 0.25f;
        sticker.bounds.height = 0.25f;
        template.addPasterElem(sticker);
        // the music joins the video's sound once its decoder runs: four seconds leave it time
        editor("/sdcard/edit/voiced.mp4", 4, true).initWithTemplate(app, "/sdcard/edit/voiced.mp4");
        APVideoEditReq req = request("music.mp4");
        req.templateModel = template;

        APVideoCutRsp rsp = edit(req);
        assertEquals(0, rsp.errCode);
        // the video's own sound alone would be its samples of 4000 bytes as they are
        byte[] sound = Files.readAllBytes(new File(req.outPath).toPath());
        boolean mixed = false;
        for (int i = 0; i < sound.length; i++) {
            // Unmixed, sample k of the video's sound is 4000 bytes of k, so byte i would be i /
            // 4000; any byte that differs shows that the music was mixed in. The four-second clip
            // has 40 samples, so the cast to byte never wraps.
            mixed |= sound[i] != (byte) (i / 4000);
        }
        assertTrue(mixed);
    }

    @Test
    public void anEditIntoAGivenPathAfterOneIntoANewLocalVideoIsNotRegisteredAsThatVideo() throws Exception {
        editor("/sdcard/edit/twice.mp4", 1, true).init(app, "/sdcard/edit/twice.mp4");
        APVideoCutRsp first = edit(request(null));
        // With no output path given, the response carries an id for the new local video.
        assertNotNull(first.id);

        APVideoCutRsp second = edit(request("given.mp4"));
        assertEquals(0, second.errCode);
        // The second edit writes to a given path, so it is expected to carry no id even though the
        // first edit made one.
        assertNull(second.id);
        assertTrue(new File(cache, "given.mp4").length() > 0);
        // the editor still takes thumbnail requests after the edit that began a new graph
        BlockingQueue<APVideoThumbnailRsp> thumbnails = new LinkedBlockingQueue<>();
        editor.setVideoThumbnalListener((req, rsp) -> thumbnails.add(rsp));
        editor.getVideoThumbnail(new APVideoThumbnailReq());
        assertNotNull(thumbnails.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void anEditWithoutASourceVideoEndsWithTheDecodersError() throws Exception {
        editor = new VideoEditor(null);
        editor.init(app, null);
        APVideoEditReq req = request("nothing.mp4");
        req.targetVideoBitrate = 500_000;
        // With no source, the edit is expected to end with -1000 rather than never ending.
        assertEquals(-1000, edit(req).errCode);
    }

    @Test
    public void anEditOfAMissingFileEndsWithTheDecodersError() throws Exception {
        editor = new VideoEditor("/sdcard/edit/missing.mp4");
        editor.init(app, "/sdcard/edit/missing.mp4");
        // A path with no registered track ends with -1001, distinct from the null source's -1000.
        assertEquals(-1001, edit(request("missing.mp4")).errCode);
    }

    @Test
    public void infoAndThumbnailsComeFromTheSourceVideo() throws Exception {
        String turned = "/sdcard/edit/turned.mp4";
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 360);
        format.setInteger(MediaFormat.KEY_ROTATION, 90);
        // Fifty samples 40 ms apart give the 2000 ms duration asserted below; the 90° rotation
        // swaps width and height into the corrected 360×640.
        ShadowTimedMediaExtractor.addTrack(turned, format, 50, 100, 40_000);
        Bitmap frame = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        // The frame is keyed at 1_000_000 µs, matching the 1000 ms request below.
        ShadowMediaMetadataRetriever.addFrame(turned, 1_000_000, frame);
        editor = new VideoEditor(turned);
        APVideoInfo info = editor.getVideoInfo();
        assertEquals(2000, info.duration);
        assertEquals(360, info.correctWidth);
        assertEquals(640, info.correctHeight);

        BlockingQueue<APVideoThumbnailRsp> thumbnails = new LinkedBlockingQueue<>();
        editor.setVideoThumbnalListener((req, rsp) -> thumbnails.add(rsp));
        APVideoThumbnailReq req = new APVideoThumbnailReq();
        req.position = 1000;
        req.targetWidth = 720;
        req.targetHeight = 720;
        editor.getVideoThumbnail(req);
        APVideoThumbnailRsp rsp = thumbnails.poll(5, TimeUnit.SECONDS);
        assertEquals(0, rsp.errCode);
        // the request is cut to the video's upright size first
        assertEquals(360, rsp.targetWidht);
        assertEquals(360, rsp.bitmap.getHeight());

        req = new APVideoThumbnailReq();
        req.position = 1500;
        editor.getVideoThumbnail(req);
        rsp = thumbnails.poll(5, TimeUnit.SECONDS);
        // No frame is registered at 1500 ms, so the thumbnail fails with -500 and carries no
        // bitmap.
        assertEquals(-500, rsp.errCode);
        assertNull(rsp.bitmap);
    }
}
