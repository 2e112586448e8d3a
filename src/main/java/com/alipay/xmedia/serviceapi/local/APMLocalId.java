package com.alipay.xmedia.serviceapi.local;

/**
 * The host's service that maps local media files to their ids.
 */
public interface APMLocalId {

    void saveIdWithPath(String path, String id);
}
