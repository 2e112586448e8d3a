package com.alipay.xmedia.videorecord.api.bean;

/**
 * A picture: taken from the preview (snapshot) or by the camera, its size, and whether it comes
 * back as a file (in the app's private folder, or the shared one) or as a bitmap.
 */
public class APTakePictureParam {
    private boolean mSnapshot = true;
    private APResolution mPictureResolution = APResolution.V720P;
    private boolean mPathType;
    private boolean mSaveToPrivateDir = true;

    public APTakePictureParam setSnapshot(boolean snapshot) {
        mSnapshot = snapshot;
        return this;
    }

    public APTakePictureParam setPictureResolution(APResolution resolution) {
        mPictureResolution = resolution;
        return this;
    }

    public APTakePictureParam setPathType(boolean pathType) {
        mPathType = pathType;
        return this;
    }

    public APTakePictureParam setSaveToPrivateDir(boolean saveToPrivateDir) {
        mSaveToPrivateDir = saveToPrivateDir;
        return this;
    }

    public boolean isSnapshot() {
        return mSnapshot;
    }

    public APResolution getPictureResolution() {
        return mPictureResolution;
    }

    public boolean isPathType() {
        return mPathType;
    }

    public boolean isSaveToPrivateDir() {
        return mSaveToPrivateDir;
    }

    @Override
    public String toString() {
        return "APTakePictureParam{snapshot=" + mSnapshot + ", resolution=" + mPictureResolution + ", path="
                + mPathType + '}';
    }
}
