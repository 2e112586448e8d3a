/*
 * Base for a draggable floating video window: the constructor reads the screen size and builds a
 * container whose touch callbacks move it, clamp it inside fixed margins and snap it to the nearer
 * side edge on release. The layout params held in mWindowParams are the shared state that every
 * handler edits; each change goes through the subclass's updateViewLayout and is reported to
 * mWindowParams's listener. adjustParamDimension records the video size that enterBigMode and
 * enterSmallMode later use for the aspect ratio, so it should run before them. Subclasses supply
 * adding to and removing from the window.
 */
package com.alipay.mobile.artvc.utils.floating;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.floating.FloatingParams.FloatingPosition;
import com.alipay.mobile.artvc.utils.floating.FloatingParams.RemovedReason;
import com.alipay.mobile.artvc.utils.floating.FloatingParams.UserAction;
import com.alipay.mobile.artvc.utils.floating.view.RoundAngleFrameLayout;
import com.alipay.mobile.artvc.utils.floating.view.RoundAngleFrameLayout.OnScrollListener;

import java.util.List;

public abstract class BeeFloatingBaseService {
	protected final String TAG = "FloatingManager:BaseService:";

	/**
	 * Minimum gap kept between the window and each screen edge: 24 passed through Tool.get_dp.
	 */
	protected static final int
		MARGINS_HORIZONTAL = Tool.get_dp(24),
		MARGINS_VERTICAL = Tool.get_dp(24);

	protected RoundAngleFrameLayout mContainer;
	protected View mCloseView;
	protected Context context;
	protected FloatingParams mWindowParams;
	/**
	 * Screen size in pixels, refreshed by updateScreenInfo; it stays 0,0 until a read succeeds.
	 */
	protected Point mScreenSize = new Point();
	protected boolean mIsBigMode;
    /**
     * Last video size given to adjustParamDimension; the defaults of 1 keep the aspect-ratio
     * divisions in the mode switches nonzero before any call.
     */
    protected int mVideoWidth=1;
    protected int mVideoHeight=1;
	protected FloatingPosition mFloatingPosition = FloatingPosition.RIGHT;

	/**
	 * The context is stored first because updateScreenInfo returns early while it is null.
	 */
	public BeeFloatingBaseService(Context context) {
		this.context = context;
		updateScreenInfo();
		initViews(context);
	}

	/**
	 * Only drops the context; after this, updateScreenInfo returns early and mScreenSize keeps its
	 * last value.
	 */
	protected void destroy() {
		Log.I(TAG, "destroy");
		context = null;
	}

	public abstract boolean addToWindow(final Context context, final FloatingPosition position, final int x, final int y, final OnFloatingStateChangedListener listener);

	public abstract boolean removeFromWindow(RemovedReason reason);
	public abstract boolean removeFromWindow(List<View> views, RemovedReason reason);
	public abstract boolean screenSizeChanged(final Context context);
	public abstract void updateViewLayout(final View view, final ViewGroup.LayoutParams params);

	/**
	 * Synchronized on this instance; removes the current view list with reason ANOTHER_PLAYER, and
	 * does nothing when no params or view are held.
	 */
	public synchronized void onNewPlayerRunning() {
		Log.E(TAG, "onNewPlayerRunning, call removeFromWindow");
		if (mWindowParams != null && mWindowParams.getView() != null) {
			removeFromWindow(mWindowParams.getView(), RemovedReason.ANOTHER_PLAYER);
		}
	}

