/*
 * Starts a local HTTP server that answers every request with 404 and asks donwloadPdg to fetch a
 * PDF from it. It then checks that the failure toast appears and that no file exists under the
 * download folder.
 */
package com.rensatix.huaiangjj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;

/** A download that the server refuses saves nothing and says so. */
@RunWith(RobolectricTestRunner.class)
public class DonwloadSavePdfUtilsTest {
    @Test
    public void failedDownloadSavesNothing() throws Exception {
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A length of -1 tells HttpServer that no body follows, so the client gets a bare 404.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            DonwloadSavePdfUtils.donwloadPdg(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.pdf", "gone.pdf");
            // Polls up to 500 times, 10 ms apart (about 5 s). Each round idles the main looper so
            // that a toast posted to it can show.
            for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // Stopping in finally frees the port even if the download call throws.
            server.stop(0);
        }
        assertEquals("文件保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "淮安下载文件/gone.pdf").exists());
    }
}
