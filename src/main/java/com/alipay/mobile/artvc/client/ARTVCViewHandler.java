/*
 * Creates renderer views that all share one root EGL context, and always builds them on the main
 * thread. getVideoView constructs an ARTVCViewImpl, inits it with the shared EGL context and the
 * caller's renderer events, then keeps the screen on. Off the main thread, it posts that work to
 * the main looper and blocks until the posted task notifies it. The most recently created view is
 * kept in a volatile field that both paths write.
 */
package com.alipay.mobile.artvc.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

public class ARTVCViewHandler {

	private static final String TAG = "ARTVCViewHandler";
	private EglBase mRootEglBase = null;
	private HandlerWrapper handler = null;

	private volatile ARTVCViewImpl artvcView = null;

	private final Object eventObject = new Object();

	/**
	 * The handler binds to the main looper. When getVideoView is called off
	 * the main thread, it posts view creation to that looper.
	 */
	public ARTVCViewHandler() {
		mRootEglBase = EglBase.Inner.create();
		handler = new HandlerWrapper(new Handler(Looper.getMainLooper()), null);
	}

	public ARTVCView getVideoView(final RendererCommon.RendererEvents rendererEvents, final boolean isMainView, final boolean useBloxRenderer) {
		Log.I(TAG, "getVideoView");
		final Context context = ContextUtility.getContext();
		if (context == null) {
			handler.onCatch("ARTVCViewHandler:getVideoView context == null");
			return null;
		}
		if (checkIsOnMainThread()) {
			artvcView = new ARTVCViewImpl(context, isMainView, useBloxRenderer);
			artvcView.init(mRootEglBase.getEglBaseContext(), rendererEvents);
		} else {
			// The lock is taken before posting, so the main-thread task cannot notify before this
			// thread is waiting. The task blocks on the same monitor until wait() releases it.
			synchronized (eventObject) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						artvcView = new ARTVCViewImpl(context, isMainView, useBloxRenderer);
						artvcView.init(mRootEglBase.getEglBaseContext(), rendererEvents);

						synchronized (eventObject) {
							eventObject.notify();
						}
					}
				});
				try {
					eventObject.wait();
				} catch (Exception e) {
					Log.E(TAG, "getVideoView failed, " + e.getMessage());
					// If the wait is interrupted, the method returns null even though the posted
					// task may still create a view later.
					artvcView = null;
				}
			}
		}

		if (null != artvcView){
			artvcView.setKeepScreenOn(true);
		}

		return artvcView;
	}

	public EglBase getRootEglBase() {
		Log.I(TAG, "getRootEglBase");
		return mRootEglBase;
	}

	private boolean checkIsOnMainThread() {
		return Thread.currentThread() == Looper.getMainLooper().getThread();
	}
}
