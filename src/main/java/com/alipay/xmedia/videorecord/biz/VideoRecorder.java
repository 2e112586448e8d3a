/*
 * Builds a camera capture graph in init, then drives preview, filter, beauty, recording and photo
 * capture by passing named options to that graph's nodes. Native callbacks from the graph come
 * back as listener events and report entries. init must run before anything else: several public
 * calls return early while inited() is false. openCamera and setVideoParam supply the context,
 * camera config and encoder config that startPreview and startRecord rely on. Record start and
 * stop go through a message handler that signals the microphone node and the record node in a
 * fixed order. The callbacks share state with the public calls: the open Camera and its facing,
 * the pending picture listener and parameters, the frame ratio, and a flag that tracks whether
 * flash was switched to torch.
 */
package com.alipay.xmedia.videorecord.biz;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alipay.android.phone.blox.data.BloxPath;
import com.alipay.android.phone.blox.data.BloxPreviewRatio;
import com.alipay.android.phone.blox.data.BloxRect;
import com.alipay.android.phone.blox.data.wrapper.BloxCameraEvent;
import com.alipay.android.phone.blox.framework.NativeCallBack;
import com.alipay.android.phone.blox.output.EncoderParameter;
import com.alipay.xmedia.adapter.blox.BloxLoader;
import com.alipay.xmedia.apmutils.cache.CacheDirUtils;
import com.alipay.xmedia.apmutils.utils.VideoFileManager;
import com.alipay.xmedia.capture.api.APMAudioConfig;
import com.alipay.xmedia.capture.api.video.bean.CameraParam;
import com.alipay.xmedia.capture.api.video.bean.CameraResult;
import com.alipay.xmedia.capture.api.video.bean.PictureResult;
import com.alipay.xmedia.capture.api.video.bean.PreviewResult;
import com.alipay.xmedia.capture.api.video.bean.Size;
import com.alipay.xmedia.common.biz.log.Logger;
import com.alipay.xmedia.editor.common.VideoInfo;
import com.alipay.xmedia.editor.utils.MediaHandler;
import com.alipay.xmedia.template.api.bean.FilterElem;
import com.alipay.xmedia.template.biz.TemplateModel;
import com.alipay.xmedia.videorecord.api.bean.APCameraParam;
import com.alipay.xmedia.videorecord.api.bean.APCameraResult;
import com.alipay.xmedia.videorecord.api.bean.APFrameRatio;
import com.alipay.xmedia.videorecord.api.bean.APPreviewResult;
import com.alipay.xmedia.videorecord.api.bean.APResolution;
import com.alipay.xmedia.videorecord.api.bean.APTakePictureParam;
import com.alipay.xmedia.videorecord.api.bean.APTakePictureResult;
import com.alipay.xmedia.videorecord.api.bean.APVideoRecordParam;
import com.alipay.xmedia.videorecord.api.bean.APVideoRecordResult;
import com.alipay.xmedia.videorecord.api.bean.FocusArea;
import com.alipay.xmedia.videorecord.api.interf.APTakePictureListener;
import com.alipay.xmedia.videorecord.api.interf.APVideoRecorder;
import com.alipay.xmedia.videorecord.api.interf.APVideoRecorderListener;
import com.alipay.xmedia.videorecord.biz.report.PictureReport;
import com.alipay.xmedia.videorecord.biz.report.VideoRecordReport;
import com.alipay.xmedia.videorecord.biz.utils.ImageUtil;
import com.alipay.xmedia.videorecord.biz.utils.SizeUtils;
import com.alipay.xmedia.videorecord.biz.utils.VSelector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Extends BloxLoader, so every setOption call here is addressed by node name to the graph that
 * init builds. Implements the APVideoRecorder API by turning each call into one or more such
 * options.
 */
public class VideoRecorder extends BloxLoader implements APVideoRecorder {


    /**
     * What codes mRecordHandler uses to tell messages apart. For each code, msg.obj carries the
     * name of the SignalSource node to fire. Audio messages are only acted on when the record
     * param asks for an audio track; video messages are always acted on.
     */
    private static final int     MSG_HANDLE_AUDIO                   = 1;
    private static final int     MSG_HANDLE_VIDEO                   = 2;
    private static final int     MSG_HANDLE_BGM                     = 3;

    private static final Logger  mLogger                            = Logger
                                                                        .getLogger("VideoRecorder");
    /**
     * Read into a local copy before most calls, so a concurrent setVideoRecorderListener between
     * the null check and the call cannot leave the call on null.
     */
    private APVideoRecorderListener         mListener;
    /**
     * Business type given to init; passed to every report and to VideoPathUtils.saveLocal when a
     * recording finishes.
     */
    private String               mBizType;

    /**
     * Regenerated on each setVideoParam and used both to build the output path and as localId in
     * the finished result. A later setVideoParam therefore retargets the next recording to a new
     * file and id.
     */
    private String               mVideoId;
    /**
     * Set by openCamera from the preview view and by setVideoParam. startPreview hands it to
     * CameraSource and useMic hands it to the permission request, so one of those two setters must
     * run first.
     */
    private Context              mContext;
    /**
     * Defaults to 16:9 and is read at the moment of use. setVideoParam uses it to size the
     * encoder, picture callbacks use it to crop, and reports record it. Changing the ratio after
     * setVideoParam therefore does not resize the video until setVideoParam is called again.
     */
    private APFrameRatio          mFrameRatio                        = APFrameRatio.RATIO_16_9;

