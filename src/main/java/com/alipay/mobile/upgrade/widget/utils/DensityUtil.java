package com.alipay.mobile.upgrade.widget.utils;

/**
 * dp to pixel conversion for the upgrade widgets: the UI kit's dip2px.
 */
public class DensityUtil extends com.alipay.mobile.antui.utils.DensityUtil {
}
