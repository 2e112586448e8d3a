package com.alipay.mobile.artvc.config;

import com.alipay.mobile.artvc.utils.Toolset;

/**
 * Switches of the mPaaS build. The Blox renderer is used only when smart AV processing is on and
 * the Blox graph is present.
 */
public class MpaasConfig {
    public static boolean useSmartAVProcessing = false;

    public static boolean canUseBloxRenderer() {
        return useSmartAVProcessing && Toolset.isClassPresent("com.alipay.android.phone.blox.framework.Graph");
    }
}
