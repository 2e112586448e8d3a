package com.alipay.mobile.framework;

import android.app.Application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the mobile framework's application context (minimal, for the RTC module): the
 * application and the services registered by interface name.
 */
public class MicroApplicationContext {
    private final Application application;
    private final Map<String, Object> services = new ConcurrentHashMap<>();

    MicroApplicationContext(Application application) {
        this.application = application;
    }

    public Application getApplicationContext() {
        return application;
    }

    public void registerService(String interfaceName, Object service) {
        services.put(interfaceName, service);
    }

    @SuppressWarnings("unchecked")
    public <T> T findServiceByInterface(String interfaceName) {
        return (T) services.get(interfaceName);
    }
}
