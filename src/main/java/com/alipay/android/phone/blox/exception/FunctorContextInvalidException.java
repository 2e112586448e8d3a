package com.alipay.android.phone.blox.exception;

/**
 * Checked exception the onGL* callbacks may throw; BloxBaseGLFunctor logs it and reports false.
 */
public class FunctorContextInvalidException extends Exception {

	/**
	 * 
	 * @param message the detail message for the exception
	 */
	public FunctorContextInvalidException(String message){
		super(message);
	}
}
