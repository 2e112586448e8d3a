package com.alipay.android.phone.blox.framework;

import com.alipay.android.phone.blox.data.BloxAudioFrame;
import com.alipay.android.phone.blox.data.NativeGLFrame;
import com.alipay.android.phone.blox.data.NativeImageFrame;

/**
 * It is the context for Functor {@link FunctorContext#parseBoolOption(java.lang.String, boolean)}
 * 
 */
public class FunctorContext {
	private final static String TAG = "FunctorContext";
	/**
	 * Frame index passed by the two-argument setOutputObject in place of a caller-chosen index.
	 */
	private final static int ALL_INDEX = -1;
	/**
	 * Native functor handle, 0 after reset. It is read only through getNativeHandle, under this
	 * object's lock.
	 */
	private long mNativeHandle;

	/**
	 * Package-private, so only framework code creates contexts, e.g. BloxBaseFunctor on native
	 * initialize.
	 */
	FunctorContext(long nativeHandle) {
		this.mNativeHandle = nativeHandle;
	}

	/**
	 * Synchronized with getNativeHandle, so the next read on any thread sees the reset.
	 */
	synchronized void reset() {
		// After reset, calls still reach native, with handle 0.
		this.mNativeHandle = 0;
	}

	public synchronized long getNativeHandle() {
		// A zero handle is logged with a stack trace but still returned; no caller here stops on
		// it.
		if (mNativeHandle == 0) {
			BloxLog.LogE(TAG, "nativeHandle is 0", new RuntimeException(
					"warning"));
		}
		// The lock covers only this read, not the native call that uses the result.
		return mNativeHandle;
	}

	/**
	 * Tell the functor to execute next frame
	 */
	public void readyToExcute() {
		// addQueueTask calls this so a newly queued task is picked up when the next frame comes.
		this.nativeReayToExcute(getNativeHandle());
	}

	public void completeExecuting() {
		this.nativeCompleteExecuting(getNativeHandle());
	}

	/**
	 * Functor run in the mode of Asynchronous call.
	 */
	public void setAsynchronize() {
		this.nativeAsynchronize(getNativeHandle());
	}

	public boolean runOnGLThread(Runnable runnable) {
		// Returns the native result; BloxBaseGLFunctor ignores it and reads the Runnable's result
		// instead.
		return nativeRunOnGLThread(getNativeHandle(), runnable);
	}

	/**
	 * index selects the entry when an input holds more than one, as it does for the getters.
	 */
	public boolean hasInputByte(String inputName, int index) {
		return nativeHasInputInt8(getNativeHandle(), inputName, index);
	}

	public boolean hasInputShort(String inputName, int index) {
		return nativeHasInputInt16(getNativeHandle(), inputName, index);
	}

	public boolean hasInputInt(String inputName, int index) {
		return nativeHasInputInt32(getNativeHandle(), inputName, index);
	}

	public boolean hasInputLong(String inputName, int index) {
		return nativeHasInputInt64(getNativeHandle(), inputName, index);
	}

	public boolean hasInputFloat(String inputName, int index) {
		return nativeHasInputFloat32(getNativeHandle(), inputName, index);
	}

	public boolean hasInputDouble(String inputName, int index) {
		return nativeHasInputFloat64(getNativeHandle(), inputName, index);
	}

	public boolean hasInputBool(String inputName, int index) {
		return nativeHasInputBool(getNativeHandle(), inputName, index);
	}

	public boolean hasInputString(String inputName, int index) {
		return nativeHasInputString(getNativeHandle(), inputName, index);
	}

	/**
	 * check whether the object input is not empty. can not check the data-value
	 * of the object
	 */
	public boolean hasInputObject(String inputName, int index) {
		return nativeHasInputObject(getNativeHandle(), inputName, index);
	}

	/**
	 * Entry count of an input; the getters' index applies when this is not 1.
	 */
	public int inputEntryNum(String inputName) {
		return nativeInputEntryNum(getNativeHandle(), inputName);
	}

	public int outputEntryNum(String outputName) {
		return nativeOutputEntryNum(getNativeHandle(), outputName);
	}

	// /////////////////////////////////常规get/////////////////////////////////

