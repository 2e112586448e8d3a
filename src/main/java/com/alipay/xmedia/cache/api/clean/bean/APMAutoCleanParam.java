package com.alipay.xmedia.cache.api.clean.bean;

/**
 * What an auto-clean round hands to each strategy.
 */
public class APMAutoCleanParam {
}
