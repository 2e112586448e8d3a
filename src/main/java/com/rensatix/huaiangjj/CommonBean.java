/*
 * Holds the request content exactly as it was passed in. It has getters only, so the fields never
 * change after construction.
 */
package com.rensatix.huaiangjj;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次网关请求的业务内容：方法名（mPaaS RPC 的 Api 方法）、用户标识、业务 JSON（ybmapMessage）
 * 和追加到请求参数里的键值。
 */
public class CommonBean {
    private String methodName;
    private String userId;
    private String businessData;
    private Map<String, String> map;

    /**
     * Supplies a new, empty and mutable map, so callers can add request entries through getMap.
     */
    public CommonBean(String methodName, String userId, String businessData) {
        this(methodName, userId, businessData, new HashMap<String, String>());
    }

    /**
     * The map is kept as given, not copied, so the caller's later changes show here. It may be
     * null.
     */
    public CommonBean(String methodName, String userId, String businessData, Map<String, String> map) {
        this.methodName = methodName;
        this.userId = userId;
        this.businessData = businessData;
        this.map = map;
    }

    /**
     * Retrofit 请求用，没有方法名
     */
    public CommonBean(String userId, String businessData, Map<String, String> map) {
        this(null, userId, businessData, map);
    }

    public String getMethodName() {
        return methodName;
    }

    public String getUserId() {
        return userId;
    }

    public String getBusinessData() {
        return businessData;
    }

    public Map<String, String> getMap() {
        return map;
    }
}
