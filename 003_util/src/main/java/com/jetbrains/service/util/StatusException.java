package com.jetbrains.service.util;

/**
 * Unchecked failure of a service operation, carrying a message for the status report.
 */
public class StatusException extends RuntimeException {
  public StatusException(String message) {
    super(message);
  }

  public StatusException(String message, Throwable cause) {
    super(message, cause);
  }
}
