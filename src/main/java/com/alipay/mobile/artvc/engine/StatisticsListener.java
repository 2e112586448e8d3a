package com.alipay.mobile.artvc.engine;

/**
 * A statistics listener the engine accepts but does not call (statistics arrive through
 * AlipayRtcEngineEventListener).
 */
public abstract class StatisticsListener {
}
