/*
 * Reads the rotation that the EXIF orientation tag of an in-memory JPEG asks for; a failed read
 * throws IOException.
 */
package com.alipay.xmedia.common.biz.utils;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class Exif {

    /** Clockwise rotation in degrees (0, 90, 180 or 270) that the JPEG's orientation tag asks for. */
    public static int getRotation(byte[] jpeg) throws IOException {
        ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
        // A missing tag reads as ORIENTATION_NORMAL, and mirrored or transposed orientations fall
        // to the default, so both give 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
