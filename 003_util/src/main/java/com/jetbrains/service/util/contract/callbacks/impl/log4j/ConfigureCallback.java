/*
 * Reconfigures a service by creating a ConfigurableServiceBase and passing it a context that reads
 * the new properties, home, config directory and debug flag from the callback parameters. The
 * context reads the map each time one of its methods is called, so a missing mandatory key raises
 * StatusException only when the service asks for that value. convertToMap turns the Properties
 * object into a plain string map for the context. Subclasses can supply their own service through
 * createConfigurableService.
 */
package com.jetbrains.service.util.contract.callbacks.impl.log4j;

import com.jetbrains.service.util.StatusException;
import com.jetbrains.service.util.contract.callbacks.CallbackParameters;
import com.jetbrains.service.util.contract.service.ConfigurableServiceBase;
import com.jetbrains.service.util.contract.service.context.ConfiguringContextProvider;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

/**
 * Standard implementation of logger reconfiguration callback.
 */
public class ConfigureCallback extends ServiceCallbackBase {

  @NotNull
  protected final File getServiceConfigDirectory(Map<String, Object> callbackParameters) {
    if (!callbackParameters.containsKey(CallbackParameters.Configure.CONFIG_PATH))
      throw new StatusException(String.format("Missing mandatory parameter [%s]", CallbackParameters.Configure.CONFIG_PATH));

    return new File((String)callbackParameters.get(CallbackParameters.Configure.CONFIG_PATH));
  }

  @NotNull
  protected final File getServiceHomeDirectory(Map<String, Object> callbackParameters) {
    if (!callbackParameters.containsKey(CallbackParameters.Configure.HOME_PATH))
      throw new StatusException(String.format("Missing mandatory parameter [%s]", CallbackParameters.Configure.HOME_PATH));

    // The home path must be a String; Paths.get parses it before it is turned into a File.
    return Paths.get((String)callbackParameters.get(CallbackParameters.Configure.HOME_PATH)).toFile();
  }

  @NotNull
  protected final Properties getServiceProperties(Map<String, Object> callbackParameters) {
    if (!callbackParameters.containsKey(CallbackParameters.Configure.CONFIG_PROPERTIES_MAP))
      throw new StatusException(String.format("Missing mandatory parameter [%s]", CallbackParameters.Configure.CONFIG_PROPERTIES_MAP));
    // The value must already be a Properties instance; this getter does not convert other map
    // types.
    return (Properties)callbackParameters.get(CallbackParameters.Configure.CONFIG_PROPERTIES_MAP);
  }

  @Override
  protected void doPerform(@NotNull final Map<String, Object> callbackParameters) {
    final ConfigurableServiceBase service = createConfigurableService();

    // Each method of this context reads from callbackParameters when called instead of copying
    // values up front, so calling getNewProperties twice builds two separate maps.
    service.configure(
        new ConfiguringContextProvider() {
          @Override
          public Map<String, String> getNewProperties() {
            return convertToMap(getServiceProperties(callbackParameters));
          }

          @Override
          public File getServiceHome() {
            return getServiceHomeDirectory(callbackParameters);
          }

          @Override
          public File getAppConfFolder() {
            return getServiceConfigDirectory(callbackParameters);
          }

          @Override
          public boolean isDebugEnabled() {
            // A missing debug flag gives null, and Boolean.valueOf(null) is false; only "true" in
            // any letter case enables debug.
            return Boolean.valueOf((String)callbackParameters.get(CallbackParameters.Common.IS_DEBUG_ENABLED));
          }
        }
    );
  }

  /**
   * Can be overridden to create some custom implementation of a {@link ConfigurableServiceBase} instance.
   */
  @NotNull
  protected ConfigurableServiceBase createConfigurableService() {
    // The default service is created once for each doPerform call.
    return new ConfigurableServiceBase();
  }

  @NotNull
  private static Map<String, String> convertToMap(Properties properties) {
    final Map<String, String> map = new HashMap<>();
    // A key mapped to null reaches this point, and the context then sees an empty map rather than
    // failing.
    if (properties == null)
      return map;

    // stringPropertyNames also includes names from the defaults of the Properties object, and it
    // leaves out entries whose key or value is not a String.
    for (String name: properties.stringPropertyNames()) {
      String value = properties.getProperty(name);
      if (value != null)
        map.put(name, value);
    }

    return map;
  }
}
