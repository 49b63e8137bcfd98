package com.jetbrains.service.util.contract;

/**
 * Keys are grouped so that Before and After each inherit IS_DEBUG_ENABLED from Common.
 */
public interface CallbackParameters {
  interface Common {
    String IS_DEBUG_ENABLED = "jetbrains.debug.enabled";
  }

  interface Before extends Common {
    String CONFIG_FILE = "jetbrains.service.config.file";
  }

  interface After extends Common {
    String CONFIG_PATH = "jetbrains.service.config.path";
  }
}
