package com.alipay.android.phone.blox.framework;

import com.alipay.android.phone.blox.data.NativeImageFrame;

/**
 * <pre>
 *      the base class for native callback handler, you can implement this callback to get the object
 *      that native excuted.
 *      you can also use this callback to get the invoke from native side.
 * </pre>
 *
 */
public abstract class NativeCallBack {
    private static final String TAG = "NativeCallBack";

    private Excutor mExcutor = new Excutor();

    /**
     * implementions should override this to handle native callbacks
     *
     * @param nodeName the nodeName that from
     * @param key the key for  callback java object,this will suplied by eums
     * @param javaObject Object, you should do not not assume the Object is from thread that
     *                   originaly created,and do not use those object throw a long time
     * @return true if a NativeImageFrame object should be released after handling
     */
    public abstract boolean onNativeCallBack(String nodeName, String key, Object javaObject);

    /**
     * dispatch the native callback to the executor
     * @param nodeName
     * @param key
     * @param javaObject
     */
    final void onNativeCallBackImpl(String nodeName, String key, Object javaObject) {
        // This returns once the task is handed to mExcutor. The subclass handler then runs inside
        // CallBackTask.run, so it must not assume it is on the native caller's thread.
        mExcutor.excute(new CallBackTask(nodeName, key, javaObject));
    }

    final synchronized void onNativeObjectRelease() {

        BloxLog.LogD(TAG, "onNativeObjectRelease");
    }

    private class CallBackTask implements Runnable {

        String nodeName;
        String key;
        Object javaObject;

        public CallBackTask(String nodeName, String key, Object javaObject) {
            this.nodeName = nodeName;
            this.key = key;
            this.javaObject = javaObject;
        }

        @Override
        public void run() {
            try {
                // The frame is released here only when the handler returns true and the object is
                // a NativeImageFrame. If the handler returns false or throws, releasing it is left
                // to the handler.
                if (onNativeCallBack(nodeName, key, javaObject)) {
                    if (javaObject instanceof NativeImageFrame) {
                        ((NativeImageFrame) javaObject).release();
                    }
                }
            } catch (Throwable t) {
                BloxLog.LogE(TAG, "callback impl,  exception", t);
            }
        }
    }
}
