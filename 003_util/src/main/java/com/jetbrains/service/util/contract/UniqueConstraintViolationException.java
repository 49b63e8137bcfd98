package com.jetbrains.service.util.contract;

/**
 * Thrown when more than one service matches where exactly one is expected.
 */
public class UniqueConstraintViolationException extends RuntimeException {
  public UniqueConstraintViolationException(String message) {
    super(message);
  }
}
