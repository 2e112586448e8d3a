package com.alipay.android.phone.mobilecommon.multimediabiz.biz.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the multimedia SDK's service lookup outside the framework: one instance of each
 * service class asked for.
 */
public class NoAlipayFrameworkUtils {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getMediaService(Class<T> clazz) {
        return clazz.cast(SERVICES.computeIfAbsent(clazz, c -> {
            try {
                return c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no media service " + c.getName(), e);
            }
        }));
    }
}
