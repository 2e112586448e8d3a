/*
 * Base for decoded server responses; ServerResponseFunc reads allmsg, and ZipErrorServerFunc and
 * ServerResponseFunc check recode against "000000".
 */
package com.rensatix.huaiangjj.utils.selfnet;

import java.io.Serializable;

/**
 * 服务器返回数据的基类
 *
 */
public class HttpReslut implements Serializable {
    private String recode;
    private String msg;
    /**
     * When empty, ServerResponseFunc fails with this object's own recode and msg instead of
     * decrypting.
     */
    private String allmsg;//解密串

    public String getRecode() {
        return recode;
    }

    public void setRecode(String recode) {
        this.recode = recode;
    }

    public String getErrorMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAllmsg() {
        return allmsg;
    }

    public void setAllmsg(String allmsg) {
        this.allmsg = allmsg;
    }
}
