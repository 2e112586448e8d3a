package com.alipay.mobile.android.security.upgrade.download.normal;

import com.alipay.mobile.framework.MicroApplicationContext;

/** Stand-in for the upgrade client's hook asked before it quits the app over a refused forced upgrade. */
public interface UpgradeForceExitCallback {
    void doForceExit(boolean forceExit, MicroApplicationContext context);

    boolean needForceExit(boolean forceExit, MicroApplicationContext context);
}
