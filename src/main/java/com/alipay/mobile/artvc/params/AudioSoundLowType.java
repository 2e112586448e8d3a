/*
 * Two states held in AudioSoundLowInfo.type: a low-volume stretch begins, or sound is normal.
 */
package com.alipay.mobile.artvc.params;

public enum AudioSoundLowType {
    SOUND_LOW_BEGIN,
    SOUND_NORMAL
}
