/*
 * Names a remote audio stream only by its feed id.
 */
package com.alipay.mobile.artvc.params;

public class RemoteAudioInfo {
    public String feedId;
}
