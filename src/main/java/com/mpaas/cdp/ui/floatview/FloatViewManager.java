package com.mpaas.cdp.ui.floatview;

import com.mpaas.cdp.structure.SpaceInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The floating ads that have been shown, by space code.
 */
public class FloatViewManager {
    private static final Map<String, ShowingFloatViewInfo> SHOWING = new ConcurrentHashMap<>();

    public static class ShowingFloatViewInfo {
        public SpaceInfo spaceInfo;
    }

    public static void addShowingInfo(String spaceCode, ShowingFloatViewInfo info) {
        SHOWING.put(spaceCode, info);
    }
}
