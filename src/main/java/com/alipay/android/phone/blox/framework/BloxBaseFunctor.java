package com.alipay.android.phone.blox.framework;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 
 * The base class for Blox Functor
 * 
 */

public abstract class BloxBaseFunctor {

  private final static String TAG = "BloxBaseFunctor";

  protected BloxBaseFunctor() {
  }

  /**
   * Tasks run one per excuteQueueTask call, oldest first. A null Runnable is accepted and then
   * skipped when polled.
   */
  private final Queue<Runnable> mRunables = new LinkedList<Runnable>(); // guarded by synchronized (mRunables)

  protected FunctorContext mFunctorContext;

  /**
   * call by native, wrap the callback of onInitialize
   * 
   * @return whether the onInitialize method is called successfully or not
   */
  final boolean onNativeInitialize(long nativeHandle, String implClassName) {
    try {
      BloxLog.LogD(TAG, "onNativeInitialize  implClassName = " + implClassName);
      // Each initialize makes a fresh context. The other callbacks use this field, which is null
      // until this runs.
      mFunctorContext = new FunctorContext(nativeHandle);
      return onInitialize(mFunctorContext);
    } catch (Throwable e) {
      BloxLog.LogE(TAG, "onNativeInitialize exception", e);
      return false;
    }
  }

  /**
   * call by native, wrap the callback of executing functor
   * 
   * @return whether the onExecute method is called successfully or not
   */
  final boolean onNativeExecute(long nativeHandle) {
    try {
      return onExecute(mFunctorContext);
    } catch (Throwable e) {
      BloxLog.LogE(TAG, "onNativeExecute exception", e);
      return false;
    }
  }

  /**
   * call by native, wrap the callback of onUninitialize
   * 
   * @return whether the onUninitialize method is called successfully or not
   */
  final boolean onNativeUninitialize(long nativeHandle) {
    boolean result = false;
    try {
      result = onUninitialize(mFunctorContext);
      // If onUninitialize throws, the queue is not cleared and the handle is not reset. Otherwise
      // the subclass still sees a live handle, and context calls after reset pass handle 0.
      clearTaskQueue();
      mFunctorContext.reset();
    } catch (Throwable e) {
      BloxLog.LogE(TAG, "onNativeUninitialize exception", e);
    }
    return result;
  }

  /**
   * call by native, wrap the callback of onSetOption
   * 
   */
  final void onNativeSetOption(String key, Object value) {
    try {
      onSetOption(key, value);
    } catch (Throwable e) {
      // Failures in onSetOption are only logged; native gets no result.
      BloxLog.LogE(TAG, "onNativeSetOption exception", e);
    }
  }

  /**
   * It is called when the functor is initialized
   * 
   * @param functorContext The {@link FunctorContext} instance which will be destroyed when
   *        uninitialized.
   * 
   * @return true if initializing is succeeded, otherwise false
   */
  protected abstract boolean onInitialize(FunctorContext functorContext);

  /**
   * It is called when the functor is getting to work.
   * 
   * @param functorContext The {@link FunctorContext} instance which will be destroyed when
   *        uninitialized.
   * @return true execute succeeded, otherwise false
   */
  protected abstract boolean onExecute(FunctorContext functorContext);

  /**
   * It is called when the functor is unInitialized
   * 
   * @param functorContext The {@link FunctorContext} instance which will be destroyed when
   *        uninitialized.
   * 
   * @return true if uninitializing is succeeded, otherwise false
   */
  protected abstract boolean onUninitialize(FunctorContext functorContext);

  /**
   * It is called when the option is set
   * 
   * @param optionKey
   * @param optionValue
   */
  protected void onSetOption(String optionKey, Object optionValue) {

  }

  /**
   * execute the head of {@link mRunables}
   * 
   */
  protected final void excuteQueueTask() {
    // make sure that this block has safe thread access
    synchronized (mRunables) {
      // The lock is held while the task runs, so addQueueTask on another thread waits until it
      // returns. A task that throws has already been removed and is not retried.
      try {
        Runnable runnable = mRunables.poll();
        if (runnable != null) {
          runnable.run();
        }
      } catch (Throwable e) {
        BloxLog.LogE(TAG, "excuteQueueTask error", e);
      }
    }
  }

  /**
   * Add a Runnable to the end of {@link mRunables}
   * 
   */
  protected final void addQueueTask(Runnable runnable) {
    // make sure that this block has safe thread access
    synchronized (mRunables) {
      mRunables.add(runnable);
      // This runs inside the lock after the add, so the task is already queued when native is
      // signalled.
      mFunctorContext.readyToExcute(); // execute the runnable when next frame is coming.
    }
  }

  /**
   * Check if the {@link mRunables} is empty or not
   * 
   */
  protected final boolean isQueueEmpty() {
    // make sure that this block has safe thread access
    synchronized (mRunables) {
      return mRunables.isEmpty();
    }
  }

  /**
   * Clean the {@link mRunables}
   * 
   */
  private void clearTaskQueue() {
    // make sure that this block has safe thread access
    synchronized (mRunables) {
      mRunables.clear();
    }
  }
}
