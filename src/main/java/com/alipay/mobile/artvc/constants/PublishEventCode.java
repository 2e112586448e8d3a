/*
 * Publish lifecycle codes carrying ints: start 1, success 0, disconnect 2, unpublish success 3;
 * the failures are -1 and -2.
 */
package com.alipay.mobile.artvc.constants;

/**
 * A negative value is a failure.
 */
public enum PublishEventCode {
    PUBLISH_START(1),
    PUBLISH_SUCCESS(0),
    PUBLISH_FAIL(-1),
    PUBLISH_DISCONNECT(2),
    UNPUBLISH_SUCCESS(3),
    UNPUBLISH_FAIL(-2);

    private final int val;

    PublishEventCode(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
