/*
 * Plain record for one algorithm result: a key-value flag, a label, a value string, a confidence
 * and a position array, all public and mutable. The package-private constructor sets every field
 * at once, and toString prints a null pos as "null".
 */
package com.alipay.android.phone.blox.data.nn;

import java.util.Arrays;

/**
 * 算法结果实体类
 */
public class NNResult {
    public boolean kvPair;

    public String label;

    public String value;

    public float conf;

    public float[] pos;

    public NNResult() {
    }

    NNResult(boolean kvPair, String label, String value, float conf, float[] pos) {
        super();
        this.kvPair = kvPair;
        this.label = label;
        this.value = value;
        this.conf = conf;
        this.pos = pos;
    }

    @Override
    public String toString() {
        return "NNResult{" +
                "kvPair=" + kvPair +
                ", label='" + label + '\'' +
                ", value='" + value + '\'' +
                ", conf=" + conf +
                ", pos=" + Arrays.toString(pos) +
                '}';
    }
}
