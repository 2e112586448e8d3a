package com.mpaas.cdp.ui.floatview;

/**
 * Where a floating ad first appears. The location code names a side, LEFT or RIGHT (the default),
 * and a height, TOP, MIDDLE or BOTTOM (the default), e.g. "LEFT_TOP".
 */
public class AdFloatViewLocation {

    public static int locationTop(int screenHeight, String location) {
        if (location != null && location.contains("TOP")) {
            return screenHeight / 5;
        }
        if (location != null && location.contains("MIDDLE")) {
            return screenHeight * 2 / 5;
        }
        return screenHeight * 3 / 5;
    }

    public static int locationLeft(int screenWidth, int viewWidth, String location) {
        if (location != null && location.contains("LEFT")) {
            return 0;
        }
        return screenWidth - viewWidth;
    }
}