    /**
     * Null until setVideoParam. The handler's audio branch checks it before firing the mic signal,
     * and reports include it.
     */
    private APVideoRecordParam    mVideoRecordParam;
    /**
     * Parameters of the latest takePicture. Both picture paths do nothing while it is null.
     */
    private APTakePictureParam    mTakePictureParam                  = null;
    /**
     * volatile so that the value written in takePicture and cleared after delivery is seen by
     * whichever thread runs the native callbacks. It is cleared after each delivered result or
     * error, so one takePicture yields at most one listener call.
     */
    private volatile APTakePictureListener   mPictureListener;
    /**
     * Gates the camera's own TakenPicture event: only while this is true is that event turned into
     * a picture result. Otherwise pictures come from the record node's snapshot bitmap.
     */
    private AtomicBoolean        useSysTakePicture                  = new AtomicBoolean(false);
    /**
     * Updated from each CameraOpen event and only logged, in takePicture.
     */
    private int                  mFacing                            = -1;                                                        // -1初始值，0：后置，1：前置
    /**
     * Holds the wall-clock time at which takePicture was called. Reports subtract it from the time
     * of the result, so a call at 1000 ms answered at 1350 ms reports 350 ms.
     */
    private AtomicLong           mTakePictureCost                   = new AtomicLong(0L);
    /**
     * While true, startRecord and stopRecord send no mic or record signals. setVideoParam forces
     * it back to false.
     */
    private AtomicBoolean        useBgm                             = new AtomicBoolean(
                                                                        false);

    /**
     * Serial queue for record and mic signals, so they reach the graph in the order posted, and
     * the record start can be delayed behind the mic start. The current time in the name gives
     * each instance its own handler name.
     */
    private MediaHandler         mRecordHandler                     = new MediaHandler(
                                                                        "VideoRecord"
                                                                            + System
                                                                                .currentTimeMillis()) {
                                                                        @Override
                                                                        protected void handleMessage(
                                                                                                     Message msg) {
                                                                            mLogger.d("event:"
                                                                                      + msg.what
                                                                                      + ",obj="
                                                                                      + msg.obj);
                                                                            switch (msg.what) {
                                                                                case MSG_HANDLE_AUDIO:
                                                                                                        // Without setVideoParam, or with an audio track
                                                                                                        // turned off, the mic is neither started nor stopped
                                                                                                        // by this path.
                                                                                                        if (mVideoRecordParam != null
                                                                                                            && mVideoRecordParam
                                                                                                                .isNeedAudioTrack()) {
                                                                                                            // msg.obj is the SignalSource name, such as
                                                                                                            // MicOnSignal. Per the graph in init, MicOnSignal
                                                                                                            // and MicOffSignal feed START and STOP of
                                                                                                            // MicrophoneSource.
                                                                                                            setOption(
                                                                                                                      (String) msg.obj,
                                                                                                                      "signal",
                                                                                                                      "");
                                                                                                        }
                                                                                                        break;
                                                                                case MSG_HANDLE_VIDEO:
                                                                                                        // RecordOnSignal and RecordOffSignal feed START and
                                                                                                        // STOP of GLRecordFunctor, so this starts or ends
                                                                                                        // the actual encoding.
                                                                                                        setOption(
                                                                                                                  (String) msg.obj,
                                                                                                                  "signal",
                                                                                                                  "");
                                                                                                        break;
                                                                            }
                                                                        }
                                                                    };

    /**
     * Camera from the latest CameraOpen event; null before the first one. getFlashMode reads its
     * parameters directly.
     */
    private Camera               mCamera                            = null;
    /**
     * Registered on the CameraEventCallBack node by setCallback. Dispatches on event name and on
     * the runtime type of event.extra; an event whose extra has an unexpected type falls through
     * and is ignored. It returns true in every case.
     */
    private NativeCallBack       mCameraEventCallBack               = new NativeCallBack() {
                                                                        @Override
                                                                        public boolean onNativeCallBack(
                                                                                                        String nodeName,
                                                                                                        String command,
                                                                                                        Object javaObject) {
                                                                            mLogger.d("CameraEventCallBack javaObject = "
                                                                                      + javaObject);
                                                                            if ("CameraEventCallBack"
                                                                                .equals(nodeName)
                                                                                && javaObject instanceof BloxCameraEvent) {
                                                                                BloxCameraEvent event = (BloxCameraEvent) javaObject;
                                                                                mLogger.d("onNativeCallBack eventName:"
                                                                                          + event.eventName);
                                                                                if (event.eventName
                                                                                    .equals("CameraOpen")
                                                                                    && event.extra instanceof CameraResult) {
                                                                                    // Used only for the log line below; the facing value
                                                                                    // itself is what gets stored.
                                                                                    boolean isBack = ((CameraResult) event.extra).facing == Camera.CameraInfo.CAMERA_FACING_BACK;
                                                                                    mLogger.d("switchCamera isBack = "
                                                                                              + isBack);
                                                                                    // Stored before onCameraOpen runs, so a listener
                                                                                    // that calls getFlashMode from onCameraOpen already
                                                                                    // sees the new camera.
                                                                                    mFacing = ((CameraResult) event.extra).facing;
                                                                                    mCamera = ((CameraResult) event.extra).camera;
                                                                                    onCameraOpen((CameraResult) event.extra);
                                                                                } else if ((event.eventName
                                                                                    .equals("CameraError") || event.eventName
                                                                                    .equals("PreviewError"))
                                                                                           && event.extra instanceof String) {
                                                                                    // The event name becomes the phase. Neither
                                                                                    // CameraError nor PreviewError contains "Record", so
                                                                                    // onError leaves the flash mode alone for these.
                                                                                    int errorCode = event.code;
                                                                                    String msg = (String) event.extra;
                                                                                    onError(
                                                                                            event.eventName,
                                                                                            errorCode,
                                                                                            msg);
                                                                                } else if (event.eventName
                                                                                    .equals("PreviewBegin")
                                                                                           && event.extra instanceof PreviewResult) {
                                                                                    onCameraPreview((PreviewResult) event.extra);
                                                                                } else if (event.eventName
                                                                                    .equals("TakenPicture")
                                                                                           && event.extra instanceof PictureResult) {
                                                                                    // Failures while decoding, cropping or saving the
                                                                                    // camera picture are reported as code -2, which
                                                                                    // keeps them apart from -1 on the snapshot path.
                                                                                    try {
                                                                                        if (useSysTakePicture
                                                                                            .get()) {
                                                                                            onPictureTake((PictureResult) event.extra);
                                                                                        }
                                                                                    } catch (Throwable e) {
                                                                                        onErrorTakePicture(
                                                                                                           -2,
                                                                                                           e.getMessage());
                                                                                    }
                                                                                }
                                                                            }
                                                                            return true;
                                                                        }
                                                                    };

