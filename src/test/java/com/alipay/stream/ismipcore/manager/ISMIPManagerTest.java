/*
 * The test drives ISMIPManager directly against a loopback server of its own, which is started in
 * the test and stopped in tearDown. The signature comes from RpcSyncProcessor for the same biz,
 * subBiz and uid as the params. It checks start's return value on a path, on a first start and on
 * a repeated start. It then sends 300 ms of silence, expects a partial and a final result with
 * empty text, and checks that connection, first-result, final-result and time-cost statistics were
 * reported.
 */
package com.alipay.stream.ismipcore.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alipay.multimedia.ismis.rpcsync.RpcSyncProcessor;
import com.alipay.multimedia.ismis.server.IsmisServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ISMIPManagerTest {
    private IsmisServer server;

    @After
    public void tearDown() throws Exception {
        server.stop(1000);
    }

    @Test
    public void sessionOfOfferedPcmReportsResultsAndStatistics() throws Exception {
        server = new IsmisServer(0);
        String url = server.startAndWait();
        final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<>();
        final List<ISMIPStatisticListener.StatisticType> statistics = new ArrayList<>();
        ISMIPParams params = new ISMIPParams();
        params.audioFormat = "pcm";
        params.bizName = "speech";
        params.subBiz = "test";
        params.uid = "user1";
        params.sourceType = 18;
        params.signature = new RpcSyncProcessor(RuntimeEnvironment.getApplication())
                .getSignature("speech", "test", "user1").signature;
        // Results are queued as "error finalFlag json" so they can be compared as whole strings.
        ISMIPManager manager = new ISMIPManager(params, new ISMIPListener() {
            @Override
            public void onMessage(String sessionId, String result, int error, int finalFlag) {
                messages.add(error + " " + finalFlag + " " + result);
            }

            @Override
            public void onIntensityOfSound(int db) {
            }

            @Override
            public void onRecordingStart() {
            }

            @Override
            public void onRecordingStop() {
            }
        }, new ISMIPStatisticListener() {
            @Override
            public void onStatisticReport(StatisticType type, Object statistic) {
                // Statistics arrive from other threads, so additions and the later reads both lock
                // the ArrayList.
                synchronized (statistics) {
                    statistics.add(type);
                }
            }
        });
        manager.setServerUrl(url);

        // Under these params, a start given a file path is refused with ismip.invalid.type.
        assertEquals("ismip.invalid.type", manager.start("/no/file.wav"));
        assertNotNull(manager.start());
        // A second start on a running manager returns ismip.invalid.status.
        assertEquals("ismip.invalid.status", manager.start());
        // 960 × 5 = 4800 samples, which is 300 ms at 16 kHz and matches the audioMs of 300 in both
        // results.
        short[] silence = new short[960 * 5];
        assertEquals(0, manager.sendAudioData(silence, silence.length));
        String partial = messages.poll(10, TimeUnit.SECONDS);
        assertEquals("0 0 {\"audioMs\":300,\"text\":\"\"}", partial);
        manager.stop();
        assertEquals("0 1 {\"audioMs\":300,\"text\":\"\"}", messages.poll(10, TimeUnit.SECONDS));
        // The pause lets statistic reports sent after the final result arrive before the list is
        // checked.
        Thread.sleep(200);
        synchronized (statistics) {
            assertTrue(statistics.toString(), statistics.contains(ISMIPStatisticListener.StatisticType.TYPE_NETWORK_CONNECT));
            assertTrue(statistics.toString(), statistics.contains(ISMIPStatisticListener.StatisticType.TYPE_FIRST_ASR));
            assertTrue(statistics.toString(), statistics.contains(ISMIPStatisticListener.StatisticType.TYPE_FINAL_ASR));
            assertTrue(statistics.toString(), statistics.contains(ISMIPStatisticListener.StatisticType.TYPE_TIME_COST));
        }
    }
}
