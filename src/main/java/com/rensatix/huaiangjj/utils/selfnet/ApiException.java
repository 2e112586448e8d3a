/*
 * Carries a string code plus a public message field set apart from Throwable's message, wrapping
 * the cause.
 */
package com.rensatix.huaiangjj.utils.selfnet;

/**
 * 界面上报给用户的错误：code 与提示文字
 */
public class ApiException extends Exception {
    public String code;
    public String message;

    public ApiException(Throwable throwable, String code) {
        super(throwable);
        this.code = code;
    }
}
