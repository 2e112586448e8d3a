package com.alipay.mobile.h5container.api;

import com.alibaba.fastjson.JSONObject;

/** Stand-in for an H5 container JSAPI call: its action and its parameters. */
public class H5Event {
    private final String action;
    private final JSONObject param;

    public H5Event(String action, JSONObject param) {
        this.action = action;
        this.param = param != null ? param : new JSONObject();
    }

    public String getAction() {
        return action;
    }

    public JSONObject getParam() {
        return param;
    }

    /** Errors a plugin answers with; the page receives the code as "error". */
    public enum Error {
        INVALID_PARAM(2), UNKNOWN_ERROR(3);

        private final int code;

        Error(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
