/*
 * Requests the MediaProjection screen-capture consent as soon as the fragment is created. It
 * forwards whatever result comes back to a callback set by the host. The fragment shows no UI.
 * Adding it to an activity is what starts the request. setResultCallback must be called before the
 * result arrives, or the result is dropped.
 */
package com.alipay.mobile.artvc.utilities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.alipay.mobile.artvc.log.Log;

/**
 * A headless fragment that asks for the screen-capture permission and hands the result to its
 * callback.
 */
public class PermissionFragment extends Fragment {
    private static final String TAG = "PermissionFragment";
    /**
     * Sent with the consent intent and returned as requestCode in onActivityResult. That method
     * forwards every request code without filtering.
     */
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 1027;
    private IResult resultCallback;

    public interface IResult {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    public void setResultCallback(IResult resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be non-null here, which holds once the fragment is attached to an
        // activity.
        MediaProjectionManager manager = (MediaProjectionManager) getActivity()
                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Log.I(TAG, "request screen capture");
        startActivityForResult(manager.createScreenCaptureIntent(), CAPTURE_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCallback != null) {
            resultCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (resultCallback != null) {
            resultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
