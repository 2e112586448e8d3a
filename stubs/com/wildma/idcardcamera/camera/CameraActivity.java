package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

/**
 * Stand-in for the ID-card camera screen: there is no camera here, so the photo it "takes" is the
 * picture file named by the system property {@value #PHOTO_PROPERTY}; without one it closes with
 * no photo.
 */
public class CameraActivity extends Activity {
    public static final String PHOTO_PROPERTY = "idcardcamera.photo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String photo = System.getProperty(PHOTO_PROPERTY, "");
        if (new File(photo).isFile()) {
            setResult(IDCardCamera.RESULT_CODE, new Intent().putExtra(IDCardCamera.IMAGE_PATH, photo));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
