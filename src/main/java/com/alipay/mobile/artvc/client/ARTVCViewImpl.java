/*
 * Wraps one of four renderer widgets in a FrameLayout and forwards view calls to whichever one
 * exists. Two constructor flags and a config flag choose it: in Blox mode the main view gets a
 * BloxCaptureView and any other view a BloxRenderView, and otherwise the textureView config flag
 * picks a TextureViewRenderer over a SurfaceViewRenderer. The config flag is re-read on each call
 * rather than stored. initView adds the child, and init must follow before frames render.
 * Snapshots block briefly for one frame, and YUV frames are re-posted to a handler thread through
 * a registry keyed by class name.
 */
package com.alipay.mobile.artvc.client;

import alipay.webrtc.TextureViewRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.View;

import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ListenerManager;
import com.alipay.mobile.artvc.video.BloxCaptureView;
import com.alipay.mobile.artvc.video.BloxRenderView;
import com.alipay.mobile.artvccore.api.enums.APScalingType;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;

public class ARTVCViewImpl extends ARTVCView {
	public static final String TAG = "ARTVCViewImpl";
	/**
	 * Milliseconds getBitmap waits for a frame; on timeout it returns whatever bitmapObject holds,
	 * which is null if no frame arrived.
	 */
	private static final int SNAP_TIME_OUT = 500;
	private SurfaceViewRenderer mSurfaceView;
	private TextureViewRenderer textureViewRenderer;
	private BloxCaptureView mBloxCaptureView;
	private BloxRenderView mBloxRenderView;
	private boolean mIsMainView;
	private boolean mUseBloxRenderer;
	/**
	 * Written by bitmapListener on the renderer's frame thread and read by getBitmap after its
	 * wait; volatile so that the read sees the written bitmap.
	 */
	private volatile Bitmap bitmapObject;
	private Object bitmapEventObject = new Object();
	/**
	 * Stores the delivered frame, then wakes every thread waiting in getBitmap. One instance is
	 * reused for every snapshot, so concurrent getBitmap calls share one slot.
	 */
	private EglRenderer.FrameListener bitmapListener = new EglRenderer.FrameListener() {
		@Override
		public void onFrame(Bitmap bitmap) {
			bitmapObject = bitmap;
			synchronized (bitmapEventObject) {
				bitmapEventObject.notifyAll();
			}
		}
	};

	/**
	 * For layout inflation: both flags stay false, so initView picks the TextureViewRenderer or
	 * the SurfaceViewRenderer from config.
	 */
	public ARTVCViewImpl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public ARTVCViewImpl(Context context, boolean mainView, boolean useBloxRenderer) {
		super(context);
		mIsMainView = mainView;
		// Both flags must be set before initView runs, because it reads them to choose the child.
		mUseBloxRenderer = useBloxRenderer;
		initView(context, null);
	}

	@Override
	public void setAPScalingType(APScalingType scalingType) {
		RendererCommon.ScalingType type;
		// anything else, including null, falls back to fill
		if (scalingType == APScalingType.SCALE_ASPECT_BALANCED) {
			type = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
		} else if (scalingType == APScalingType.SCALE_ASPECT_FIT) {
			type = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
		} else {
			type = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
		}
		setScalingType(type);
	}

	@Override
	public void setZOrderMediaOverlay(boolean isHide) {
		// TextureView mode has no SurfaceView to reorder, and Blox mode leaves mSurfaceView null,
		// so in both cases the call does nothing.
		if (ConfigManager.getInstance().getCommonConfig().textureView) {
			return;
		}
		if (mSurfaceView != null)
			mSurfaceView.setZOrderMediaOverlay(isHide);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Uses the same three-way dispatch as initView, so the listener lands on the single child
		// that was created.
		if (mUseBloxRenderer) {
			if (mIsMainView) {
				if (mBloxCaptureView != null) {
					mBloxCaptureView.setOnClickListener(l);
				}
			} else {
				if (mBloxRenderView != null) {
					mBloxRenderView.setOnClickListener(l);
				}
			}
		} else {
			if (ConfigManager.getInstance().getCommonConfig().textureView) {
				if (textureViewRenderer != null) {
					textureViewRenderer.setOnClickListener(l);
				}
				return;
			}

			if (mSurfaceView != null)
				mSurfaceView.setOnClickListener(l);
		}
	}

