/*
 * Turns a camera capture object into a functor that publishes preview output on up to four named
 * outputs: OES texture frames on VIDEO, NV21 byte frames on BUFFER and BUFFER_WRAP, and camera
 * events on EVENT. onInitialize records which outputs have consumers. Most option keys become
 * queued tasks, which run only when onExecute drains the queue; "config" and "permission" act at
 * once. startCamera builds the SurfaceTexture and capture object, whose listener feeds frames and
 * events back in as more queued tasks. stopCamera arms a latch that onCameraRelease counts down,
 * so the next start waits up to one second for the old camera to go.
 */
package com.alipay.android.phone.blox.source;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.data.NativeImageFrame;
import com.alipay.android.phone.blox.data.wrapper.BloxCameraEvent;
import com.alipay.android.phone.blox.framework.BloxBaseFunctor;
import com.alipay.android.phone.blox.framework.BloxLog;
import com.alipay.android.phone.blox.framework.FunctorContext;
import com.alipay.android.phone.blox.framework.GlobalContext;
import com.alipay.xmedia.capture.api.video.bean.CameraParam;
import com.alipay.xmedia.capture.api.video.bean.CameraResult;
import com.alipay.xmedia.capture.api.video.bean.FocusParam;
import com.alipay.xmedia.capture.api.video.bean.PictureResult;
import com.alipay.xmedia.capture.api.video.bean.PreviewFrameData;
import com.alipay.xmedia.capture.api.video.bean.PreviewResult;
import com.alipay.xmedia.capture.api.video.bean.Size;
import com.alipay.xmedia.capture.api.video.interf.APMCameraCapture;
import com.alipay.xmedia.capture.api.video.interf.APMCameraCaptureListener;
import com.alipay.xmedia.capture.biz.video.capture.CameraCapture;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