	/**
	 * Get signed byte from the inputPin streams immediately. (Does not support
	 * unsigned types)
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The byte value
	 */
	public short getInputByte(String inputName, int index) {
		// The native int8 is widened to short with its sign kept, e.g. byte -1 returns -1, not
		// 255.
		return (short) nativeGetInputInt8(getNativeHandle(), inputName, index,
				false);
	}

	/**
	 * Get signed short from the inputPin streams immediately, (Does not support
	 * unsigned types)
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The short value
	 */
	public short getInputShort(String inputName, int index) {
		// pop = false reads without removing. Each pop* method below makes the same native call
		// with true.
		return nativeGetInputInt16(getNativeHandle(), inputName, index, false);
	}

	/**
	 * Get signed int from the inputPin streams immediately, (Does not support
	 * unsigned types)
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The int value
	 */
	public int getInputInt(String inputName, int index) {
		return nativeGetInputInt32(getNativeHandle(), inputName, index, false);
	}

	/**
	 * Get signed long from the inputPin streams immediately, (Does not support
	 * unsigned types)
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The long value
	 */
	public long getInputLong(String inputName, int index) {
		return nativeGetInputInt64(getNativeHandle(), inputName, index, false);
	}

	/**
	 * Get float from the inputPin streams immediately, (Does not support double
	 * types)
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The float value
	 */
	public float getInputFloat(String inputName, int index) {
		return nativeGetInputFloat32(getNativeHandle(), inputName, index, false);
	}

	/**
	 * Get double from the inputPin streams immediately, (Does not support float
	 * types)
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The double value
	 */
	public double getInputDouble(String inputName, int index) {
		return nativeGetInputFloat64(getNativeHandle(), inputName, index, false);
	}

	/**
	 * Get boolean from the inputPin streams immediately, boolean is 1 byte
	 * length
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The bool value
	 */
	public boolean getInputBool(String inputName, int index) {
		return nativeGetInputBool(getNativeHandle(), inputName, index, false);
	}

	/**
	 * Get string from the inputPin streams immediately
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The String value
	 */
	public String getInputString(String inputName, int index) {
		return nativeGetInputString(getNativeHandle(), inputName, index, false);
	}

	public Object getInputObject(String inputName, int index) {
		return nativeGetInputObject(getNativeHandle(), inputName, index, false);
	}

	/**
	 * Only a boolean comes back from native; the data itself is not returned to Java.
	 */
	public boolean getInput(String inputName, int index) {
		return nativeGetInputData(getNativeHandle(), inputName, index, false);
	}

	public NativeGLFrame getGLFrame(String inputName, int index) {
		return nativeGetGLFrame(getNativeHandle(), inputName, index, false);
	}

	public BloxAudioFrame getAudioFrame(String inputName, int index) {
		return nativeGetAudioFrame(getNativeHandle(), inputName, index, false);
	}

	// ////////////////////////////////pop相关get/////////////////////////////////

	/**
	 * Get signed byte from the inputPin streams and pop it out of the stream
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The byte value
	 */
	public short popInputByte(String inputName, int index) {
		// Same sign-keeping widening as getInputByte, but the value is also removed from the
		// stream.
		return (short) nativeGetInputInt8(getNativeHandle(), inputName, index,
				true);
	}

	/**
	 * Get signed short from the inputPin streams and pop it out of the stream
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The short value
	 */
	public short popInputShort(String inputName, int index) {
		return nativeGetInputInt16(getNativeHandle(), inputName, index, true);
	}

	/**
	 * Get signed int from the inputPin streams and pop it out of the stream
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The int value
	 */
	public int popInputInt(String inputName, int index) {
		return nativeGetInputInt32(getNativeHandle(), inputName, index, true);
	}

	/**
	 * Get signed long from the inputPin streams and pop it out of the stream
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The long value
	 */
	public long popInputLong(String inputName, int index) {
		return nativeGetInputInt64(getNativeHandle(), inputName, index, true);
	}

	/**
	 * Get float from the inputPin streams and pop it out of the stream
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The float value
	 */
	public float popInputFloat(String inputName, int index) {
		return nativeGetInputFloat32(getNativeHandle(), inputName, index, true);
	}

	/**
	 * Get double from the inputPin streams and pop it out of the stream
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The double value
	 */
	public double popInputDouble(String inputName, int index) {
		return nativeGetInputFloat64(getNativeHandle(), inputName, index, true);
	}

