/*
 * Holds event type codes and their description strings for reporting. The integer codes are
 * grouped in ranges: 301 and 302 for activity lifecycle, 321–331 for interface callbacks, 363–391
 * for errors, phone calls, bandwidth and network, and 400, 501 and 601 as single events. Each
 * description string lines up with a code only by the shared constant name; nothing in the class
 * links the two, so adding an event means adding both constants by hand.
 */
package com.alipay.mobile.artvc.constants;

public class ReportEventType {
    public static final String AUTO = "";
    /**
     * Activity lifecycle codes, paired by name with DESC_ACTIVITY_RESUME and DESC_ACTIVITY_PAUSE.
     */
    public static final int ON_ACTIVITY_RESUME = 301;
    public static final int ON_ACTIVITY_PAUSE = 302;

    public static final int ON_ALIPAY_UID_FAIL_DEBUG = 400;

    public static final int ON_SOUND_VOLUME_LOW = 501;


    public static final int ON_FEED_TYPE_CHANGED = 601;

    //报错类
    public static final int ON_ERROR_CAMERA_PERMISSION = 363;
    public static final int ON_ERROR_MIC_PERMISSION = 364;
    public static final int ON_ERROR_READ_PHONE_STATE_PERMISSION = 365;
    public static final int ON_ERROR_OPEN_CAMERA = 366;
    public static final int ON_ERROR_OPEN_MIC = 367;
    public static final int ON_ERROR_OPEN_TRACK = 368;
    public static final int ON_ERROR_DEFAULT = 369;
    public static final int ON_HANDLER_WRAPPER_ONCATCH = 370;
    public static final int ON_PHONE_CALL_PUBLISH = 371;
    public static final int ON_PHONE_CALL_SUBSCRIBE = 372;
    public static final int ON_PHONE_CALL_ON = 373;
    public static final int ON_PHONE_CALL_OFF = 374;

    public static final int ON_LOW_BAND_BEGIN = 381;
    public static final int ON_LOW_BAND_END = 382;
    public static final int ON_NETWORK_CHANGED = 383;
    public static final int ON_AUDIO_ZERO_DATA_CAPUTRED = 391;

    //接口回调
    public static final int ON_MUTE_LOCAL_VIDEO_TRUE = 321;
    public static final int ON_MUTE_LOCAL_VIDEO_FALSE = 322;
    public static final int ON_MUTE_LOCAL_AUDIO_TRUE = 323;
    public static final int ON_MUTE_LOCAL_AUDIO_FALSE = 324;
    public static final int ON_MUTE_OTHERS_VIDEO_TRUE = 325;
    public static final int ON_MUTE_OTHERS_VIDEO_FALSE = 326;
    public static final int ON_MUTE_OTHERS_AUDIO_TRUE = 327;
    public static final int ON_MUTE_OTHERS_AUDIO_FALSE = 328;
    public static final int ON_CHANGE_TO_EARPIECE = 329;
    public static final int ON_CHANGE_TO_SPEAKER_PHONE = 330;
    public static final int ON_CURRENT_AUDIO_PLAYOUT_MODE = 331;


    //枚举---desc
    public static final String DESC_ERROR_READ_PHONE_STATE_PERMISSION = "ERROR_READ_PHONE_STATE_PERMISSION";
    public static final String DESC_ERROR_CAMERA_PERMISSION = "ERROR_CAMERA_PERMISSION";
    public static final String DESC_ERROR_MIC_PERMISSION = "ERROR_MIC_PERMISSION";
    public static final String DESC_ERROR_OPEN_CAMERA = "ERROR_OPEN_CAMERA";
    public static final String DESC_ERROR_OPEN_MIC = "ERROR_OPEN_MIC";
    public static final String DESC_ERROR_OPEN_TRACK = "ERROR_OPEN_TRACK";
    /**
     * Unlike its neighbours, this description keeps the ON_ prefix.
     */
    public static final String DESC_ON_ERROR_DEFAULT = "ON_ERROR_DEFAULT";
    public static final String DESC_AUDIO_ZERO_DATA_CAPUTRED = "AUDIO_ZERO_DATA_CAPUTRED";
    public static final String DESC_PHONE_CALL_PUBLISH = "PHONE_CALL_PUBLISH";
    public static final String DESC_PHONE_CALL_SUBSCRIBE = "PHONE_CALL_SUBSCRIBE";
    public static final String DESC_PHONE_CALL_ON = "PHONE_CALL_ON";
    public static final String DESC_PHONE_CALL_OFF = "PHONE_CALL_OFF";
    public static final String DESC_ACTIVITY_RESUME = "ACTIVITY_RESUME";
    public static final String DESC_ACTIVITY_PAUSE = "ACTIVITY_PAUSE";
    /**
     * Mixed-case descriptions start here, so case-sensitive matching must follow each string as
     * written.
     */
    public static final String DESC_ALIPAY_UID_FAIL_DEBUG = "AlipayUid_Fail_Debug";
    public static final String DESC_FEED_TYPE_CHANGED = "OnFeedTypeChanged";
    public static final String DESC_HANDLER_WRAPPER_ONCATCH = "HandlerWrapperOnCatch";
    public static final String DESC_SOUND_VOLUME_LOW = "SoundVolumeLow";
    public static final String DESC_LOW_BAND_BEGIN = "LowBand_Begin";
    public static final String DESC_LOW_BAND_END = "LowBand_End";
    public static final String DESC_NETWORK_CHANGED = "Network_Changed";

    /**
     * The mute descriptions invert the wording: a TRUE mute reads DISABLE and a FALSE mute reads
     * ENABLE.
     */
    public static final String DESC_MUTE_LOCAL_VIDEO_TRUE = "DISABLE_LOCAL_VIDEO";
    public static final String DESC_MUTE_LOCAL_VIDEO_FALSE = "ENABLE_LOCAL_VIDEO";
    public static final String DESC_MUTE_LOCAL_AUDIO_TRUE = "DISABLE_LOCAL_AUDIO";
    public static final String DESC_MUTE_LOCAL_AUDIO_FALSE = "ENABLE_LOCAL_AUDIO";
    public static final String DESC_MUTE_OTHERS_VIDEO_TRUE = "DISABLE_OTHERS_VIDEO";
    public static final String DESC_MUTE_OTHERS_VIDEO_FALSE = "ENABLE_OTHERS_VIDEO";
    public static final String DESC_MUTE_OTHERS_AUDIO_TRUE = "DISABLE_OTHERS_AUDIO";
    public static final String DESC_MUTE_OTHERS_AUDIO_FALSE = "ENABLE_OTHERS_AUDIO";
    public static final String DESC_CHANGE_TO_EARPIECE = "CHANGE_TO_EARPIECE";
    public static final String DESC_CHANGE_TO_SPEAKER_PHONE = "CHANGE_TO_SPEAKER_PHONE";
    /**
     * This is the only callback description in camel case, in contrast to the upper-case strings
     * above.
     */
    public static final String DESC_CURRENT_AUDIO_PLAYOUT_MODE = "onCurrentAudioPlayoutMode";

}
