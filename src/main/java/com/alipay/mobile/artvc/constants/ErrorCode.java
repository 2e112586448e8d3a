/*
 * Integer result codes for the RTC SDK, covering permissions, rooms, network, media capture,
 * screen recording and phone calls. Apart from ERROR_NULL at 0 and ERROR_MEDIA_CHANNEL_ERROR at
 * 204, all values are negative. The values are not contiguous and are not declared in numeric
 * order.
 */
package com.alipay.mobile.artvc.constants;

public class ErrorCode {
    public static final int ERROR_NULL                       = 0;
    public static final int ERROR_PARAMETER                  = -103;
    public static final int ERROR_CAMERA_PERMISSION          = -104;
    public static final int ERROR_MIC_PERMISSION             = -105;
    public static final int ERROR_READ_PHONE_STATE_PERMISSION= -106;
    public static final int ERROR_TIMEOUT                    = -108;
    public static final int ERROR_ROOM_INVALID               = -114;
    public static final int ERROR_CREATE_ROOM                = -115;
    public static final int ERROR_JOIN_ROOM                  = -116;
    public static final int ERROR_LEAVE_ROOM                 = -1002;
    public static final int ROOM_SERVER_INVALID              = -1005;
    /**
     * Declared after -1005 although its value is higher; order of declaration carries no meaning.
     */
    public static final int ERROR_NETWORK                    = -1004;
    public static final int ERROR_NOT_SUPPORT                = -1009;

    /**
     * The only positive code, so any check for failure by sign alone would miss it.
     */
    public static final int ERROR_MEDIA_CHANNEL_ERROR        = 204;     //媒体通道异常

    //开始（停止）推音视频流异常
    public static final int ERROR_OPEN_CAMERA                = -1007;
    public static final int ERROR_OPEN_MIC                   = -1008;
    public static final int ERROR_OPEN_TRACK                 = -1015;

    //录屏相关
    public static final int ERROR_SCREEN_CAPTURE_NOT_SUPPORT = -1010;
    /**
     * Screen-capture codes run contiguously from -1010 to -1013, and -1014 follows below.
     */
    public static final int ERROR_SCREEN_CAPTURE_IS_RUNNING  = -1011;
    public static final int ERROR_SCREEN_CAPTURE_START_FAILED= -1012;
    public static final int ERROR_SCREEN_CAPTURE_RUNNING_FAILED = -1013;

    //打电话的回调
    public static final int ERROR_PHONE_CALL_ON              = -1014;
}
