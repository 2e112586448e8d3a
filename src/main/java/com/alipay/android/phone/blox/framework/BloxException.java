/*
 * Unchecked exception that maps an integer code onto a StatusCode by ordinal, and keeps the
 * caller's message apart from the composed text.
 */
package com.alipay.android.phone.blox.framework;

public final class BloxException extends RuntimeException {

  private final StatusCode statusCode;
  private final String statusMessage;

  public BloxException(int code, String message) {
    // The code indexes values() by ordinal, so code 1 with message "x" yields "exception: x". Any
    // code outside 0..2 throws ArrayIndexOutOfBoundsException here, and reordering the constants
    // changes the mapping.
    super(StatusCode.values()[code].description() + ": " + message);
    statusCode = StatusCode.values()[code];
    statusMessage = message;
  }

  public final StatusCode getStatusCode() {
    return statusCode;
  }

  public final String getStatusMessage() {
    return statusMessage;
  }

  public enum StatusCode {
    OK("ok"),

    ERROR("exception"),

    UNKNOWN("unknown");

    private final String description;

    private StatusCode(String description) {
      this.description = description;
    }

    public final String description() {
      return this.description;
    }
  }
}
