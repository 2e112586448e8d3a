/*
 * Gives plugin subclasses typed readers for H5Event parameters. The string, int and double readers
 * return null, 0 or 0.0 when the event or name is null or the key is absent. parseParams converts
 * all parameters into an instance of a given class through fastjson and returns null on null input
 * or on failure.
 */
package com.alipay.android.phone.blox.jsapi;

import com.alibaba.fastjson.JSON;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

class H5XnnGraphSimplePlugin extends H5SimplePlugin {

    private static final String TAG = "H5XnnGraphSimplePlugin";

    public String getStringParam(H5Event event, String name) {
        return getStringParam(event, name, null);
    }

    private String getStringParam(H5Event event, String name, String defaultValue) {
        // Only an absent key gives the default; a present key with a null value returns whatever
        // getString gives for it.
        if (event != null && name != null && event.getParam().containsKey(name)) {
            return event.getParam().getString(name);
        } else {
            return defaultValue;
        }
    }

    public int getIntParam(H5Event event, String name) {
        return getIntParam(event, name, 0);
    }

    private int getIntParam(H5Event event, String name, int defaultValue) {
        if (event != null && name != null && event.getParam().containsKey(name)) {
            // A present key is converted by fastjson's getIntValue, so the default only stands in
            // for a missing key.
            return event.getParam().getIntValue(name);
        } else {
            return defaultValue;
        }
    }

    public double getDoubleParam(H5Event event, String name) {
        return getDoubleParam(event, name, 0.0);
    }

    private double getDoubleParam(H5Event event, String name, double defaultValue) {
        if (event != null && name != null && event.getParam().containsKey(name)) {
            return event.getParam().getDoubleValue(name);
        } else {
            return defaultValue;
        }
    }

    public <T> T parseParams(H5Event event, Class<T> clazz) {
        if (event == null || event.getParam() == null || clazz == null) {
            return null;
        }
        try {
            // Parameters are written to a JSON string and parsed back into clazz, so fields bind
            // by fastjson's bean mapping. A failure is logged and ends in the same null as the
            // null-input case.
            return JSON.parseObject(event.getParam().toJSONString(), clazz);
        } catch (Exception exception) {
            BloxLog.LogE(TAG, "parse params error, param: " + event.getParam() + ", clazz: " + clazz, exception);
        }
        return null;
    }

}
