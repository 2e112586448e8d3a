/*
 * Singleton hub that receives remote configuration strings by key and routes them to the right
 * parser. The common key's JSON is parsed here into a general BackgroundConfig, per-biz
 * BackgroundConfigs and a CommonConfig. Any other key is cached in configMap and passed to the
 * SubConfigInterface registered under that key. Sub configs that are not updated from the room
 * have their keys subscribed through Config, either via the keys list handed over in setConfig or
 * directly if Config is already set. updateConfigFromRoom parses a room JSON, overlays any mock
 * entries and sends each entry through updateConfig.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.Info;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigManager implements ConfigInterface {
    private static final String TAG = "ConfigManager";
    /**
     * 100 * 1024 = 102400; the initial value of lowBandwidthThreshold and the fallback when
     * lowBandwidthStopVideoThreshold is absent.
     */
    private static final int LOW_BANDWIDTH_THRESHOLD = 100 * 1024;
    private static ConfigManager instance = null;
    private static final Object mutex = new Object();
    /**
     * Name given to both bizName and subBiz when the only bizConfigs entry carries neither, so
     * getConfig can pick that entry for any biz.
     */
    private static final String defaultBiz = "MRTC_Configs_Default";

    /**
     * Alipay config key to sub config; written by registerSubConfig and read by updateConfig to
     * dispatch non-common keys.
     */
    private final HashMap<String, SubConfigInterface> subConfigInterfaceHashMap = new HashMap<>();
    /**
     * Latest raw string per non-common key, kept so a sub config registered after its config
     * arrived is parsed at once; emptied by clean.
     */
    private final HashMap<String, String> configMap = new HashMap<>();
    private BackgroundConfig generalConfig = new BackgroundConfig();
    /**
     * Rebuilt whenever a common config carrying bizConfigs arrives; getConfig finds entries by
     * scanning keys and comparing names, and get is only called with keys taken from the map
     * itself.
     */
    private Map<ConfigIndex, BackgroundConfig> configs = new HashMap<>();
    private CommonConfig commonConfig = new CommonConfig();
    private SubConfigInterface bweLossExperiment  = new BweLossExperiment();
    private SubConfigInterface nackOptimization= new NackOptimization();
    private SubConfigInterface bloxExperiment = new BloxExperiment();
    private SubConfigInterface cameraFocusModeConfig = new CameraFocusModeConfig();
    private SubConfigInterface floatingWindowConfig = new FloatingWindowConfig();
    private SubConfigInterface videoEncodeDecodeConfigs = new VideoEncodeDecodeConfigs();
    private SubConfigInterface audioRecordArguments = new AudioRecordArguments();

    private final static String COMMON_CONFIG_KEY = "APMULTIMEDIA_ANDROID_ARTVC";
    /**
     * Keys to subscribe: the common key plus keys of non-room sub configs registered before
     * setConfig; handed to Config in setConfig.
     */
    private final List<String> keys = new ArrayList<>();
    private Config config;
    /**
     * Set only through setMockRoomConfig; its entries override same-named keys in every room
     * config until clean resets it.
     */
    private JSONObject mockConfigJson = null;

    private class ConfigIndex {
        public String bizName;
        public String subBiz;
    }

    public static class CommonConfig {
        public boolean alipayWssChannel = true;
        public boolean lowBandwidthStopVideo = false;
        public int lowBandwidthThreshold = LOW_BANDWIDTH_THRESHOLD;
        public boolean textureView = true;
        public String hwEncodeExceptedList = "";
        public String hwDecodeExceptedList = "";
    }

    public static ConfigManager getInstance() {
        synchronized (mutex) {
            if (instance == null) {
                instance = new ConfigManager();
            }
        }
        return instance;
    }

    /**
     * Runs with config still null, so each built-in sub config that is not updated from the room
     * adds its key to keys rather than calling Config.
     */
    private ConfigManager() {
        synchronized (keys) {
            keys.add(COMMON_CONFIG_KEY);
        }
        registerSubConfig(bweLossExperiment);
        registerSubConfig(nackOptimization);
        registerSubConfig(bloxExperiment);
        registerSubConfig(cameraFocusModeConfig);
        registerSubConfig(floatingWindowConfig);
        registerSubConfig(videoEncodeDecodeConfigs);
        registerSubConfig(audioRecordArguments);
    }

    /**
     * Only raw strings and the mock are dropped; sub configs already parsed keep their values.
     */
    public void clean() {
        mockConfigJson = null;
        synchronized (configMap) {
            configMap.clear();
        }
    }

    /**
     * If parsing throws, the exception is logged and mockConfigJson keeps its previous value.
     */
    @Info(value="only for test")
    public void setMockRoomConfig(String mockConfig) {
        Log.I(TAG, "setMockRoomConfig " + mockConfig);
        if (mockConfig == null) {
            mockConfig = "";
        }
        try {
            mockConfigJson = JSON.parseObject(mockConfig);
        } catch (JSONException e) {
            Log.W("debug", "setMockRoomConfig fail:" + e.getMessage());
            Log.W(TAG, "mockConfig=" + mockConfig);
        }
    }

    /**
     * Registration order matters: the sub config is mapped first, then any cached string for its
     * key is parsed into it, then its key is subscribed.
     */
    public void registerSubConfig(SubConfigInterface sci){
        Log.D(TAG, "registerSubConfig " + sci.getAlipayConfigKey());
        synchronized (subConfigInterfaceHashMap) {
            subConfigInterfaceHashMap.put(sci.getAlipayConfigKey(), sci);
        }
        synchronized (configMap){
            if (configMap.containsKey(sci.getAlipayConfigKey())){
                parseConfig(sci, configMap.get(sci.getAlipayConfigKey()));
            }
        }

        // Room-driven sub configs get their values from updateConfigFromRoom, so only the others
        // are subscribed with Config.
        if (!sci.updateFromRoom()) {
            if (config != null) {
                config.setConfigKey(sci.getAlipayConfigKey());
            } else {
                synchronized (keys) {
                    keys.add(sci.getAlipayConfigKey());
                }
            }
        }
    }

    /**
     * Hands over the keys collected so far and makes this manager the listener, so later updates
     * arrive through updateConfig.
     */
    public synchronized void setConfig(Config config) {
        this.config = config;
        this.config.setConfigKeys(keys);
        this.config.setListener(this);
    }

    /**
     * The common key is matched ignoring case and parsed inline; every other key is cached and
     * dispatched to its sub config if one is registered.
     */
    @Override
    public void updateConfig(String configKey, String configs) {
        Log.I(TAG, "updateConfig, key = " + configKey + ", configs = " + configs);
        if (configKey.equalsIgnoreCase(COMMON_CONFIG_KEY)) {
            // process common configs
            try {
                JSONObject json = JSON.parseObject(configs);
                // Each flag is true only when its value is the integer 1; a missing key or any
                // other number gives false. Example: {"stopVideoSendInBg":1} sets
                // stopCameraSendInBackground true and the other three false.
                JSONObject generalJson = json.getJSONObject("generalBackgroundConfig");
                if (generalJson != null) {
                    generalConfig.stopCameraSendInBackground = getJsonValue(generalJson,
                            "stopVideoSendInBg", Integer.class, 0) == 1;
                    generalConfig.stopAudioSendInBackground = getJsonValue(generalJson,
                            "stopAudioSendInBg", Integer.class, 0) == 1;
                    generalConfig.stopVideoPlayInBackground = getJsonValue(generalJson,
                            "stopVideoRecvInBg", Integer.class, 0) == 1;
                    generalConfig.stopAudioPlayInBackground = getJsonValue(generalJson,
                            "stopAudioRecvInBg", Integer.class, 0) == 1;
                }

                JSONArray bizConfigs = json.getJSONArray("bizConfigs");
                if (bizConfigs != null) {
                    // Per-biz entries are replaced only when bizConfigs is present; otherwise the
                    // previous entries stay.
                    this.configs.clear();
                    for (int i = 0;i < bizConfigs.size(); i++) {
                        JSONObject bizObject = bizConfigs.getJSONObject(i);
                        ConfigIndex configIndex = new ConfigIndex();
                        configIndex.bizName = bizObject.getString("bizName");
                        configIndex.subBiz = bizObject.getString("subBiz");
                        // Only a lone nameless entry becomes the default; with two or more
                        // entries, nameless ones keep null names and getConfig never matches them.
                        if (configIndex.bizName == null && configIndex.subBiz == null
                                && bizConfigs.size() == 1) {
                            configIndex.bizName = defaultBiz;
                            configIndex.subBiz = defaultBiz;
                        }
                        BackgroundConfig bizConfig = new BackgroundConfig();
                        bizConfig.stopCameraSendInBackground = getJsonValue(bizObject,
                                "stopVideoSendInBg", Integer.class, 0) == 1;
                        bizConfig.stopAudioSendInBackground = getJsonValue(bizObject,
                                "stopAudioSendInBg", Integer.class, 0) == 1;
                        bizConfig.stopVideoPlayInBackground = getJsonValue(bizObject,
                                "stopVideoRecvInBg", Integer.class, 0) == 1;
                        bizConfig.stopAudioPlayInBackground = getJsonValue(bizObject,
                                "stopAudioRecvInBg", Integer.class, 0) == 1;
                        this.configs.put(configIndex, bizConfig);
                    }
                }

                JSONObject commonJson = json.getJSONObject("commonConfig");
                if (commonJson != null) {
                    // The default here is the current value, so a missing key keeps the previous
                    // setting; the other common fields fall back to fixed defaults, e.g.
                    // textureView becomes false if absent.
                    commonConfig.alipayWssChannel = getJsonValue(commonJson,
                            "alipayWssChannel", Integer.class, commonConfig.alipayWssChannel ? 1 : 0) == 1;
                    commonConfig.lowBandwidthStopVideo = getJsonValue(commonJson,
                            "lowBandwidthStopVideo", Integer.class, 0) == 1;
                    commonConfig.lowBandwidthThreshold = getJsonValue(commonJson,
                            "lowBandwidthStopVideoThreshold", Integer.class, LOW_BANDWIDTH_THRESHOLD);
                    commonConfig.textureView = getJsonValue(commonJson,
                            "textureView", Integer.class, 0) == 1;
                    commonConfig.hwEncodeExceptedList = getJsonValue(commonJson, "hwEncodedExcepted",
                            String.class, "");
                    commonConfig.hwDecodeExceptedList = getJsonValue(commonJson, "hwDecodedExcepted",
                            String.class, "");
                    Log.I(TAG, "updateConfig, config = " + configs + "\n after parse, " + config2String());
                }
            } catch (Throwable t) {
                Log.E(TAG, "updateConfig failed, configs = " + configs
                        + ", reason = " + t.getMessage());
                Log.E("debug", "updateConfig failed, configs = " + configs
                        + ", reason = " + t.getMessage());
            }
        } else {
            // The string is cached even when no sub config is registered yet, so a later
            // registerSubConfig can apply it.
            synchronized (configMap) {
                configMap.put(configKey, configs);
            }
            synchronized (subConfigInterfaceHashMap) {
                SubConfigInterface sci = subConfigInterfaceHashMap.get(configKey);
                if (sci != null){
                    parseConfig(sci, configs);
                }
            }
        }
    }

    /**
     * Falls back to generalConfig when nothing matches, including when configs is empty. The loop
     * stops at the first entry, in map iteration order, that either matches both names exactly or
     * is the defaultBiz entry. The returned object is the stored instance, so later updates to
     * generalConfig are visible through it.
     */
    public BackgroundConfig getConfig(String bizName, String subBiz) {
        BackgroundConfig config = generalConfig;
        for (ConfigIndex index : configs.keySet()) {
            if (index.bizName != null && index.bizName.equals(bizName)
                    && index.subBiz != null && index.subBiz.equals(subBiz)) {
                config = configs.get(index);
                break;
            }
            if (defaultBiz.equals(index.bizName) && defaultBiz.equals(index.subBiz)) {
                config = configs.get(index);
                break;
            }
        }
        return config;
    }

    /**
     * Returns the live instance that updateConfig overwrites field by field.
     */
    public CommonConfig getCommonConfig() {
        return commonConfig;
    }

    /**
     * Each getter casts the field set in its initializer, so the cast matches the concrete type
     * created there.
     */
    public BweLossExperiment getBweLossExperiment() {
        return (BweLossExperiment)bweLossExperiment;
    }

    public NackOptimization getNackOptimization() {
        return (NackOptimization) nackOptimization;
    }

    public BloxExperiment getBloxExperiment() {
        return (BloxExperiment) bloxExperiment;
    }

    public CameraFocusModeConfig getCameraFocusModeConfig() {
        return (CameraFocusModeConfig) cameraFocusModeConfig;
    }

    public FloatingWindowConfig getFloatingWindowConfig(){
        return (FloatingWindowConfig) floatingWindowConfig;
    }

    public VideoEncodeDecodeConfigs getVideoEncodeDecodeConfigs() {
        return (VideoEncodeDecodeConfigs) videoEncodeDecodeConfigs;
    }

    public AudioRecordArguments getAudioRecordArguments() {
        return (AudioRecordArguments) audioRecordArguments;
    }

    /**
     * A null parse result ends the call with a warning; a string that fastjson cannot parse throws
     * out of this method.
     */
    public void updateConfigFromRoom(String config, String bizName, String subBiz) {
        Log.I(TAG, "updateConfigFromRoom:"
                + "bizName=" + bizName
                + " subbiz=" + subBiz
                + " config=" + config);
        JSONObject jO = JSON.parseObject(config);
        if (jO == null) {
            Log.W(TAG, "updateConfigFromRoom jO == null");
            return;
        }

        try {
            // Each mock key replaces the room value of the same key, or adds it if absent, before
            // the entries are dispatched.
            if (mockConfigJson != null) {
                for (Map.Entry<String,Object> entry : mockConfigJson.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    Log.W(TAG, "mock:" + key);
                    jO.remove(key);
                    jO.put(key, value);
                }
            }
        } catch (Exception e) {
            Log.W("debug", "mock updateConfigFromRoom fail:" + e.getMessage());
        }

        for (Map.Entry<String,Object> entry : jO.entrySet()) {
            String key = entry.getKey();
            // String.valueOf turns a nested JSON object or array back into JSON text for the sub
            // config parser.
            String val = String.valueOf(entry.getValue());

            // ==== 某些单个参数结构为 {}， 直接用服务端 key 替换 value ，客户端仍然使用原有 jsonarray 方式进行解析 ===
            if ("MRTC_NackOptimization".equalsIgnoreCase(key)) {

                // Wraps the single object as the array form the parser expects. Example:
                // {"MRTC_NackOptimization":{"a":1}} with biz "b" and subBiz "s" becomes
                // {"MRTC_NackOptimization":[{"a":1,"bizName":"b","subbiz":"s"}]}. The cast
                // requires the value to be a JSON object.
                JSONArray ja = new JSONArray();
                JSONObject jobj = (JSONObject) entry.getValue();
                jobj.put("bizName", bizName);
                jobj.put("subbiz", subBiz);
                ja.add(entry.getValue());

                JSONObject jobj1 = new JSONObject();
                jobj1.put(key, ja);

                val = jobj1.toJSONString();

            }

            // Room entries take the same path as subscribed ones, so a room key equal to the
            // common key, in any case, is parsed as the common config.
            updateConfig(key, val);

        }

    }

    /**
     * Log text only; floatingWindowConfig is the one sub config included.
     */
    private String config2String() {
        String general = "generalConfig: stopVideoSendInBg = " + generalConfig.stopCameraSendInBackground
                + ", stopAudioSendInBg = " + generalConfig.stopAudioSendInBackground
                + ", stopVideoRecvInBg = " + generalConfig.stopVideoPlayInBackground
                + ", stopAudioRecvInBg = " + generalConfig.stopAudioPlayInBackground;
        String others = "";
        for (ConfigIndex configIndex : configs.keySet()) {
            BackgroundConfig backgroundConfig = configs.get(configIndex);
            others += configIndex.bizName + ", " + configIndex.subBiz +
                ", stopVideoSendInBg = " + backgroundConfig.stopCameraSendInBackground
                + ", stopAudioSendInBg = " + backgroundConfig.stopAudioSendInBackground
                + ", stopVideoRecvInBg = " + backgroundConfig.stopVideoPlayInBackground
                + ", stopAudioRecvInBg = " + backgroundConfig.stopAudioPlayInBackground + "\n";
        }
        String common = "commonConfig, alipayWssChannel = " + commonConfig.alipayWssChannel
                + ", lowBandwidthStopVideo = " + commonConfig.lowBandwidthStopVideo
                + ", lowBandwidthThreshold = " + commonConfig.lowBandwidthThreshold + "\uff0c textureView = " + commonConfig.textureView
                + ", hwEncodeExceptedList = " + commonConfig.hwEncodeExceptedList
                + ", hwDecodeExceptedList = " + commonConfig.hwDecodeExceptedList;
        String s = general + "\n" + others + "\n" + common + "\n" + floatingWindowConfig.toString();
        return s;
    }

    /**
     * Reads the key with the getter for clazz and returns defValue when the value is null or the
     * read throws; defValue must be of type T, since it is cast unchecked.
     */
    private <T> T getJsonValue(JSONObject json, String key, Class<T> clazz, Object defValue) {
        Object v = null;
        try {
            if (clazz == String.class) {
                v = json.getString(key);
            } else if (clazz == Boolean.class) {
                v = json.getBoolean(key);
            } else if (clazz == Integer.class) {
                v = json.getInteger(key);
            }
        } catch (Exception e) {
            Log.E(TAG, "get intent value from " + key + " failed, " + e.getMessage());
        }
        return v != null ? (T)v : (T)defValue;
    }

    /**
     * Returns false when the sub config reports failure or throws; exceptions are logged here and
     * never reach the caller.
     */
    private boolean parseConfig(SubConfigInterface sci, String configJson){
        boolean result = true;
        try {
            result = sci.parseConfig(configJson);
            if (result) {
                Log.I(TAG, "parseConfig, result = " + sci.toString());
            } else {
                Log.E(TAG, "parseConfig failed, " + sci.getAlipayConfigKey() + ":" + configJson);
                Log.E("debug", "parseConfig failed, " + sci.getAlipayConfigKey() + ":" + configJson);
            }
        } catch (Exception e) {
            result = false;
            Log.E(TAG, "parseConfig failed, " + sci.getAlipayConfigKey() + ":" + configJson
                + " exception=" + e.getMessage());
            Log.E("debug", "parseConfig failed, " + sci.getAlipayConfigKey() + ":" + configJson
                    + " exception=" + e.getMessage());
        }

        return result;
    }

    /**
     * Defaults stop only camera sending in the background; generalConfig keeps these until a
     * common config with generalBackgroundConfig arrives.
     */
    public static class BackgroundConfig {
        public boolean stopCameraSendInBackground = true;
        public boolean stopAudioSendInBackground = false;
        public boolean stopVideoPlayInBackground = false;
        public boolean stopAudioPlayInBackground = false;
        
        @Override
        public String toString() {
            return "BackgroundConfig stopCameraSendInBackground=" + stopCameraSendInBackground
                + " stopAudioSendInBackground=" + stopAudioSendInBackground
                + " stopVideoPlayInBackground=" + stopVideoPlayInBackground
                + " stopAudioPlayInBackground=" + stopAudioPlayInBackground;
        }
    }
}
