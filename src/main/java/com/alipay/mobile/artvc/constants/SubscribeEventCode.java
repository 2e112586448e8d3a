/*
 * Subscribe lifecycle codes carrying ints: start 1, success 0, disconnect 2, unsubscribe success
 * 3; the failures are -1 and -2.
 */
package com.alipay.mobile.artvc.constants;

/**
 * A negative value is a failure.
 */
public enum SubscribeEventCode {
    SUBSCRIBE_START(1),
    SUBSCRIBE_SUCCESS(0),
    SUBSCRIBE_FAIL(-1),
    SUBSCRIBE_DISCONNECT(2),
    UNSUBSCRIBE_SUCCESS(3),
    UNSUBSCRIBE_FAIL(-2);

    private final int val;

    SubscribeEventCode(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
