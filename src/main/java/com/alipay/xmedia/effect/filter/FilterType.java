package com.alipay.xmedia.effect.filter;

/**
 * The built-in filters: the number a request names a filter by, and the key the filter node of the
 * media graph takes.
 */
public enum FilterType {
    none(0),
    charm(1),
    orange(2),
    sunshine(3),
    lomo(4),
    walden(5),
    cool(6),
    ice(7),
    gray(8);

    private final int mValue;

    FilterType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    public String getKey() {
        return name();
    }
}
