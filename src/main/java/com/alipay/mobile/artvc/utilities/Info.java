package com.alipay.mobile.artvc.utilities;

import java.lang.annotation.Documented;

/**
 * A note on a member, such as that it is only for tests.
 */
@Documented
public @interface Info {
    String value() default "";
}
