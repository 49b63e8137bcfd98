/*
 * Tests that ExitTrackingSecurityManager refuses System.exit with a RuntimeException and records
 * that exit was called.
 */
package com.jetbrains.service.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ExitTrackingSecurityManagerTest {
  @Test
  @SuppressWarnings("removal")
  void refusesAndRecordsExit() {
    SecurityManager previous = System.getSecurityManager();
    ExitTrackingSecurityManager manager = new ExitTrackingSecurityManager();
    System.setSecurityManager(manager);
    try {
      assertThrows(RuntimeException.class, () -> System.exit(5));
      assertTrue(manager.getExitCalled());
    } finally {
      // Restoring the previous manager keeps this JVM-wide setting from leaking into other tests.
      System.setSecurityManager(previous);
    }
  }
}
