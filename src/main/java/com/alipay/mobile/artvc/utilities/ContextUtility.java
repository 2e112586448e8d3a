/*
 * Holds the single process-wide Context that the other utilities read through getContext.
 * setContext stores it and, when MpaasConfig allows the Blox renderer, also hands it to
 * GlobalContext. Until setContext is called, getContext returns null.
 */
package com.alipay.mobile.artvc.utilities;

import android.content.Context;

import com.alipay.android.phone.blox.framework.GlobalContext;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.log.Log;

public class ContextUtility {
    private static final String TAG = "ContextUtility";
    private static Context context = null;
    public static void setContext(Context ctx) {
        Log.I(TAG, "setContext, context = " + ctx);
        context = ctx;
        if(MpaasConfig.canUseBloxRenderer()) {
            GlobalContext.setGlobalContext(context);
        }
    }

    public static Context getContext() {
        return context;
    }
}
