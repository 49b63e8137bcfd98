/*
 * Lists the secure-mode settings, each with its lowercase value name.
 */
package com.jetbrains.service.util;

public enum  SecureMode {
  DISABLE("disable"),
  TLS("tls");

  private final String name;

  SecureMode(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
