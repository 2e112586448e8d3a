/*
 * Checks how the shared ConfigManager parses room configuration JSON into background, common and
 * experiment settings. It also covers how mock room entries take priority and which keys the
 * manager asks of a config service. The room config is read for a biz and sub-biz pair. Lookups
 * for any other pair fall back to the general background entry.
 */
package com.alipay.mobile.artvc.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
    /**
     * getInstance hands back one shared object, so tearDown calls clean to keep one test's config
     * out of the next.
     */
    private final ConfigManager manager = ConfigManager.getInstance();

    @After
    public void tearDown() {
        manager.clean();
    }

    @Test
    public void roomConfigSetsBackgroundCommonAndExperimentConfigs() {
        // The JSON maps config keys to settings: background flags, both general and per biz,
        // common flags, and two field-trial experiments.
        manager.updateConfigFromRoom("{\"APMULTIMEDIA_ANDROID_ARTVC\":{"
                + "\"generalBackgroundConfig\":{\"stopVideoSendInBg\":0,\"stopAudioSendInBg\":1},"
                + "\"bizConfigs\":[{\"bizName\":\"meet\",\"subBiz\":\"room\",\"stopVideoRecvInBg\":1}],"
                + "\"commonConfig\":{\"lowBandwidthStopVideo\":1}},"
                + "\"MRTC_BweLossExperiment\":{\"enable\":1,\"lowLossThreshold\":0.05,\"highLossThreshold\":0.2,\"minBandwidth\":200},"
                + "\"MRTC_NackOptimization\":{\"enable\":1,\"increaseStep\":0.1,\"decreaseRatio4LossRate10Percent\":0.9,"
                + "\"decreaseRatio4LossRate20Percent\":0.8,\"decreaseRatio4LossRate30Percent\":0.7,\"nacksWithinRtt\":3,\"nackTimes\":5}}",
                "meet", "room");

        ConfigManager.BackgroundConfig biz = manager.getConfig("meet", "room");
        // meet/room matches the bizConfigs entry whose stopVideoRecvInBg is 1, and flags that
        // entry leaves out come out false.
        assertTrue(biz.stopVideoPlayInBackground);
        assertFalse("a per-biz entry defaults each flag to 0", biz.stopCameraSendInBackground);
        // A pair with no bizConfigs entry uses generalBackgroundConfig, where stopAudioSendInBg is
        // 1.
        ConfigManager.BackgroundConfig general = manager.getConfig("other", "x");
        assertTrue(general.stopAudioSendInBackground);
        assertFalse(general.stopCameraSendInBackground);

        ConfigManager.CommonConfig common = manager.getCommonConfig();
        assertTrue(common.lowBandwidthStopVideo);
        // lowBandwidthThreshold is absent from the JSON and comes out as 100 * 1024 = 102400.
        assertEquals(100 * 1024, common.lowBandwidthThreshold);
        assertTrue("a missing alipayWssChannel keeps the current value", common.alipayWssChannel);
        assertFalse("a missing textureView resets to 0", common.textureView);

        // The trial string is the name, then Enabled or Disabled from the enable flag, then the
        // JSON values joined by commas, ending in a slash.
        assertEquals("WebRTC-BweLossExperiment/Enabled-0.05,0.2,200/",
                manager.getBweLossExperiment().getFieldTrial());
        // The NACK trial for meet/room lists increaseStep, the three decrease ratios,
        // nacksWithinRtt and nackTimes, in that order.
        assertEquals("WebRTC-Video-NackOptimization/Enabled-0.1,0.9,0.8,0.7,3,5/",
                manager.getNackOptimization().getFieldTrial("meet", "room"));
    }

    @Test
    public void aBizEntryWithoutBizNameMatchesNothing() {
        // The second bizConfigs entry has no bizName. meet/room therefore still reads the first
        // entry, and other pairs still read the general entry.
        manager.updateConfigFromRoom("{\"APMULTIMEDIA_ANDROID_ARTVC\":{"
                + "\"generalBackgroundConfig\":{\"stopAudioSendInBg\":1},"
                + "\"bizConfigs\":[{\"bizName\":\"meet\",\"subBiz\":\"room\",\"stopVideoRecvInBg\":1},"
                + "{\"subBiz\":\"room\",\"stopVideoSendInBg\":1}]}}", "meet", "room");

        assertTrue(manager.getConfig("other", "x").stopAudioSendInBackground);
        assertTrue(manager.getConfig("meet", "room").stopVideoPlayInBackground);
    }

    @Test
    public void mockEntriesOverrideTheRoomAndServiceKeysReachTheConfig() {
        // The mock sets enable 0 and three values. The room's later enable 1 does not win, so the
        // trial reads Disabled with the mock's 0.01, 0.1 and 100.
        manager.setMockRoomConfig("{\"MRTC_BweLossExperiment\":{\"enable\":0,\"lowLossThreshold\":0.01,"
                + "\"highLossThreshold\":0.1,\"minBandwidth\":100}}");
        manager.updateConfigFromRoom("{\"MRTC_BweLossExperiment\":{\"enable\":1}}", "meet", "room");
        assertEquals("WebRTC-BweLossExperiment/Disabled-0.01,0.1,100/",
                manager.getBweLossExperiment().getFieldTrial());

        List<String> keys = new ArrayList<>();
        ConfigInterface[] listener = new ConfigInterface[1];
        // The anonymous Config records every key the manager requests and keeps the listener it
        // registers, so the test can push a service config through that listener.
        manager.setConfig(new Config() {
            @Override
            public void setConfigKeys(List<String> bizs) {
                keys.addAll(bizs);
            }

            @Override
            public void setConfigKey(String bizs) {
                keys.add(bizs);
            }

            @Override
            public void setListener(ConfigInterface l) {
                listener[0] = l;
            }
        });
        assertTrue(keys.contains("APMULTIMEDIA_ANDROID_ARTVC"));
        assertTrue(keys.contains(BloxExperiment.alipayConfigKey));
        assertFalse("room-fed configs are not asked of the service", keys.contains(BweLossExperiment.alipayConfigKey));

        // Each Blox entry names one or more bizName values separated by commas. The entry named
        // MRTC_Blox_Default serves pairs that match no other entry.
        listener[0].updateConfig(BloxExperiment.alipayConfigKey, "{\"MRTC_BloxExperiment\":["
                + "{\"bizName\":\"meet,live\",\"subbiz\":\"room\",\"enable\":1,\"beautyLevel\":0.5},"
                + "{\"bizName\":\"MRTC_Blox_Default\",\"subbiz\":\"MRTC_Blox_Default\",\"enable\":0,\"beautyLevel\":0.2}]}");
        // live is one of the comma-separated names in the first entry, so it gets enable 1 and
        // beauty level 0.5. other/x falls to the default entry's 0.2.
        BloxExperiment.BloxExperimentParams live = manager.getBloxExperiment().getParams("live", "room");
        assertTrue(live.enable);
        assertEquals(0.5f, live.beautyLevel, 0f);
        assertEquals(0.2f, manager.getBloxExperiment().getParams("other", "x").beautyLevel, 0f);
    }
}