    /**
     * Registered on RecordEventCallBack, which receives the record node's COMPLETED, SNAPSHOT and
     * FAILED outputs. These are told apart only by Java type: BloxPath means a finished file,
     * Bitmap means a snapshot, and HashMap means a failure.
     */
    private NativeCallBack       mRecordEventCallBack               = new NativeCallBack() {
                                                                        @Override
                                                                        public boolean onNativeCallBack(
                                                                                                        String nodeName,
                                                                                                        String command,
                                                                                                        Object javaObject) {
                                                                            mLogger.d("RecordEventCallBack javaObject = "
                                                                                      + javaObject);
                                                                            mLogger.d("handleCallBack nodeName = "
                                                                                      + nodeName
                                                                                      + " javaObject = "
                                                                                      + javaObject);
                                                                            if (javaObject instanceof BloxPath) {
                                                                                onRecordFinished(((BloxPath) javaObject).path);
                                                                            } else if (javaObject instanceof Bitmap) {
                                                                                mLogger.d("take picture callback ~");
                                                                                // Snapshot handling errors become code -1 and clear
                                                                                // the pending picture listener.
                                                                                try {
                                                                                    onPictureTake((Bitmap) javaObject);
                                                                                } catch (Throwable e) {
                                                                                    onErrorTakePicture(
                                                                                                       -1,
                                                                                                       e.getMessage());
                                                                                }
                                                                            } else if (javaObject instanceof HashMap) {
                                                                                // The failure map must hold an Integer under "code";
                                                                                // if it is missing, the unboxing below throws.
                                                                                HashMap res = (HashMap) javaObject;
                                                                                int code = (Integer) res
                                                                                    .get("code");
                                                                                String msg = (String) res
                                                                                    .get("msg");
                                                                                // The node name here is RecordEventCallBack, which
                                                                                // contains "Record", so onError also restores the
                                                                                // flash mode that recording changed.
                                                                                onError(
                                                                                        nodeName,
                                                                                        code,
                                                                                        msg);
                                                                            }
                                                                            return true;
                                                                        }
                                                                    };

    /**
     * Registered on MicCaptureEventCallback, which receives MicrophoneSource's FAILED output. Its
     * node name has no "Record", so mic failures are reported without touching the flash mode.
     */
    private NativeCallBack       mMicphoneEventCallBack             = new NativeCallBack() {
                                                                        @Override
                                                                        public boolean onNativeCallBack(
                                                                                                        String nodeName,
                                                                                                        String command,
                                                                                                        Object javaObject) {
                                                                            mLogger.d("MicphoneEventCallBack javaObject = "
                                                                                      + javaObject);
                                                                            if (javaObject instanceof HashMap) {
                                                                                HashMap res = (HashMap) javaObject;
                                                                                int code = (Integer) res
                                                                                    .get("code");
                                                                                String msg = (String) res
                                                                                    .get("msg");
                                                                                onError(
                                                                                        nodeName,
                                                                                        code,
                                                                                        msg);
                                                                            }
                                                                            return true;
                                                                        }
                                                                    };

