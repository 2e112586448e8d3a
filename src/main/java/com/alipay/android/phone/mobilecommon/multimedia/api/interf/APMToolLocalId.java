package com.alipay.android.phone.mobilecommon.multimedia.api.interf;

import com.alipay.xmedia.serviceapi.local.APMLocalId;

/**
 * The multimedia SDK's name of the host's local-id service: maps a local media file to its id.
 */
public interface APMToolLocalId extends APMLocalId {
}
