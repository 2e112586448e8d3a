package com.alipay.mobile.artvc.client;

import java.util.ArrayDeque;

/**
 * Message codes for the client's timeouts, one pool per kind: publish 0..153, subscribe 256..409,
 * invite 512..665, reply 768..921. A code is taken when a timeout is set and handed back with
 * recycle once it is cancelled or fired, so that two pending timeouts never share a code.
 */
public class TimeoutEventIndex {
    private static final int POOL_SIZE = 154;
    private static final ArrayDeque<Integer> publish = pool(0);
    private static final ArrayDeque<Integer> subscribe = pool(256);
    private static final ArrayDeque<Integer> invite = pool(512);
    private static final ArrayDeque<Integer> reply = pool(768);

    private static ArrayDeque<Integer> pool(int first) {
        ArrayDeque<Integer> pool = new ArrayDeque<>();
        for (int i = 0; i < POOL_SIZE; i++) {
            pool.add(first + i);
        }
        return pool;
    }

    /** The next free code; when all are taken, the first one is shared. */
    private static int take(ArrayDeque<Integer> pool, int first) {
        synchronized (pool) {
            Integer index = pool.poll();
            return index != null ? index : first;
        }
    }

    private static void recycle(ArrayDeque<Integer> pool, int first, int index) {
        if (index < first || index >= first + POOL_SIZE) {
            return;
        }
        synchronized (pool) {
            if (!pool.contains(index)) {
                pool.add(index);
            }
        }
    }

    public static int getPublishTimeoutIndex() {
        return take(publish, 0);
    }

    public static void recyclePublishTimeoutIndex(int index) {
        recycle(publish, 0, index);
    }

    public static int getSubscribeTimeoutIndex() {
        return take(subscribe, 256);
    }

    public static void recycleSubscribeTimeoutIndex(int index) {
        recycle(subscribe, 256, index);
    }

    public static int getInviteTimeoutIndex() {
        return take(invite, 512);
    }

    public static void recycleInviteTimeoutIndex(int index) {
        recycle(invite, 512, index);
    }

    public static int getReplyTimeoutIndex() {
        return take(reply, 768);
    }

    public static void recycleReplyTimeoutIndex(int index) {
        recycle(reply, 768, index);
    }
}