    /**
     * Set only when resetTorchFlashMode turns flash "on" into "torch", and cleared by
     * resumeFlashMode. Because of this, only a torch this class turned on is switched back.
     */
    private AtomicBoolean        mRecordFlashModeSet                = new AtomicBoolean(
                                                                        false);                                                      // 录制时是否设置了手电筒
    /**
     * Passed with each BloxPreviewRatio in setFrameRatio. It forwards the resulting preview
     * rectangle to the listener and turns ratio errors into the "PreviewRectSet" phase.
     */
    private BloxPreviewRatio.PreviewRectListener  mPreviewRectListener = new BloxPreviewRatio.PreviewRectListener() {
                                                                        @Override
                                                                        public void onPreviewRectSet(
                                                                                                     int x,
                                                                                                     int y,
                                                                                                     int width,
                                                                                                     int height) {
                                                                            mLogger.d("onPreviewRect x = "
                                                                                      + x
                                                                                      + " y = "
                                                                                      + y
                                                                                      + " width = "
                                                                                      + width
                                                                                      + " height = "
                                                                                      + height);
                                                                            if (mListener != null) {
                                                                                mListener
                                                                                    .onPreviewRectSet(
                                                                                                      x,
                                                                                                      y,
                                                                                                      width,
                                                                                                      height);
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onPreviewRatioSetError(
                                                                                                           int code,
                                                                                                           String msg) {
                                                                            mLogger.d("onPreviewRatioSetError,  code = "
                                                                                      + code
                                                                                      + " msg = "
                                                                                      + msg);
                                                                            // "PreviewRectSet" has no "Record", so the flash
                                                                            // mode is left as it is.
                                                                            onError(
                                                                                    "PreviewRectSet",
                                                                                    code, msg);
                                                                        }
                                                                    };

    /**
     * Does no setup; init must be called before the graph can be controlled.
     */
    public VideoRecorder() {

    }

    @Override
    public synchronized void init(Context ctx, String bizType) {
        // Camera frames pass through GLBufferLoader into GLBeautyFunctor, which emits two streams.
        // cameraVideo3 goes through GL3DLutFilterFunctor to GLViewFunctor for display, while
        // cameraVideo5 goes straight into GLRecordFunctor. The LUT filter therefore shows on the
        // preview, but recordings and snapshots carry the beauty output without it. Five
        // SignalSource nodes trigger record on and off, mic on and off, and snapshot.
        super.init(ctx,
                "{\"nodes\":[{\"functor\":\"CameraSource\",\"outputs\":[\"VIDEO:cameraVideo1\",\"EVENT:cameraEvent\"]},{\"functor\":\"CallBackFunctor\",\"name\":\"CameraEventCallBack\",\"inputs\":[\"DATA:cameraEvent\"]},{\"functor\":\"GLBufferLoader\",\"inputs\":[\"BUFFER:cameraVideo1\"],\"outputs\":[\"VIDEO:cameraVideo2\"]},{\"functor\":\"GLBeautyFunctor\",\"inputs\":[\"VIDEO:cameraVideo2\"],\"outputs\":[\"VIDEO:cameraVideo3\",\"VIDEO:cameraVideo5\"]},{\"functor\":\"GL3DLutFilterFunctor\",\"inputs\":[\"VIDEO:cameraVideo3\"],\"outputs\":[\"VIDEO:cameraVideo4\"]},{\"functor\":\"SignalSource\",\"name\":\"RecordOnSignal\",\"outputs\":[\"SIGNAL:recordOn\"]},{\"functor\":\"SignalSource\",\"name\":\"RecordOffSignal\",\"outputs\":[\"SIGNAL:recordOff\"]},{\"functor\":\"SignalSource\",\"name\":\"MicOnSignal\",\"outputs\":[\"SIGNAL:micOn\"]},{\"functor\":\"SignalSource\",\"name\":\"MicOffSignal\",\"outputs\":[\"SIGNAL:micOff\"]},{\"functor\":\"SignalSource\",\"name\":\"SnapShotSignal\",\"outputs\":[\"SIGNAL:snapShot\"]},{\"functor\":\"MicrophoneSource\",\"inputs\":[\"START:micOn\",\"STOP:micOff\"],\"outputs\":[\"AUDIO:micAudio\",\"FAILED:micFailEvent\"]},{\"functor\":\"CallBackFunctor\",\"name\":\"MicCaptureEventCallback\",\"inputs\":[\"DATA:micFailEvent\"]},{\"functor\":\"GLRecordFunctor\",\"inputs\":[\"VIDEO:cameraVideo5\",\"AUDIO:micAudio\",\"START:recordOn\",\"STOP:recordOff\",\"SNAPSHOT:snapShot\"],\"outputs\":[\"COMPLETED:recordOut\",\"SNAPSHOT:snapShotOut\",\"FAILED:recordFailed\"]},{\"functor\":\"CallBackFunctor\",\"name\":\"RecordEventCallBack\",\"inputs\":[\"DATA:recordOut\",\"DATA:snapShotOut\",\"DATA:recordFailed\"]},{\"functor\":\"GLViewFunctor\",\"inputs\":[\"VIDEO:cameraVideo4\"]}]}");
        this.mBizType = bizType;
        // Follows super.init because it addresses nodes by names declared in the graph string.
        setCallback();
    }

    /**
     * Each name must equal a CallBackFunctor "name" in the graph built by init; otherwise that
     * callback is never attached.
     */
    private void setCallback() {
        setOption("CameraEventCallBack", "callback",
                  mCameraEventCallBack);
        setOption("MicCaptureEventCallback", "callback",
                  mMicphoneEventCallBack);
        setOption("RecordEventCallBack", "callback",
                  mRecordEventCallBack);
    }

    /**
     * Applies the filter and then beauty from one template. A null template disables both nodes.
     */
    @Override
    public void applyEffect(TemplateModel templateModel) {
        if (!inited()) {
            mLogger.d("applyEffect hasn't inited~");
            return;
        }
        mLogger.d("applyEffect model=" + templateModel);
        renderFilter(templateModel);
        renderBeauty(templateModel);
    }

    private void renderBeauty(TemplateModel templateModel) {
        // Beauty is on only when the template, its beauty settings and their enable flag are all
        // present and true; every other case switches the node off.
        boolean doBeauty = templateModel != null && templateModel.getBeautyFace() != null && templateModel.getBeautyFace().isEnable();
        mLogger.d("applyBeauty doBeauty = " + doBeauty);
        if (doBeauty) {
            mLogger.d("set beauty to blox~level=" + templateModel.getBeautyFace().level);
            // The enable flag is sent before the level, and the level is passed on as a Float.
            setOption("GLBeautyFunctor", "enable", Boolean.valueOf(true));
            setOption("GLBeautyFunctor", "beautyLevel",
                      Float.valueOf(templateModel.getBeautyFace().level));
        } else {
            mLogger.d("beauty is disable~");
            setOption("GLBeautyFunctor", "enable", Boolean.valueOf(false));
        }
    }

    /**
     * Picks the selected filter's LUT bitmap. It disables the LUT node when there is no filter,
     * when the element is invalid, or when the decoded bitmap is null or already recycled.
     */
    private void renderFilter(TemplateModel templateModel) {
        Bitmap lutBitmap = null;
        boolean doFilter = false;
        if (templateModel != null && (templateModel.hasFilter())) {
            FilterElem filterElem = templateModel.getSelectedFilter();
            if (filterElem != null && !filterElem.invalid()) {
                lutBitmap = filterElem.toFilterBitmap();
                doFilter = lutBitmap != null && !lutBitmap.isRecycled();

                if (!doFilter) {
                    mLogger.d("renderBitmap bitmap decode null");
                }
            }
        }

        mLogger.d("renderVideoRecord , doFilter = " + doFilter);
        if (doFilter) {
            mLogger.d("renderVideoRecord , lut w = " + lutBitmap.getWidth() + " h = "
                      + lutBitmap.getHeight() + " config = " + lutBitmap.getConfig());
            setOption("GL3DLutFilterFunctor", "enable", Boolean.valueOf(true));
            // Per the graph, this LUT affects only the preview branch, not the recorded stream.
            setOption("GL3DLutFilterFunctor", "lut", lutBitmap);
        } else {
            setOption("GL3DLutFilterFunctor", "enable", Boolean.valueOf(false));
        }
    }

    /**
     * onActionChanged fires before the init check, so the listener hears the action even when
     * nothing is sent to the camera.
     */
    @Override
    public void startPreview() {
        onActionChanged("startPreview");
        if (!inited()) {
            mLogger.d("startPreview hasn't inited~");
            return;
        }
        // Passes mContext, which stays null unless openCamera or setVideoParam ran earlier.
        setOption("CameraSource", "start", mContext);
    }

    @Override
    public void stopPreview() {
        onActionChanged("stopPreview");
        if (!inited()) {
            mLogger.d("stopPreview hasn't inited~");
            return;
        }
        setOption("CameraSource", "stop", "");
    }

    @Override
    public void switchCamera() {
        onActionChanged("switchCamera");
        if (!inited()) {
            mLogger.d("switchCamera hasn't inited~");
            return;
        }
        setOption("CameraSource", "switch", "");
    }

    @Override
    public void openCamera(ViewGroup nativeView, APCameraParam cameraParam) {
        onActionChanged("openCamera");
        mContext = nativeView.getContext();
        if (!inited()) {
            mLogger.d("openCamera hasn't inited~");
            return;
        }

        setOption("CameraSource", "config",
                  CameraParam.newIns().facing(cameraParam.facing())
                      .previewSizeSelector(VSelector.get()).needYUVCallback(false).build());

        // Attaches the display node to the caller's view and fills it with aspect crop.
        setOption("GLViewFunctor", "parent", nativeView);
        setOption("GLViewFunctor", "fillMode",
                  "aspectFill");
    }

    /**
     * Clears the preview resolution held statically by VSelector, which is shared by every
     * instance. It then releases the signal handler before the base class tears down the graph.
     */
    @Override
    public void release() {
        onActionChanged("release");
        VSelector.setPreviewResolution(null);
        MediaHandler handler = mRecordHandler;
        if (handler != null) {
            handler.release();
        }
        super.release();
    }

    /**
     * Has no early onActionChanged, so the listener gets no action event for this call.
     */
    @Override
    public void toggleTorch() {
        if (!inited()) {
            mLogger.d("toggleFlash hasn't inited~");
            return;
        }
        mLogger.d("toggleTorch~");
        setOption("CameraSource", "toggle", "");
    }

    /**
     * Does no init check. Each call creates a new video id and output path, then sends a CAMERA
     * muxer config with audio and video bitrates. The encoder resolution comes from the requested
     * resolution and the current mFrameRatio; when SizeUtils returns null, no resolution is set on
     * the encoder.
     */
    @Override
    public void setVideoParam(Context ctx, APVideoRecordParam param) {
        this.mVideoRecordParam = param;
        mContext = ctx;
        EncoderParameter encoderParameter = new EncoderParameter();

        mVideoId = VideoFileManager.getInstance().genVideoId(null);
        String outputPath = VideoFileManager.getInstance().generateVideoPath(mVideoId);
        mLogger.d("setVideoParam outputPath=" + outputPath + ",param:" + param);

        encoderParameter.setOutputPath(outputPath);
        encoderParameter.setMuxerType(EncoderParameter.MuxerType.CAMERA);
        encoderParameter.setEncodeType(EncoderParameter.HandleType.DEFAUL);
        encoderParameter.setTransmitType(EncoderParameter.TransmitType.NONE);
        encoderParameter.setNeedAudioTrack(param.isNeedAudioTrack());
        encoderParameter.setNumberOfChannel(param.numberOfChannel());
        encoderParameter.setAudioBitRate(param.audioBitrate());
        encoderParameter.setVideoBitRate(SizeUtils
            .getVideoBitrate(param.getVideoResolution()));

        Size recordResolution = SizeUtils.calcTargetSize(
                param.getVideoResolution(), mFrameRatio, true);
        if (recordResolution != null) {
            mLogger.d("setVideoParam size=" + recordResolution);
            encoderParameter.setResolution(recordResolution.width,
                    recordResolution.height);
        }
        setOption("GLRecordFunctor", "fillMode",
                  "aspectFill");
        setOption("GLRecordFunctor", "config",
                  encoderParameter);

        // Whatever the earlier value, useBgm ends false here, so later start and stop calls take
        // the microphone path.
        useBgm.compareAndSet(true, false);
        useMic(param);
    }

    /**
     * Sends the microphone its sample rate and channel count from the record param, byte-typed
     * copied callbacks, and a permission request tied to mContext.
     */
    private void useMic(APVideoRecordParam param) {
        mLogger.d("useMic~");
        setOption("MicrophoneSource", "config",
                  APMAudioConfig.newInstance(APMAudioConfig.CaptureDataType.BYTE)
                      .needCopyCallbackData(true).sampleRate(param.audioSampleRate())
                      .numberOfChannels(param.numberOfChannel()).needPermissionRequest(mContext)
                      .build());
    }

    /**
     * The listener hears the start before onActionChanged switches flash "on" to "torch" and
     * before any signal is queued. The actual start signals are therefore sent after both
     * callbacks.
     */
    @Override
    public void startRecord() {
        onCallbackStartRecord();
        onActionChanged("startRecord");
        if (!useBgm.get()) {
            controlMicRecorder("RecordOnSignal", "MicOnSignal", true);
        }
    }

    private void onCallbackStartRecord() {
        APVideoRecorderListener listener = mListener;
        if (listener != null) {
            listener.onVideoRecordStarted(mVideoRecordParam);
        }
    }

    /**
     * Restores the flash through onActionChanged first, then queues MicOffSignal and
     * RecordOffSignal with no delay, mic first.
     */
    @Override
    public void stopRecord() {
        onActionChanged("stopRecord");
        if (!useBgm.get()) {
            controlMicRecorder("RecordOffSignal", "MicOffSignal", false);
        }
    }

    @Override
    public void setVideoRecorderListener(APVideoRecorderListener listener) {
        this.mListener = listener;
    }

    /**
     * param must be non-null. A snapshot request fires only the record node's snapshot. Otherwise
     * the camera is also asked to take a picture. Whichever result arrives first clears
     * mPictureListener, so a second result is dropped by the null check in onPictureTake. A new
     * call before any result replaces the listener and the start time.
     */
    @Override
    public void takePicture(APTakePictureParam param, APTakePictureListener listener) {
        onActionChanged("takePicture,Facing=" + mFacing);
        mPictureListener = listener;
        mTakePictureParam = param;
        mTakePictureCost.set(System.currentTimeMillis());

        if (param.isSnapshot()) {
            setOption("SnapShotSignal", "signal",
                      "");
        } else {
            setOption("CameraSource", "takePicture",
                      "");
            setOption("SnapShotSignal", "signal",
                      "");
        }
    }

    /**
     * Kept only as an alias that forwards to takePicture.
     */
    @Override
    @Deprecated
    public void takePcture(APTakePictureParam param, APTakePictureListener listener) {
        takePicture(param, listener);
    }

    /**
     * Packs the permission result into one map and sends the same map to both the camera and
     * microphone nodes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("requestCode", requestCode);
        param.put("permissions", permissions);
        param.put("grantResults", grantResults);
        setOption("CameraSource", "permission", param);
        setOption("MicrophoneSource", "permission",
                  param);
    }

    /**
     * Only stores the ratio; the preview node is not told.
     */
    @Override
    public void setFrameRatio(APFrameRatio ratio) {
        setFrameRatio(ratio, false);
    }

    /**
     * 设置预览比例
     *
     * @param ratio                    当前的比例
     * @param supportRenderPreviewRatio 在 GLViewFunctor节点
     */
    @Override
    public void setFrameRatio(APFrameRatio ratio, boolean supportRenderPreviewRatio) {
        // Stored before the init check, so recording size and picture crops follow the new ratio
        // even when the preview node cannot be updated.
        this.mFrameRatio = ratio;
        mLogger.d("setFrameRatio ratio = " + ratio + ", supportRenderPreviewRatio="+supportRenderPreviewRatio);
        if (supportRenderPreviewRatio) {
            if (!inited()) {
                mLogger.d("setFlashMode hasn't inited~");
                return;
            }
            // The preview node reports the rectangle it chose, or an error, through
            // mPreviewRectListener.
            setOption("GLViewFunctor", "previewRatio",
                      new BloxPreviewRatio(mFrameRatio.getRatio(), mPreviewRectListener));
        }
    }

    /**
     * Kept statically in VSelector, so it applies to every instance. Reports read it back, and
     * release resets it to null.
     */
    @Override
    public void setPreviewResolution(APResolution resolution) {
        VSelector.setPreviewResolution(resolution);
        mLogger.d("setPreviewResolution resolution = " + resolution);
    }

    /**
     * Skips empty modes and modes equal to the current one. Before any camera opens, the current
     * mode is null, so any non-empty mode is sent.
     */
    @Override
    public void setFlashMode(String flashMode) {
        if (!inited()) {
            mLogger.d("setFlashMode hasn't inited~");
            return;
        }
        String curFlashMode = getFlashMode();
        mLogger.d("setFlashMode mode=" + flashMode + ",curFlashMode=" + curFlashMode);

        if (TextUtils.isEmpty(flashMode) || flashMode.equals(curFlashMode)) {
            return;
        }
        setOption("CameraSource", "setFlashMode", flashMode);
    }

    /**
     * Reads the mode straight from the Camera parameters rather than through the graph. Returns
     * null while no CameraOpen event has arrived.
     */
    @Override
    public String getFlashMode() {
        String mode = null;
        Camera camera = mCamera;
        if (camera != null) {
            mode = camera.getParameters().getFlashMode();
        }
        mLogger.d("getFlashMode mode =" + mode);
        return mode;
    }

    /**
     * Does no init check; the raw zoom value is passed through as a Float.
     */
    @Override
    public void setZoom(float zoom) {
        mLogger.d("setZoom zoom=" + zoom);
        setOption("CameraSource", "zoom", Float.valueOf(zoom));
    }

    /**
     * Builds a focus rectangle at the tap point with a fixed width and height of 0.1 each.
     */
    @Override
    public void tapFocus(FocusArea area) {
        mLogger.d("tapFocus area=" + area);
        setOption("CameraSource", "focus",
                  new BloxRect(area.x(), area.y(), 0.1f, 0.1f));
    }

    /**
     * Reports the failure with the elapsed time and no result, then notifies and clears the
     * pending listener, so later results for the same request are dropped.
     */
    private void onErrorTakePicture(int code, String msg) {
        mLogger.d("onErrorTakePicture code =" + code + ",msg=" + msg);
        PictureReport.report(code, System.currentTimeMillis() - mTakePictureCost.get(), mBizType,
                             mFrameRatio, mTakePictureParam, null, msg);

        if (mPictureListener != null) {
            mPictureListener.onErrorTakePicture(code, msg);
            mPictureListener = null;
        }
    }

    /**
     * Any phase containing "Record", such as RecordEventCallBack or videoRecord, restores the
     * flash mode that recording may have switched to torch. The error is then reported together
     * with the static preview resolution and passed on to the listener.
     */
    private void onError(String phaseName, int code, String msg) {
        mLogger.d("phaseName=" + phaseName + ",code=" + code + ",msg=" + msg);
        if (phaseName.contains("Record")) {
            resumeFlashMode();
        }

        VideoRecordReport.report(code, mBizType, mFrameRatio, phaseName,
                                 VSelector.getPreviewResolution(), mVideoRecordParam, null, msg);

        APVideoRecorderListener listener = mListener;
        if (listener != null) {
            listener.onError(phaseName, code, msg);
        }
    }

    /**
     * saveLocal must return 0 for success. Only then is the result filled from the file's video
     * info and size, reported as phaseFinished and delivered. Any other code goes to onError as
     * phase videoRecord, which also restores the flash mode.
     */
    private void onRecordFinished(String path) {
        APVideoRecordResult result = new APVideoRecordResult();
        int code = VideoPathUtils.saveLocal(mVideoId, path, mBizType);
        if (code == 0) {
            result.path = path;
            result.localId = mVideoId;
            VideoInfo videoInfo = VideoUtils.getVideoPath(path);
            result.durationUs = videoInfo.duration();
            result.width = videoInfo.width;
            result.height = videoInfo.height;
            result.rotation = videoInfo.rotation;
            result.size = CommUtils.getFileSize(path);

            mLogger.d("finish recording locaId=" + mVideoId + ",path:" + path);
            VideoRecordReport.report(
                    0,
                    mBizType,
                    mFrameRatio,
                    "phaseFinished",
                    VSelector.getPreviewResolution(),
                    mVideoRecordParam,
                    result,
                    "success");

            APVideoRecorderListener listener = mListener;
            if (listener != null) {
                listener.onVideoRecordFinished(result);
            }
        } else {
            onError("videoRecord", code, "onFinished error");
        }
    }

    /**
     * 摄像头创建成功
     */
    private void onCameraOpen(CameraResult cameraResult) {
        // Maps the camera node's result onto the API type, copying only facing and the
        // switchCamera flag.
        APCameraResult cameraResultRet = new APCameraResult();
        cameraResultRet.facing = cameraResult.facing;
        cameraResultRet.switchCamera = cameraResult.switchCamera;

        APVideoRecorderListener listener = mListener;
        if (listener != null) {
            listener.onCameraOpen(cameraResultRet);
        }
    }

    /**
     * Width and height are copied only when a preview size is present; otherwise they keep the
     * defaults of APPreviewResult.
     */
    private void onCameraPreview(PreviewResult previewResult) {
        APPreviewResult videoPreviewResult = new APPreviewResult();
        videoPreviewResult.displayOrientation = previewResult.displayOrientation;
        if (previewResult.previewSize != null) {
            videoPreviewResult.previewHeight = previewResult.previewSize.height;
            videoPreviewResult.previewWidth = previewResult.previewSize.width;
        }

        APVideoRecorderListener listener = mListener;
        if (listener != null) {
            listener.onCameraPreview(videoPreviewResult);
        }
    }

    /**
     * Handles snapshot bitmaps from the record node. It crops to the size derived from the picture
     * resolution and frame ratio, with no front-camera flag. If the listener or param is missing,
     * nothing is delivered and the listener is not cleared.
     */
    private void onPictureTake(Bitmap bitmap) {
        mLogger.d("onPictureTake snapshot bitmap=" + bitmap + ",listener == null?"
                  + (mPictureListener == null) + ",param=" + mTakePictureParam
                  + ",FrameRation=" + mFrameRatio);
        if (mPictureListener != null && mTakePictureParam != null) {
            Size target = SizeUtils.calcTargetSize(
                    mTakePictureParam.getPictureResolution(), mFrameRatio, false);
            if (target != null) {
                bitmap = ImageUtil.cropImage(bitmap, target.width, target.height, false);
            }

            APTakePictureResult result = new APTakePictureResult();
            if (bitmap != null) {
                result.width = bitmap.getWidth();
                result.height = bitmap.getHeight();
                result.size = CommUtils.getBitmapSize(bitmap);
            }
            // Path results save the bitmap and recycle it, leaving a null path if saving fails.
            // Bitmap results hand the bitmap itself to the listener.
            if (mTakePictureParam.isPathType()) {
                result.path = savePicture(bitmap);
                ImageUtil.recycleBitmap(bitmap);
            } else {
                result.bitmap = bitmap;
            }
            onTakePictureCallback(result);
        }
    }

    /**
     * Callers check mPictureListener for null before calling this. The success report is written
     * first, then the listener is called once and cleared.
     */
    private void onTakePictureCallback(APTakePictureResult rsp) {
        mLogger.d("onTakePictureCallback rsp:" + rsp);
        PictureReport.report(0,
                             (System.currentTimeMillis() - mTakePictureCost.get()),
                             mBizType, mFrameRatio, mTakePictureParam, rsp, "success");
        mPictureListener.onTakePicture(rsp);
        mPictureListener = null;
    }

    /**
     * Handles a still picture from the camera. Rotation is read from the raw data before the
     * listener check. The image is decoded with both bounds set to the smallest side of the target
     * resolution. It is rotated only for 90 or 270, so a 1600×1200 decode at 90 becomes 1200×1600
     * before cropping, while 180 is left unrotated.
     */
    private void onPictureTake(PictureResult pictureResult) {
        mLogger.d("onPictureTake takePicture facing = " + pictureResult.facing
                  + ",mDisplayOrientation = " + pictureResult.mDisplayOrientation
                  + ",listener == null?" + (mPictureListener == null) + ",param="
                  + mTakePictureParam + ",FrameRatio=" + mFrameRatio);
        int rotation = ImageUtil.getRotation(pictureResult.mPictureData);
        mLogger.d("onPictureTake pic data rotation=" + rotation);
        if (mPictureListener != null && mTakePictureParam != null) {
            // 按目标分辨率的最小边解码图片
            int textMinSize = SizeUtils.getMinPicSize(mTakePictureParam.getPictureResolution());
            Bitmap bitmap = ImageUtil.decodeImage(pictureResult.mPictureData, textMinSize, textMinSize);

            boolean isFacingFront = pictureResult.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            if (rotation == 90 || rotation == 270) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            Size target = SizeUtils.calcTargetSize(
                    mTakePictureParam.getPictureResolution(), mFrameRatio, false);
            if (target != null) {
                // Front-camera pictures pass true here, so cropping can treat them differently
                // from back-camera ones.
                bitmap = ImageUtil.cropImage(bitmap, target.width, target.height, isFacingFront);
            }
            APTakePictureResult result = new APTakePictureResult();
            if (bitmap != null) {
                result.width = bitmap.getWidth();
                result.height = bitmap.getHeight();
                result.size = CommUtils.getBitmapSize(bitmap);
            }
            if (mTakePictureParam.isPathType()) {
                result.path = savePicture(bitmap);
                ImageUtil.recycleBitmap(bitmap);
            } else {
                result.bitmap = bitmap;
            }
            onTakePictureCallback(result);

        }
    }

    /**
     * Called before the init checks of the public methods, so the listener sees every action name.
     * Only startRecord and stopRecord change the flash mode.
     */
    private void onActionChanged(String actionName) {
        mLogger.d("onActionChanged " + actionName);
        switch (actionName) {
            case "startRecord":
                resetTorchFlashMode();
                break;
            case "stopRecord":
                resumeFlashMode();
                break;
        }

        APVideoRecorderListener listener = mListener;
        if (listener != null) {
            listener.onVideoActionChanged(actionName);
        }
    }

    /**
     * 录制时重置手电筒。
     */
    private void resetTorchFlashMode() {
        String mode = getFlashMode();
        mLogger.d("resetTorchFlashMode " + mode);
        if ("on".equals(mode)) {
            mRecordFlashModeSet.compareAndSet(false, true);
            setFlashMode("torch");
        }
    }

    /**
     * 录制后重置手电筒状态
     */
    private void resumeFlashMode() {
        String mode = getFlashMode();
        mLogger.d("resumeFlashMode " + mode + ",hasRecording="
                  + mRecordFlashModeSet.get());
        if ("torch".equals(mode) && mRecordFlashModeSet.get()) {
            mRecordFlashModeSet.compareAndSet(true, false);
            setFlashMode("on");
        }
    }

    /**
     * The audio message is posted first and always without delay. On start, the video message is
     * delayed by 100 ms, so a start at time t fires MicOnSignal at t and RecordOnSignal at t+100
     * ms. On stop, both are posted at once, mic first.
     */
    private void controlMicRecorder(String videoEvent, String audioEvent, boolean start) {
        mLogger.d("controlRecorder isStart=" + start);
        Message msg = Message.obtain();
        msg.what = MSG_HANDLE_AUDIO;
        msg.obj = audioEvent;
        mRecordHandler.sendMessage(msg);
        Message msg1 = Message.obtain();
        msg1.what = MSG_HANDLE_VIDEO;
        msg1.obj = videoEvent;
        if (start) {
            mRecordHandler.sendMessageDelayed(msg1, 100);
        } else {
            mRecordHandler.sendMessage(msg1);
        }

    }

    /**
     * Posts the audio node name under MSG_HANDLE_BGM and the video node name under
     * MSG_HANDLE_VIDEO, both without delay.
     */
    private void controlBgmRecorder(String videoEvent, String audioEvent, boolean start) {
        mLogger.d("controlRecorder isStart=" + start);
        Message msg = Message.obtain();
        msg.what = MSG_HANDLE_BGM;
        msg.obj = audioEvent;
        mRecordHandler.sendMessage(msg);
        Message msg1 = Message.obtain();
        msg1.what = MSG_HANDLE_VIDEO;
        msg1.obj = videoEvent;
        mRecordHandler.sendMessage(msg1);
    }

    /**
     * Returns the saved file's path, or null when saving fails or throws.
     */
    private String savePicture(Bitmap bitmap) {
        try {
            String path = getPicSaveFile(mTakePictureParam).getAbsolutePath();
            boolean result = ImageUtil.saveBitmap(bitmap, path);
            if (result) {
                return path;
            }
        } catch (Exception e) {
            mLogger.d("savePicture exp= " + e.toString());
            return null;
        }
        return null;
    }

    /**
     * 获取图片保存路径
     */
    private File getPicSaveFile(APTakePictureParam param) {
        if (param != null && param.isSaveToPrivateDir()) {
            return CacheDirUtils.makeTakenPicturePrivatePath();
        }

        return CacheDirUtils.makeTakenPicturePath();
    }

    private boolean hasBgm(TemplateModel templateModel) {
        return false;
    }

    private void useBgm(TemplateModel templateModel) {
    }
}
