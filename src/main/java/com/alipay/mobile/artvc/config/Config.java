/*
 * Declares setters for one or several string keys and for a ConfigInterface listener.
 */
package com.alipay.mobile.artvc.config;

import java.util.List;

public abstract class Config {
    public abstract void setConfigKeys(List<String> bizs);

    public abstract void setConfigKey(String bizs);

    public abstract void setListener(ConfigInterface listener);
}
