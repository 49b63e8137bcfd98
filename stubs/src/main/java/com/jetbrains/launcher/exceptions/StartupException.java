// Stand-in for the launcher's exception of a service that fails to start.
package com.jetbrains.launcher.exceptions;

public class StartupException extends Exception {
  public StartupException(String message) {
    super(message);
  }

  public StartupException(String message, Throwable cause) {
    super(message, cause);
  }
}
