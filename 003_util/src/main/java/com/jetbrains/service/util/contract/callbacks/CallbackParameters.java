package com.jetbrains.service.util.contract.callbacks;

/**
 * This interface contains a list of all parameters (their keys and values) that are passed in callbacks:
 * - before service start
 * - after service start
 * - on service configuration change
 *
 * @see Callback
 */
public interface CallbackParameters {
  /**
   * Keys shared by all three callback phases.
   */
  interface Common {
    /**
     * The value is read as a String and parsed with Boolean.valueOf, so only "true" (any case)
     * enables debug.
     */
    String IS_DEBUG_ENABLED = "jetbrains.debug.enabled";
    /**
     * The value is cast to Boolean, not parsed; a String value here would fail the cast.
     */
    String SKIP_DEFAULT_LOGGING_INITIALIZATION = "skip.default.logging.initialization";
  }

  interface Before extends Common {
    /**
     * File with a logger config for a service.
     */
    String CONFIG_FILE = "jetbrains.service.config.file";
  }

  /**
   * CONFIG_PATH holds the same key string as Configure.CONFIG_PATH, so one map entry serves both
   * phases.
   */
  interface After extends Common {
    /**
     * Path to directory key with a name of the service config directory.
     */
    String CONFIG_PATH = "jetbrains.service.config.path";

    /**
     * Reference to the bundle service instance.
     */
    String BUNDLE_SERVICE = "jetbrains.bundle.service";

    /**
     * Reference to instance of {@link java.util.Properties} map with bundle service properties.
     * No changes are expected in this properties map.
     */
    String BUNDLE_PROPERTIES_SERVICE = "jetbrains.bundle.properties.service";
  }

  /**
   * Passed when the service configuration changes; all values except the properties map are read
   * as String paths.
   */
  interface Configure extends Common {
    /**
     * Reference to instance of {@link java.util.Properties} map with updated service configuration properties.
     */
    String CONFIG_PROPERTIES_MAP = "jetbrains.service.config.properties.map";

    /**
     * Path to key with directory of the service config directory.
     */
    String CONFIG_PATH = "jetbrains.service.config.path";

    /**
     * Path to the service home directory.
     */
    String HOME_PATH = "jetbrains.service.home.path";
  }
}
