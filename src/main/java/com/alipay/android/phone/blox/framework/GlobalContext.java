/*
 * Caches one application Context for the framework, either set explicitly or fetched lazily from
 * the launcher agent.
 */
package com.alipay.android.phone.blox.framework;

import android.content.Context;

import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.xmedia.common.biz.utils.AppUtils;

/**
 * Holds the application context used by the Blox framework
 */
public class GlobalContext {
	private static Context sGlobalContext;

	synchronized public static void setGlobalContext(Context context) {
		if (context != null) {
			// Stores the application context rather than the given one and passes the same context
			// to AppUtils. A null argument leaves the cache unchanged.
			sGlobalContext = context.getApplicationContext();
			AppUtils.setApplicationContext(context.getApplicationContext());
		}
		
	}

	synchronized public static Context getApplication() {
		// The micro application context is used only when nothing has been set before.
		if (sGlobalContext == null) {
			sGlobalContext = LauncherApplicationAgent.getInstance().getMicroApplicationContext().getApplicationContext();
		}
		return sGlobalContext;
	}
}
