package com.alipay.xmedia.adapter.blox;

import com.alipay.android.phone.blox.framework.NativeCallBack;

/**
 * What the media modules hand to a graph's callback node: results arrive in onNativeCallBack.
 */
public abstract class BloxCallBack extends NativeCallBack {
}
