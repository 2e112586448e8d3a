package com.alipay.android.phone.blox.framework;

import com.alipay.android.phone.blox.exception.FunctorContextInvalidException;

/**
 * 
 * It is the base class for Blox GLFunctor which has GL context inside.
 * 
 */
public abstract class BloxBaseGLFunctor extends BloxBaseFunctor {

  private final static String TAG = "BloxBaseGLFunctor";

  /**
   * Final so subclasses do GL work only through the onGL* methods, which always run inside the
   * Runnable given to runOnGLThread.
   */
  @Override
  protected final boolean onInitialize(final FunctorContext context) {
    // One-element array because the anonymous Runnable can only assign through a final reference.
    // It stays false if the Runnable has not run when runOnGLThread returns.
    final boolean[] ret = { false };
    context.runOnGLThread(new Runnable() {

      @Override
      public void run() {
        try {
          ret[0] = onGLInitialize(context);
        } catch (FunctorContextInvalidException e) {
          BloxLog.LogE(TAG, "onGLInitialize exception", e);
          ret[0] = false;
        }
      }
    });
    return ret[0];
  }

  @Override
  protected final boolean onExecute(final FunctorContext context) {
    // Same pattern as onInitialize: the result is read right after runOnGLThread returns.
    final boolean[] ret = { false };
    context.runOnGLThread(new Runnable() {

      @Override
      public void run() {
        try {
          ret[0] = onGLExecute(context);
        } catch (FunctorContextInvalidException e) {
          BloxLog.LogE(TAG, "onGLExecute exception", e);
          ret[0] = false;
        }
      }
    });
    return ret[0];
  }

  @Override
  protected final boolean onUninitialize(final FunctorContext context) {
    // Same pattern as onInitialize; the boolean from runOnGLThread is not used.
    final boolean[] ret = { false };
    context.runOnGLThread(new Runnable() {

      @Override
      public void run() {
        try {
          ret[0] = onGLUninitialize(context);
        } catch (FunctorContextInvalidException e) {
          BloxLog.LogE(TAG, "onGLUninitialize exception", e);
          ret[0] = false;
        }
      }
    });
    return ret[0];
  }

  /**
   * 
   * It is called when the GLFunctor is initialized, and the the GL is run on the GL thread
   * 
   * @param functor The {@link FunctorContext} instance which will be destroyed when
   *        uninitialized .
   * @return true if initializing is succeeded, otherwise false.
   * @throws FunctorContextInvalidException If functorContext is invalid
   */
  protected abstract boolean onGLInitialize(FunctorContext functor)
      throws FunctorContextInvalidException;

  /**
   * 
   * It is called when the GLFunctor is getting to work, and the the GL is run on the GL thread
   * 
   * @param functor The {@link FunctorContext} instance which will be destroyed when
   *        uninitialized.
   * 
   * @return true if execute succeeded, otherwise false.
   * @throws FunctorContextInvalidException If functorContext is invalid
   */
  protected abstract boolean onGLExecute(FunctorContext functor)
      throws FunctorContextInvalidException;

  /**
   * 
   * It is called when the GLFunctor is uninitialized, and the the GL is run on the GL thread
   * 
   * @param functor The {@link FunctorContext} instance which will be destroyed when
   *        uninitialized.
   * 
   * @return true if uninitializing is succeeded, otherwise false.
   * @throws FunctorContextInvalidException If functorContext is invalid
   */
  protected abstract boolean onGLUninitialize(FunctorContext functor)
      throws FunctorContextInvalidException;
}
