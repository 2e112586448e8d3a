package com.alipay.mobile.artvc.utilities;

import java.lang.annotation.Documented;

/**
 * Marks a member that belongs to one build region, such as "mpaas".
 */
@Documented
public @interface Region {
    String value();
}
