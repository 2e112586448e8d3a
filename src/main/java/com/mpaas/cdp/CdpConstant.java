package com.mpaas.cdp;

/**
 * Content types and display behaviours of an ad space object, as the ad server names them.
 */
public class CdpConstant {
    public static final String CONTENT_TYPE_LOTTIE = "LOTTIE";

    public static final String BEHAVIOR_ALWAYS = "ALWAYS";
    public static final String BEHAVIOR_CLOSE_AFTER_SHUT = "CLOSE_AFTER_SHUT";
    public static final String BEHAVIOR_CLOSE_AFTER_CLOSE = "CLOSE_AFTER_CLOSE";
    public static final String BEHAVIOR_CLOSE_EVERYDAY_CLOSE = "CLOSE_EVERYDAY_CLOSE";
    /** Close by itself after the behaviour's showTimes seconds. */
    public static final String BEHAVIOR_CLOSE_AFTER_MOMENT = "CLOSE_AFTER_MOMENT";
}
