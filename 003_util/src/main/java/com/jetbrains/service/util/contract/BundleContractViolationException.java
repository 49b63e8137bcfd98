package com.jetbrains.service.util.contract;

/**
 * The exception is thrown when contract between bundle and bundle service isn't fulfilled
 */
public class BundleContractViolationException extends Exception {
  public BundleContractViolationException(String s) {
    super(s);
  }

  /**
   * Keeps the underlying failure as the cause so the violation can be traced back to it.
   */
  public BundleContractViolationException(String s, Throwable throwable) {
    super(s, throwable);
  }
}
