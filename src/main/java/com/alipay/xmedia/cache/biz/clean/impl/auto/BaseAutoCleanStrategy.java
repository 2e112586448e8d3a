package com.alipay.xmedia.cache.biz.clean.impl.auto;

import com.alipay.xmedia.cache.api.clean.bean.APMAutoCleanParam;

/**
 * A cleaner the media cache runs in each auto-clean round.
 */
public abstract class BaseAutoCleanStrategy {

    /** Returns the bytes freed. */
    public abstract long doClean(APMAutoCleanParam param);

    public abstract String strategyName();
}
