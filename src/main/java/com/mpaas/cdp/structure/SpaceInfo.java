package com.mpaas.cdp.structure;

import java.util.Objects;

/**
 * An ad space: its code, its size in pixels (0 for the view's default) and, for a floating ad,
 * its location code (see AdFloatViewLocation).
 */
public class SpaceInfo {
    public String spaceCode;
    public int width;
    public int height;
    public String location;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SpaceInfo)) {
            return false;
        }
        SpaceInfo other = (SpaceInfo) o;
        return width == other.width && height == other.height && Objects.equals(spaceCode, other.spaceCode)
                && Objects.equals(location, other.location);
    }

    @Override
    public int hashCode() {
        return Objects.hash(spaceCode, width, height, location);
    }
}
