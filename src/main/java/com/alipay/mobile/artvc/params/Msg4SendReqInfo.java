/*
 * The fields of Msg4Send plus a session id and a timestamp, for the send request.
 */
package com.alipay.mobile.artvc.params;

import java.util.List;

public class Msg4SendReqInfo {
    public List<String> users;
    public String msg;
    public long msgId;
    public String sessionId;
    public long timestamp;
}
