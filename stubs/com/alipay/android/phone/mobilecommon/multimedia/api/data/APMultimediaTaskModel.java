package com.alipay.android.phone.mobilecommon.multimedia.api.data;

/**
 * Stand-in for the multimedia SDK's transfer task handle; the callers only pass it along.
 */
public class APMultimediaTaskModel {
}
