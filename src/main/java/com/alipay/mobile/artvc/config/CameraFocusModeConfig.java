package com.alipay.mobile.artvc.config;

/**
 * Camera focus mode settings, fed by the Config service. Nothing reads them yet, so the text is
 * kept as it came.
 */
public class CameraFocusModeConfig implements SubConfigInterface {
    public static final String alipayConfigKey = "MRTC_CameraFocusMode";
    private String config;

    @Override
    public boolean parseConfig(String config) {
        this.config = config;
        return true;
    }

    @Override
    public boolean updateFromRoom() {
        return false;
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public String toString() {
        return "CameraFocusModeConfig{" + config + '}';
    }
}
