/*
 * Java handle on a native Blox graph. initialize creates the graph and configures it from a
 * prototxt plus options, run and stop switch execution, and setOption pushes option maps to a
 * named functor. Every public method synchronizes on the instance. run, stop and setOption only
 * log and return when no native handle is held. Native code clears the handle through
 * onNativeReleased and asks for the class loader through onNativeGetClassLoader. Options cross JNI
 * as parallel key and value arrays with a count, and null values become placeholder Objects.
 */
package com.alipay.android.phone.blox.framework;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import java.util.HashMap;

public final class Graph {

	private static final String TAG = "Graph";

	static {
		BloxLog.LogD(TAG, "useAlipay = false classLoader = " + Graph.class.getClassLoader());
		// A load failure is only logged, so the class still loads, and the first native call then
		// fails with UnsatisfiedLinkError.
		try {
			System.loadLibrary("blox");
		} catch (Throwable e) {
			BloxLog.LogE(TAG, "library load failed", e);
		}
	}

	/**
	 * Zero means no native graph exists. initialize sets it and onNativeReleased clears it.
	 */
	private long nativeGraphHandle = 0;
	private boolean mRunning = false;

	private native long nativeCreateGraph();

	private native void nativeInitializeGraph(long nativeHandle, String path,
			String[] optionKeys, Object[] optionsValues, int num,
			AssetManager assetManager);

	private native void nativeRunGraph(long nativeHandle);

	private native void nativeStopGraph(long nativeHandle);

	private native void nativeSetOptions(long nativeHandle, String msgIdentifier, String[] optionKeys, Object[] optionValues, int num);

	public Graph() {

	}

	public synchronized final void initialize(String prototxt, Context context) {
		initialize(prototxt, new HashMap<String, Object>(), context);
	}

	public synchronized final void initialize(String prototxt,
			HashMap<String, Object> options, Context context) {
		// A second initialize is ignored while a handle exists, so the prototxt and options from
		// the first call stay in effect.
		if (nativeGraphHandle != 0) {
			return;
		}
		nativeGraphHandle = nativeCreateGraph();
		BloxLog.LogD(TAG, "initialize nativeGraphHandle = " + nativeGraphHandle + " javaThis = " + this);
		AssetManager assetManager = context.getAssets();
		if (options == null) {
			options = new HashMap<String, Object>();
		}
		// Entries are copied into parallel arrays in the map's iteration order. For example, {a=1,
		// b=null} gives keys [a, b], values [1, new Object()] and a count of 2, though the order
		// may differ.
		String[] optionKeys = new String[options.size()];
		Object[] optionValues = new Object[options.size()];
		int index = 0;
		for (String key : options.keySet()) {
			optionKeys[index] = key;
			optionValues[index] = options.get(key);
			if (optionValues[index] == null) {
				optionValues[index] = new Object();
			}
			index += 1;
		}
		nativeInitializeGraph(nativeGraphHandle, prototxt, optionKeys,
				optionValues, options.size(), assetManager);
	}

	public synchronized final void run() {
		// mRunning only blocks a repeated run, and stop clears it whether or not the graph was
		// running.
		if (invalidNativeHandle() || mRunning) {
			return;
		}
		nativeRunGraph(nativeGraphHandle);
		mRunning = true;
	}

	public synchronized final void stop() {
		if (invalidNativeHandle()) {
			return;
		}
		nativeStopGraph(nativeGraphHandle);
		mRunning = false;
	}

	public synchronized final void setOption(String functorName,
			HashMap<String, Object> options) {
		// An empty map sends nothing to native code.
		if (invalidNativeHandle() || options.isEmpty()) {
			return;
		}

		String[] optionKeys = new String[options.size()];
		Object[] optionValues = new Object[options.size()];
		int index = 0;
		for (String key : options.keySet()) {
			optionKeys[index] = key;
			// Bitmaps are normalised before they cross JNI, and all other values pass through
			// unchanged.
			optionValues[index] = checkOptionValue(options.get(key));
			if (optionValues[index] == null) {
				optionValues[index] = new Object();
			}
			index += 1;
		}

		nativeSetOptions(nativeGraphHandle, functorName, optionKeys,
				optionValues, options.size());
	}

  private Object checkOptionValue(Object optionValue) {
    if (optionValue instanceof Bitmap) {
      Object result = optionValue;
      long time = System.currentTimeMillis();
      try {
        Bitmap bitmap = ((Bitmap) optionValue);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap with either side of 2048 or more is only logged, not scaled.
        if (width >= 2048 || height >= 2048) {
          BloxLog.LogD(TAG, "checkOptionValue, big bitmapSet width = " + width + " height = "
              + height + " time = " + time);
        }
        // A bitmap whose config is not ARGB_8888, including a null config, is replaced by a
        // mutable ARGB_8888 copy. If any step throws, the original bitmap is sent.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) { // 转化为normal格式
          BloxLog.LogD(TAG,
              "checkOptionValue, Bitmap convert : orinConfig = " + bitmap.getConfig() + " time = "
                  + time);
          result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
      } catch (Throwable e) {
        BloxLog.LogE(TAG, "checkOptionValue, bitmap check fail time = " + time, e);
      }
      return result;
    } else {
      return optionValue;
    }
  }

	public synchronized final void setOption(String functorName,
			String optionKey, Object optionValue) {
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put(optionKey, optionValue);
		setOption(functorName, options);
	}

	private boolean invalidNativeHandle() {
		// Returns true when the handle is zero, meaning the graph is unusable, and logs a stack
		// trace only in that case.
		boolean result = nativeGraphHandle != 0;
		if (!result) {
			BloxLog.LogE(TAG, "invalidNativeHandle failed javaThis = " + this,
					new Exception());
		}
		return !result;
	}

	// JNI invoke
	private synchronized void onNativeReleased() {
		BloxLog.LogD(TAG, "onNativeReleased , javaThis = " + this);
		// Once native code frees the graph, later run, stop and setOption calls do nothing, and
		// initialize may create a new graph.
		this.nativeGraphHandle = 0;
	}

	// JNI invoke
	private ClassLoader onNativeGetClassLoader() {
		// Returns the loader that loaded Graph, the same one the static block logs.
		ClassLoader loader = getClass().getClassLoader();
		BloxLog.LogD(TAG, "onNativeGetClassLoader classLoader = " + loader);
		return loader;
	}
}
