/*
 * Turns any Throwable from the request pipeline into an ApiException with a string code and a
 * message. A Retrofit HttpException becomes code 1003, whatever its HTTP status. A ServerException
 * keeps its own code and message, and Gson, org.json or Android parse errors become 1001. A
 * ConnectException becomes 1002, an unknown host or a socket timeout becomes 408, and anything
 * else becomes 1000. RxSubscriber.onError calls this, and none of the branches returns null.
 */
package com.rensatix.huaiangjj.utils.selfnet;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 统一处理异常的转换
 */
public class ExceptionEngine {

    public static final int UNAUTHORIZED = 401;
    public static final int FORBIDDEN = 403;
    public static final int NOT_FOUND = 404;
    public static final int REQUEST_TIMEOUT = 408;
    public static final int INTERNAL_SERVER_ERROR = 500;
    public static final int BAD_GATEWAY = 502;
    public static final int SERVICE_UNAVAILABLE = 503;
    public static final int GATEWAY_TIMEOUT = 504;

    //对HttpException、以及其他异常返回不同的处理结果
    public static ApiException handleException(Throwable e) {
        ApiException ex;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            ex = new ApiException(e, "1003");
            httpException.code();

            ex.message = "网络错误";
            return ex;
        } else if (e instanceof ServerException) {    //服务器返回的错误
            ServerException resultException = (ServerException) e;
            // The offline checks in both interceptors throw ServerException with code 408, so an
            // offline call arrives here with that code and the localized network-error text.
            ex = new ApiException(resultException, resultException.getCode());
            ex.message = resultException.getMsg();
            return ex;
        } else if ((e instanceof JsonParseException)
                || (e instanceof JSONException)
                || (e instanceof ParseException)) {
            ex = new ApiException(e, "1001");
            ex.message = "解析错误";
            return ex;
        } else if (e instanceof ConnectException) {
            ex = new ApiException(e, "1002");
            ex.message = "连接失败";
            return ex;
        } else if (e instanceof UnknownHostException) {
            ex = new ApiException(e, "408");
            ex.message = "连接服务器失败";
            return ex;
        } else if (e instanceof SocketTimeoutException) {
            ex = new ApiException(e, "408");
            ex.message = "连接服务器失败";
            return ex;
        } else {
            // Fallback for every other type; the message is empty, so onFail receives no text for
            // it.
            ex = new ApiException(e, "1000");
            ex.message = "";
            return ex;
        }
    }
}
