package com.mpaas.cdp.structure;

/**
 * A display behaviour of an ad object (see CdpConstant), with its show time in seconds.
 */
public class SpaceObjectBehavior {
    public String behavior;
    public int showTimes;
}