	/**
	 * Creates the child only if it is absent and inserts it at index 0, behind any later children.
	 * Exactly one of the four child fields is assigned here, and no other method assigns them.
	 */
	private void initView(Context context, AttributeSet attrs) {
		if (mUseBloxRenderer) {
			if (mIsMainView) {
				if (mBloxCaptureView == null)
					mBloxCaptureView = new BloxCaptureView(context, attrs);
				addView(mBloxCaptureView, 0);
			} else {
				if (mBloxRenderView == null)
					mBloxRenderView = new BloxRenderView(context, attrs);
				addView(mBloxRenderView, 0);
			}
		} else {
			if (ConfigManager.getInstance().getCommonConfig().textureView) {
				if (textureViewRenderer == null)
					textureViewRenderer = new TextureViewRenderer(context, attrs);
				addView(textureViewRenderer, 0);
				return;
			}

			if (mSurfaceView == null)
				mSurfaceView = new SurfaceViewRenderer(context, attrs);
			addView(mSurfaceView, 0);
		}
	}

	/**
	 * Blox views ignore sharedContext and take only the renderer events. The WebRTC renderers
	 * receive the shared EGL context, such as the root context that ARTVCViewHandler passes.
	 */
	public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
		if (mUseBloxRenderer) {
			if (mIsMainView) {
				if (mBloxCaptureView != null) {
					mBloxCaptureView.init(rendererEvents);
				}
			} else {
				if (mBloxRenderView != null) {
					mBloxRenderView.init(rendererEvents);
				}
			}
		} else {
			if (ConfigManager.getInstance().getCommonConfig().textureView) {
				if (textureViewRenderer != null) {
					textureViewRenderer.init(sharedContext, rendererEvents);
				}
				return;
			}

			if (mSurfaceView != null)
				mSurfaceView.init(sharedContext, rendererEvents);
		}
	}

	/**
	 * Uses the same dispatch as the two-argument init; configAttributes and drawer reach only the
	 * WebRTC renderers.
	 */
	public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes,
					 RendererCommon.GlDrawer drawer) {
		if (mUseBloxRenderer) {
			if (mIsMainView) {
				if (mBloxCaptureView != null) {
					mBloxCaptureView.init(rendererEvents);
				}
			} else {
				if (mBloxRenderView != null) {
					mBloxRenderView.init(rendererEvents);
				}
			}
		} else {
			if (ConfigManager.getInstance().getCommonConfig().textureView) {
				if (textureViewRenderer != null) {
					textureViewRenderer.init(sharedContext, rendererEvents, configAttributes, drawer);
				}
				return;
			}

			if (mSurfaceView != null)
				mSurfaceView.init(sharedContext, rendererEvents, configAttributes, drawer);
		}
	}

	/**
	 * Frees only the active child; the child stays attached to the layout.
	 */
	public void release() {
		if (mUseBloxRenderer) {
			if (mIsMainView) {
				if (mBloxCaptureView != null) {
					mBloxCaptureView.release();
				}
			} else {
				if (mBloxRenderView != null) {
					mBloxRenderView.release();
				}
			}
		} else {
			if (ConfigManager.getInstance().getCommonConfig().textureView) {
				if (textureViewRenderer != null) {
					textureViewRenderer.release();
				}
				return;
			}

			if (mSurfaceView != null)
				mSurfaceView.release();
		}
	}

	public void setScalingType(RendererCommon.ScalingType scalingType) {
		if (mUseBloxRenderer) {
			if (mIsMainView) {
				if (mBloxCaptureView != null) {
					mBloxCaptureView.setScalingType(scalingType);
				}
			} else {
				if (mBloxRenderView != null) {
					mBloxRenderView.setScalingType(scalingType);
				}
			}
		} else {
			if (ConfigManager.getInstance().getCommonConfig().textureView) {
				if (textureViewRenderer != null) {
					textureViewRenderer.setScalingType(scalingType);
				}
				return;
			}

			if (mSurfaceView != null)
				mSurfaceView.setScalingType(scalingType);
		}
	}

	/**
	 * The first type applies when the frame orientation matches the view, and the second when it
	 * differs.
	 */
	public void setScalingType(RendererCommon.ScalingType scalingTypeMatchOrientation,
							   RendererCommon.ScalingType scalingTypeMismatchOrientation) {
		if (mUseBloxRenderer) {
			if (mIsMainView) {
				if (mBloxCaptureView != null) {
					mBloxCaptureView.setScalingType(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
				}
			} else {
				if (mBloxRenderView != null) {
					mBloxRenderView.setScalingType(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
				}
			}
		} else {
			if (ConfigManager.getInstance().getCommonConfig().textureView) {
				if (textureViewRenderer != null) {
					textureViewRenderer.setScalingType(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
				}
				return;
			}

			if (mSurfaceView != null)
				mSurfaceView.setScalingType(scalingTypeMatchOrientation, scalingTypeMismatchOrientation);
		}
	}

	public View getViewRenderer() {
		if (mUseBloxRenderer) {
			// A main Blox view returns null here; its child is exposed through getVideoCapturer
			// instead.
			return mIsMainView ? null : mBloxRenderView;
		} else {
			if (ConfigManager.getInstance().getCommonConfig().textureView) {
				return textureViewRenderer;
			}

			return mSurfaceView;
		}
	}

	public VideoCapturer getVideoCapturer() {
		// Only the main Blox view captures, and its BloxCaptureView is itself the VideoCapturer.
		if (mIsMainView && mUseBloxRenderer) {
			return mBloxCaptureView;
		} else {
			return null;
		}
	}

	@Override
	public Bitmap getBitmap() {
		// Cleared first so that a timed-out wait returns null rather than the previous snapshot.
		bitmapObject = null;
		if (mUseBloxRenderer) {
			// Blox mode checks the capture view first, so whichever Blox child exists is used. The
			// finally removes the listener on both timeout and interrupt.
			if (mBloxCaptureView != null) {
				mBloxCaptureView.addFrameListener(bitmapListener);
				synchronized (bitmapEventObject) {
					try {
						// wait releases the monitor so that bitmapListener can notify. A frame
						// delivered before this block is entered still comes back through
						// bitmapObject, but only after the full 500 ms.
						bitmapEventObject.wait(SNAP_TIME_OUT);
					} catch (InterruptedException e) {
						Log.E("getBitmap", "getBitmap exception, " + e.getMessage());
						return null;
					} finally {
						mBloxCaptureView.removeFrameListener();
					}
				}
			} else if (mBloxRenderView != null) {
				mBloxRenderView.addFrameListener(bitmapListener);
				synchronized (bitmapEventObject) {
					try {
						bitmapEventObject.wait(SNAP_TIME_OUT);
					} catch (InterruptedException e) {
						Log.E("getBitmap", "getBitmap exception, " + e.getMessage());
						return null;
					} finally {
						mBloxRenderView.removeFrameListener();
					}
				}
			}
		} else {
			if (!ConfigManager.getInstance().getCommonConfig().textureView) {
				// A scale of 1f asks the renderer for a full-size bitmap.
				mSurfaceView.addFrameListener(bitmapListener, 1f);
				synchronized (bitmapEventObject) {
					try {
						bitmapEventObject.wait(SNAP_TIME_OUT);
					} catch (InterruptedException e) {
						Log.E("getBitmap", "getBitmap exception, " + e.getMessage());
						e.printStackTrace();
						mSurfaceView.removeFrameListener(bitmapListener);
						return null;
					}
				}
				// Reached after either a frame or a timeout; the interrupt path has already
				// removed the listener before returning.
				mSurfaceView.removeFrameListener(bitmapListener);
			} else {
				textureViewRenderer.addFrameListener(bitmapListener, 1);
				synchronized (bitmapEventObject) {
					try {
						bitmapEventObject.wait(SNAP_TIME_OUT);
					} catch (InterruptedException e) {
						Log.E("getBitmap", "getBitmap exception, " + e.getMessage());
						e.printStackTrace();
						textureViewRenderer.removeFrameListener(bitmapListener);
						return null;
					}
				}
				textureViewRenderer.removeFrameListener(bitmapListener);
			}
		}
		return bitmapObject;
	}

	@Override
	public void setOnFrameListener(EglRenderer.FrameListener listener) {
		// Picks the child by which field is non-null, not by the flags. The Blox branches pass the
		// listener even when it is null, while the WebRTC branches skip a null listener.
		if (mBloxCaptureView != null) {
			mBloxCaptureView.addFrameListener(listener);
		} else if (mBloxRenderView != null) {
			mBloxRenderView.addFrameListener(listener);
		} else {
			if (!ConfigManager.getInstance().getCommonConfig().textureView) {
				if (listener != null && mSurfaceView != null) {
					mSurfaceView.addFrameListener(listener, 1.f);
				}
			} else {
				if (listener != null && textureViewRenderer != null) {
					textureViewRenderer.addFrameListener(listener, 1.f);
				}
			}
		}
	}

	@Override
	public void removeOnFrameListenr(EglRenderer.FrameListener listener) {
		// The Blox views' removeFrameListener takes no argument, so the passed listener is ignored
		// there.
		if (mBloxCaptureView != null) {
			mBloxCaptureView.removeFrameListener();
		} else if (mBloxRenderView != null) {
			mBloxRenderView.removeFrameListener();
		} else {
			if (!ConfigManager.getInstance().getCommonConfig().textureView) {
				if (listener != null && mSurfaceView != null) {
					mSurfaceView.removeFrameListener(listener);
				}
			} else {
				if (listener != null && textureViewRenderer != null) {
					textureViewRenderer.removeFrameListener(listener);
				}
			}
		}
	}

	@Override
	public void setOnYuvFrameListener(EglRenderer.YuvFrameListener listener) {
		// A null handler makes frames arrive on a newly started dedicated thread.
		setOnYuvFrameListener(listener, null);
	};

	@Override
	public void setOnYuvFrameListener(final EglRenderer.YuvFrameListener listener, Handler handler) {
		Log.I(TAG, "setOnYuvFrameListener listener=" + listener);
		// A null listener means unregister whatever YUV listener is held.
		if (listener==null){
			removeOnYuvFrameListener();
			return;
		}
		final boolean ownsLooper = handler == null;
		final Handler handlerInner;
		if (handler!=null){
			handlerInner = handler;
		}else {
			// Without a caller handler, a dedicated thread is started. onRemove quits only that
			// thread's looper and leaves the looper of a passed-in handler running.
			HandlerThread handlerThread = new HandlerThread("OnYuvFrame_handler");
			handlerThread.start();
			handlerInner = new Handler(handlerThread.getLooper());
		}
		
		// The registry holds this wrapper, not the caller's listener, so removal reaches the
		// caller through the wrapper's onRemove.
		EglRenderer.YuvFrameListener listenrWrapper = new EglRenderer.YuvFrameListener() {
			final Object lockOnYuvData = new Object();
			// Counts frames posted but not yet delivered, and a warning is logged once 8 or more
			// are pending. It is decremented after every delivery, even when the listener throws.
			int num = 0;

			@Override
			public void onYuvData(final byte[] data, final int width, final int height) {
				if (num >= 8) {
					Log.W(TAG, "jam:onYuvData:" + num);
				}
				synchronized (lockOnYuvData) {
					num++;
				}

				// Each frame is posted separately, so the listener receives frames one at a time,
				// in arrival order, on handlerInner's looper.
				handlerInner.post(new Runnable() {
					@Override
					public void run() {
						try {
							listener.onYuvData(data, width, height);
						} catch (Exception e) {
							Log.E(TAG, "listenerWrapper:onYuvData:" + e.getMessage());
							e.printStackTrace();
						} finally {
							synchronized (lockOnYuvData) {
								num--;
							}
						}
					}
				});

			}

			@Override
			public void onRemove() {
				try {
					Log.I(TAG, "listenerWrapper onRemove");
					listener.onRemove();
					Log.I(TAG, "listenerWrapper onRemove quit");
					if (ownsLooper) {
						handlerInner.getLooper().quit();
					}
					Log.I(TAG, "listenerWrapper remove end");
				} catch (Exception e) {
					Log.E(TAG, "YuvFrameListener:" + e.getMessage());
					e.printStackTrace();
				}
			}
		};
		// Every instance uses the same key, as does removeOnYuvFrameListener. Registering here
		// does not call onRemove on a wrapper that is already registered under this key.
		String key = EglRenderer.YuvFrameListener.class.getName();
		ListenerManager.registListenerByName(key, listenrWrapper);
	};

	@Override
	public void removeOnYuvFrameListener() {
		Log.I(TAG,"removeOnYuvFrameListener");
		String key = EglRenderer.YuvFrameListener.class.getName();
		// onRemove runs before unregistering, so a dedicated looper has already been quit by the
		// time the entry is dropped.
		EglRenderer.YuvFrameListener listener = (EglRenderer.YuvFrameListener) ListenerManager.getListenerByName(key);
		if (listener!=null)
			listener.onRemove();
		ListenerManager.unregistListenerByName(key);
	}

	@Override
	public byte[] getFrameYUVData(Rect crop, boolean removeWm) {
		return null;
	}

	/**
	 * Beauty level and focus mode go only to the capture view, so they do nothing on non-Blox
	 * views and on remote Blox views.
	 */
	public void setBeautyLevel(float beautyLevel) {
		if (mUseBloxRenderer) {
			if (mBloxCaptureView != null) {
				mBloxCaptureView.setBeautyLevel(beautyLevel);
			}
		}
	}

	public void changeFocusMode(String focusMode) {
		if (mUseBloxRenderer) {
			if (mBloxCaptureView != null) {
				mBloxCaptureView.changeFocusMode(focusMode);
			}
		}
	}

	/**
	 * Sets a background image to remote view. Replaces the background of the video received from
	 * remote participant with a specific image.
	 *
	 * @param bitmap : bitmap of the background image.
	 */
	public void setBackgroundImage(Bitmap bitmap) {
		// Has no effect unless this is a remote Blox view.
		if (mUseBloxRenderer) {
			if (mBloxRenderView != null) {
				mBloxRenderView.setBackgroundImage(bitmap);
			}
		}
	}

	/**
	 * Sets a background replace color to remote view. Replaces the background of the video received from
	 * remote participant with a specific color.
	 *
	 * @param color : color.
	 */
	public void setBackgroundReplaceColor(int color) {
		if (mUseBloxRenderer) {
			if (mBloxRenderView != null) {
				mBloxRenderView.setBackgroundReplaceColor(color);
			}
		}
	}


	/**
	 * Sets the background-replace smoothing on the remote view, alongside setBackgroundImage and
	 * setBackgroundReplaceColor.
	 */
	public void setSmoothing(float smoothing) {
		if (mUseBloxRenderer) {
			if (mBloxRenderView != null) {
				mBloxRenderView.setBackgroundReplaceSmoothing(smoothing);
			}
		}
	}

	/**
	 * Sets a background image to local view. Replaces the background of the video captured from
	 * local participant with a specific image.
	 *
	 * @param bitmap : bitmap of the background image.
	 */
	public void setLocalBackgroundImage(Bitmap bitmap) {
		// Has no effect unless this is a main Blox view with a capture child.
		if (mUseBloxRenderer) {
			if (mBloxCaptureView != null) {
				mBloxCaptureView.setLocalBackgroundImage(bitmap);
			}
		}
	}

	/**
	 * Sets a background replace color to local view. Replaces the background of the video captured from
	 * local participant with a specific color.
	 *
	 * @param color : color.
	 */
	public void setLocalBackgroundColor(int color) {
		if (mUseBloxRenderer) {
			if (mBloxCaptureView != null) {
				mBloxCaptureView.setLocalBackgroundColor(color);
			}
		}
	}


	/**
	 * Local counterpart of setSmoothing; only the Blox capture view applies it.
	 */
	public void setLocalSmoothing(float smoothing) {
		if (mUseBloxRenderer) {
			if (mBloxCaptureView != null) {
				mBloxCaptureView.setLocalSmoothing(smoothing);
			}
		}
	}
}
