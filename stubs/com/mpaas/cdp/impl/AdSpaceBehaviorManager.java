package com.mpaas.cdp.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad service's user-behaviour report (the ad server is not rebuilt): records each
 * event it is sent as "event spaceCode objectId", in order.
 */
public class AdSpaceBehaviorManager {
    private static final AdSpaceBehaviorManager INSTANCE = new AdSpaceBehaviorManager();
    private final List<String> mFeedbacks = Collections.synchronizedList(new ArrayList<String>());

    public static AdSpaceBehaviorManager getInstance() {
        return INSTANCE;
    }

    public void onUserBehaviorFeedback(String event, String spaceCode, String objectId) {
        mFeedbacks.add(event + " " + spaceCode + " " + objectId);
    }

    /** The events recorded so far; clearing it starts a new record. */
    public List<String> getFeedbacks() {
        return mFeedbacks;
    }
}
