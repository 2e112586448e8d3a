package com.alipay.android.phone.blox.output;

import android.content.Context;

/**
 * Used up to API 23 (M): keeps its hardware resources when detached.
 */
class BloxCompatibleNativeTextureView extends BloxNativeTextureView {
    public BloxCompatibleNativeTextureView(Context context) {
        super(context);
    }

    @Override
    protected void destroyHardwareResources() {
        // do nothing
    }
}
