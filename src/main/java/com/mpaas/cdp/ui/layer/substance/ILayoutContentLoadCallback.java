package com.mpaas.cdp.ui.layer.substance;

import com.mpaas.cdp.ui.layer.AbstractLayer;

public interface ILayoutContentLoadCallback {
    /** @param realSize the loaded resource's own size in pixels */
    void onSuccess(AbstractLayer.ContentSize realSize);
}