	/**
	 * Enlarges the window based on the stored video size and the current params, clamps it into
	 * the margins, applies it and calls the listener with false.
	 */
	public void enterBigMode() {
		if(mWindowParams == null || mWindowParams.getLayoutParams() == null) {
			return;
		}
		updateScreenInfo();
		ViewGroup.LayoutParams params = mWindowParams.getLayoutParams();
		if(params instanceof WindowManager.LayoutParams) {
			WindowManager.LayoutParams paramsWindowManager = ((WindowManager.LayoutParams)params);
			int width = mVideoWidth;
			int height = mVideoHeight;
			Log.D(TAG, "enterSmallMode，before adjustParams, width=" + width + ", height=" + height);
			// Landscape video fills the screen width minus both margins, and the height follows
			// the aspect ratio; e.g. screen width 1080, margin 72 and video 640x360 give width 936
			// and height 526, and y moves up by 526-360=166.
			if(width >= height) {
				paramsWindowManager.x = MARGINS_HORIZONTAL;
				paramsWindowManager.width = mScreenSize.x - 2*MARGINS_HORIZONTAL;
				int newHeight = (int)((float)height/(float)width * paramsWindowManager.width);
				paramsWindowManager.y -= (newHeight-height);
				paramsWindowManager.height = newHeight;
			} else {// portrait
				// Portrait doubles the current window size, not the video size, and anchors the
				// window to the bottom-right corner inside the margins.
				paramsWindowManager.height *= 2;
				paramsWindowManager.y = mScreenSize.y - paramsWindowManager.height - MARGINS_VERTICAL;
				paramsWindowManager.width *= 2;
				paramsWindowManager.x = mScreenSize.x - paramsWindowManager.width - MARGINS_HORIZONTAL;
			}
			// Clamps x into [margin, screen width - width - margin] and y into the matching
			// vertical range, testing the lower bound first.
			Log.D(TAG, "enterBigMode， adjustParams, newWidth=" + paramsWindowManager.width + ", newHeight=" + paramsWindowManager.height);
			// check again if parameters are out of bounds
			if(paramsWindowManager.x < MARGINS_HORIZONTAL) {
				paramsWindowManager.x = MARGINS_HORIZONTAL;
			} else if(paramsWindowManager.x > mScreenSize.x - paramsWindowManager.width - MARGINS_HORIZONTAL) {
				paramsWindowManager.x = mScreenSize.x - paramsWindowManager.width - MARGINS_HORIZONTAL;
			}
			if(paramsWindowManager.y < MARGINS_VERTICAL) {
				paramsWindowManager.y = MARGINS_VERTICAL;
			} else if(paramsWindowManager.y > mScreenSize.y - paramsWindowManager.height - MARGINS_VERTICAL) {
				paramsWindowManager.y = mScreenSize.y - paramsWindowManager.height - MARGINS_VERTICAL;
			}
		}
		// This runs even when the params are not WindowManager params, so the container is laid
		// out again unchanged.
		updateViewLayout(mContainer, params);
		if (mWindowParams != null && mWindowParams.getListener() != null) {// listener
			mWindowParams.getListener().onChangeWindowSize(mWindowParams.getView(), false);
		}
	}

	/**
	 * Shrinks the window to a fixed share of the screen while keeping the video aspect ratio,
	 * places it in the bottom-right corner, applies it and calls the listener with true.
	 */
	public void enterSmallMode() {
		if(mWindowParams == null || mWindowParams.getLayoutParams() == null) {
			return;
		}
		updateScreenInfo();
		ViewGroup.LayoutParams params = mWindowParams.getLayoutParams();
		if(params instanceof WindowManager.LayoutParams) {
			WindowManager.LayoutParams paramsWindowManager = ((WindowManager.LayoutParams)params);
			int width = mVideoWidth;
			int height = mVideoHeight;
			Log.D(TAG, "enterSmallMode，before adjustParams, width=" + width + ", height=" + height);
			int newWidth, newHeight;
			// Landscape takes 45% of the screen width; e.g. width 1080 and video 640x360 give
			// 486x273. Portrait takes 30% of the screen height; e.g. height 2340 and video 360x640
			// give 702 tall and 394 wide.
			if(width >= height) {
				newWidth = (int)(mScreenSize.x*0.45f);
				newHeight = (int)((float)newWidth*(float)height/(float)width);
			} else {// portrait
				newHeight = (int)(mScreenSize.y*0.3f);
				newWidth = (int)((float)newHeight*(float)width/(float)height);
			}
			params.width = newWidth;
			params.height = newHeight;

			// With the new size set, this bottom-right placement already lies inside the margins,
			// so the clamp below changes x or y only when the window is larger than the space
			// between the margins.
			paramsWindowManager.x = mScreenSize.x - newWidth - MARGINS_HORIZONTAL;
			paramsWindowManager.y = mScreenSize.y - newHeight - MARGINS_VERTICAL;
			Log.D(TAG, "enterSmallMode， adjustParams, newWidth=" + paramsWindowManager.width + ", newHeight=" + paramsWindowManager.height);
			// check again if parameters are out of bounds
			if(paramsWindowManager.x < MARGINS_HORIZONTAL) {
				paramsWindowManager.x = MARGINS_HORIZONTAL;
			} else if(paramsWindowManager.x > mScreenSize.x - paramsWindowManager.width - MARGINS_HORIZONTAL) {
				paramsWindowManager.x = mScreenSize.x - paramsWindowManager.width - MARGINS_HORIZONTAL;
			}
			if(paramsWindowManager.y < MARGINS_VERTICAL) {
				paramsWindowManager.y = MARGINS_VERTICAL;
			} else if(paramsWindowManager.y > mScreenSize.y - paramsWindowManager.height - MARGINS_VERTICAL) {
				paramsWindowManager.y = mScreenSize.y - paramsWindowManager.height - MARGINS_VERTICAL;
			}
		}
		updateViewLayout(mContainer, params);
		if (mWindowParams != null && mWindowParams.getListener() != null) {
			mWindowParams.getListener().onChangeWindowSize(mWindowParams.getView(), true);
		}
	}

