/*
 * An outgoing message: the list of target users, its text and its numeric id.
 */
package com.alipay.mobile.artvc.params;

import java.util.List;

public class Msg4Send {
    public List<String> users;
    public String msg;
    public long msgId;
}
