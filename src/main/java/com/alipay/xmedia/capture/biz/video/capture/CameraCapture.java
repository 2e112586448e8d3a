/*
 * Opens, configures and previews one hardware camera, and reports each step to its listeners.
 * openCamera picks the camera by facing, applies the requested preview size and focus mode where
 * the camera supports them, and stores the camera. startPreview needs that open camera and the
 * param's surface texture, and stopPreview and release undo these steps in reverse. switchCamera
 * flips the facing and, when a camera is open, runs the whole stop, release, open, start cycle. A
 * failed open sets a pending flag, and a later CAMERA grant in onRequestPermissionsResult uses it
 * to open and preview again.
 */
package com.alipay.xmedia.capture.biz.video.capture;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;

import com.alipay.xmedia.capture.api.video.bean.CameraParam;
import com.alipay.xmedia.capture.api.video.bean.CameraResult;
import com.alipay.xmedia.capture.api.video.bean.FocusParam;
import com.alipay.xmedia.capture.api.video.bean.PictureResult;
import com.alipay.xmedia.capture.api.video.bean.PreviewFrameData;
import com.alipay.xmedia.capture.api.video.bean.PreviewResult;
import com.alipay.xmedia.capture.api.video.bean.Size;
import com.alipay.xmedia.capture.api.video.interf.APMCameraCapture;
import com.alipay.xmedia.capture.api.video.interf.APMCameraCaptureListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera over android.hardware.Camera, facing as its param asks. An open that fails (e.g.
 * without the CAMERA permission) is reported as ERROR_OPEN and retried, with its preview, when that
 * permission is granted; an error of the running camera is ERROR_CAMERA (-7), after which the
 * camera must be stopped.
 */
public class CameraCapture implements APMCameraCapture {
    private static final String TAG = "CameraCapture";
    /**
     * Error codes passed to listeners: ERROR_OPEN for a failed open, ERROR_PREVIEW for a failed
     * preview start, and ERROR_CAMERA for an error the running camera reports.
     */
    public static final int ERROR_OPEN = -1;
    public static final int ERROR_PREVIEW = -2;
    public static final int ERROR_CAMERA = -7;

    private final Context mContext;
    /**
     * Non-null only between a successful openCamera and release; every camera method checks it and
     * returns quietly when it is null.
     */
    private Camera mCamera;
    /**
     * Kept from the last openCamera so that startPreview, switchCamera and a permission retry
     * reuse its surface, size and focus settings; switchCamera writes the new facing back into it.
     */
    private CameraParam mParam;
    /**
     * The facing that cameraId looks up; it starts as back-facing, is replaced by each openCamera
     * and is flipped by switchCamera.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Orientation set by the last startPreview, copied into each picture result.
     */
    private int mDisplayOrientation;
    /**
     * True only while switchCamera's own openCamera runs, so the CameraResult from that open has
     * switchCamera set.
     */
    private boolean mSwitching;
    /**
     * Set when an open fails, and cleared by a successful open or by release; a CAMERA grant
     * reopens the camera only while it is set.
     */
    private boolean mOpenPending;
    /**
     * Each listener gets only its own events: camera open, error and release; YUV frames; preview
     * begin, error and end; taken pictures.
     */
    private APMCameraCaptureListener mCameraListener;
    private APMCameraCaptureListener mPreviewFrameListener;
    private APMCameraCaptureListener mPreviewListener;
    private APMCameraCaptureListener mPictureListener;

    public CameraCapture(Context context) {
        mContext = context;
    }

    @Override
    public void setCameraListener(APMCameraCaptureListener listener) {
        mCameraListener = listener;
    }

    @Override
    public void setPreviewFrameListener(APMCameraCaptureListener listener) {
        mPreviewFrameListener = listener;
    }

    @Override
    public void setPreviewListener(APMCameraCaptureListener listener) {
        mPreviewListener = listener;
    }

