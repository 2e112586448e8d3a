package com.alipay.mobile.h5container.api;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Stand-in for the H5 container's action filter: the actions a plugin takes. */
public class H5EventFilter {
    private final Set<String> actions = new CopyOnWriteArraySet<>();

    public void addAction(String action) {
        actions.add(action);
    }

    public boolean hasAction(String action) {
        return actions.contains(action);
    }
}
