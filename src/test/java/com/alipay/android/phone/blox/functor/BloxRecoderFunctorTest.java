/*
 * Tests GLRecordFunctor in a graph where bitmaps set on ImageSource become GL frames through
 * GLBufferLoader, and three signal sources send start, stop and snapshot. Whatever the recorder
 * hands on, whether a finished file, a snapshot bitmap or a failure, lands in one QueueCallBack,
 * so each test reads the first result and checks its type. setUp builds and runs the graph before
 * each test, record sets the encoder config, and frame feeds one solid-coloured picture.
 */
package com.alipay.android.phone.blox.functor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;

import com.alipay.android.phone.blox.data.BloxPath;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.framework.Graph;
import com.alipay.android.phone.blox.framework.QueueCallBack;
import com.alipay.android.phone.blox.output.EncoderParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BloxRecoderFunctorTest {
    private final Graph graph = new Graph();
    private final QueueCallBack callBack = new QueueCallBack();

    @Before
    public void setUp() {
        // ImageSource and GLRecordFunctor have no names, so their options are addressed by functor
        // name.
        graph.initialize("{\"nodes\":[{\"functor\":\"ImageSource\",\"outputs\":[\"VIDEO:image\"]},"
                + "{\"functor\":\"GLBufferLoader\",\"inputs\":[\"BUFFER:image\"],\"outputs\":[\"VIDEO:frames\"]},"
                + "{\"functor\":\"SignalSource\",\"name\":\"RecordOn\",\"outputs\":[\"SIGNAL:on\"]},"
                + "{\"functor\":\"SignalSource\",\"name\":\"RecordOff\",\"outputs\":[\"SIGNAL:off\"]},"
                + "{\"functor\":\"SignalSource\",\"name\":\"SnapShot\",\"outputs\":[\"SIGNAL:snap\"]},"
                + "{\"functor\":\"GLRecordFunctor\",\"inputs\":[\"VIDEO:frames\",\"START:on\",\"STOP:off\","
                + "\"SNAPSHOT:snap\"],\"outputs\":[\"COMPLETED:done\",\"SNAPSHOT:picture\",\"FAILED:failed\"]},"
                + "{\"functor\":\"CallBackFunctor\",\"name\":\"recorder\","
                + "\"inputs\":[\"DATA:done\",\"DATA:picture\",\"DATA:failed\"]}]}",
                RuntimeEnvironment.getApplication());
        graph.setOption("recorder", "callback", callBack);
        graph.run();
    }

    @After
    public void tearDown() {
        graph.stop();
    }

    /** A 16x8 video recording into output. */
    private void record(File output) {
        // The resolution matches the 16x8 bitmaps that frame makes.
        graph.setOption("GLRecordFunctor", "config", new EncoderParameter().setResolution(16, 8)
                .setVideoBitRate(100000).setFrameRate(30).setIFrameInterval(1)
                .setEncodeType(EncoderParameter.HandleType.VIDEO).setTransmitType(EncoderParameter.TransmitType.NONE)
                .setOutputPath(output.getPath()));
    }

    /** Feeds a frame every 250 ms, for up to 5 s, until the recorder hands on a result. */
    private Object resultWhileFramesArrive() throws InterruptedException {
        Object result = null;
        // 20 rounds of up to 250 ms each make the 5 s limit; if nothing arrives, the result stays
        // null.
        for (int i = 0; i < 20 && result == null; i++) {
            frame(Color.BLUE);
            result = callBack.results.poll(250, TimeUnit.MILLISECONDS);
        }
        return result;
    }

    private void frame(int color) {
        Bitmap image = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel, so any pixel can be checked.
        image.eraseColor(color);
        graph.setOption("ImageSource", "object", image);
    }

    @Test
    public void snapshotTakesTheNextFrame() throws Exception {
        // The snapshot is requested before any frame exists, so the picture must come from the red
        // frame sent next.
        graph.setOption("SnapShot", "signal", "");
        frame(Color.RED);

        Bitmap picture = (Bitmap) callBack.next();
        assertEquals(16, picture.getWidth());
        assertEquals(Color.RED, picture.getPixel(3, 3));
    }

    @Test
    public void recordsFramesBetweenStartAndStop() throws Exception {
        // Registers a fake AVC encoder with Robolectric, with 1024-byte buffers and a codec that
        // copies each input buffer to its output, so the recorder has an encoder to start.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1024, 1024,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
        // The file goes straight into the cache dir, which exists, unlike the parent directory in
        // the failure test.
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record.mp4");
        record(output);
        graph.setOption("RecordOn", "signal", "");
        frame(Color.BLUE);
        graph.setOption("RecordOff", "signal", "");

        // The encoder starts on a thread of its own; a stop that comes first is taken at a later frame.
        Object done = resultWhileFramesArrive();
        // If the result is not a BloxPath, the message shows what came back instead, such as a
        // failure map or null.
        assertTrue(String.valueOf(done), done instanceof BloxPath);
        assertEquals(output.getPath(), ((BloxPath) done).path);
    }

    @Test
    public void aRecordingWhoseFileCannotBeCreatedFails() throws Exception {
        // The "missing" directory is never created, so the file cannot be opened.
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/record.mp4");
        record(output);
        // No stop follows; the failure alone has to end the wait.
        graph.setOption("RecordOn", "signal", "");

        Object failed = resultWhileFramesArrive();
        assertTrue(String.valueOf(failed), failed instanceof Map);
        assertEquals(-1000, ((Map<?, ?>) failed).get("code"));
    }
}
