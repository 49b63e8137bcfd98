/*
 * Names bundle environment settings, whose full keys are the short name behind the "bundle_env."
 * prefix.
 */
package com.jetbrains.service.util;

public enum  BundleEnvironmentProperty {
  CONF_DIR("conf-dir"),
  INSTALLATION_TYPE("installation-type");

  public static final String PREFIX = "bundle_env.";

  private final String myName;

  BundleEnvironmentProperty(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  /**
   * For example, CONF_DIR yields "bundle_env.conf-dir".
   */
  public String getPrefixedName() {
    return PREFIX + myName;
  }
}
