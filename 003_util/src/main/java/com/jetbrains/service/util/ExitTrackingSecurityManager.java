/*
 * Records and refuses every System.exit or Runtime.exit attempt while allowing every other
 * permission. A caller can then run code that might exit and ask afterwards whether it tried.
 */
package com.jetbrains.service.util;

import java.security.Permission;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExitTrackingSecurityManager extends SecurityManager {

  private final Logger LOG = LoggerFactory.getLogger(getClass());
  private final AtomicBoolean myExitCalled = new AtomicBoolean();

  /**
   * Logs, sets the flag, and then throws, so the exit is refused and the caller of exit sees the
   * RuntimeException.
   */
  @Override
  public void checkExit(int status) {
    RuntimeException ex = new RuntimeException("Exit called with exit code " + status);
    ex.printStackTrace();
    LOG.error(ex.getMessage(), ex);
    myExitCalled.set(true);
    throw ex;
  }

  /**
   * Nothing is thrown here, so every permission is granted. Replacing the security manager is only
   * logged, with a stack trace at debug level.
   */
  @Override
  public void checkPermission(Permission perm) {
    if (perm.getName().equals("setSecurityManager")) {
      // allow to replace the security manager
      LOG.debug("setSecurityManager called", new RuntimeException());
    }
  }

  @Override
  public void checkPermission(Permission perm, Object context) {
    checkPermission(perm);
  }

  /**
   * Stays true once any exit attempt has occurred.
   */
  public boolean getExitCalled() {
    return myExitCalled.get();
  }
}
