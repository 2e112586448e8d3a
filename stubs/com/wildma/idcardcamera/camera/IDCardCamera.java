package com.wildma.idcardcamera.camera;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the ID-card camera library (a camera device, not served): openCamera starts the
 * camera screen for result with the card type as request code; a photo comes back as
 * RESULT_CODE with the image path in the result intent.
 */
public class IDCardCamera {
    public static final int RESULT_CODE = 0x14;
    public static final String IMAGE_PATH = "image_path";
    static final String TAKE_TYPE = "take_type";
    private final Activity activity;

    private IDCardCamera(Activity activity) {
        this.activity = activity;
    }

    public static IDCardCamera create(Activity activity) {
        return new IDCardCamera(activity);
    }

    public void openCamera(int type) {
        activity.startActivityForResult(new Intent(activity, CameraActivity.class).putExtra(TAKE_TYPE, type), type);
    }

    public static String getImagePath(Intent data) {
        return data == null ? "" : data.getStringExtra(IMAGE_PATH);
    }
}
