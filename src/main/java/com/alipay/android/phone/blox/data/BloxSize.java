/*
 * Holds a float width and height with a readable toString; valid() needs both to be strictly
 * positive, so zero, negative or NaN values fail.
 */
package com.alipay.android.phone.blox.data;

public class BloxSize {
    public float width = 0.0f;
    public float height = 0.0f;

    public BloxSize(float width, float height){
        this.width = width;
        this.height = height;
    }
    public boolean valid(){
        return width > 0 && height > 0;
    }
    @Override
    public String toString() {
        return "BloxSize{" +
                "width=" + width +
                ", height=" + height +
                '}';
    }
}