	/**
	 * Builds the RoundAngleFrameLayout container (passing 30.0f) and wires its touch callbacks;
	 * each callback reads mWindowParams when the event fires, so the params may be set after
	 * construction.
	 */
	private void initViews(Context context) {
		Log.I(TAG, "initViews begin context=" + context);

		mContainer = new RoundAngleFrameLayout(context, 30.0f);
		Log.I(TAG, "mContainer=" + mContainer);

		mContainer.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onTouchDown() {
				// Refreshes the screen size at the start of each gesture, so the drag clamping
				// uses the current display size.
				updateScreenInfo();
			}

			@Override
			public void onScrolled(int dX, int dY) {
				// Moves the window by the drag delta and clamps it inside the margins:
				// WindowManager params move x and y, and FrameLayout params move leftMargin and
				// topMargin. Other param types are applied unchanged, and the listener's onMove
				// gets the raw delta, not the clamped one.
				if(mWindowParams != null && mWindowParams.getLayoutParams() != null) {
					ViewGroup.LayoutParams params = mWindowParams.getLayoutParams();
					if(params instanceof WindowManager.LayoutParams) {
						WindowManager.LayoutParams paramsWindowManager = ((WindowManager.LayoutParams)params);
						paramsWindowManager.x += dX;
						paramsWindowManager.y += dY;

						if(paramsWindowManager.x < MARGINS_HORIZONTAL) {
							paramsWindowManager.x = MARGINS_HORIZONTAL;
						} else if(paramsWindowManager.x > mScreenSize.x  - paramsWindowManager.width - MARGINS_HORIZONTAL) {
							paramsWindowManager.x = mScreenSize.x  - paramsWindowManager.width - MARGINS_HORIZONTAL;
						}

						if(paramsWindowManager.y < MARGINS_VERTICAL) {
							paramsWindowManager.y = MARGINS_VERTICAL;
						} else if(paramsWindowManager.y > mScreenSize.y  - paramsWindowManager.height - MARGINS_VERTICAL) {
							paramsWindowManager.y = mScreenSize.y - paramsWindowManager.height - MARGINS_VERTICAL;
						}

					} else if(params instanceof FrameLayout.LayoutParams) {
						FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)params;
						layoutParams.leftMargin += dX;
						layoutParams.topMargin += dY;

						if(layoutParams.leftMargin < MARGINS_HORIZONTAL) {
							layoutParams.leftMargin = MARGINS_HORIZONTAL;
						} else if(layoutParams.leftMargin > mScreenSize.x  - layoutParams.width - MARGINS_HORIZONTAL) {
							layoutParams.leftMargin = mScreenSize.x  - layoutParams.width - MARGINS_HORIZONTAL;
						}

						if(layoutParams.topMargin < MARGINS_VERTICAL) {
							layoutParams.topMargin = MARGINS_VERTICAL;
						} else if(layoutParams.topMargin > mScreenSize.y  - layoutParams.height - MARGINS_VERTICAL) {
							layoutParams.topMargin = mScreenSize.y - layoutParams.height - MARGINS_VERTICAL;
						}
					}
					updateViewLayout(mContainer, params);
					if(mWindowParams != null && mWindowParams.getListener() != null) {
						mWindowParams.getListener().onMove(dX, dY);
					}
				}
			}

			@Override
			public void onClicked() {
				// Forwards a tap as VIEW_CLICKED with the current view list.
				if (mWindowParams != null && mWindowParams.getListener() != null) {
					mWindowParams.getListener().onUserAction(mWindowParams.getView(), UserAction.VIEW_CLICKED);
				}
			}

			@Override
			public void onTouchUp() {
				if(mWindowParams == null) {
					Log.E(TAG, "onTouchUp mWindowParams==null");
					return;
				}
				// Only the horizontal position snaps; y stays where the drag left it, and the
				// listener is not called here.
				ViewGroup.LayoutParams params = mWindowParams.getLayoutParams();

				// snap to the nearer horizontal edge
				if(params instanceof WindowManager.LayoutParams) {
					WindowManager.LayoutParams paramsWindowManager = ((WindowManager.LayoutParams)params);
					Log.D(TAG, "onTouch ACTION_UP, params.x=" + paramsWindowManager.x + ", params.width=" + paramsWindowManager.width);
					// marginsWidth is the x that would center the window; e.g. screen width 1080
					// and window width 486 give 297, so a release at x=200 snaps left to the
					// margin and a release at x=400 snaps right to 1080-486-margin.
					int marginsWidth = (mScreenSize.x - paramsWindowManager.width)/2;

					if (paramsWindowManager.x < marginsWidth) {
						paramsWindowManager.x = MARGINS_HORIZONTAL;
					} else {
						paramsWindowManager.x = mScreenSize.x - paramsWindowManager.width - MARGINS_HORIZONTAL;
					}

				} else if(params instanceof FrameLayout.LayoutParams) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)params;
					int marginsWidth = (mScreenSize.x - layoutParams.width)/2;

