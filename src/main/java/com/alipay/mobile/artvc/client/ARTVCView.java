package com.alipay.mobile.artvc.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.alipay.mobile.artvc.utilities.Info;
import com.alipay.mobile.artvccore.api.enums.APScalingType;

import org.webrtc.EglRenderer;

/**
 * Base view whose methods do nothing or return null. ARTVCViewImpl overrides them with a real
 * renderer, so callers holding the base type must handle a null bitmap or frame.
 */
public class ARTVCView extends FrameLayout {

	public ARTVCView(Context context) {
		super(context);
	}

	public ARTVCView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
     * Set how the video will fill the allowed layout area.
     */
	public void setAPScalingType(APScalingType scalingType) {
	}

    /**
     * @See  android.view.SurfaceView#setZOrderMediaOverlay(boolean)
     */
    public void setZOrderMediaOverlay(boolean isHide){
    }

    /**
     * Does nothing here. ARTVCViewImpl forwards the listener to its inner renderer view, not to
     * this layout.
     */
    public void setOnClickListener(View.OnClickListener l)  {
    }

    /**
     * Gets the snapshot of the video frames for further usage or saving to a gallery
     */
    public Bitmap getBitmap() {
        // There is no snapshot at this level, so callers must treat null as no frame.
        return null;
    }

    /**
     * Set an frame listener to obtain every screen frame as a Bitmap
     * @param listener - the interface declaring the frame listener
     */
    public void setOnFrameListener(EglRenderer.FrameListener listener) {
    };

    /**
     * Remove the frame listener
     */
    public void removeOnFrameListenr(EglRenderer.FrameListener listener) {
    };

    /**
     * A method for custom device to get frame data as YUV format.
     */
    @Deprecated
    public void setOnYuvFrameListener(EglRenderer.YuvFrameListener listener) {
    };

    /**
     * A method for custom device to get frame data as YUV format. The listenr will run in the passed Handler thread.
     */
    @Info("目前仅支持外吐摄像头数据，远端数据暂不支持")
    public void setOnYuvFrameListener(EglRenderer.YuvFrameListener listener, Handler handler) {
    };

    /**
     * Remove a listener set in the above method
     */
    public void removeOnYuvFrameListener() {
    };
    /**
     * Get the snapshot of current video frame and transform in YUV byte array
     *
     * @param crop: if crop current frame image
     * @param removeWm : if remove water mark in frame
     */
    public byte[] getFrameYUVData(Rect crop, boolean removeWm) {
        // This is also null in ARTVCViewImpl, so neither class produces a YUV snapshot.
        return null;
    }

}
