package com.alipay.xmedia.videorecord.biz.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cropping a picture to the wanted box and reading its rotation. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    @Test
    public void cropsTheCentreAfterScalingToCoverTheBox() {
        Bitmap picture = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        Bitmap cropped = ImageUtil.cropImage(picture, 360, 360, false);
        assertEquals(360, cropped.getWidth());
        assertEquals(360, cropped.getHeight());
    }

    @Test
    public void rotationComesFromTheJpegOrientationTag() {
        assertEquals(90, ImageUtil.getRotation(jpegWithOrientation(6)));
        assertEquals(270, ImageUtil.getRotation(jpegWithOrientation(8)));
        assertEquals(0, ImageUtil.getRotation(new byte[]{1, 2, 3}));
    }

    /** A JPEG start, an Exif segment whose only tag is the orientation, and the JPEG end. */
    private static byte[] jpegWithOrientation(int orientation) {
        return new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE1, 0, 34,
                'E', 'x', 'i', 'f', 0, 0,
                'M', 'M', 0, 42, 0, 0, 0, 8,
                0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0,
                0, 0, 0, 0,
                (byte) 0xFF, (byte) 0xD9};
    }
}
