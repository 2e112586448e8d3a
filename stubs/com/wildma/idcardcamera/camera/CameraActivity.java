package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the ID-card camera screen: there is no camera here, so it closes with no photo. */
public class CameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