class BloxCameraSource extends BloxBaseFunctor implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "BloxCameraSource";
    
    /**
     * Column-major 4x4 matrices in android.opengl.Matrix layout acting on texture coordinates in
     * the unit square: mtxFlipH maps (u,v) to (1-u,v), mtxFlipV maps it to (u,1-v), and mtxRot90
     * maps it to (1-v,u), so (0,0) goes to (1,0).
     */
    private static final float[] mtxFlipH = new float[] { -1, 0, 0, 0, 0, 1, 0,
        0, 0, 0, 1, 0, 1, 0, 0, 1 };
    private static final float[] mtxFlipV = new float[] { 1, 0, 0, 0, 0, -1, 0,
        0, 0, 0, 1, 0, 0, 1, 0, 1 };
    private static final float[] mtxRot90 = new float[] { 0, 1, 0, 0, -1, 0, 0,
        0, 0, 0, 1, 0, 1, 0, 0, 1 };

    private APMCameraCapture mCameraCapture;

    /**
     * Preview size, orientation and facing start as defaults, which obtainDefaultCameraParam uses,
     * and are overwritten by onPreviewBegin once the camera reports its real values.
     */
    private int mTextureId = 0;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int mOrientation = 90;
    private int mPreviewWidth = 1280;
    private int mPreviewHeight = 720;

    private SurfaceTexture mSurfaceTexture;

    private long mSurfaceTimeStamp;
    /**
     * Filled from the SurfaceTexture on every VIDEO frame, whereas mYUVUVMatrix is rebuilt only by
     * refreshTransformMatrix when a preview begins.
     */
    private float[] mUVMatrix = new float[16];
    private float[] mYUVUVMatrix = new float[16];	//transforms uv coordinate for yuv data
    
    private CameraParam mCameraParam;
    /**
     * Set in onInitialize from whether each output has entries; a false flag makes the matching
     * callbacks return early, so no work is done for outputs nobody reads.
     */
    private boolean mObjectOut = false;
    private boolean mBufferOut = false;
    private boolean mVideoOut = false;
    private boolean mEventOut = false;
    private boolean mCameraStarted = false;
    private boolean mReleased = false;
    
    /**
     * One frame object is reused for every NV21 callback. mBufferSend is false while a publishing
     * task is still queued; a newer frame that arrives then only logs a drop warning and
     * overwrites the shared frame anyway.
     */
    private NativeImageFrame mBufferOutFrame = new NativeImageFrame();
    private AtomicBoolean mBufferSend = new AtomicBoolean(true);
    private long mBufferFrameIndex = 0;
    /**
     * Non-null only between a stopCamera that released a capture and the next startCamera, which
     * waits on it and then clears it.
     */
    private CountDownLatch mCameraReleaseLatch;
    
    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
    	public void onShutter() {
    		BloxLog.LogD(TAG, "onShutter");
    	}
    	
    };

	@Override
	public boolean onInitialize(FunctorContext context) {
		mObjectOut = context.outputEntryNum("BUFFER_WRAP") > 0;
		mBufferOut = context.outputEntryNum("BUFFER") > 0;
		mVideoOut  = (context.outputEntryNum("VIDEO") > 0);
		mEventOut = context.outputEntryNum("EVENT") > 0;
		BloxLog.LogD(TAG, "onInitialize videoOut = " + mVideoOut + " bufferOut = " + mBufferOut + " objectOut = " + mObjectOut);
		mReleased = false;
		return true;
	}

	@Override
	public boolean onExecute(FunctorContext context) {
		// Reports no work when the queue is empty, so every option and callback takes effect only
		// through this drain.
		if (this.isQueueEmpty()) {
			return false;
		}
		excuteQueueTask();		
		return true;
	}


	@Override
	public boolean onUninitialize(FunctorContext context) {
		mReleased = true;
		BloxLog.LogD(TAG, "onUninitialize");
		// The camera is stopped before the SurfaceTexture it renders into is released.
		stopCamera();

		if(mSurfaceTexture != null) {
			// The listener is detached first so no onFrameAvailable can queue a task that touches
			// a released texture.
			mSurfaceTexture.setOnFrameAvailableListener(null);
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		
		// The texture is deleted on the GL thread, where it was created by startCamera.
		context.runOnGLThread(new Runnable() {

			@Override
			public void run() {
				GLES20.glDeleteTextures(1, new int[] {mTextureId}, 0);
				
			}
			
		});
		
		return true;
	}
	
	@Override
    protected void onSetOption(String key, final Object value) {
		BloxLog.LogD(TAG, "onSetOption key = " + key + " value = " + value);
		// A stored config is used only by the next startCamera; a running camera keeps its current
		// parameters.
		if("config".equals(key) && value instanceof CameraParam) {
			this.mCameraParam = (CameraParam) value;
			return;
		}
		
		// The value is handed to startCamera, which uses it as the context when it is an Activity
		// and falls back to the application otherwise.
		if ("start".equals(key)) {
			this.addQueueTask(new Runnable() {

				@Override
				public void run() {
					BloxCameraSource.this.startCamera(value);
				}
				
			});
			return;
		}
		
		if ("stop".equals(key)) {
			this.addQueueTask(new Runnable() {

				@Override
				public void run() {
					BloxCameraSource.this.stopCamera();
				}
				
			});
			return;
		}
		
		// This and the later control keys are dropped without a log when no capture object exists,
		// that is, before a start or after a stop.
		if ("switch".equals(key) && this.mCameraCapture != null) {
			BloxLog.LogD(TAG, "switchCamera");
			this.addQueueTask(new Runnable() {

				@Override
				public void run() {
					BloxCameraSource.this.mCameraCapture.switchCamera();
				}
				
			});
			return;
		}
		
		if ("toggle".equals(key) && this.mCameraCapture != null) {
			BloxLog.LogD(TAG, "toggleFlash");
			this.addQueueTask(new Runnable() {

				@Override
				public void run() {
					BloxCameraSource.this.mCameraCapture.toggleFlash();
				}
				
			});
			return;
		}

		if ("focus".equals(key) && this.mCameraCapture != null &&
				value instanceof FocusParam) {
			this.addQueueTask(new Runnable() {

				@Override
				public void run() {
					BloxCameraSource.this.mCameraCapture.tapFocus((FocusParam) value);
				}
				
			});
		}

		if ("zoom".equals(key) && this.mCameraCapture != null &&
				value instanceof Float) {
			final float zoom = (Float) value;
			this.addQueueTask(new Runnable() {

				@Override
				public void run() {
					BloxCameraSource.this.mCameraCapture.setZoom(zoom);
				}
				
			});
			return;
		}
		
		// Permission results go to the capture object at once rather than through the queue; the
		// map must hold an Integer, a String[] and an int[] under these three keys, or the option
		// is logged and ignored.
		if ("permission".equals(key) && value instanceof Map &&
				this.mCameraCapture != null) {
			Map permission = (Map) value;
			Object requestCode = permission.get("requestCode");
			Object permissions = permission.get("permissions");
			Object grantResults = permission.get("grantResults");
			if (!(requestCode instanceof Integer) || !(permissions instanceof String[]) ||
					!(grantResults instanceof int[])) {
				BloxLog.LogE(TAG, "permission optionSet failed, value invalid");
				return;
			}
			
			this.mCameraCapture.onRequestPermissionsResult((Integer)requestCode, (String[])permissions, (int[])grantResults);
			return;
		}
		
        if ("takePicture".equals(key) && this.mCameraCapture != null) {
        	this.addQueueTask(new Runnable() {
        		
        		@Override
        		public void run() {
        			BloxCameraSource.this.mCameraCapture.takePicture(BloxCameraSource.this.mShutterCallback);
        		}
        		
        	});
        	return;
        }
        
        if ("setFlashMode".equals(key) && this.mCameraCapture != null &&
        		value instanceof String) {
        	final String flashMode = (String) value;
        	this.addQueueTask(new Runnable() {
        		
        		@Override
        		public void run() {
        			BloxCameraSource.this.mCameraCapture.setFlashMode(flashMode);
        		}
        	});
        	return;
        }
        
        if ("setFocusMode".equals(key) && this.mCameraCapture != null &&
        		value instanceof String) {
        	final String focusMode = (String) value;
        	this.addQueueTask(new Runnable() {
        		
        		@Override
        		public void run() {
        			BloxCameraSource.this.mCameraCapture.setFocusMode(focusMode);
        		}
        	});        	
        }
        
    }
	
	/**
	 * A second start while running only logs a warning; otherwise it fills in a default config,
	 * creates the texture once, clears any leftover capture object, waits for the previous
	 * release, then opens the camera and starts the preview.
	 */
	private void startCamera(Object value) {
		BloxLog.LogD(TAG, "startCamera start");
		if (this.mCameraStarted == true) {
			BloxLog.LogW(TAG, "startCamera , already started");
			return;
		}
		
		if (this.mCameraParam == null) {
			this.mCameraParam = obtainDefaultCameraParam();
		}
		
		// Texture and SurfaceTexture are created once and kept across stop and start; only
		// onUninitialize releases them.
		if (this.mSurfaceTexture == null) {
			final int[] textures = new int[1];
			this.mFunctorContext.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					GLES20.glGenTextures(1, textures, 0);					
				}
				
			});
			this.mTextureId  = textures[0];
			
			this.mSurfaceTexture = new SurfaceTexture(mTextureId);
			this.mSurfaceTexture.setOnFrameAvailableListener(this);
		}
		
		// mCameraStarted is already false here, so this cleans up only a capture object left
		// behind without a matching started flag.
		if (this.mCameraStarted == true || this.mCameraCapture != null) {
			this.stopCamera();
		}
		
		// Waits at most 1000 ms for onCameraRelease; on timeout the new camera opens anyway, and
		// an interrupt is only logged.
		if (mCameraReleaseLatch != null) {
			try {
				BloxLog.LogD(TAG, "waitLatch");
				mCameraReleaseLatch.await(1000, TimeUnit.MILLISECONDS);
			} catch(Exception e) {
				BloxLog.LogE(TAG, "releaseLatch exception", e);
			}
		}

		Context context = null;
		boolean isActivity = value instanceof Activity;
		if (isActivity) {
			context = (Activity) value;
		} else {
			context = GlobalContext.getApplication();
		}
		
		BloxLog.LogD(TAG, "startCamera context = " + context + " isActivity = " + isActivity);
		this.mCameraCapture = new CameraCapture(context);
		// The preview is directed into the shared SurfaceTexture, which is what makes
		// onFrameAvailable fire.
		this.mCameraParam.setSurfaceTexture(this.mSurfaceTexture);
		this.mCameraCapture.setCameraListener(this.mAPMCameraCaptureListener);
		this.mCameraCapture.setPreviewFrameListener(this.mAPMCameraCaptureListener);
		this.mCameraCapture.setPreviewListener(this.mAPMCameraCaptureListener);
		this.mCameraCapture.setPictureResultListener(this.mAPMCameraCaptureListener);
		this.mCameraCapture.openCamera(this.mCameraParam);
		this.mCameraCapture.startPreview();
		this.mCameraStarted = true;
		mCameraReleaseLatch = null;
		BloxLog.LogD(TAG, "startCamera end");
	}
	
	/**
	 * Can be called when already stopped: it then logs a warning and only resets the flag. A new
	 * latch is armed only when a capture object was actually released.
	 */
	private void stopCamera() {
		BloxLog.LogD(TAG, "stopCamera");
		if (this.mCameraStarted == false) {
			BloxLog.LogW(TAG, "stopCamera , already stoped");	
		}
		
		if (this.mCameraCapture != null) {
			this.mCameraCapture.stopPreview();
			this.mCameraCapture.release();
			this.mCameraCapture = null;
			BloxLog.LogD(TAG, "newLatch");
			mCameraReleaseLatch = new CountDownLatch(1);
		}
		
		this.mCameraStarted = false;
	}
	
	private APMCameraCaptureListener mAPMCameraCaptureListener = new APMCameraCaptureListener() {

		@Override
		public void onCameraOpen(CameraResult cameraResult) {
			notifyEvent(new BloxCameraEvent("CameraOpen", 0, cameraResult));
			BloxLog.LogD(TAG, "onCameraOpen");
		}

		@Override
		public void onCameraError(int code, String msg,
				CameraResult cameraResult) {
			// Only error code -7 also queues a stopCamera; every error, -7 included, is still sent
			// as a CameraError event.
			if (code == -7) {
				addQueueTask(new Runnable() {

					@Override
					public void run() {
						BloxCameraSource.this.stopCamera();
					}
					
				});
			}
			notifyEvent(new BloxCameraEvent("CameraError", code, msg));
			BloxLog.LogD(TAG, "onCameraError \uff0c code = " + code + " msg = " + msg);
		}

		@Override
		public void onPreviewBegin(PreviewResult previewResult) {
			// New preview geometry invalidates the NV21 transform, so it is rebuilt here before
			// any frame of this preview is published.
			mPreviewWidth  = previewResult.previewSize.width;
			mPreviewHeight = previewResult.previewSize.height;
			mOrientation   = previewResult.displayOrientation;
			mFacing = previewResult.curCameraInfo.facing;
			refreshTransformMatrix();
			notifyEvent(new BloxCameraEvent("PreviewBegin", 0, previewResult));
			BloxLog.LogD(TAG, "onPreviewBegin w = " + mPreviewWidth + 
				" h = " + mPreviewHeight + " orientation = " + mOrientation);
		}

		@Override
		public void onPreviewFrameData(final PreviewFrameData previewFrameData) {
			// Counted before the early returns, so the index in drop warnings counts every
			// callback, including ones that were never published.
			mBufferFrameIndex++;
			if( (!mObjectOut) && (!mBufferOut)) {
				return;
			}

			if ((previewFrameData.mYUVData == null) ||
				(previewFrameData.mYUVData.length <= 0)) {
				BloxLog.LogW(TAG, "empty PreviewData");
				return;
			}
			
			if (!mBufferSend.get()) {
				BloxLog.LogW(TAG, "DropBufferFrame, index = " + mBufferFrameIndex);
			}
			
			mBufferOutFrame.setOrientation(mOrientation);
			mBufferOutFrame.setFrameData(previewFrameData.mYUVData, previewFrameData.mPreviewSize.width,
					previewFrameData.mPreviewSize.height, NativeImageFrame.Format.YUV_NV21);
			// Buffer frames are mirrored for any camera that is not the back one.
			mBufferOutFrame.setMirrorY(mFacing != Camera.CameraInfo.CAMERA_FACING_BACK);
			mBufferOutFrame.setTimeStamp(System.currentTimeMillis());
			mBufferOutFrame.setUVMatrix(mYUVUVMatrix);
			mBufferSend.set(false);
			// Publishing happens in the queued task, which also clears the pending flag so the
			// next frame is not reported as a drop.
			addQueueTask(new Runnable() {

				@Override
				public void run() {
					mBufferSend.set(true);
					if (mObjectOut) {
						BloxCameraSource.this.mFunctorContext.setOutputObject("BUFFER_WRAP", mBufferOutFrame);
					}
					
					if (mBufferOut) {
						BloxCameraSource.this.mFunctorContext.setOuputBufferFrame("BUFFER", mBufferOutFrame);
					}
				}
				
			});
		}

		@Override
		public void onTakenPicture(PictureResult pictureResult) {
			BloxLog.LogD(TAG, "onTakenPicture");
			notifyEvent(new BloxCameraEvent("TakenPicture", 0, pictureResult));
		}

		@Override
		public void onPreviewError(int code, String msg) {
			notifyEvent(new BloxCameraEvent("PreviewError", code, msg));
			BloxLog.LogE(TAG, "onPreviewError code = " + code + " msg = " + msg);
		}

		@Override
		public void onPreviewEnd() {
			BloxLog.LogD(TAG, "onPreviewEnd");
		}

		@Override
		public void onCameraRelease() {
			BloxLog.LogD(TAG, "onCameraRelease");
			// unblocks startCamera waiting for the previous camera to be released
			if (mCameraReleaseLatch != null) {
				BloxLog.LogD(TAG, "coutDownLatch");
				mCameraReleaseLatch.countDown();
			}
		}
	};

	private CameraParam obtainDefaultCameraParam() {
		CameraParam.Builder builder = CameraParam.newIns();
		Size size = new Size(mPreviewWidth, mPreviewHeight);
		builder.previewSize(size);
		builder.focusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		
		return builder.build();
	}
	
	/**
	 * Events are queued rather than published from the camera callback, and are skipped entirely
	 * when EVENT has no consumer.
	 */
	private void notifyEvent(final BloxCameraEvent event) {
		if (this.mEventOut == false) {
			return;
		}

		this.addQueueTask(new Runnable() {

			@Override
			public void run() {
				BloxCameraSource.this.mFunctorContext.setOutputObject("EVENT", event);				
			}
			
		});
	}
	
	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		if (!mVideoOut) {
			return;
		}

		// Once onUninitialize has set mReleased, late frame callbacks are ignored.
		if(!mReleased) {
			this.addQueueTask(new Runnable() {

				@Override
				public void run() {
					// The texture is latched on the GL thread; the timestamp and transform are
					// then read from the SurfaceTexture and published with the texture id as an
					// OES frame.
					BloxCameraSource.this.mFunctorContext.runOnGLThread(new Runnable() {

						@Override
						public void run() {
							mSurfaceTexture.updateTexImage();
						}
						
					});
					mSurfaceTimeStamp = mSurfaceTexture.getTimestamp();
					mSurfaceTexture.getTransformMatrix(mUVMatrix);
					NativeGLFrame glFrame = new NativeGLFrame();
					glFrame.setTextureId(mTextureId);
					glFrame.setUVMatrix(mUVMatrix);
					glFrame.setTimeStamp(mSurfaceTimeStamp);
					glFrame.setWidth(mPreviewWidth);
					glFrame.setHeight(mPreviewHeight);
					glFrame.setMirrorY(mFacing == Camera.CameraInfo.CAMERA_FACING_BACK);
					glFrame.setOrientation(mOrientation);
					BloxCameraSource.this.mFunctorContext.setOuputOESGLFrame("VIDEO", glFrame);
				}
				
			});
		}
	}

	/**
	 * Builds mYUVUVMatrix = FlipV * FlipH (non-back only) * Rot90^k, so a coordinate is rotated
	 * first, then mirrored, then flipped vertically. For a back camera at 90 degrees, (u,v) goes
	 * to (1-v,u) and then to (1-v,1-u), so (0,0) ends at (1,1).
	 */
	private void refreshTransformMatrix() {
		float[] transformMatrix = new float[16];
		float[] tempMatrix = new float[16];
		Matrix.setIdentityM(transformMatrix, 0);	//identity matrix
		if (mFacing != Camera.CameraInfo.CAMERA_FACING_BACK) {
			Matrix.multiplyMM(tempMatrix, 0, transformMatrix, 0, mtxFlipH, 0);	//flip horizontal
			System.arraycopy(tempMatrix, 0, transformMatrix, 0, 16);
		}
		// Integer division gives the number of quarter turns: 0 gives none and 270 gives three,
		// and any remainder below 90 is dropped.
		int rotation = mOrientation / 90;
		for(int i = 0; i < rotation; ++i) {
			Matrix.multiplyMM(tempMatrix, 0, transformMatrix, 0, mtxRot90, 0);	//rotate 90 degree
			System.arraycopy(tempMatrix, 0, transformMatrix, 0, 16);
		}
		Matrix.multiplyMM(mYUVUVMatrix, 0, mtxFlipV, 0, transformMatrix, 0);	//flip vertical
	}

	

}