					if (layoutParams.leftMargin < marginsWidth) {
						layoutParams.leftMargin = MARGINS_HORIZONTAL;
					} else {
						layoutParams.leftMargin = mScreenSize.x - layoutParams.width - MARGINS_HORIZONTAL;
					}
				}
				updateViewLayout(mContainer, params);
			}
		});

		Log.I(TAG, "initView end");
	}
	
	/**
	 * Sets the params to the exact video size with no scaling, stores that size for later mode
	 * switches, then places the window by position. For window params, a position other than LEFT
	 * or RIGHT leaves x unchanged and y at the margin.
	 */
	protected void adjustParamDimension(ViewGroup.LayoutParams params, FloatingPosition position, int mVideoWidth, int mVideoHeight) {
		Log.D(TAG, "adjustParams, width=" + mVideoWidth+ ", height=" + mVideoHeight);
		this.mVideoWidth = mVideoWidth;
		this.mVideoHeight = mVideoHeight;
		int newWidth = mVideoWidth;
		int newHeight = mVideoHeight;

		Log.D(TAG, "adjustParams, newWidth=" + newWidth + ", newHeight=" + newHeight);

		// adjust params
		params.width = newWidth;
		params.height = newHeight;

		if(params instanceof WindowManager.LayoutParams) {
			WindowManager.LayoutParams paramsWindowManager = ((WindowManager.LayoutParams)params);
			paramsWindowManager.y = MARGINS_VERTICAL;
			if(position == FloatingPosition.LEFT) {
				paramsWindowManager.x = MARGINS_HORIZONTAL;

			} else if(position == FloatingPosition.RIGHT) {
				paramsWindowManager.x = mScreenSize.x - newWidth - MARGINS_HORIZONTAL;
				// RIGHT places the top at 543/1625 of the screen height; e.g. height 1625 gives
				// 543 and height 2340 gives 781.
				paramsWindowManager.y = (int)(543*(double)mScreenSize.y/1625.0);
			}

			Log.D(TAG, "adjustParamDimension, x=" + paramsWindowManager.x + ", y=" + paramsWindowManager.y);
		} else if(params instanceof FrameLayout.LayoutParams){
			FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)params;
			// LEFT|TOP gravity makes leftMargin and topMargin absolute offsets from the parent's
			// top-left corner, which the drag and snap code relies on.
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

			// Both sides sit just above the bottom margin; only leftMargin differs.
			if(position == FloatingPosition.LEFT) {

				layoutParams.leftMargin = MARGINS_HORIZONTAL;
				layoutParams.topMargin = mScreenSize.y - layoutParams.height - MARGINS_VERTICAL;

				Log.D(TAG, "adjustParamDimension, leftMargin=" + layoutParams.leftMargin + ", topMargin=" + layoutParams.topMargin);
			} else if(position == FloatingPosition.RIGHT) {
				layoutParams.leftMargin = mScreenSize.x - layoutParams.width - MARGINS_HORIZONTAL;
				layoutParams.topMargin = mScreenSize.y - layoutParams.height - MARGINS_VERTICAL;

				Log.D(TAG, "adjustParamDimension, leftMargin=" + layoutParams.leftMargin + ", topMargin=" + layoutParams.topMargin);
			}
		}
	}

	/**
	 * Fills mScreenSize from the default display; the rotation is only logged. Any exception is
	 * logged and swallowed, leaving the previous size, so callers never see a failure.
	 */
	private void updateScreenInfo() {
		try {
			if (context == null) {
				Log.E(TAG, "updateScreenInfo():context==null");
				return;
			}
			WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.getDefaultDisplay().getSize(mScreenSize);

			Log.D(TAG, "updateScreenInfo, mScreenSize="+mScreenSize);
			int rotation = mWindowManager.getDefaultDisplay().getRotation();
			switch (rotation) {
			case Surface.ROTATION_90:
				Log.D(TAG, "updateScreenInfo, rotation=ROTATION_90");
				break;
			case Surface.ROTATION_180:
				Log.D(TAG, "updateScreenInfo, rotation=ROTATION_180");
				break;
			case Surface.ROTATION_270:
				Log.D(TAG, "updateScreenInfo, rotation=ROTATION_270");
				break;
			case Surface.ROTATION_0:
			default:
				Log.D(TAG, "updateScreenInfo, rotation=ROTATION_0");
				break;
			}
		} catch(Throwable t) {
			Log.E(TAG, t.toString());
		}
	}
}
