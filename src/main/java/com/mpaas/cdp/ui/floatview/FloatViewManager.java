package com.mpaas.cdp.ui.floatview;

import com.mpaas.cdp.structure.SpaceInfo;

/**
 * The floating ads that have been shown, by space code. Nothing in the tree asks for them, so
 * they are not kept.
 */
public class FloatViewManager {

    public static class ShowingFloatViewInfo {
        public SpaceInfo spaceInfo;
    }

    public static void addShowingInfo(String spaceCode, ShowingFloatViewInfo info) {
    }
}
