/*
 * Drives VideoRecorder on Robolectric's camera shadows, with ShadowSurfaceMediaCodec and its
 * FrameTexture in place of the platform codec and camera texture. setUp registers a back and a
 * front camera, initialises the recorder and attaches a listener. That listener writes each
 * callback and action name as a string onto events, and each finished result onto results. setUp
 * then opens the camera and preview, so every test starts from a running 640x480 preview. Tests
 * wait for the recorder's asynchronous work either by polling these queues with timeouts or by
 * spinning on camera state. Preview frames reach the recorder only when a test calls
 * FrameTexture.frameAll.
 */
package com.alipay.xmedia.videorecord.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.widget.FrameLayout;

import com.alipay.xmedia.apmutils.cache.CacheDirUtils;
import com.alipay.xmedia.testing.ShadowSurfaceMediaCodec;
import com.alipay.xmedia.videorecord.api.bean.APCameraParam;
import com.alipay.xmedia.videorecord.api.bean.APCameraResult;
import com.alipay.xmedia.videorecord.api.bean.APPreviewResult;
import com.alipay.xmedia.videorecord.api.bean.APTakePictureParam;
import com.alipay.xmedia.videorecord.api.bean.APTakePictureResult;
import com.alipay.xmedia.videorecord.api.bean.APVideoRecordParam;
import com.alipay.xmedia.videorecord.api.bean.APVideoRecordResult;
import com.alipay.xmedia.videorecord.api.bean.FocusArea;
import com.alipay.xmedia.videorecord.api.interf.APTakePictureListener;
import com.alipay.xmedia.videorecord.api.interf.APVideoRecorderListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The camera recorder on the media graph, over Robolectric's camera (a back one and a front one):
 * the test draws the preview's frames into the camera's texture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSurfaceMediaCodec.class, ShadowSurfaceMediaCodec.FrameTexture.class})