	/**
	 * Get boolean from the inputPin streams and pop it out of the stream,
	 * boolean is 1 byte length
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The bool value
	 */
	public boolean popInputBool(String inputName, int index) {
		return nativeGetInputBool(getNativeHandle(), inputName, index, true);
	}

	/**
	 * Get string from the inputPin streams and pop it out of the stream
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return The String value
	 */
	public String popInputString(String inputName, int index) {
		return nativeGetInputString(getNativeHandle(), inputName, index, true);
	}

	/**
	 * Get object from the inputPin streams and pop it out of the stream
	 * 
	 * @param inputName
	 *            inputPin name
	 * @param index
	 *            If the number of frames is not 1, indicate the index
	 * @return object
	 */
	public Object popInputObject(String inputName, int index) {
		return nativeGetInputObject(getNativeHandle(), inputName, index, true);
	}

	/**
	 * Same native call as getInput, with pop = true.
	 */
	public boolean popInput(String inputName, int index) {
		return nativeGetInputData(getNativeHandle(), inputName, index, true);
	}

	public NativeGLFrame popGLFrame(String inputName, int index) {
		return nativeGetGLFrame(getNativeHandle(), inputName, index, true);
	}

	public BloxAudioFrame popAudioFrame(String inputName, int index) {
		return nativeGetAudioFrame(getNativeHandle(), inputName, index, true);
	}

	// ///////////////////////////////set相关/////////////////////////////////

	/**
	 * Blox framework will copy byte data
	 */
	public void setOutputByte(String outputName, byte value) {
		nativeSetOuputInt8(getNativeHandle(), outputName, value);
	}

	/**
	 * Blox framework will copy short data
	 */
	public void setOutputShort(String outputName, short value) {
		nativeSetOuputInt16(getNativeHandle(), outputName, value);
	}

	/**
	 * Blox framework will copy int data
	 */
	public void setOutputInt(String outputName, int value) {
		nativeSetOuputInt32(getNativeHandle(), outputName, value);
	}

	/**
	 * Blox framework will copy long data
	 */
	public void setOutputLong(String outputName, long value) {
		nativeSetOuputInt64(getNativeHandle(), outputName, value);
	}

	/**
	 * Blox framework will copy a float data
	 */
	public void setOutputFloat(String outputName, float value) {
		nativeSetOuputFloat32(getNativeHandle(), outputName, value);
	}

	/**
	 * Blox framework will copy a double data
	 */
	public void setOutputDouble(String outputName, double value) {
		nativeSetOuputFloat64(getNativeHandle(), outputName, value);
	}

	/**
	 * Blox framework will copy a boolean data
	 */
	public void setOutputBool(String outputName, boolean value) {
		nativeSetOuputBool(getNativeHandle(), outputName, value);
	}

	/**
	 * Blox framework will copy a string data
	 */
	public void setOutputString(String outputName, String value) {
		nativeSetOuputString(getNativeHandle(), outputName, value);
	}

	/**
	 * push an object to the outputPin
	 * 
	 * @param value
	 *            can not be null
	 */
	public void setOutputObject(String outputName, Object value) {
		// Passes ALL_INDEX (-1) as frameIndex; use the three-argument form to target one frame.
		nativeSetOuputObject(getNativeHandle(), outputName, value, ALL_INDEX);
	}

	/**
	 * if the outputName is a list type, the index will indicate the frame
	 * index. if the value is not null, then the set operation will replace the
	 * exsiting frame, or just append the value to the tail
	 * 
	 * @param outputName
	 *            output name
	 * @param value
	 *            can be null
	 * @param frameIndex
	 *            output frame index
	 */
	public void setOutputObject(String outputName, Object value, int frameIndex) {
		// frameIndex goes to native unchanged; -1 is the value the two-argument form uses.
		nativeSetOuputObject(getNativeHandle(), outputName, value, frameIndex);
	}

	public void setOuputOESGLFrame(String outputName, NativeGLFrame value) {
		nativeSetOuputOESGLFrame(getNativeHandle(), outputName, value);
	}

	public void setOuputAudioFrame(String outputName, BloxAudioFrame value) {
		nativeSetOuputAudioFrame(getNativeHandle(), outputName, value);
	}

	public void setOuputBufferFrame(String outputName, NativeImageFrame value) {
		nativeSetOuputBufferFrame(getNativeHandle(), outputName, value);
	}

