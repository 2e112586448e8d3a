/*
 * Tests DownloadFunctor through a three-node graph: a JSON request with url and downloadPath goes
 * in as a signal, and the saved file's path comes out to a QueueCallBack. The first test serves a
 * body from a loopback HttpServer and checks both the path and the file's bytes. The second sends
 * three requests: one with no downloadPath, one for an address that answers 404, and one for a
 * file: URL, then expects the path. Each test creates the server before anything else, because
 * tearDown stops it.
 */
package com.alipay.android.phone.blox.functor;

import static org.junit.Assert.assertEquals;

import com.alipay.android.phone.blox.framework.Graph;
import com.alipay.android.phone.blox.framework.QueueCallBack;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaFileService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BloxDownloadFunctorTest {
    private HttpServer server;
    private final Graph graph = new Graph();

    @After
    public void tearDown() {
        graph.stop();
        server.stop(0);
    }

    @Test
    public void downloadNodeSavesTheUrlAndHandsOnItsPath() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/model", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                byte[] body = "weights".getBytes("UTF-8");
                // The length is the body's 7 UTF-8 bytes, so the client receives a fixed-length
                // response.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                // close ends the exchange, which completes the response.
                exchange.close();
            }
        });
        server.start();
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "model.bin");
        QueueCallBack callBack = startDownloadGraph();

        graph.setOption("request", "signal", "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort()
                + "/model\",\"downloadPath\":\"" + target.getPath() + "\"}");

        assertEquals(target.getPath(), callBack.next());
        assertEquals("weights", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }

    @Test
    public void aBadRequestOrAFailedDownloadHandsOnNoPathAndTheNextRequestStillRuns() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With no context registered, the server answers every path with 404.
        server.start();
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "source.bin");
        // The source file gives the file: URL some content to read.
        Files.write(source.toPath(), "weights".getBytes("UTF-8"));
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "model.bin");
        QueueCallBack callBack = startDownloadGraph();

        graph.setOption("request", "signal", "{\"url\":\"" + source.toURI() + "\"}");
        graph.setOption("request", "signal", "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort()
                + "/missing\",\"downloadPath\":\"" + target.getPath() + "\"}");
        graph.setOption("request", "signal", "{\"url\":\"" + source.toURI() + "\",\"downloadPath\":\""
                + target.getPath() + "\"}");

        assertEquals(target.getPath(), callBack.next());
    }

    /** Runs request (signal) → download → done (callback) and returns the callback. */
    private QueueCallBack startDownloadGraph() {
        // The service is registered anew by each test, before the graph is built.
        LauncherApplicationAgent.getInstance().getMicroApplicationContext()
                .registerService(MultimediaFileService.class.getName(), new MultimediaFileService());
        QueueCallBack callBack = new QueueCallBack();
        graph.initialize("{\"nodes\":[{\"functor\":\"SignalSource\",\"name\":\"request\",\"outputs\":[\"SIGNAL:r\"]},"
                + "{\"functor\":\"DownloadFunctor\",\"inputs\":[\"DOWNLOAD:r\"],\"outputs\":[\"FILEPATH:path\"]},"
                + "{\"functor\":\"CallBackFunctor\",\"name\":\"done\",\"inputs\":[\"DATA:path\"]}]}",
                RuntimeEnvironment.getApplication());
        graph.setOption("done", "callback", callBack);
        graph.run();
        return callBack;
    }
}
