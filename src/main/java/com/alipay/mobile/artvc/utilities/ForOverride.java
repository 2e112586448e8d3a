package com.alipay.mobile.artvc.utilities;

import java.lang.annotation.Documented;

/**
 * Marks a method meant to be overridden by the app.
 */
@Documented
public @interface ForOverride {
}