	public boolean parseBoolOption(String option, boolean defaultValue) {
		return nativeParseBoolOption(getNativeHandle(), option, defaultValue);
	}

	/**
	 * Renaming any native method or changing its parameters breaks its binding in the blox
	 * library.
	 */
	private native void nativeReayToExcute(long nativeHandle);

	private native void nativeAsynchronize(long nativeHandle);

	private native void nativeCompleteExecuting(long nativeHandle);

	private native boolean nativeRunOnGLThread(long nativeHandle,
			Runnable runnable);

	/**
	 * Returns a Java byte; the int8 getters widen it to short.
	 */
	private native byte nativeGetInputInt8(long nativeHandle, String inputName,
			int index, boolean pop);

	private native short nativeGetInputInt16(long nativeHandle,
			String inputName, int index, boolean pop);

	private native int nativeGetInputInt32(long nativeHandle, String inputName,
			int index, boolean pop);

	private native long nativeGetInputInt64(long nativeHandle,
			String inputName, int index, boolean pop);

	private native float nativeGetInputFloat32(long nativeHandle,
			String inputName, int index, boolean pop);

	private native double nativeGetInputFloat64(long nativeHandle,
			String inputName, int index, boolean pop);

	private native boolean nativeGetInputBool(long nativeHandle,
			String inputName, int index, boolean pop);

	private native String nativeGetInputString(long nativeHandle,
			String inputName, int index, boolean pop);

	private native Object nativeGetInputObject(long nativeHandle,
			String inputName, int index, boolean pop);

	/**
	 * Returns a boolean rather than data; getInput and popInput pass it straight through.
	 */
	private native boolean nativeGetInputData(long nativeHandle,
			String inputName, int index, boolean pop);

	private native NativeGLFrame nativeGetGLFrame(long nativeHandle,
			String inputName, int index, boolean pop);

	private native BloxAudioFrame nativeGetAudioFrame(long nativeHandle,
			String inputName, int index, boolean pop);

	private native boolean nativeHasInputInt8(long nativeHandle,
			String inputName, int index);

	private native boolean nativeHasInputInt16(long nativeHandle,
			String inputName, int index);

	private native boolean nativeHasInputInt32(long nativeHandle,
			String inputName, int index);

	private native boolean nativeHasInputInt64(long nativeHandle,
			String inputName, int index);

	private native boolean nativeHasInputFloat32(long nativeHandle,
			String inputName, int index);

	private native boolean nativeHasInputFloat64(long nativeHandle,
			String inputName, int index);

	private native boolean nativeHasInputBool(long nativeHandle,
			String inputName, int index);

	private native boolean nativeHasInputString(long nativeHandle,
			String inputName, int index);

	private native boolean nativeHasInputObject(long nativeHandle,
			String inputName, int index);

	private native int nativeInputEntryNum(long nativeHandle, String inputName);

	private native int nativeOutputEntryNum(long nativeHandle, String outputName);

	private native void nativeSetOuputInt8(long nativeHandle,
			String outputName, byte value);

	private native void nativeSetOuputInt16(long nativeHandle,
			String outputName, short value);

	private native void nativeSetOuputInt32(long nativeHandle,
			String outputName, int value);

	private native void nativeSetOuputInt64(long nativeHandle,
			String outputName, long value);

	private native void nativeSetOuputFloat32(long nativeHandle,
			String outputName, float value);

	private native void nativeSetOuputFloat64(long nativeHandle,
			String outputName, double value);

	private native void nativeSetOuputBool(long nativeHandle,
			String outputName, boolean value);

	private native void nativeSetOuputString(long nativeHandle,
			String outputName, String value);

	/**
	 * frameIndex is -1 (ALL_INDEX) when called from the two-argument setOutputObject.
	 */
	private native void nativeSetOuputObject(long nativeHandle,
			String outputName, Object value, int frameIndex);

	private native void nativeSetOuputOESGLFrame(long nativeHandle,
			String outputName, NativeGLFrame value);

	private native void nativeSetOuputAudioFrame(long nativeHandle,
			String outputName, BloxAudioFrame value);

	private native void nativeSetOuputBufferFrame(long nativeHandle,
			String outputName, NativeImageFrame value);

	private native boolean nativeParseBoolOption(long nativeHandle,
			String option, boolean defaultValue);
}
