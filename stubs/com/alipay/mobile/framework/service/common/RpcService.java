package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.framework.service.annotation.OperationType;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the mobile framework's RPC service. The proxy of an interface posts the request
 * object of a method, as JSON, to the gateway with the method's {@link OperationType} in the
 * "Operation-Type" header and returns the reply body. The gateway URL is the system property
 * {@value #GATEWAY_URL_PROPERTY}, by default on this machine.
 */
public class RpcService {
    public static final String GATEWAY_URL_PROPERTY = "mpaas.gateway.url";
    public static final String DEFAULT_GATEWAY_URL = "http://127.0.0.1:18090/mgw.htm";

    @SuppressWarnings("unchecked")
    public <T> T getRpcProxy(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                OperationType operationType = method.getAnnotation(OperationType.class);
                if (operationType == null) {
                    throw new UnsupportedOperationException(method.getName() + " has no OperationType");
                }
                return post(operationType.value(), new Gson().toJson(args == null || args.length == 0 ? null : args[0]));
            }
        });
    }

    private static String post(String operationType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty(GATEWAY_URL_PROPERTY, DEFAULT_GATEWAY_URL)).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Operation-Type", operationType);
        connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            // A non-200 reply, like a failed connection, leaves the proxy as an IOException.
            // Unless the interface method declares it, Java's Proxy wraps it in
            // UndeclaredThrowableException. The framework's RPC service reports failed calls as
            // RpcException instead.
            throw new IOException("gateway answered HTTP " + status + " to " + operationType);
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
