/*
 * Names a remote video stream only by its feed id.
 */
package com.alipay.mobile.artvc.params;

public class RemoteVideoInfo {
    public String feedId;
}
