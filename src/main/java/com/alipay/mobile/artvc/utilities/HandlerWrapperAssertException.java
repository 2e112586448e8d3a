package com.alipay.mobile.artvc.utilities;

/**
 * Thrown by HandlerWrapper.assertTrue when a checked condition fails.
 */
public class HandlerWrapperAssertException extends Exception {
}