public class VideoRecorderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final VideoRecorder recorder = new VideoRecorder();
    // Holds callbacks and action names in arrival order. expect consumes it with a timeout, so
    // callbacks that arrive later than the call that caused them are waited for.
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    // Holds a finished record result or a picture result, or an Integer error code from the
    // picture listener.
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Both cameras report a 90-degree orientation, so the pictures and videos are expected
        // upright in portrait.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // init comes before the listener and before openCamera, which use the recorder it sets up.
        recorder.init(app, "test");
        recorder.setVideoRecorderListener(new APVideoRecorderListener() {
            @Override
            public void onVideoRecordStarted(APVideoRecordParam param) {
                events.add("started");
            }

            @Override
            public void onPreviewRectSet(int x, int y, int width, int height) {
            }

            @Override
            public void onError(String phase, int code, String msg) {
                events.add("error " + phase + " " + code);
            }

            @Override
            public void onVideoRecordFinished(APVideoRecordResult result) {
                results.add(result);
                events.add("finished");
            }

            @Override
            public void onCameraOpen(APCameraResult result) {
                events.add("open " + result.facing + (result.switchCamera ? " switched" : ""));
            }

            @Override
            public void onCameraPreview(APPreviewResult result) {
                events.add("preview " + result.previewWidth + "x" + result.previewHeight);
            }

            @Override
            public void onVideoActionChanged(String action) {
                events.add(action);
            }
        });
        // A default APCameraParam opens facing 0, the back camera, as the expected "open 0" below
        // shows.
        recorder.openCamera(new FrameLayout(app), new APCameraParam());
        recorder.startPreview();
        // The action names openCamera and startPreview arrive before their callbacks. Each test's
        // own expect continues from the event after these four.
        expect("openCamera", "startPreview", "open 0", "preview 640x480");
    }

    @After
    public void tearDown() {
        // Releases the camera and preview that setUp opened, whatever the test did.
        recorder.release();
    }

    /** The listener's next events, in this order. */
    private void expect(String... expected) throws InterruptedException {
        // Takes one event per expected entry, waiting up to 5 s for each. A timeout adds null, so
        // a missing event fails the comparison with the whole sequence shown. Extra events stay
        // queued for the next expect.
        List<String> got = new ArrayList<>();
        for (int i = 0; i < expected.length; i++) {
            got.add(events.poll(5, TimeUnit.SECONDS));
        }
        assertEquals(List.of(expected), got);
    }

    @Test
    public void recordsFromStartToStopIntoANewLocalVideo() throws Exception {
        // No audio track, so only the video path of the graph has to run.
        recorder.setVideoParam(app, new APVideoRecordParam().setNeedAudioTrack(false));
        recorder.startRecord();
        expect("started", "startRecord");
        // the microphone's signal goes at once, the recorder's 100 ms later
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // the recording's file is made once the graph starts recording
        File videos = new File(CacheDirUtils.getMultimediaPath(), "video");
        File[] made = null;
        // Waits up to 50 × 100 ms = 5 s for the recording's file to appear.
        for (int i = 0; i < 50 && (made == null || made.length == 0); i++) {
            Thread.sleep(100);
            made = videos.listFiles();
        }
        // If no file appeared, made is null or empty here and the test fails on this line.
        String path = made[0].getPath();
        // what the platform will read of it: a cover frame and the track
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(path, 100_000, Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888));
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", 720, 1280);
        track.setLong(MediaFormat.KEY_DURATION, 2_000_000);
        // The extractor reports a 720x1280 track lasting 2 000 000 µs. The retriever's 2000 ms
        // gives the same length, so the asserted durationUs and height fit either source.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), track, new byte[16]);
        // Pushes three rounds of preview frames through every frame texture before the stop.
        for (int i = 0; i < 3; i++) {
            ShadowSurfaceMediaCodec.FrameTexture.frameAll();
        }
        recorder.stopRecord();

        expect("stopRecord", "finished");
        // The listener adds the result before the "finished" event, so once expect has seen
        // "finished" the result is already queued and no wait is needed.
        APVideoRecordResult result = (APVideoRecordResult) results.poll();
        assertEquals(path, result.path);
        // The local id is the recorded file's name, the same pairing VideoPathUtilsTest checks.
        assertEquals(made[0].getName(), result.localId);
        assertEquals(2_000_000, result.durationUs);
        assertEquals(1280, result.height);
        assertEquals(made[0].length(), result.size);
    }

    @Test
    public void takesAPictureOfThePreviewCutToTheFrameRatio() throws Exception {
        // The listener queues either the result or the Integer error code. An error would make the
        // cast below fail.
        recorder.takePicture(new APTakePictureParam().setPathType(true), new APTakePictureListener() {
            @Override
            public void onTakePicture(APTakePictureResult result) {
                results.add(result);
            }

            @Override
            public void onErrorTakePicture(int code, String msg) {
                results.add(code);
            }
        });
        // The picture is taken from a preview frame, so a round of frames is pushed to produce
        // one.
        ShadowSurfaceMediaCodec.FrameTexture.frameAll();

        // Waits up to 5 s. A timeout leaves null, and the test then fails on the width check.
        APTakePictureResult result = (APTakePictureResult) results.poll(5, TimeUnit.SECONDS);
        // the preview is 640x480: the picture is cut to 720P at 16:9, upright
        assertEquals(720, result.width);
        assertEquals(1280, result.height);
        Bitmap saved = BitmapFactory.decodeFile(result.path);
        assertEquals(720, saved.getWidth());
        assertEquals(1280, saved.getHeight());
        // The takePicture action carries the facing, 0 for the back camera.
        expect("takePicture,Facing=0");
    }

    // Polls the recorder's flash mode up to 100 × 20 ms = 2 s, then asserts it, because the mode
    // is changed asynchronously.
    private void awaitFlashMode(String mode) throws InterruptedException {
        for (int i = 0; i < 100 && !mode.equals(recorder.getFlashMode()); i++) {
            Thread.sleep(20);
        }
        assertEquals(mode, recorder.getFlashMode());
    }

    @Test
    public void switchesCameraAndSetsTorchAndFlashWhichRecordingTurnsToTorch() throws Exception {
        recorder.switchCamera();
        // After a switch the front camera, facing 1, opens with the switched flag, and a new
        // preview starts.
        expect("switchCamera", "open 1 switched", "preview 640x480");
        recorder.toggleTorch();
        awaitFlashMode("torch");
        recorder.setFlashMode("on");
        awaitFlashMode("on");

        recorder.setVideoParam(app, new APVideoRecordParam().setNeedAudioTrack(false));
        recorder.startRecord();
        // While recording, the flash mode "on" shows as torch. After the stop, the mode set before
        // recording, "on", returns.
        awaitFlashMode("torch");
        recorder.stopRecord();
        awaitFlashMode("on");
    }

    @Test
    public void aTapFocusesTheCameraAndAZoomSetsItsZoom() throws Exception {
        // Reads the recorder's private camera. The test edits the parameters this camera hands
        // out, giving it a maximum zoom of 30.
        Camera camera = ReflectionHelpers.getField(recorder, "mCamera");
        camera.getParameters().set("max-zoom", 30);
        recorder.tapFocus(new FocusArea(0.5f, 0.5f));
        // A zoom of 0.5 against a maximum of 30 gives the zoom index 15 awaited below.
        recorder.setZoom(0.5f);
        // Waits up to 100 × 20 ms = 2 s for the zoom to be applied.
        for (int i = 0; i < 100 && camera.getParameters().getZoom() != 15; i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertEquals(15, camera.getParameters().getZoom());
    }
}
