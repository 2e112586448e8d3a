/*
 * Carries a string error code alongside the message; getMsg returns the same text that getMessage
 * does.
 */
package com.rensatix.huaiangjj.utils.selfnet;

/**
 * 服务器返回的错误（也用于无网络），不是受检异常，可以从拦截器和 Function 中抛出
 */
public class ServerException extends RuntimeException {
    private String code;
    private String msg;

    public ServerException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
