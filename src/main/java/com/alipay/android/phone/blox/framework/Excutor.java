/*
 * Runs callbacks on a single-thread executor that is created lazily, and logs any failure to
 * submit instead of throwing it.
 */
package com.alipay.android.phone.blox.framework;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Excutor {
  private final static String TAG = "Excutor";

  private ExecutorService executor;

  public void excute(Runnable runnable) {
    try {
      gurranteeExcutor();
      executor.execute(runnable);
    } catch (Throwable e) {
      BloxLog.LogE(TAG, "callback exception", e);
    }
  }

  /**
   * The executor is created on the first call and reused afterwards, so tasks run one at a time in
   * the order they were submitted.
   */
  private void gurranteeExcutor() {
    if (executor != null) {
      return;
    }
    executor = Executors.newSingleThreadExecutor();
  }

}