    @Override
    public void setPictureResultListener(APMCameraCaptureListener listener) {
        mPictureListener = listener;
    }

    @Override
    public synchronized void openCamera(CameraParam param) {
        mParam = param;
        mFacing = param.facing;
        // The error callback below gets this same object, so a later camera error also carries the
        // camera stored into it once the open succeeds.
        final CameraResult result = new CameraResult();
        result.facing = mFacing;
        result.switchCamera = mSwitching;
        try {
            // Throws a RuntimeException when the camera can't be opened, for example when it is in
            // use or the CAMERA permission is missing; the catch below handles it.
            mCamera = Camera.open(cameraId());
            Camera.Parameters parameters = mCamera.getParameters();
            Size wanted = param.previewSize;
            // With no fixed size, the selector chooses from the camera's supported sizes, copied
            // into the API's own Size type.
            if (wanted == null && param.previewSizeSelector != null) {
                List<Size> supported = new ArrayList<Size>();
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    supported.add(new Size(size.width, size.height));
                }
                wanted = param.previewSizeSelector.select(supported);
            }
            // A wanted size is applied only when it equals a supported size exactly: 1280x720 is
            // set only if the camera lists 1280x720, otherwise the camera's default preview size
            // stays.
            if (wanted != null) {
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    if (size.width == wanted.width && size.height == wanted.height) {
                        parameters.setPreviewSize(size.width, size.height);
                    }
                }
            }
            if (param.focusMode != null && parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(param.focusMode)) {
                parameters.setFocusMode(param.focusMode);
            }
            mCamera.setParameters(parameters);
            mCamera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    if (mCameraListener != null) {
                        mCameraListener.onCameraError(ERROR_CAMERA, "camera error " + error, result);
                    }
                }
            });
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera failed", e);
            // A failure after the open, such as in setParameters, still leaves a camera that must
            // be released so it can be opened again.
            if (mCamera != null) {
                mCamera.release();
            }
            mCamera = null;
            // Lets onRequestPermissionsResult retry this open once the CAMERA permission is
            // granted.
            mOpenPending = true;
            if (mCameraListener != null) {
                mCameraListener.onCameraError(ERROR_OPEN, String.valueOf(e), result);
            }
            return;
        }
        mOpenPending = false;
        result.camera = mCamera;
        if (mCameraListener != null) {
            mCameraListener.onCameraOpen(result);
        }
    }

    @Override
    public synchronized void startPreview() {
        if (mCamera == null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId(), info);
            // Front cameras are mirrored, so their sensor orientation is inverted: 270 gives 90,
            // 90 gives 270, and 0 gives (360 - 0) % 360 = 0. Back cameras use the sensor
            // orientation as it is.
            int orientation = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - info.orientation) % 360 : info.orientation;
            mCamera.setDisplayOrientation(orientation);
            mDisplayOrientation = orientation;
            // mParam is set here, because mCamera is non-null only after openCamera has stored the
            // param.
            mCamera.setPreviewTexture(mParam.surfaceTexture);
            final Camera.Size size = mCamera.getParameters().getPreviewSize();
            final PreviewResult result = new PreviewResult();
            result.previewSize = new Size(size.width, size.height);
            result.displayOrientation = orientation;
            result.curCameraInfo = info;
            // Without YUV callbacks a null callback is set, which also clears a callback left from
            // an earlier preview.
            mCamera.setPreviewCallback(!mParam.needYUVCallback ? null : new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    if (mPreviewFrameListener != null) {
                        // Each frame carries the camera's byte array for this call, together with
                        // the preview size read before the preview started.
                        PreviewFrameData frame = new PreviewFrameData();
                        frame.mYUVData = data;
                        frame.mPreviewSize = result.previewSize;
                        mPreviewFrameListener.onPreviewFrameData(frame);
                    }
                }
            });
            mCamera.startPreview();
            if (mPreviewListener != null) {
                mPreviewListener.onPreviewBegin(result);
            }
        } catch (Exception e) {
            Log.e(TAG, "startPreview failed", e);
            if (mPreviewListener != null) {
                mPreviewListener.onPreviewError(ERROR_PREVIEW, String.valueOf(e));
            }
        }
    }

    @Override
    public synchronized void stopPreview() {
        if (mCamera == null) {
            return;
        }
        // The frame callback is cleared first so that no frame arrives after the preview is
        // reported as ended.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        if (mPreviewListener != null) {
            mPreviewListener.onPreviewEnd();
        }
    }

    @Override
    public synchronized void release() {
        // Cleared even when there is no camera, so a permission grant after release does not
        // reopen it.
        mOpenPending = false;
        if (mCamera == null) {
            return;
        }
        mCamera.release();
        mCamera = null;
        if (mCameraListener != null) {
            mCameraListener.onCameraRelease();
        }
    }

    @Override
    public synchronized void switchCamera() {
        // Only back and front alternate; any other facing becomes back.
        mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (mParam != null) {
            mParam.facing = mFacing;
        }
        // Without an open camera only the stored facing changes, and a later openCamera with this
        // param uses it.
        if (mCamera != null) {
            stopPreview();
            release();
            // Set around the reopen so that its CameraResult reports a switch; if the open fails,
            // startPreview returns at once because mCamera is null.
            mSwitching = true;
            openCamera(mParam);
            mSwitching = false;
            startPreview();
        }
    }

    @Override
    public synchronized void toggleFlash() {
        if (mCamera != null) {
            // The torch mode turns off; any other mode, including none, turns the torch on.
            setFlashMode(Camera.Parameters.FLASH_MODE_TORCH.equals(mCamera.getParameters().getFlashMode())
                    ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
        }
    }

    @Override
    public synchronized void tapFocus(FocusParam param) {
        if (mCamera != null) {
            // The focus outcome is only logged; no listener is told of it.
            mCamera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.d(TAG, "autoFocus " + success);
                }
            });
        }
    }

    @Override
    public synchronized void takePicture(Camera.ShutterCallback shutterCallback) {
        if (mCamera == null) {
            return;
        }
        mCamera.takePicture(shutterCallback, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The camera stops its preview when it takes a picture, so the preview is
                // restarted here before the result is delivered.
                camera.startPreview();
                if (mPictureListener != null) {
                    PictureResult result = new PictureResult();
                    // Facing and orientation are read when the picture arrives, not when it was
                    // requested.
                    result.facing = mFacing;
                    result.mDisplayOrientation = mDisplayOrientation;
                    result.mPictureData = data;
                    mPictureListener.onTakenPicture(result);
                }
            }
        });
    }

    @Override
    public synchronized void setFlashMode(String flashMode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(flashMode);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public synchronized void setFocusMode(String focusMode) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFocusMode(focusMode);
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Sets the camera's zoom from a fraction of its range, as the focus areas beside it are fractions
     * of the preview: 0 is no zoom, 1 the camera's max zoom.
     */
    @Override
    public synchronized void setZoom(float zoom) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            // Rounds the fraction to a zoom index: with a max zoom of 30, 0.5 gives 15 and 0.33
            // gives round(9.9) = 10. The caller keeps the fraction within 0..1.
            parameters.setZoom(Math.round(zoom * parameters.getMaxZoom()));
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Stops at the shorter array. A granted CAMERA entry reopens the camera and restarts its
        // preview; a successful open clears the pending flag, so a repeated entry does nothing.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i]) && mOpenPending
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                openCamera(mParam);
                startPreview();
            }
        }
    }

    /**
     * Returns the first camera id whose facing matches mFacing, or 0 when none does, so a device
     * with one camera opens that camera for either facing.
     */
    private int cameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == mFacing) {
                return id;
            }
        }
        return 0;
    }
}
